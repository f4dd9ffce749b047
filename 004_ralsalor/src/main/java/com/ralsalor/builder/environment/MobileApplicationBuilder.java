/*
 * Prepares a mobile native project for one environment on top of the client application build. The
 * constructor can upgrade an existing native folder with a MobileProjectUpgrader, which is fed the
 * placeholder tokens from getTokens. build() runs the parent build, then, in order, clears the
 * native folder for archive-based inner applications, unpacks the deployable's www entries into
 * the native web resources folder, overlays the application's nativeResources folder, runs the
 * project builder, and finally encrypts when the subclass implements WebResourceEncrypter. Further
 * helpers zip and AES-encrypt a folder, validate and tokenize checksum settings, and collect
 * illegal file paths inside skin folders.
 */
package com.ralsalor.builder.environment;

import com.ralsalor.builder.api.NativeProjectBuilder;
import com.ralsalor.builder.api.WebResourceEncrypter;
import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.exception.RalsalorBuildRuntimeException;
import com.ralsalor.builder.sourcemanager.MobileProjectUpgrader;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.DeploymentData;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.FileUtilities;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.common.util.zip.UnZipper;
import com.ralsalor.common.util.zip.Zipper;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor;
import com.ralsalor.widget.descriptor.schema.SecurityBase;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang.StringUtils;

/**
 * Common behavior for mobile application builders. This class is
 * responsible for running native project upgrades.
 */
public abstract class MobileApplicationBuilder extends ClientApplicationBuilder implements NativeProjectBuilder {

	private static final RalsalorServerLogger logger = new RalsalorServerLogger(MobileApplicationBuilder.class, RalsalorLogger.MessagesBundles.BUILDER);

	/**
	 * Excluded from running-project copies when the build is not a preview; see
	 * getExcludedFilenames.
	 */
	protected static final String FILE_NAME_BUSY_JS = "busy.js";
	
	protected static final String FILE_NAME_OBSCURER_ARGS = "obscurerArgs.txt";
	
	/**
	 * Archive written by zipAndEncrypt inside the folder it encrypts; it is kept out of its own
	 * contents and is the only file left afterwards.
	 */
	protected static final String ENCRYPTED_WEB_RESOURCES_FILENAME = "resources.zip";

	/**
	 * Null unless the constructor was asked to upgrade and the native output directory already
	 * existed; isUpgradeRequired and upgradeNativeProjectDirectory both depend on this.
	 */
	protected final MobileProjectUpgrader upgrader;

	/**
	 * Same path that copyWebResourcesFromDeployable unpacks into, so subclasses can find the web
	 * resources after build.
	 */
	protected final File nativeWebResourcesTargetFolder;

	/**
	 * Delegates with performUpgrade false, so the upgrader stays null and no upgrade is possible
	 * for this instance.
	 */
	protected MobileApplicationBuilder(Environment environment, BuildConfiguration config) throws RalsalorBuildException {
		this(environment, config, false);
	}

	protected MobileApplicationBuilder(Environment environment, BuildConfiguration config, boolean performUpgrade) throws RalsalorBuildException {
		super(environment, config);
		// The JS library's native template for this environment; the upgrader uses it as the
		// source when upgrading the project.
		File sourcesDirectory = new File(resourcesRootFolder, "environments" + File.separator + getJSLibEnvironmentFolderName() + File.separator + "native");
		// Only an existing native project can be upgraded, so a missing output directory leaves
		// the upgrader null even when an upgrade was requested.
		if (performUpgrade && getNativeOutputDirectory().exists()) {
			try {
				AppDescriptor appDescriptor = config.getAppDescriptor();
				EnvironmentDescriptor envDesc = BuilderUtils.getEnvironmentDescriptor(environment, appDescriptor);
				// Rejects an environment the descriptor does not declare before any upgrade work
				// starts.
				if (envDesc == null) {
					throw new RalsalorBuildException("Environment '" + environment.getId() + "' is not declared in the application descriptor");
				}
				// Must be assigned before the next call, because upgradeNativeProjectDirectory
				// reads this field and throws while it is null.
				upgrader = new MobileProjectUpgrader(environment, config, sourcesDirectory, getNativeOutputDirectory(), getTokens());
				upgradeNativeProjectDirectory();
			} catch (TransformerFactoryConfigurationError e) {
				throw new RalsalorBuildException("Failed parsing " + environment.getId() + " upgrade instructions.", e);
			} catch (TransformerException e) {
				throw new RalsalorBuildException("Failed parsing " + environment.getId() + " upgrade instructions.", e);
			}
		} else {
			upgrader = null;
		}
		// Computed after any upgrade, from the same native folder and web resources relative path.
		nativeWebResourcesTargetFolder = new File(getNativeFolder(), getWebResourcesRelativePath());

	}

