/*
 * Adds iOS-specific steps to the mobile application build, leaving one abstract hook that
 * subclasses use to supply the IOSEnvironmentDescriptor. Validation allows at most one Apple push
 * certificate, either production or sandbox, in the application folder and requires one when a
 * push sender is declared. Packaging checks that certificate's expiration and copies it into the
 * meta output. Deployment data takes the push password and authenticity values from the
 * descriptor. After the parent build finishes, the native project folder is zipped into a sibling
 * package folder, and web resources are zip-encrypted only when the config supplies a key for this
 * environment.
 */
package com.ralsalor.builder.environment;

import com.ralsalor.builder.api.WebResourceEncrypter;
import com.ralsalor.builder.common.GadgetProps;
import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.DeploymentData;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.common.util.RalsalorCertificateException;
import com.ralsalor.common.util.zip.Zipper;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.IOSEnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.SecurityBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * <p>
 * Base {@link EnvironmentBuilder} for iOS applications. See {@link IPhoneBuilder} and {@link IPadBuilder}.
 * </p>
 * <p>
 * This class validates and packages the Apple push notification certificates.
 * </p>
 */
public abstract class IOSBuilder extends MobileApplicationBuilder implements WebResourceEncrypter {

	/**
	 * Shared by all iOS builders; it writes the debug trace lines and the missing-push-sender
	 * warning.
	 */
	private static final RalsalorServerLogger logger = new RalsalorServerLogger(IOSBuilder.class, RalsalorLogger.MessagesBundles.BUILDER);
	/**
	 * A message-bundle key, not literal text; it is resolved through the BUILDER bundle.
	 */
	private static final String MSG_MISSING_PUSH_SENDER = "logger.missingPushsender";

