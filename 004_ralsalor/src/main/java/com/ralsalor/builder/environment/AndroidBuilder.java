/*
 * Configures builds of the Android environment on top of MobileApplicationBuilder. It fills the
 * tokens used for the native project and adds Android-only values to the main file properties and
 * the deployment data. It also checks the security settings and encrypts the web resources. The
 * package name comes from an AndroidManifest.xml already present in the native output directory,
 * so a rebuild keeps the existing package; without one, a name is derived from the application id.
 * encrypt does nothing unless the configuration supplies a key for this environment.
 */
package com.ralsalor.builder.environment;

import com.ralsalor.builder.api.WebResourceEncrypter;
import com.ralsalor.builder.common.GadgetProps;
import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.exception.RalsalorBuildRuntimeException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.DeploymentData;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

class AndroidBuilder extends MobileApplicationBuilder implements WebResourceEncrypter {

	private static final RalsalorServerLogger logger = new RalsalorServerLogger(AndroidBuilder.class, RalsalorLogger.MessagesBundles.BUILDER);

	/**
	 * Delegates with performUpgrade set to false.
	 */
	public AndroidBuilder(BuildConfiguration config) throws RalsalorBuildException {
		this(config, false);
	}

	public AndroidBuilder(BuildConfiguration config, boolean performUpgrade)
			throws RalsalorBuildException {
		super(Environment.ANDROID, config, performUpgrade);
	}

	@Override
	protected boolean isSupportsDirectUpdate() {
		return true;
	}

	@Override
	protected GadgetProps getMainFileStaticProperties(boolean preview) throws IOException {
		GadgetProps props = super.getMainFileStaticProperties(preview);
		// Both URLs are requested with true as the first flag and the caller's preview flag passed
		// through unchanged.
		props.put("APP_SERVICES_URL", getAppServicesUrl(true, preview));
		props.put("RALSALOR_ROOT_URL", getRalsalorRootUrl(getConfig().getAppDescriptor(), true, preview));
		return props;
	}

	@Override
	protected Map<String, String> getEnvironmentTokens() {
		Map<String, String> tokens = new HashMap<String, String>();
		BuildConfiguration config = getConfig();
		AppDescriptor descriptor = config.getAppDescriptor();
		// ${appName} is the raw descriptor id, with no prefix added.
		tokens.put("${appName}", descriptor.getId());
		// Use the android manifest if it exists to obtain the package.
		// Otherwise, initialize the tokens using a generated default.
		File androidManifest = new File(getNativeOutputDirectory(), "AndroidManifest.xml");
		if (androidManifest.exists()) {
			try {
				SAXReader reader = new SAXReader();
				// Parse failures and bad file URLs are rethrown unchecked as
				// RalsalorBuildRuntimeException, because this override declares no checked
				// exceptions.
				Document xmlDocument = reader.read(androidManifest.toURI().toURL());
				Element root = xmlDocument.getRootElement();
				Attribute attribute = root.attribute("package");
				String packageName = attribute.getValue();
				// Replace the '.' with a '/' so we create the nested directories required.
				String packageDirectory = packageName.replace('.', '/');
				String existingPackageName = tokens.get("${packageDirectory}");
				if (!packageName.equals(existingPackageName)) {
					tokens.put("${packageName}", packageName);
					tokens.put("${packageDirectory}", packageDirectory);
				}
			} catch (MalformedURLException e) {
				throw new RalsalorBuildRuntimeException(e);
			} catch (DocumentException e) {
				throw new RalsalorBuildRuntimeException(e);
			}
		} else {
			// For id 'shop' this gives packageName 'com.shop' and packageDirectory 'com/shop'.
			String appPackageName = "com." + descriptor.getId();
			tokens.put("${packageName}", appPackageName);
			tokens.put("${packageDirectory}", appPackageName.replace('.', '/'));
		}

		// The four signing tokens are always present, and their values are always empty strings.
		tokens.put("${key.store}", "");
		tokens.put("${key.alias}", "");
		tokens.put("${key.store.password}", "");
		tokens.put("${key.alias.password}", "");
		
		tokens.put("${gadgetDisplayName}", config.getDisplayName());
		tokens.put("${mainFilePath}", descriptor.getMainFile());
		AppDescriptor.Android android = config.getAndroid();
		if (android != null) {
			tokens.put("${versionName}", android.getVersion());
			AppDescriptor.Android.PushSender pushSender = android.getPushSender();
			// Without a push sender the sender id token is an empty string; otherwise the sender
			// id is trimmed of surrounding whitespace.
			tokens.put("${GcmSenderId}", pushSender == null ? "" : pushSender.getSenderId().trim());
		}
		tokens.put("${apiLevel}", Integer.toString(config.getAndroidAPILevel()));
		tokens.put("${projectName}", getNativeProjectName());
		tokens.put("${isIncludeRalsalorSettings}", Boolean.toString(config.isIncludeRalsalorSettings(getEnvironment())));
		addTestWebResourcesChecksumTokens(tokens, android.getSecurity());
		return tokens;
	}

