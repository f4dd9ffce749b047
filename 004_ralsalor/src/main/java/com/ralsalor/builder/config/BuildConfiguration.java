/*
 * Turns a user build configuration and its parsed application descriptor into the settings a build
 * reads. The nested Builder copies the user values, seeds a login display type for each
 * environment, then calls deriveParameters to fill in the rest from the descriptor: server host,
 * popup size, login types, build environments, settings inclusion and shell resources. Shell
 * resources may be unpacked from an archive into a temporary directory. build() then runs
 * validateAndNormalize, which normalizes the host URL, checks certificates, the output folder, the
 * environments and the shell folder, and records per-environment web resource keys. Only then does
 * the private constructor copy the values across.
 */
package com.ralsalor.builder.config;

import com.ralsalor.builder.ApplicationBuilder;
import com.ralsalor.builder.exception.BuildConfigurationInitializationException;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.FileUtilities;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.common.util.zip.UnZipper;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSettingsDescriptor;
import com.ralsalor.widget.descriptor.schema.IOSEnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.LoginDisplayType;
import com.ralsalor.widget.descriptor.schema.SecurityBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * Has no setters: every value comes from a Builder through the private constructor, and the
 * getters return what was stored there.
 */
public class BuildConfiguration {
    private static final RalsalorServerLogger logger = new RalsalorServerLogger(BuildConfiguration.class, RalsalorLogger.MessagesBundles.BUILDER);
    
    /**
     * Decoded from Base64 once, when the class loads. The same array is stored in
     * webResourceEncryptKey for each of IPHONE, IPAD and ANDROID whose descriptor enables web
     * resource encryption.
     */
    private static final byte[] STATIC_WEB_RESOURCE_ENCRYPTION_KEY = Base64.decodeBase64("UmFsc2Fsb3JXZWJSZXNLeQ=="); //$NON-NLS-1$

    private final AppDescriptor appDescriptor;
    /**
     * Comes from the user configuration and stands in for the descriptor in equals and hashCode,
     * which never read the appDescriptor object itself.
     */
    private final int appDescriptorHash;
    private final File applicationFolder;
    private final File outputFolder;   
    private final String ralsalorServerHost;
    private final File appsBackupsFolder;
    private final boolean minifyResources;
    /**
     * Has an entry for every Environment value, because the Builder seeds all of them; the
     * descriptor can only override entries, not remove them.
     */
    private final Map<Environment, LoginDisplayType> loginDisplayTypeMap;
	private final int loginPopupWidth;
	private final int loginPopupHeight;
    /**
     * Never empty in a built instance, because validateAndNormalize throws when no environment is
     * requested.
     */
    private final Set<Environment> buildEnvironments;
    private final List<String> skinBuildExtensions;
    private final boolean concatenate;
    private final int androidAPILevel;
    private final String nativeProjectPrefix;
    private final Version forceSourceVersion;
    /**
     * Taken over from the Builder by reference, not copied. After derivation, ANDROID, IPAD and
     * IPHONE always have a value; other environments have one only if the user configuration
     * supplied it.
     */
    private final Map<Environment, Boolean> includeRalsalorSettings;
    private final boolean ralsalorDev; 
    /**
     * Holds entries only for environments whose encryption flag is enabled; looking up any other
     * environment yields null.
     */
    private final Map<Environment, Object> webResourceEncryptKey;
    
    /**
     * Either the temporary directory holding the unpacked shell archive, or the shell component
     * folder; null when the descriptor has no shell element.
     */
    private final File shellResourcesDir;
    private final boolean failOnError;
    
    /**
     * These fields are not final, but nothing in this class assigns them after construction.
     */
    private String displayName;
    private String description;
    private String thumbnailImage;
    private AppDescriptor.MobileDeviceSSO mobileDeviceSSO;

    private AppDescriptor.Android android;
    private AppDescriptor.Iphone iphone;
    private AppDescriptor.Common common;
    private IOSEnvironmentDescriptor ipad;
    private AppDescriptor.Author author;

    private String ralsalorIosProjectLocation;

    /**
     * Shared by every Builder in the JVM. It is true only until the first host containing the
     * local IP placeholder has been resolved, so only that first lookup is asked to print the
     * multi-IP warning.
     */
    private static boolean printMultiIPWarnMessage = true;