	@Override
	protected void updateDeploymentData(DeploymentData deploymentData) {
		super.updateDeploymentData(deploymentData);

		IOSEnvironmentDescriptor iosEnvironmentDescriptor = getIOSEnvironment();

		IOSEnvironmentDescriptor.PushSender pushSender = iosEnvironmentDescriptor.getPushSender();
		if (pushSender != null) {
			deploymentData.setIosPushSenderPassword(pushSender.getPassword());
		}

		SecurityBase securityElement = iosEnvironmentDescriptor.getSecurity();
		if (securityElement != null && iosEnvironmentDescriptor.getBundleId() != null) {
			deploymentData.setAuthenticitySharedData(iosEnvironmentDescriptor.getBundleId());

			// Resolves to resourcesRoot/environments/ios/obscurerArgs.txt, because
			// getJSLibEnvironmentFolderName returns "ios". Commas in the file become hyphens, so a
			// file holding "a,b,c" yields "a-b-c". A read failure is rethrown unchecked, since
			// this override declares no checked exceptions.
			File obscureDataFile = new File(resourcesRootFolder,
					"environments" + File.separator + getJSLibEnvironmentFolderName() + File.separator + "obscurerArgs.txt");

			try {
				deploymentData.setAuthenticityObscureData(FileUtils.readFileToString(obscureDataFile).replace(",", "-"));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * Subclasses return their device-specific descriptor. The methods here call getPushSender and
	 * getSecurity on it without a null check.
	 */
	protected abstract IOSEnvironmentDescriptor getIOSEnvironment();
	
	@Override
	protected GadgetProps getMainFileStaticProperties(boolean preview) throws IOException {
		GadgetProps props = super.getMainFileStaticProperties(preview);
		
		// APP_SERVICES_URL - app services endpoint in the target environment
		props.put("APP_SERVICES_URL", getAppServicesUrl(true, preview));
		
		// RALSALOR_ROOT_URL - Ralsalor root URL
		props.put("RALSALOR_ROOT_URL", getRalsalorRootUrl(this.getConfig().getAppDescriptor(), true, preview));
		
		return props;
	}

	public IOSBuilder(Environment environment, BuildConfiguration config) throws RalsalorBuildException {
		this(environment, config, false);
	}

	public IOSBuilder(Environment environment, BuildConfiguration config, boolean performUpgrade) throws RalsalorBuildException {
		super(environment, config, performUpgrade);
	}

	@Override
	public void build() throws RalsalorBuildException {
		super.build();

		try {
			zipNativeProject();
		} catch (Exception e) {
			throw new RalsalorBuildException("Unable to zip native project", e);
		}
	}

	@Override
	protected void buildDeployableResources(File tempOutput) throws IOException, RalsalorBuildException {
		super.buildDeployableResources(tempOutput);

		BuildConfiguration config = getConfig();
		File applicationFolder = config.getApplicationFolder();
		File productionCertificate = new File(applicationFolder, "apns-certificate-production.p12");
		File tempMetaOutout = new File(tempOutput, "meta");
		// If no iOS certificates were deployed there will be no password, do not break in this case
		String password = "";
		IOSEnvironmentDescriptor iosEnvironmentDescriptor = getIOSEnvironment();
		IOSEnvironmentDescriptor.PushSender pushSender = iosEnvironmentDescriptor.getPushSender();
		if (pushSender != null) {
			password = pushSender.getPassword();
		}

		try {
			if (productionCertificate.exists()) {
				if(pushSender == null) {
					logger.warn("buildDeployableResources", MSG_MISSING_PUSH_SENDER);
				} else {
					GeneralUtil.determineCertificateExpiration(productionCertificate, 30, password);
					FileUtils.copyFileToDirectory(productionCertificate, tempMetaOutout);
				}
			} else {
				File sandboxCertificate = new File(applicationFolder, "apns-certificate-sandbox.p12");

				if (sandboxCertificate.exists()) {
					if(pushSender == null) {
						logger.warn("buildDeployableResources", MSG_MISSING_PUSH_SENDER);
					} else {
						GeneralUtil.determineCertificateExpiration(sandboxCertificate, 7, password);
						FileUtils.copyFileToDirectory(sandboxCertificate, tempMetaOutout);
					}
				}
			}
		} catch (RalsalorCertificateException wce) {
			// Only the message is carried over; the original exception is not attached as the
			// cause.
			throw new RalsalorBuildException(wce.getMessage());
		}

	}

	@Override
	protected void validate() throws BuildValidationException {
		super.validate();

		BuildConfiguration config = getConfig();
		File applicationFolder = config.getApplicationFolder();
		File productionCertificate = new File(applicationFolder, "apns-certificate-production.p12");
		File sandboxCertificate = new File(applicationFolder, "apns-certificate-sandbox.p12");
		boolean productionCertificateExists = productionCertificate.exists();
		boolean sandboxCertificateExists = sandboxCertificate.exists();

		if (productionCertificateExists && sandboxCertificateExists) {
			// Both certificates exist and only one must remain
			throw new BuildValidationException(BuildValidationException.BuildValidationError.INVALID_PUSH_CERTIFICATE_COUNT, "Only one push certificate can be used (apns-certificate-production.p12 or apns-certificate-sandbox.p12) at any given time.");
		}

		IOSEnvironmentDescriptor iosEnvironmentDescriptor = getIOSEnvironment();
		if (iosEnvironmentDescriptor.getPushSender() != null) {
			if (!productionCertificateExists && !sandboxCertificateExists) {
				throw new BuildValidationException(BuildValidationException.BuildValidationError.INVALID_PUSH_CERTIFICATE_COUNT, "Push capabilites specified but certificate is missing for '" + getEnvironment() + "' environment");
			}
		}
		
		SecurityBase securityElement = iosEnvironmentDescriptor.getSecurity();
		if (securityElement != null) {
			validateTestWebResourcesChecksumElement(securityElement.getTestWebResourcesChecksum());
		}
	}

	@Override
	protected String getJSLibEnvironmentFolderName() {
		return "ios";
	}

	@Override
	protected boolean isSupportsDirectUpdate() {
		return true;
	}

	@Override
	protected Map<String, String> getEnvironmentTokens() {

		BuildConfiguration config = getConfig();
		AppDescriptor descriptor = config.getAppDescriptor();
		IOSEnvironmentDescriptor environmentDescriptor = (IOSEnvironmentDescriptor) getEnvironmentDescriptor();
		String bundleIdentifier = environmentDescriptor.getBundleId();

		if (bundleIdentifier == null) {
			// Fallback when no bundle id is configured. For example, app id "my_app 2" becomes
			// "com.myapp2".
			bundleIdentifier = "com." + createValidXcodeBundleId(descriptor.getId());
		}

		String displayName = config.getDisplayName();
		String iOSDisplayName = createValidXcodeBundleId(displayName);

		Map<String, String> tokens = new HashMap<String, String>();
		tokens.put("${projectName}", iOSDisplayName);
		tokens.put("${xcodeProjectName}", createValidXcodeBundleId(getNativeProjectName()));
		tokens.put("${appDelegateName}", iOSDisplayName);
		tokens.put("${bundleDisplayName}", displayName);
		tokens.put("${bundleIdentifier}", bundleIdentifier);
		tokens.put("${mainFilePath}", descriptor.getMainFile());
		addTestWebResourcesChecksumTokens(tokens, environmentDescriptor.getSecurity());

		return tokens;

	}

	/**
	 * Removes every character except ASCII letters, digits, hyphen and dot, so "My App_v2.0"
	 * becomes "MyAppv2.0". A null input throws NullPointerException, and an input with no allowed
	 * characters gives an empty string.
	 */
	public static String createValidXcodeBundleId(String original) {
		return original.replaceAll("[^A-Za-z0-9\\-.]", "");
	}

	private void zipNativeProject() throws IOException, FileNotFoundException {
		logger.debug("zipNativeProject", MessageFormat.format("Zipping native project for the {0} application.", getEnvironment()));

		AppDescriptor appDescriptor = getConfig().getAppDescriptor();

		File nativeFolder = getNativeFolder();
		// The name follows the pattern appId-version-environmentId.zip; for example, app "demo" at
		// version "1.0" gives "demo-1.0-" followed by the environment id and ".zip".
		String fileName = appDescriptor.getId() + "-" + getEnvironmentDescriptor().getVersion() + "-" + getEnvironment().getId() + ".zip";

		File targetFolder = new File(nativeFolder.getParent(), "package");
		File targetFile = new File(targetFolder, fileName);

		// A stale archive is removed first so that the new zip replaces it fully; if deletion
		// fails, the build stops instead of writing over the old file.
		if (targetFile.exists() && !targetFile.delete()) {
			throw new IOException("Failed deleting " + targetFile);
		}

		if (!targetFolder.exists() && !targetFolder.mkdirs()) {
			throw new IOException("Unable to create directory: " + targetFolder);
		}

		OutputStream os = null;
		Zipper zipper = null;

		try {
			os = new BufferedOutputStream(new FileOutputStream(targetFile));
			zipper = new Zipper(os);
			zipper.addFolder(nativeFolder, "", true, null, false);
			// Closing inside the try lets errors from finishing the archive propagate. The quiet
			// closes in finally only release the streams when an earlier step has thrown.
			zipper.close();
		} finally {
			IOUtils.closeQuietly(zipper);
			IOUtils.closeQuietly(os);
		}
	}

	@Override
	public void encrypt() throws RalsalorBuildException {
		byte[] key = getConfig().getWebResourceEncryptKey(getEnvironment());
		if (key != null) {
			try {
				logger.debug("encrypt", "Encoding web resources");
				zipAndEncrypt(nativeWebResourcesTargetFolder, key);
			} catch (IOException e) {
				throw new RalsalorBuildException(e);
			} catch (GeneralSecurityException e) {
				throw new RalsalorBuildException(e);
			}
		}
	}

}
