/*
 * Shared build flow for desktop environments. buildDeployableResources first lets the base class
 * produce the deployable in an output folder. It then builds the native project into a temporary
 * package folder, copies the web resources there, and moves only the resulting binary into the
 * output's bin folder. The temporary folder is created lazily by getNativeOutputDirectory and
 * deleted at the end of every build, whether or not the build succeeds. getOrCreateCertificate
 * falls back to a bundled dummy certificate when the descriptor names none.
 */
package com.ralsalor.builder.environment;

import com.ralsalor.builder.api.BinaryApplicationBuilder;
import com.ralsalor.builder.common.GadgetProps;
import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.exception.RalsalorBuildRuntimeException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.FileUtilities;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.Certificate;
import com.ralsalor.widget.descriptor.schema.LoginDisplayType;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Abstract builder of Desktop based environments.
 */
public abstract class DesktopApplicationBuilder extends ClientApplicationBuilder implements BinaryApplicationBuilder {
	
	private static final String LOGGER_DUMMY_CERT_USED = "logger.dummyCertUsed";
	private static final String LOGGER_MISSING_COPYRIGHT = "logger.missingCopyright";
	private static final RalsalorServerLogger logger = new RalsalorServerLogger(DesktopApplicationBuilder.class, RalsalorLogger.MessagesBundles.BUILDER);
	/**
	 * Dummy certificate file under <resourcesRootFolder>/environments, used together with the
	 * fixed password when the descriptor supplies no certificate.
	 */
	private static final String DUMMY_CERTIFICATE_FILE_NAME = "dummy_certificate.pfx";
	private static final String DUMMY_CERTIFICATE_PASSWORD = "ralsalor";
	
	/**
	 * Path of <temp>/package. The field keeps the path after the folder is deleted, and the parent
	 * temp directory is removed after each build.
	 */
	private File tempPackageDir;

	protected DesktopApplicationBuilder(Environment environment, BuildConfiguration config) {
		this(environment, config, false);
	}

	protected DesktopApplicationBuilder(Environment environment, BuildConfiguration config, boolean performUpgrade) {
		super(environment, config, performUpgrade);
	}
	
	@Override
	public void buildBinaryApplication(File resources, File tempPackageDir) throws RalsalorBuildException {
		// Always builds a new project, then copies the deployable's web resources into the package
		// folder; DashboardBuilder adds zipping after this.
		getProjectBuilder(true).build();
		copyWebResources(resources, tempPackageDir);
	}
	
	@Override
	protected synchronized File getNativeOutputDirectory() throws RalsalorBuildException {
		try {
			if (tempPackageDir == null) {
					File tempDir = FileUtilities.createTemporaryDirectory(getConfig().getAppDescriptor().getId() + "-" + getEnvironment().getId());
					tempPackageDir = new File(tempDir, "package");
					if (!tempPackageDir.mkdirs()) {
						throw new IOException("Failed creating " + tempPackageDir);
					}
			} else {
				if (!tempPackageDir.exists() && !tempPackageDir.mkdirs()) {
					throw new IOException("Failed creating " + tempPackageDir);
				}
			}
			return tempPackageDir;
		} catch (IOException e) {
			throw new RalsalorBuildException(e);
		}
	}

	@Override
	public void buildDeployableResources(File tempOutputDir) throws IOException, RalsalorBuildException {
		super.buildDeployableResources(tempOutputDir);
		File tempPackageDir = getNativeOutputDirectory();
		try {
			buildBinaryApplication(tempOutputDir, tempPackageDir);
			// Once the binary exists, the plain www copy is dropped from the deployable and the
			// binary is copied into its bin folder, which copyFileToDirectory creates if needed.
			FileUtils.deleteQuietly(new File(tempOutputDir, "www"));
			FileUtils.copyFileToDirectory(new File(tempPackageDir, getBinaryFileName()), new File(tempOutputDir, "bin"));
		} finally {
			// Deletes the whole temp directory, the parent of package, even on failure. Because
			// the field still holds the path, the next call recreates it.
			FileUtils.deleteQuietly(tempPackageDir.getParentFile());
		}
	}
	
