package com.ralsalor.builder.config;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import com.ralsalor.builder.config.integration.IntegrationProperties;
import com.ralsalor.builder.exception.BuildConfigurationInitializationException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.IOSEnvironmentDescriptor;

/**
 * What the user asks of a build: the application folder, where to write, which
 * environments, and the options; with the application descriptor read from the folder.
 * Made by its {@link Builder}.
 */
public class UserBuildConfiguration {

	private final File applicationFolder;
	private final File outputFolder;
	private final File appsBackupsFolder;
	private final String ralsalorServerHost;
	private final boolean minifyResources;
	private final boolean concatenate;
	private final Set<Environment> buildEnvironments;
	private final List<String> skinBuildExtensions;
	private final int androidAPILevel;
	private final String nativeProjectPrefix;
	private final Version forceSourceVersion;
	private final Map<Environment, Boolean> includeRalsalorSettings;
	private final boolean ralsalorDev;
	private final boolean failOnError;
	private final String ralsalorIosProjectLocation;
	private final IntegrationProperties integrationProperties;
	private final AppDescriptor appDescriptor;
	private final int appDescriptorHash;

	private UserBuildConfiguration(Builder builder, AppDescriptor appDescriptor, int appDescriptorHash) {
		this.applicationFolder = builder.applicationFolder;
		this.outputFolder = builder.outputFolder != null ? builder.outputFolder
				: new File(builder.applicationFolder.getAbsoluteFile().getParentFile().getParentFile(), BuilderUtils.DEFAULT_OUTPUT_FOLDER_NAME);
		this.appsBackupsFolder = builder.appsBackupsFolder;
		this.ralsalorServerHost = builder.ralsalorServerHost;
		this.minifyResources = builder.minifyResources;
		this.concatenate = builder.concatenate;
		this.buildEnvironments = builder.buildEnvironments == null ? null : new HashSet<Environment>(builder.buildEnvironments);
		this.skinBuildExtensions = builder.skinBuildExtensions;
		this.androidAPILevel = builder.androidAPILevel;
		// by default native projects are named after the project that holds the application (project/apps/app)
		this.nativeProjectPrefix = builder.nativeProjectPrefix != null ? builder.nativeProjectPrefix
				: builder.applicationFolder.getAbsoluteFile().getParentFile().getParentFile().getName();
		this.forceSourceVersion = builder.forceSourceVersion;
		this.includeRalsalorSettings = new HashMap<Environment, Boolean>(builder.includeRalsalorSettings);
		this.ralsalorDev = builder.ralsalorDev;
		this.failOnError = builder.failOnError;
		this.ralsalorIosProjectLocation = builder.ralsalorIosProjectLocation;
		this.integrationProperties = builder.integrationProperties;
		this.appDescriptor = appDescriptor;
		this.appDescriptorHash = appDescriptorHash;
	}

	public File getApplicationFolder() { return applicationFolder; }
	public File getOutputFolder() { return outputFolder; }
	public File getAppsBackupsFolder() { return appsBackupsFolder; }
	public String getRalsalorServerHost() { return ralsalorServerHost; }
	public boolean isMinifyResources() { return minifyResources; }
	public boolean isConcatenate() { return concatenate; }
	public Set<Environment> getBuildEnvironments() { return buildEnvironments; }
	public List<String> getSkinBuildExtensions() { return skinBuildExtensions; }
	public int getAndroidAPILevel() { return androidAPILevel; }
	public String getNativeProjectPrefix() { return nativeProjectPrefix; }
	public Version getForceSourceVersion() { return forceSourceVersion; }
	public Map<Environment, Boolean> getIncludeRalsalorSettings() { return includeRalsalorSettings; }
	public boolean isRalsalorDev() { return ralsalorDev; }
	public boolean isFailOnError() { return failOnError; }
	public String getRalsalorIosProjectLocation() { return ralsalorIosProjectLocation; }
	public AppDescriptor getAppDescriptor() { return appDescriptor; }
	public int getAppDescriptorHash() { return appDescriptorHash; }
	public AppDescriptor.MobileDeviceSSO getMobileDeviceSSO() { return appDescriptor.getMobileDeviceSSO(); }
	public AppDescriptor.Iphone getIphone() { return appDescriptor.getIphone(); }
	public IOSEnvironmentDescriptor getIpad() { return appDescriptor.getIpad(); }
	public AppDescriptor.Android getAndroid() { return appDescriptor.getAndroid(); }
	public AppDescriptor.Common getCommon() { return appDescriptor.getCommon(); }
	public AppDescriptor.Author getAuthor() { return appDescriptor.getAuthor(); }
	public String getDescription() { return appDescriptor.getDescription(); }
	public String getThumbnailImage() { return appDescriptor.getThumbnailImage(); }