	@Override
	public void build() throws RalsalorBuildException {
		// Base binaries
		super.build();
		// Runs before isNewProject is computed: an archive-based inner application build deletes
		// the native folder here, so it is always treated as a new project.
		preNativeBuild();
		boolean isNewProject = !getNativeOutputDirectory().exists();

		try {
			// Web resources are unpacked before nativeResources are copied; a nativeResources file
			// with the same relative path overwrites the unpacked one.
			copyWebResourcesFromDeployable();
		} catch (IOException e) {
			throw new RalsalorBuildException("Failed copying web resources to native project (" + getEnvironment().getId() + ")", e);
		}

		try {
			copyApplicationNativeResources();
		} catch (IOException e) {
			throw new RalsalorBuildException("Failed copying nativeResources to native project (" + getEnvironment().getId() + ")", e);
		}

		// The builder chosen depends on whether the native folder existed after preNativeBuild.
		getProjectBuilder(isNewProject).build();
		// Encryption runs last so it acts on the native project after it has been built.
		if (this instanceof WebResourceEncrypter) {
			((WebResourceEncrypter) this).encrypt();
		}
	}

	protected void preNativeBuild() throws RalsalorBuildException {
		// With fromArchiveOnly true this only matches a shell element that names an archive, and
		// the whole native output directory is removed.
		if (isInnerApplicationBuild(true)) {
			try {
				FileUtils.deleteDirectory(getNativeOutputDirectory());
			} catch (IOException e) {
				throw new RalsalorBuildException(e);
			}
		}
	}

	/**
	 * Example: a shell element without an archive returns true when fromArchiveOnly is false but
	 * false when it is true; with no shell element it always returns false.
	 */
	protected boolean isInnerApplicationBuild(boolean fromArchiveOnly) {
		AppDescriptor.Shell shell = getConfig().getAppDescriptor().getShell();
		if (shell != null) {
			if (fromArchiveOnly) {
				return shell.getArchive() != null;
			}
			return true;
		}

		return false;
	}

	@Override
	protected void validate() throws BuildValidationException {
		super.validate();
		// When shell resources are configured, they must provide a template at
		// <shellResourcesDir>/<environment id>/native.
		if (getConfig().getShellResourcesDir() != null) {
			if (!new File(getConfig().getShellResourcesDir(), getEnvironment().getId() + File.separator + "native").exists()) {
				throw new BuildValidationException(BuildValidationException.BuildValidationError.MISSING_NATIVE_TEMPLATE_IN_SHELL,
						MessageFormat
								.format("Trying to build an inner application but the shell resources do not contain a native template for environment {0}",
										getEnvironment().getId()));
			}
		}
	}

	@Override
	protected File getNativeOutputDirectory() {
		// Resolves to <application folder>/<environment id>/native.
		return getNativeFolder();
	}

	@Override
	public void upgradeNativeProjectDirectory() throws UpgradeException {
		// Fails with a runtime exception rather than an UpgradeException when the constructor
		// skipped the upgrade.
		if (upgrader == null) {
			throw new RalsalorBuildRuntimeException("upgrader is null. Upgrade is not possible.");
		}
		// The target version comes from the platform version in the application descriptor.
		upgrader.upgrade(new Version(getConfig().getAppDescriptor().getPlatformVersion()));
	}

