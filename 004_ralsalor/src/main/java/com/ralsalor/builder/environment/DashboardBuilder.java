package com.ralsalor.builder.environment;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.exception.RalsalorBuildRuntimeException;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.zip.Zipper;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

class DashboardBuilder extends DesktopApplicationBuilder {

	/**
	 * Message key for the warning logged when splash.png is used instead of Default.png.
	 */
	private final static String LOGGER_EXPECT_DEFAULT_IMAGE_NAME = "logger.expectDefaultImageName";
	/**
	 * Regex character class of characters not allowed in a bundle id; each match becomes a hyphen.
	 * The dot is not in the class, so 'com.my_app:x' becomes 'com.my-app-x'.
	 */
	private static final String ILLEGAL_BUNDLE_ID_CHARS = "[:/*;?&#\"<>|_\\\\]";

	private static final RalsalorServerLogger logger = new RalsalorServerLogger(DashboardBuilder.class, RalsalorLogger.MessagesBundles.BUILDER);

	public DashboardBuilder(BuildConfiguration config) throws RalsalorBuildException {
		this(config, false);
	}

	public DashboardBuilder(BuildConfiguration config, boolean performUpgrade)
			throws RalsalorBuildException {
		super(Environment.DASHBOARD, config, performUpgrade);
	}
	
	@Override
	public void buildBinaryApplication(File resources, File tempPackageDir)
			throws RalsalorBuildException {
		//The build itself
		super.buildBinaryApplication(resources, tempPackageDir);
		
		//Compressing the resources
		try {
			// Packaging runs only after the superclass has built the project and copied the
			// resources into tempPackageDir.
			executePackageCommand(tempPackageDir);
		} catch (IOException e) {
			throw new RalsalorBuildException("Failed building Dashboard binaries", e);
		}
	}

	@Override
	protected void copyWebResources(File srcDirectory, File destDirectory) {
		try {
			// The children of www/default are copied straight into destDirectory, so
			// www/default/index.html lands at the package root. Unlike the inherited version, this
			// copy does not make the files read-only.
			File newSource = new File(srcDirectory, "www/default");
			logger.debug("copyWebResources", MessageFormat.format("Copying web resources from the {0} application deployable to temp folder: {1}", getEnvironment(), destDirectory));
			for (File webResource : newSource.listFiles()) {
				if (webResource.isDirectory()) {
					FileUtils.copyDirectory(webResource, new File(destDirectory, webResource.getName()));
				} else {
					FileUtils.copyFileToDirectory(webResource, destDirectory);
				}
			}
		} catch (IOException e) {
			throw new RalsalorBuildRuntimeException("Could not copy web resources for packaging desktop application", e);
		}
	}
	
	private void executePackageCommand(File tempPackageDir) throws IOException {
		//We need to rename the logo png files and copy them to the root folder
		File iconSource = new File(tempPackageDir, "images/Icon.png");
		File defaultSource = getDefaultImage(tempPackageDir);
		FileUtils.copyFileToDirectory(iconSource, tempPackageDir);
		FileUtils.copyFileToDirectory(defaultSource, tempPackageDir);
		
		Set<String> exclude = new HashSet<String>();
		// The zip is written inside the folder being zipped, so its own file name is excluded to
		// keep it out of the archive.
		exclude.add(getBinaryFileName());
		Zipper zipper = null;
		try {
			zipper = new Zipper(new BufferedOutputStream(new FileOutputStream(new File(tempPackageDir, getBinaryFileName()))));
			// The folder is added with the name '<id>.wdgt'; id 'clock' gives 'clock.wdgt'.
			zipper.addFolder(tempPackageDir, getConfig().getAppDescriptor().getId() + ".wdgt", true, exclude);
		} finally {
			// Closing in finally releases the output file even if adding the folder fails;
			// closeQuietly ignores a null zipper.
			IOUtils.closeQuietly(zipper);
		}
	}
	
	/**
	 * Default.png is the new expected image name. However, older apps will still contain splash.png
	 * This method handles this transition by validating that if files named Default.png exist use it
	 * Else, if splash.png is provided, use it, but rename to Default.png
	 * Else (both don't exist), fail.
	 */
	private File getDefaultImage(File tempPackageDir) {
		// Renaming moves the file, so afterwards images holds Default.png and no splash.png. If
		// neither image exists, renameTo fails and the build stops with the runtime exception.
		File defaultPng = new File(tempPackageDir, "images/Default.png");
		if (!defaultPng.exists()) {
			File splashPng = new File(tempPackageDir, "images/splash.png");
			logger.warn("getDefaultImage", LOGGER_EXPECT_DEFAULT_IMAGE_NAME, "Default.png", "splash.png");
			if (!splashPng.renameTo(defaultPng)) {
				throw new RalsalorBuildRuntimeException("Failed renaming " + splashPng + " to " + defaultPng);
			}
		}
		return defaultPng;
	}
	
	/**
	 * Default.png is the new expected image name. However, older apps will still contain splash.png
	 * For older apps, this validation will pass if the Icon.png is contained along with either Default.png OR splash.png 
	 */
	@Override
	protected void validate() throws BuildValidationException {
		super.validate();
		// Both checks look in the environment folder, not in the temporary package folder.
		if (!new File(getEnvironmentFolder(), "images" + File.separator + "Icon.png").exists()) {
				throw new BuildValidationException(BuildValidationException.BuildValidationError.MISSING_REQUIRED_IMAGE_FILE,
						MessageFormat.format("Missing required image from Dashboard application: {0}", "Icon.png"));
		}
		if (!new File(getEnvironmentFolder(), "images" + File.separator + "Default.png").exists()) {
			if (!new File(getEnvironmentFolder(), "images" + File.separator + "splash.png").exists()) {
				throw new BuildValidationException(BuildValidationException.BuildValidationError.MISSING_REQUIRED_IMAGE_FILE,
						MessageFormat.format("Missing required image from Dashboard application: {0} or {1}", "Default.png", "splash.png"));
			}
		}
	}

	@Override
	protected Map<String, String> getEnvironmentTokens() {
		Map<String, String> tokens = new HashMap<String, String>();
		BuildConfiguration config = getConfig();
		AppDescriptor appDescriptor = config.getAppDescriptor();
		tokens.put("${displayName}", config.getDisplayName());
		String identifier = createIdentifier();
		tokens.put("${bundleName}", identifier);
		// bundleName keeps the raw 'com.<id>' form, while bundleId has the illegal characters
		// replaced.
		tokens.put("${bundleId}", identifier.replaceAll(ILLEGAL_BUNDLE_ID_CHARS, "-"));
		tokens.put("${version}", appDescriptor.getDashboard().getVersion());
		tokens.put("${height}", String.valueOf(appDescriptor.getHeight()));
		tokens.put("${width}", String.valueOf(appDescriptor.getWidth()));
		// The bare main file is used here; it replaces the www/default/ path that getTokens sets
		// for the same key.
		tokens.put("${mainFilePath}", appDescriptor.getMainFile());
		return tokens;
	}
	
	private String createIdentifier(){
		// MessageFormat puts the id after 'com.', so id 'clock' gives 'com.clock'.
		return MessageFormat.format("com.{0}", getConfig().getAppDescriptor().getId());
	}
}