	/**
	 * @return the display name the integration properties give, else the descriptor's
	 */
	public String getDisplayName() {
		if (integrationProperties != null && integrationProperties.getDisplayName() != null) {
			return integrationProperties.getDisplayName();
		}
		return appDescriptor.getDisplayName();
	}

	/**
	 * Makes a {@link UserBuildConfiguration} for one application folder.
	 */
	public static class Builder {
		private final File applicationFolder;
		private File outputFolder;
		private File appsBackupsFolder;
		private String ralsalorServerHost;
		private boolean minifyResources;
		private boolean concatenate;
		private Set<Environment> buildEnvironments;
		private List<String> skinBuildExtensions;
		private int androidAPILevel = 8;
		private String nativeProjectPrefix;
		private Version forceSourceVersion;
		private final Map<Environment, Boolean> includeRalsalorSettings = new HashMap<Environment, Boolean>();
		private boolean ralsalorDev;
		private boolean failOnError = true;
		private String ralsalorIosProjectLocation;
		private IntegrationProperties integrationProperties;

		/**
		 * @param applicationFolder the folder that holds application-descriptor.xml
		 */
		public Builder(File applicationFolder) {
			this.applicationFolder = applicationFolder;
		}

		public Builder outputFolder(File value) { outputFolder = value; return this; }
		public Builder appsBackupsFolder(File value) { appsBackupsFolder = value; return this; }
		public Builder ralsalorServerHost(String value) { ralsalorServerHost = value; return this; }
		public Builder minifyResources(boolean value) { minifyResources = value; return this; }
		public Builder concatenate(boolean value) { concatenate = value; return this; }
		/** @param value the environments to build; all that the descriptor declares when never set */
		public Builder buildEnvironments(Set<Environment> value) { buildEnvironments = value; return this; }
		public Builder skinBuildExtensions(List<String> value) { skinBuildExtensions = value; return this; }
		public Builder androidAPILevel(int value) { androidAPILevel = value; return this; }
		public Builder nativeProjectPrefix(String value) { nativeProjectPrefix = value; return this; }
		public Builder forceSourceVersion(Version value) { forceSourceVersion = value; return this; }
		public Builder includeRalsalorSettings(Environment env, boolean value) { includeRalsalorSettings.put(env, value); return this; }
		public Builder ralsalorDev(boolean value) { ralsalorDev = value; return this; }
		public Builder failOnError(boolean value) { failOnError = value; return this; }
		public Builder ralsalorIosProjectLocation(String value) { ralsalorIosProjectLocation = value; return this; }
		public Builder integrationProperties(IntegrationProperties value) { integrationProperties = value; return this; }

		/**
		 * Reads and validates the application descriptor of the folder.
		 * @throws BuildConfigurationInitializationException when the descriptor is missing or does not parse
		 */
		public UserBuildConfiguration build() throws BuildConfigurationInitializationException {
			File descriptorFile = new File(applicationFolder, "application-descriptor.xml");
			if (!descriptorFile.exists() && new File(applicationFolder, "shell-descriptor.xml").exists()) {
				// a shell component: ShellBuilder reads its shell descriptor
				return new UserBuildConfiguration(this, null, 0);
			}
			String content;
			try {
				content = FileUtils.readFileToString(descriptorFile, "UTF-8");
			} catch (IOException e) {
				throw new BuildConfigurationInitializationException("Failed reading " + descriptorFile, e);
			}
			try {
				return new UserBuildConfiguration(this, BuilderUtils.getAppDescriptor(content), content.hashCode());
			} catch (IllegalStateException e) {
				throw new BuildConfigurationInitializationException("Invalid " + descriptorFile + ": " + e.getMessage(), e);
			}
		}
	}
}