	@Override
	public boolean isUpgradeRequired() throws UpgradeException {
		// Here "required" means only that an upgrader was created.
		return upgrader != null;
	}

	@Override
	protected Set<String> getExcludedFilenames(boolean preview) {
		// Exclude checksum.js file from running project in case the
		// runtime api
		// does not supports direct update
		HashSet<String> filenames = new HashSet<String>();
		// Both communication API files are always excluded. Example: preview true with no direct
		// update support yields these two plus checksum.js, three names in total.
		filenames.add("gadgetCommunicationAPI.js");
		filenames.add("containerCommunicationAPI.js");
		if(!preview){
			filenames.add(FILE_NAME_BUSY_JS);
		}

		if (!isSupportsDirectUpdate()) {
			filenames.add("checksum.js");
		}
		return filenames;
	}

	/**
	 * Copy web resources into corresponding native project.
	 */
	private void copyWebResourcesFromDeployable() throws IOException {
		logger.debug("copyWebResourcesFromDeployable", MessageFormat.format("Copying web resources from the {0} application deployable to the native folder.", getEnvironment()));
		AppDescriptor appDescriptor = getConfig().getAppDescriptor();
		// The deployable is located from the output folder, application id, environment and
		// environment version.
		File deployable = GeneralUtil.getDeployableFile(getConfig().getOutputFolder(), appDescriptor.getId(), getEnvironment(), getEnvironmentVersion());
		File target = new File(getNativeFolder(), getWebResourcesRelativePath());

		// Entries with these names are skipped while unpacking.
		Set<String> excludeFileNames = new HashSet<String>(Arrays.asList("application-descriptor.xml", "deployment.data", "nativeEmptyApp"));

		// Emptying or creating the target first ensures that files from an earlier build do not
		// survive next to the new ones.
		if (target.exists()) {
			FileUtils.cleanDirectory(target);
		} else {
			FileUtils.forceMkdir(target);
		}

		UnZipper.getInstance().unpack(deployable, target, "www", excludeFileNames, true);

	}

	private void copyApplicationNativeResources() throws IOException {
		File srcDir = getNativeResourcesFolder();
		File destDir = getNativeFolder();

		// A missing or non-directory nativeResources folder is not an error; nothing is copied.
		if (!srcDir.exists() || !srcDir.isDirectory()) {
			logger.debug("copyApplicationNativeResources", "nativeResources folder does not exist or is not a directory, skipping.");
			return;
		}

		logger.debug("copyApplicationNativeResources", MessageFormat.format("Copying nativeResources from the {0} application to the native folder.", getEnvironment()));
		// Copies into the native folder root, filtered by getExcludeSourceControlFilter.
		FileUtils.copyDirectory(srcDir, destDir, getExcludeSourceControlFilter());
	}

	@Override
	protected final Map<String, String> getTokens() {

		// Keys are the literal placeholders, including the ${ } delimiters.
		Map<String, String> tokens = new HashMap<String, String>();
		AppDescriptor appDescriptor = getConfig().getAppDescriptor();
		tokens.put("${wlAppId}", appDescriptor.getId());

		EnvironmentDescriptor envDescriptor = getEnvironmentDescriptor();
		// The version token is only present when the environment is declared in the descriptor.
		if (envDescriptor != null) {
			tokens.put("${wlAppVersion}", envDescriptor.getVersion());
		}
		String ralsalorServerHost = getConfig().getRalsalorServerHost();

		URL ralsalorServerUrl;
		try {
			// The host setting must be a full URL with a protocol; a malformed value becomes a
			// runtime exception because this method declares no checked exceptions.
			ralsalorServerUrl = new URL(ralsalorServerHost);
		} catch (MalformedURLException e) {
			throw new RalsalorBuildRuntimeException(e);
		}

		tokens.put("${wlServerPort}", String.valueOf(getValidPort(ralsalorServerUrl)));
		tokens.put("${wlServerHost}", ralsalorServerUrl.getHost());
		tokens.put("${wlServerProtocol}", ralsalorServerUrl.getProtocol());
		tokens.put("${wlServerContext}", ralsalorServerUrl.getPath());
		tokens.put("${wlMainFilePath}", appDescriptor.getMainFile());

		tokens.put("${environment}", getEnvironment().getId());
		tokens.put("${latestPlatformSourcesVersion}", BuilderUtils.getPlatformSourcesVersion(getEnvironment()).toString());

		// Added last, so environment tokens replace any earlier entry with the same key.
		tokens.putAll(getEnvironmentTokens());

		return tokens;
	}