    /**
     * Copies the login map, the environment set and the skin extension list into new collections.
     * The settings map, the key map and the descriptor objects are stored as the same references
     * the Builder holds.
     */
    private BuildConfiguration(Builder configBuilder) {
        this.applicationFolder = configBuilder.applicationFolder;
        this.outputFolder = configBuilder.outputFolder;
        this.ralsalorServerHost = configBuilder.ralsalorServerHost;
        this.loginDisplayTypeMap = new HashMap<Environment, LoginDisplayType>(configBuilder.loginDisplayTypeMap);
        this.loginPopupWidth = configBuilder.loginPopupWidth;
        this.loginPopupHeight = configBuilder.loginPopupHeight;
        this.minifyResources = configBuilder.minifyResources;
        this.buildEnvironments = (configBuilder.buildEnvironments == null ? null : new HashSet<Environment>(configBuilder.buildEnvironments));
        this.skinBuildExtensions = (configBuilder.skinBuildExtensions == null ? null : new ArrayList<String>(configBuilder.skinBuildExtensions));
        this.concatenate = configBuilder.concatenate;
        this.androidAPILevel = configBuilder.androidAPILevel;
        this.appDescriptor = configBuilder.appDescriptor;
        this.appsBackupsFolder = configBuilder.appsBackupsFolder;
        this.nativeProjectPrefix = configBuilder.nativeProjectPrefix;
        this.forceSourceVersion = configBuilder.forceSourceVersion;
        this.appDescriptorHash = configBuilder.appDescriptorHash;
        this.includeRalsalorSettings = configBuilder.includeRalsalorSettings;
        this.webResourceEncryptKey = configBuilder.webResourceEncryptKey;
        this.ralsalorDev = configBuilder.ralsalorDev;
        this.shellResourcesDir = configBuilder.shellResourcesDir;
        this.failOnError = configBuilder.isFailOnError;
        this.mobileDeviceSSO = configBuilder.mobileDeviceSSO;
        this.iphone = configBuilder.iphone;
        this.ipad = configBuilder.ipad;
        this.android = configBuilder.android;
        this.common = configBuilder.common;
        this.author = configBuilder.author;

        this.displayName = configBuilder.displayName;
        this.description = configBuilder.description;
        this.thumbnailImage = configBuilder.thumbnailImage;
        this.ralsalorIosProjectLocation = configBuilder.ralsalorIosProjectLocation;
    }

    public File getApplicationFolder() {
        return this.applicationFolder;
    }
    
    public File getOutputFolder() {
		return this.outputFolder;
	}
    
    public String getRalsalorServerHost() {
		return this.ralsalorServerHost;
	} 
    
    /**
     * Returns the stored type for env. For any non-null environment this is non-null, since every
     * value was seeded in the Builder.
     */
    public LoginDisplayType getLoginDisplayType(Environment env){
    	return this.loginDisplayTypeMap.get(env);
    }
    
    public int getLoginPopupWidth() {
		return loginPopupWidth;
	}

	public int getLoginPopupHeight() {
		return loginPopupHeight;
	}

	public boolean isMinifyResources() {
		return this.minifyResources;
	}

    public Set<Environment> getBuildEnvironments() {
        return this.buildEnvironments;
    }
    
    public List<String> getSkinBuildExtensions() {
        return this.skinBuildExtensions;
    }

    public boolean isConcatenate() {
        return this.concatenate;
    }
    
    public int getAndroidAPILevel() {
        return this.androidAPILevel;
    }
    
    public AppDescriptor getAppDescriptor() {
        return this.appDescriptor;
    }
    
	public File getAppsBackupsFolder() {
        return this.appsBackupsFolder;
    }
    
    public String getNativeProjectPrefix(){
        return this.nativeProjectPrefix;
    }
    
    public Version getForceSourceVersion() {
        return this.forceSourceVersion;
    }
    
    /**
     * Returns a Boolean box that can be null for environments other than the three derived ones,
     * so unboxing it directly can throw NullPointerException.
     */
    public Boolean isIncludeRalsalorSettings(Environment env) {
        return this.includeRalsalorSettings.get(env);
    }
    
    /**
     * Casts the stored Object to a byte array; returns null when encryption is not enabled for
     * env.
     */
    public byte[] getWebResourceEncryptKey(Environment env) {
        return (byte[]) this.webResourceEncryptKey.get(env);
    }
    