	/**
	 * copies the web resources from the deployed application to the binary package
	 * @param srcDirectory
	 * @param destDirectory
	 */
	protected void copyWebResources(File srcDirectory, File destDirectory)  {
		try {
			logger.debug("copyWebResources", MessageFormat.format("Copying web resources from the {0} application deployable to temp folder: {1}", getEnvironment(), destDirectory));
			FileUtils.copyDirectory(new File(srcDirectory, "www"), new File(destDirectory, "www"));
			// Every file under destDirectory is made read-only, not only the copied ones; null
			// extensions with recursion lists all files.
			for (File f: FileUtils.listFiles(destDirectory, null, true)) {
				f.setWritable(false);
			}
		} catch (IOException e) {
			throw new RalsalorBuildRuntimeException("Could not copy web resources for packaging desktop application", e);
		}
	}

	@Override
	protected GadgetProps getMainFileStaticProperties(boolean preview) throws IOException{
		GadgetProps props = super.getMainFileStaticProperties(preview);
		BuildConfiguration config = getConfig();
		AppDescriptor appDescriptor = config.getAppDescriptor();
		props.put("HEIGHT", appDescriptor.getHeight());
		props.put("WIDTH", appDescriptor.getWidth());
		
		// Popup sizes are added only when this environment's login display type is POPUP.
		if (config.getLoginDisplayType(getEnvironment()) == LoginDisplayType.POPUP){
			props.put("LOGIN_POPUP_WIDTH", config.getLoginPopupWidth());
			props.put("LOGIN_POPUP_HEIGHT", config.getLoginPopupHeight());
		}
		
		return props;
	}
	
	@Override
	protected final Map<String,String> getTokens() {
		Map<String,String> tokens = new HashMap<String,String>();
		BuildConfiguration config = getConfig();
		tokens.put("${version}", getEnvironmentVersion());
		tokens.put("${displayName}", config.getDisplayName());
		tokens.put("${description}", config.getDescription());
		tokens.put("${mainFilePath}", getMainFilePath());
		
		String copyright = config.getAuthor().getCopyright();
		if (copyright == null){
			logger.warn("getTokens", LOGGER_MISSING_COPYRIGHT, "application-descriptor.xml", "Copyright My Company", getEnvironment());
			copyright = "Copyright My Company";
		}
		
		tokens.put("${copyright}", copyright);
		// Environment tokens are added last, so they win on a shared key: DashboardBuilder's
		// ${mainFilePath} of 'index.html' replaces 'www/default/index.html' set above.
		tokens.putAll(getEnvironmentTokens());
		return tokens;
	}

	protected Certificate getOrCreateCertificate() throws IOException {
		Certificate certificate;
		Environment env = getEnvironment();
		// With no certificate in the descriptor for this environment, a dummy one is used.
		// Otherwise the certificate's PFX path is replaced with the absolute path of the
		// environment's certificate file in the application folder.
		if ((certificate = BuilderUtils.getCertificateFromDescripter(getConfig().getAppDescriptor(),env)) == null) {
			certificate = createDummyCertificate(env);
		} else {
			certificate.setPFXFilePath(BuilderUtils.getEnvironmentCertificateFile(getConfig().getAppDescriptor(), getConfig().getApplicationFolder(), env).getAbsolutePath());
		}
		return certificate;
	}
	
	protected String getMainFilePath() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("www");
		stringBuilder.append("/");
		stringBuilder.append("default");
		stringBuilder.append("/");
		// For main file 'index.html' the result is 'www/default/index.html', always with '/'
		// separators.
		stringBuilder.append(getConfig().getAppDescriptor().getMainFile());
		return stringBuilder.toString();
	}
	
	private Certificate createDummyCertificate(Environment environment) {
		Certificate certificate = new Certificate();
		certificate.setPassword(DUMMY_CERTIFICATE_PASSWORD);
		certificate.setPFXFilePath(resourcesRootFolder.getAbsolutePath() + File.separator + "environments" + File.separator + DUMMY_CERTIFICATE_FILE_NAME);
		// Warns that the dummy certificate is in use for this environment.
		logger.warn("createDummyCertificate", LOGGER_DUMMY_CERT_USED, environment, "application-descriptor.xml");
		return certificate;
	}
	
	protected final String getBinaryFileName(){
		// Name of the packaged binary; DashboardBuilder also uses it as the zip file name and
		// excludes it from the zip.
		return GeneralUtil.getBinaryFilename(getConfig().getAppDescriptor().getId(), getEnvironment());
	}
}