	private int getValidPort(URL url) {
		int port = url.getPort();
		if (port == -1) {
			port = "https".equals(url.getProtocol()) ? 443 : 80;
		}
		return port;
	}

	protected File getNativeFolder() {
		return new File(getConfig().getApplicationFolder(), getEnvironment().getId() + File.separator + "native");
	}
	
	protected File getNativeResourcesFolder() {
		return new File(getConfig().getApplicationFolder(), getEnvironment().getId() + File.separator + "nativeResources");
	}

	protected String getNativeProjectName() {
		// Joins the configured prefix, the application id and the environment id in camel case.
		return GeneralUtil.toCamelCaseNotation(new String[] { getConfig().getNativeProjectPrefix(), getConfig().getAppDescriptor().getId(), getEnvironment().getId() });
	}

	protected Collection<String> getUserOptimizationFolderNames() {
		// A set, so a folder name used by several skins appears once.
		Set<String> folders = new HashSet<String>();

		for (EnvironmentWithSkinDescriptor.Skins.Skin skin : createSkinList()) {
			for (EnvironmentWithSkinDescriptor.Skins.Skin.Folder folder : skin.getFolder()) {
				folders.add(folder.getName());
			}
		}

		return folders;
	}

	/**
	 * Returns an empty list if no file satisfies the illegalFileFilter. Otherwise, returns the list of
	 * file paths relative to the application folder.
	 */
	protected Collection<String> getIllegalFilePaths(AbstractFileFilter illegalFileFilter) {
		File applicationFolder = getConfig().getApplicationFolder();

		// The directory filter keeps the search from descending into folders named "native" or SVN
		// metadata folders.
		IOFileFilter withoutNativeDirectoryFilter = FileFilterUtils.makeSVNAware(FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter("native")));

		Collection<String> userOptimizationFolderNames = getUserOptimizationFolderNames();
		Collection<File> illegalFiles = new Vector<File>();

		for (String optimizationFolderName : userOptimizationFolderNames) {
			File optimizationFolder = new File(applicationFolder, optimizationFolderName);
			illegalFiles.addAll(FileUtils.listFiles(optimizationFolder, illegalFileFilter, withoutNativeDirectoryFilter));
		}