    public boolean isRalsalorDev() {
        return ralsalorDev;
    }

    public File getShellResourcesDir() {
        return this.shellResourcesDir;
    }

    public boolean isFailOnError() {
        return failOnError;
    }

    public AppDescriptor.MobileDeviceSSO getMobileDeviceSSO() {
        return mobileDeviceSSO;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription(){
        return description;
    }
    
     public String getThumbnailImage() {
        return thumbnailImage;
    }

    public String getRalsalorIosProjectLocation() {
        return ralsalorIosProjectLocation;
    }

    public AppDescriptor.Author getAuthor() {
        return author;
    }
    
    public AppDescriptor.Android getAndroid() {
        return android;
    }

    public AppDescriptor.Iphone getIphone() {
        return iphone;
    }

    public AppDescriptor.Common getCommon() {
        return common;
    }
    
    public IOSEnvironmentDescriptor getIpad() {
        return ipad;
    }
    
    /**
     * Read from the descriptor on each call rather than copied at construction.
     */
    public AppDescriptor.SmsGateway getSMSGateway() {
        // Not categorized by environment
        return appDescriptor.getSmsGateway(); 
    }


    /**
     * The constructor does all copying and derivation, so descriptor problems surface when the
     * Builder is created. build() adds validation and URL normalization and then creates the
     * configuration.
     */
    public static class Builder {

        private static final String LOGGER_RALSALOR_ROOT_URL_DEPRECATED = "logger.ralsalorRootURLDeprecated";
        private static final String LOGGER_THUMBNAIL_IMAGE_MISSING = "logger.thumbnailImageMissing";


        // Required parameters
        private final int appDescriptorHash;
        private final File applicationFolder;
    	private final AppDescriptor appDescriptor;
        
        // Optional parameters
    	private File shellResourcesDir;
        /**
         * Defaults that stay in place when the descriptor gives no popup width or height.
         */
        private int loginPopupWidth = 920;
    	private int loginPopupHeight = 610;
    	/**
    	 * Final and created empty here; the constructor fills it and deriveParameters overrides
    	 * some entries. BuildConfiguration then copies it into its own map.
    	 */
    	private final Map<Environment, LoginDisplayType> loginDisplayTypeMap = new HashMap<Environment, LoginDisplayType>();
        private final File outputFolder;
        private String ralsalorServerHost;
        private final File appsBackupsFolder;
        private Set<Environment> buildEnvironments;
        private List<String> skinBuildExtensions;
        private final boolean minifyResources;
        private final boolean concatenate;
        private final int androidAPILevel;
        private final String nativeProjectPrefix;
        private final Version forceSourceVersion;
        private final Map<Environment, Boolean> includeRalsalorSettings;
        private final Map<Environment, Object> webResourceEncryptKey;
        private final boolean ralsalorDev;
        private final boolean isFailOnError;
        private final String ralsalorIosProjectLocation;
        private AppDescriptor.MobileDeviceSSO mobileDeviceSSO;

        private AppDescriptor.Android android;
        private AppDescriptor.Iphone iphone;
        private IOSEnvironmentDescriptor ipad;
        private AppDescriptor.Common common;
        private AppDescriptor.Author author;

        private String displayName;
        private String description;
        private String thumbnailImage;


        /**
         * Copies every user setting and seeds login display types. It creates the empty encryption
         * key map before calling deriveParameters, so any derivation failure is thrown from this
         * constructor.
         */
        public Builder(UserBuildConfiguration userConfig) throws BuildConfigurationInitializationException, BuildValidationException {
                this.applicationFolder = userConfig.getApplicationFolder();
                this.outputFolder = userConfig.getOutputFolder();
                this.appsBackupsFolder = userConfig.getAppsBackupsFolder();
                this.ralsalorServerHost = userConfig.getRalsalorServerHost();
                this.minifyResources = userConfig.isMinifyResources();
                this.buildEnvironments = userConfig.getBuildEnvironments();
                this.skinBuildExtensions = userConfig.getSkinBuildExtensions();
                this.concatenate = userConfig.isConcatenate();
                this.androidAPILevel = userConfig.getAndroidAPILevel();
                this.nativeProjectPrefix = userConfig.getNativeProjectPrefix();
                this.forceSourceVersion = userConfig.getForceSourceVersion();
                this.includeRalsalorSettings = userConfig.getIncludeRalsalorSettings();
                this.ralsalorDev = userConfig.isRalsalorDev();
                this.isFailOnError = userConfig.isFailOnError();
                this.appDescriptorHash = userConfig.getAppDescriptorHash();
                this.appDescriptor = userConfig.getAppDescriptor();
                this.mobileDeviceSSO = userConfig.getMobileDeviceSSO();

                this.iphone = userConfig.getIphone();
                this.ipad = userConfig.getIpad();
                this.android = userConfig.getAndroid();
                this.common = userConfig.getCommon();
                this.author = userConfig.getAuthor();

                this.displayName = userConfig.getDisplayName();
                this.description = userConfig.getDescription();
                this.thumbnailImage = userConfig.getThumbnailImage();
                this.ralsalorIosProjectLocation = userConfig.getRalsalorIosProjectLocation();

                // EMBEDDED, IGOOGLE and COMMON start with a popup login, and every other
                // environment with an embedded one. deriveParameters may override non-native
                // environments other than COMMON.
                for (Environment env : Environment.values()) {
                    switch (env) {
                    case EMBEDDED:
                    case IGOOGLE:
                    case COMMON:
                        loginDisplayTypeMap.put(env, LoginDisplayType.POPUP);
                        break;
                    default:
                        loginDisplayTypeMap.put(env, LoginDisplayType.EMBEDDED);
                    }
                }
                // Stays empty until build() runs validateAndNormalize, the only place that fills
                // it.
                this.webResourceEncryptKey = new HashMap<Environment, Object>();
                deriveParameters();
        }
        
        
        /**
         * Validation runs on the Builder's own fields before they are copied, so normalized values
         * such as the host URL are what the configuration receives.
         */
        public BuildConfiguration build() throws BuildConfigurationInitializationException{
            validateAndNormalize();
            return new BuildConfiguration(this);
        }
        
    	/**
    	 * Fills values the user configuration left open, in a fixed order: server host first, then
    	 * popup size, login types, build environments, settings flags and finally shell resources,
    	 * which can create files on disk.
    	 */
    	private void deriveParameters() throws BuildConfigurationInitializationException {
            setRalsalorServerHost();
            
    		// Each descriptor value replaces its default only when present. For example, a height
    		// of 500 with no width gives a 920 by 500 popup.
    		if( appDescriptor.getLoginPopupHeight() != null ){
    			this.loginPopupHeight = appDescriptor.getLoginPopupHeight();
    		}
    		
    		if( appDescriptor.getLoginPopupWidth() != null ){
    			this.loginPopupWidth = appDescriptor.getLoginPopupWidth();
    		}
    		
    		for(Environment env : Environment.values()){
    			// ignoring Environment.COMMON and native environments
    			if( (env == Environment.COMMON) || Environment.EnvironmentCategory.NATIVE.equals(env.getEnvironmentCategory()) ){
    				continue;
    			}
                EnvironmentDescriptor environmentDescriptor = BuilderUtils.getEnvironmentDescriptor(env, appDescriptor);
                // An environment without a section in the descriptor keeps its seeded display
                // type.
                if (environmentDescriptor == null) {
                    continue;
                }
                LoginDisplayType loginDisplayType = environmentDescriptor.getLoginDisplay();
    			if(loginDisplayType != null){
    				loginDisplayTypeMap.put(env, loginDisplayType);
    			}
    		}

    		// With no user list, the environments derived from the descriptor are built. Otherwise
    		// the user's set is copied into a new set owned by this Builder.
    		if( this.buildEnvironments == null ){
    			Set<Environment> buildEnvs = BuilderUtils.getBuildEnvironments(appDescriptor);
    			this.buildEnvironments = new HashSet<Environment>();
    			this.buildEnvironments.addAll(buildEnvs);
    		}
    		else {
    			this.buildEnvironments = new HashSet<Environment>(this.buildEnvironments);
    		}

    		// Each of these three gets a definite Boolean unless the user already set one. The
    		// value is the descriptor's include flag, or false when the environment section or its
    		// settings element is absent.
    		Environment envsWithSettings[] = new Environment[] {Environment.ANDROID, Environment.IPAD, Environment.IPHONE};
    		for(Environment env : envsWithSettings) {
    			if( this.includeRalsalorSettings.get(env) == null ){
                    EnvironmentWithSettingsDescriptor envDescriptor = (EnvironmentWithSettingsDescriptor) BuilderUtils.getEnvironmentDescriptor(env, appDescriptor);
                    if (envDescriptor != null) {
                        if (envDescriptor.getRalsalorSettings() != null) {
                            this.includeRalsalorSettings.put(env, envDescriptor.getRalsalorSettings().isInclude());
                        }
                        else {
                            this.includeRalsalorSettings.put(env, false);
                        }
                    }
                    else {
                        this.includeRalsalorSettings.put(env, false);
                    }
				}
    		}
    		
            if (appDescriptor.getShell() != null) {
                String archivePath = appDescriptor.getShell().getArchive();
                String componentPath = appDescriptor.getShell().getFolder();
                // Rejects a shell element that names neither an archive nor a folder.
                if (StringUtils.isEmpty(archivePath) && StringUtils.isEmpty(componentPath)) {
                    throw new BuildConfigurationInitializationException(MessageFormat.format("Shell archive path or component path is missing from {0}. Either define an archive/component path or delete the ''shell'' element.", "application-descriptor.xml"));
                }
                
                
                // The archive path is resolved against the application folder. The archive is
                // unpacked into a fresh temporary directory, which is registered with the current
                // build context.
                if (!StringUtils.isEmpty(archivePath)) {
                    try {
                        File shellResourcesZip = BuilderUtils.findAbsoluteOrRelativeFile(archivePath, applicationFolder, true);
                        shellResourcesDir = FileUtilities.createTemporaryDirectory("shellResources");
                        UnZipper.getInstance().unpack(shellResourcesZip, shellResourcesDir);
                        ApplicationBuilder.getBuildContext().addTempFile(shellResourcesDir);
                    }
                    catch (FileNotFoundException e) {
                        throw new BuildConfigurationInitializationException("Failed to find shell archive", e);
                    } 
                    catch (IOException e) {
                        throw new BuildConfigurationInitializationException("Failed reading from shell archive", e);
                    }
                }
                // Checked after the archive, so when both paths are given the component folder
                // replaces the unpacked archive directory.
                if (!StringUtils.isEmpty(componentPath)) {
                    try {
                        shellResourcesDir = BuilderUtils.findAbsoluteOrRelativeFile(componentPath, applicationFolder, false);
                    }
                    catch (FileNotFoundException e) {
                        throw new BuildConfigurationInitializationException("Failed to find shell component folder", e);
                    } 
                }
            }
            else {
                // Leaves no shell directory when the descriptor has no shell element.
                shellResourcesDir = null;
            }
    	}

        private void setRalsalorServerHost() throws BuildConfigurationInitializationException {
            // take ralsalorServerHost property from user config.
            // if not defined, take it from application-descriptor.xml
            // if not defined there, set default ralsalorServerHost property
            if (this.ralsalorServerHost == null) {
                // Reached only when the user configuration gave no host; both descriptor
                // attributes are offered to coalesce.
                this.ralsalorServerHost = GeneralUtil.coalesce(appDescriptor.getRalsalorServerRootURL(), appDescriptor.getRalsalorRootURL());
            }
            if (this.ralsalorServerHost == null) {
                this.ralsalorServerHost = "http://${local.IPAddress}:8080/";
            }

            // Guarantees a trailing slash before placeholder substitution; validateAndNormalize
            // appends one again after normalization if it went missing.
            if (!this.ralsalorServerHost.endsWith("/")) {
                this.ralsalorServerHost += "/";
            }

            if (this.ralsalorServerHost.contains("${local.IPAddress}")) {
                // The first resolution in the JVM passes true for the warning flag; the line after
                // clears it for every later Builder.
                GeneralUtil.IPSearchResult found = GeneralUtil.getIPscanResults(BuildConfiguration.printMultiIPWarnMessage, "the application descriptor files of your applications");
                BuildConfiguration.printMultiIPWarnMessage = false;
                this.ralsalorServerHost = StringUtils.replace(this.ralsalorServerHost, "${local.IPAddress}", found.ipFound);
            }
        }
        
        
    	/**
    	 * validate parameters and normalize URLs 
    	 * @throws BuildConfigurationInitializationException
    	 */
    	private void validateAndNormalize() throws BuildConfigurationInitializationException{
    		// validate ralsalorServerHost and normalize it!
    		URL url = null;
    		// A host that parses as a URL is replaced by its external form.
    		try{
    			url = new URL(ralsalorServerHost);
    			
    			// normalize ralsalorServerHost by converting to its external form
    			ralsalorServerHost = url.toExternalForm();
    				
    		} catch (MalformedURLException e) {
				if (!((e.getMessage().contains("no protocol")) ||
						(e.getMessage().contains("unknown protocol"))
						&& !(ralsalorServerHost.contains("://")) // If the host already includes the protocol, we should not try to process it to be correct !
					)){
					throw new BuildConfigurationInitializationException(e);
				}
				// ralsalorServerHost may be provided without protocol, hence we assume http when creating the URL
				try {
					String ralsalorServerHostWithProtocol = "http://" + ralsalorServerHost;
					url = new URL(ralsalorServerHostWithProtocol);
					ralsalorServerHost = url.toExternalForm();	
				} catch (MalformedURLException e1) {
					throw new BuildConfigurationInitializationException(e1);
				}
			}
    		
			// Restores the trailing slash in case normalization produced a form without one.
			if (!ralsalorServerHost.endsWith("/")){
				ralsalorServerHost += "/";
			}
			
			// make sure the AIR and VISTA certificate files referenced by application-descriptor.xml can be found
			try {
				// The returned file is discarded, so these calls act only as existence checks; a
				// FileNotFoundException becomes an initialization error naming the environment.
				BuilderUtils.getEnvironmentCertificateFile(appDescriptor, applicationFolder, Environment.AIR);
			} catch (FileNotFoundException e) {
				throw new BuildConfigurationInitializationException(MessageFormat.format("Failed to get {0} certificate file", Environment.AIR));
			}
			try {
				BuilderUtils.getEnvironmentCertificateFile(appDescriptor, applicationFolder, Environment.VISTA);
			} catch (FileNotFoundException e) {
				throw new BuildConfigurationInitializationException(MessageFormat.format("Failed to get {0} certificate file", Environment.VISTA));
			}
			
			// This block and the two after it do the same for IPHONE, IPAD and ANDROID. A key is
			// stored only when the security element, its encryption element and the enabled flag
			// are all present; otherwise the environment gets no entry.
			if( this.iphone != null ){
                SecurityBase securityElement = this.iphone.getSecurity();
                if (securityElement != null) {
                    SecurityBase.EncryptWebResources resourceEncryption = securityElement.getEncryptWebResources();
                    
                    // if resource encryption is enabled - use the static key
                    if (resourceEncryption != null && resourceEncryption.isEnabled()) {
                        webResourceEncryptKey.put(Environment.IPHONE, STATIC_WEB_RESOURCE_ENCRYPTION_KEY);
	    		    }
			    }
			}
			
			if( this.ipad != null ){
                SecurityBase securityElement = this.ipad.getSecurity();
                if (securityElement != null) {
                    SecurityBase.EncryptWebResources resourceEncryption = securityElement.getEncryptWebResources();
                    
                    // if resource encryption is enabled - use the static key
                    if (resourceEncryption != null && resourceEncryption.isEnabled()) {
                        webResourceEncryptKey.put(Environment.IPAD, STATIC_WEB_RESOURCE_ENCRYPTION_KEY);
                    }
                }
			}
			
			if( this.android != null ){
                SecurityBase securityElement = this.android.getSecurity();
                if (securityElement != null) {
                    SecurityBase.EncryptWebResources resourceEncryption = securityElement.getEncryptWebResources();
                    
                    // if resource encryption is enabled - use the static key
                    if (resourceEncryption != null && resourceEncryption.isEnabled()) {
                        webResourceEncryptKey.put(Environment.ANDROID, STATIC_WEB_RESOURCE_ENCRYPTION_KEY);
                    }
                }
			}

            // verify thumbnail image file exists
            if (thumbnailImage != null) {
                // A missing thumbnail only logs a warning and does not stop the build.
                File thumbnailFile = new File(applicationFolder, thumbnailImage);
                if (!thumbnailFile.exists()) {
                    logger.warn("validateAndNormalize", LOGGER_THUMBNAIL_IMAGE_MISSING, thumbnailFile);
                }
            }

            // Creates the output folder, with any missing parents, when it is absent; if creation
            // fails, the build stops.
            if(!this.outputFolder.exists() && !this.outputFolder.mkdirs()){
				throw new BuildConfigurationInitializationException("Failed creating " + outputFolder);
			}
    		
			// The null test is kept here even though deriveParameters always assigns a set; an
			// empty set still fails.
			if( (this.buildEnvironments == null) || this.buildEnvironments.isEmpty()){
				throw new BuildConfigurationInitializationException("No environments requested for build");
			}

			// Relies on deriveParameters having set shellResourcesDir whenever a shell element
			// exists. It either does so or throws, because at least one path must be non-empty.
			if (this.appDescriptor.getShell() != null) {
    			if(!this.shellResourcesDir.exists()) {
    				throw new BuildConfigurationInitializationException(MessageFormat.format("Shell component resources directory does not exist: {0}", this.shellResourcesDir));
    			}
    			if(!this.shellResourcesDir.isDirectory()) {
    				throw new BuildConfigurationInitializationException(MessageFormat.format("Shell component resources directory reference is not a directory: {0}", this.shellResourcesDir));
    			}
                // The directory must hold shell-descriptor.xml at its top level, not in a
                // subfolder.
                if(!new File(this.shellResourcesDir, "shell-descriptor.xml").exists()) {
                    throw new BuildConfigurationInitializationException(MessageFormat.format("Shell component resources directory does not contain {0} file", "shell-descriptor.xml"));
                }
            }

            // check whether Web Application Root (deprecated attribute) is present in application-descriptor
            if (this.appDescriptor.getRalsalorRootURL() != null) {
                logger.warn("validateAndNormalize", LOGGER_RALSALOR_ROOT_URL_DEPRECATED, "application-descriptor.xml");
            }

    	}

    }

    /**
     * Optional values print only when set, but displayName, description and thumbnailImage are
     * always printed, as the text null when absent. nativeProjectPrefix is followed by no tab,
     * since the next entry starts with its own line break.
     */
    @Override
	public String toString() {
		StringBuilder toStringBuilder = new StringBuilder();
		toStringBuilder.append(this.getClass().getName()).append(" {\n\t");
		if( this.applicationFolder != null ){
			toStringBuilder.append("applicationFolder: ").append(this.applicationFolder).append("\n\t");
		}
		if( this.outputFolder != null ){
			toStringBuilder.append("outputFolder: ").append(this.outputFolder).append("\n\t");
		}
		if( this.ralsalorServerHost != null ){
			toStringBuilder.append("ralsalorServerHost: ").append(this.ralsalorServerHost).append("\n\t");
		}
		if( this.appsBackupsFolder != null ){
			toStringBuilder.append("appsBackupsFolder: ").append(this.appsBackupsFolder).append("\n\t");
		}
		toStringBuilder.append("minifyResources: ").append(this.minifyResources).append("\n\t");
		if( this.loginDisplayTypeMap != null ){
			toStringBuilder.append("loginDisplayTypeMap: ").append(this.loginDisplayTypeMap).append("\n\t");
		}
		toStringBuilder.append("loginPopupWidth: ").append(this.loginPopupWidth).append("\n\t");
		toStringBuilder.append("loginPopupHeight: ").append(this.loginPopupHeight).append("\n\t");
		if( this.buildEnvironments != null ){
			toStringBuilder.append("buildEnvironments: ").append(this.buildEnvironments).append("\n\t");
		}
		if( this.skinBuildExtensions != null ){
			toStringBuilder.append("skinBuildExtensions: ").append(this.skinBuildExtensions).append("\n\t");
		}
		toStringBuilder.append("concatenate: ").append(this.concatenate).append("\n\t");
		toStringBuilder.append("androidAPILevel: ").append(this.androidAPILevel).append("\n\t");
		if( this.nativeProjectPrefix != null ){
			toStringBuilder.append("nativeProjectPrefix: ").append(this.nativeProjectPrefix);
		}
        toStringBuilder.append("\n\tdisplayName: ").append(this.displayName);
        toStringBuilder.append("\n\tdescription: ").append(this.description);
        toStringBuilder.append("\n\tthumbnailImage: ").append(this.thumbnailImage);
        if (mobileDeviceSSO != null) {
            // Only the join flag of the single sign-on setting is shown.
            toStringBuilder.append("\n\tmobileDeviceSSO: ").append(mobileDeviceSSO.isJoin());
        }
        
        toStringBuilder.append("\n\tauthor's name: ").append(this.author.getName());
        toStringBuilder.append("\n\tauthor's email: ").append(this.author.getEmail());
        if (this.author.getHomepage() != null) {
            toStringBuilder.append("\n\tauthor's homepage: ").append(this.author.getHomepage());
        }
        if (this.author.getCopyright() != null) {
            toStringBuilder.append("\n\tauthor's copyright: ").append(this.author.getCopyright());
        }
        toStringBuilder.append("\n}");
		return toStringBuilder.toString();
	}


	/**
	 * Mixes the same fifteen fields that equals compares, so equal instances hash alike.
	 * Descriptor content enters only through appDescriptorHash, and fields such as displayName,
	 * author, the platform sections and the settings and key maps are left out.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + androidAPILevel;
		result = prime * result + appDescriptorHash;
		result = prime * result
				+ ((applicationFolder == null) ? 0 : applicationFolder.hashCode());
		result = prime * result
				+ ((appsBackupsFolder == null) ? 0 : appsBackupsFolder.hashCode());
		result = prime * result
				+ ((buildEnvironments == null) ? 0 : buildEnvironments.hashCode());
		result = prime * result
				+ ((skinBuildExtensions == null) ? 0 : skinBuildExtensions.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (concatenate ? 1231 : 1237);
		result = prime * result
				+ ((forceSourceVersion == null) ? 0 : forceSourceVersion.hashCode());
		result = prime
				* result
				+ ((loginDisplayTypeMap == null) ? 0 : loginDisplayTypeMap.hashCode());
		result = prime * result + loginPopupHeight;
		result = prime * result + loginPopupWidth;
		result = prime * result + (minifyResources ? 1231 : 1237);
		result = prime
				* result
				+ ((nativeProjectPrefix == null) ? 0 : nativeProjectPrefix.hashCode());
		result = prime * result
				+ ((outputFolder == null) ? 0 : outputFolder.hashCode());
		result = prime
				* result
				+ ((ralsalorServerHost == null) ? 0 : ralsalorServerHost.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class and then compares the fifteen fields used by hashCode,
	 * so two configurations that differ only in shellResourcesDir, failOnError, ralsalorDev or the
	 * platform sections are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BuildConfiguration other = (BuildConfiguration) obj;
		if (androidAPILevel != other.androidAPILevel)
			return false;
		if (appDescriptorHash != other.appDescriptorHash)
			return false;
		// Object fields are compared null-safely: two nulls match, while a null and a non-null
		// value make the configurations unequal.
		if (applicationFolder == null) {
			if (other.applicationFolder != null)
				return false;
		} else if (!applicationFolder.equals(other.applicationFolder))
			return false;
		if (appsBackupsFolder == null) {
			if (other.appsBackupsFolder != null)
				return false;
		} else if (!appsBackupsFolder.equals(other.appsBackupsFolder))
			return false;
		if (buildEnvironments == null) {
			if (other.buildEnvironments != null)
				return false;
		} else if (!buildEnvironments.equals(other.buildEnvironments))
			return false;		
		if (skinBuildExtensions == null) {
			if( other.skinBuildExtensions != null )
				return false;
		} 
		else if (!skinBuildExtensions.equals(other.skinBuildExtensions))
			return false;
		if (concatenate != other.concatenate)
			return false;
		if (forceSourceVersion == null) {
			if (other.forceSourceVersion != null)
				return false;
		} else if (!forceSourceVersion.equals(other.forceSourceVersion))
			return false;
		if (loginDisplayTypeMap == null) {
			if (other.loginDisplayTypeMap != null)
				return false;
		} else if (!loginDisplayTypeMap.equals(other.loginDisplayTypeMap))
			return false;
		if (loginPopupHeight != other.loginPopupHeight)
			return false;
		if (loginPopupWidth != other.loginPopupWidth)
			return false;
		if (minifyResources != other.minifyResources)
			return false;
		if (nativeProjectPrefix == null) {
			if (other.nativeProjectPrefix != null)
				return false;
		} else if (!nativeProjectPrefix.equals(other.nativeProjectPrefix))
			return false;
		if (outputFolder == null) {
			if (other.outputFolder != null)
				return false;
		} else if (!outputFolder.equals(other.outputFolder))
			return false;
		if (ralsalorServerHost == null) {
			if (other.ralsalorServerHost != null)
				return false;
		} else if (!ralsalorServerHost.equals(other.ralsalorServerHost))
			return false;
		return true;
	}
}