	@Override
	protected String getWebResourcesRelativePath() {
		// Overrides the inherited 'www', so web resources sit under assets/www in the Android
		// project.
		return "assets/www";
	}
	
	@Override
	protected void validate() throws BuildValidationException {
		super.validate();
		
		BuildConfiguration config = getConfig();
		AppDescriptor.Android android = config.getAndroid();

		AppDescriptor.Android.Security securityElement = android.getSecurity();
		if (securityElement != null) {
			String publicSigningKey = securityElement.getPublicSigningKey();
			// A null key passes. A key that is not Base64 fails only once it no longer contains
			// the template text 'Replace this text', so an untouched placeholder is tolerated.
			if (publicSigningKey != null && !Base64.isBase64(publicSigningKey)) {
				if (publicSigningKey.indexOf("Replace this text") < 0) {
					String message = MessageFormat.format("The value of <android>/<publicSigningKey> in ''{0}'' is not valid", "application-descriptor.xml");
					throw new BuildValidationException(BuildValidationException.BuildValidationError.INVALID_AUTHENTICITY_SHARED_DATA, message);
				}
			}
			
			// The checksum element is validated only when a security element exists.
			validateTestWebResourcesChecksumElement(securityElement.getTestWebResourcesChecksum());

		}
	}
	
	@Override
	protected void updateDeploymentData(DeploymentData deploymentData) {
		super.updateDeploymentData(deploymentData);
		BuildConfiguration config = getConfig();
		AppDescriptor.Android android = config.getAndroid();
		AppDescriptor.Android.PushSender pushSender = android.getPushSender();
		if (pushSender != null) {
			// The push sender key is copied only when a push sender is configured.
			deploymentData.setAndroidPushSenderKey(pushSender.getKey());
		}
		AppDescriptor.Android.Security securityElement = android.getSecurity();
		if (securityElement != null && securityElement.getPublicSigningKey() != null) {
			deploymentData.setAuthenticitySharedData(securityElement.getPublicSigningKey());
			// The obscure data is read from obscurerArgs.txt in the environment's resource folder,
			// and every comma is replaced by a hyphen: content 'a,b,c' is stored as 'a-b-c'. A
			// read failure becomes an unchecked RuntimeException.
			File obscureDataFile = new File(resourcesRootFolder, "environments" + File.separator + 
					getJSLibEnvironmentFolderName() + File.separator + "obscurerArgs.txt");
			try {
				deploymentData.setAuthenticityObscureData(FileUtils.readFileToString(obscureDataFile).replace(",", "-"));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		String sharedUserId = android.getSharedUserId();
		if (sharedUserId != null) {
			deploymentData.setAndroidSharedUserId(sharedUserId);
		}
	}

	@Override
	public void encrypt() throws RalsalorBuildException {
		// A null key means no encryption, and the method returns without touching any files.
		byte[] key = getConfig().getWebResourceEncryptKey(getEnvironment());
		if (key != null) {
			try {
				logger.debug("encrypt", "Encoding web resources");
				// Works on nativeWebResourcesTargetFolder. Both I/O and crypto failures are
				// wrapped in RalsalorBuildException.
				zipAndEncrypt(nativeWebResourcesTargetFolder, key);
			} catch (IOException e) {
				throw new RalsalorBuildException(e);
			} catch (GeneralSecurityException e) {
				throw new RalsalorBuildException(e);
			}
		}
	}
}