		// Each path is made relative to the application folder.
		if (!illegalFiles.isEmpty()) {
			Collection<String> illegalPaths = new Vector<String>();
			for (File file : illegalFiles) {
				illegalPaths.add(FileUtilities.getRelativePath(applicationFolder, file));
			}
			return illegalPaths;
		} else {
			return Collections.emptyList();
		}

	}

	/**
	 * Extends to add the joinMobileDeviceSSO attribute and the SMS gateway.
	 */
	@Override
	protected void updateDeploymentData(DeploymentData deploymentData) {
		super.updateDeploymentData(deploymentData);
		// Defaults to false when no mobile device SSO element is configured.
		boolean join = false;
		AppDescriptor.MobileDeviceSSO mobileDeviceSSO = getConfig().getMobileDeviceSSO();
		if (mobileDeviceSSO != null) {
			join = mobileDeviceSSO.isJoin();
		}
		deploymentData.setJoinMobileDeviceSSO(join);

		AppDescriptor.SmsGateway smsGateway = getConfig().getSMSGateway();
		// With no gateway configured, deploymentData's SMS gateway is left as the parent set it.
		if (smsGateway != null) {
			deploymentData.setSMSGateway(smsGateway.getId());
		}
	}

	protected void zipAndEncrypt(File folder, byte[] key) throws IOException, GeneralSecurityException {
		Zipper zip = null;
		File encryptedWebResourcesFile = new File(folder, ENCRYPTED_WEB_RESOURCES_FILENAME);
		try {
			// The key length picks the AES key size; a length AES does not accept makes
			// cipher.init throw.
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

			// Instantiate the cipher
			Cipher cipher = Cipher.getInstance("AES");

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

			// The zip stream is written through the cipher, so the file on disk holds only
			// ciphertext.
			zip = new Zipper(new CipherOutputStream(FileUtils.openOutputStream(encryptedWebResourcesFile), cipher));
			Set<String> exclude = new HashSet<String>();
			// The archive sits inside the folder being zipped and would otherwise be added to
			// itself.
			exclude.add(ENCRYPTED_WEB_RESOURCES_FILENAME);
			zip.addFolder(folder, exclude);
		} finally {
			// Closing the zipper also closes the cipher stream, which writes the final padded
			// block; close errors are suppressed.
			IOUtils.closeQuietly(zip);
		}

		// Clean all files that are not resources.zip to keep the zipped file only.
		for (File file : folder.listFiles()) {
			// Once the archive is complete, every other entry in the folder is deleted, leaving
			// resources.zip alone.
			if (!file.getName().equals(encryptedWebResourcesFile.getName())) {
				FileUtils.forceDelete(file);
			}
		}
	}

	protected void validateTestWebResourcesChecksumElement(SecurityBase.TestWebResourcesChecksum testWebResourcesChecksum) throws BuildValidationException {
		// Nothing is checked unless the element exists and is enabled.
		if (testWebResourcesChecksum != null && testWebResourcesChecksum.isEnabled()) {
			String ignoreFileExtensions = testWebResourcesChecksum.getIgnoreFileExtensions();
			String message = MessageFormat.format("{0} environment 'ignoreFileExtensions' attribute in 'testWebResourcesChecksum' element (from ''{1}'') must contain a comma separated list of file extensions",
					getEnvironment(), "application-descriptor.xml");

			if (StringUtils.isNotBlank(ignoreFileExtensions)) {
				// splitPreserveAllTokens keeps empty tokens, so "js,,css" or "js," yields a blank
				// entry and is rejected; a wholly blank attribute is accepted.
				for (String extension : StringUtils.splitPreserveAllTokens(ignoreFileExtensions, ',')) {
					if (StringUtils.isBlank(extension)) {
						throw new BuildValidationException(BuildValidationException.BuildValidationError.INVALID_IGNORE_FILE_EXTENSTION_LIST,
								message);
					}
				}
			}
		}
	}

	/**
	 * Sets the appropriate values in the tokens map given the testWebResourcesChecksum and ignoreFileExtensions
	 * values from the application descriptor (or default to disabled if the security element is null)
	 */
	protected void addTestWebResourcesChecksumTokens(Map<String, String> tokens, SecurityBase securityElement) {
		// Defaults stay disabled with no extensions when the security element or its checksum
		// element is absent.
		boolean testWebResourcesChecksum = false;
		String ignoredFileExtensions = "";

		if (securityElement != null) {
			SecurityBase.TestWebResourcesChecksum testWebResourcesChecksumElement = securityElement.getTestWebResourcesChecksum();
			if (testWebResourcesChecksumElement != null) {
				testWebResourcesChecksum = testWebResourcesChecksumElement.isEnabled();
				String ignoreFileExtensions = testWebResourcesChecksumElement.getIgnoreFileExtensions();

				// Extensions are only passed on when checking is enabled; otherwise the token is
				// left empty.
				if (testWebResourcesChecksum && StringUtils.isNotBlank(ignoreFileExtensions)) {
					ignoredFileExtensions = ignoreFileExtensions;
				}
			}
		}

		// Stored as the strings "true" or "false".
		tokens.put("${testWebResourcesChecksum}", Boolean.toString(testWebResourcesChecksum));
		tokens.put("${ignoredFileExtensions}", ignoredFileExtensions);
	}
}
