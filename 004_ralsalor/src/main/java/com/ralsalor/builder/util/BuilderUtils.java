package com.ralsalor.builder.util;

import com.ralsalor.builder.BuildResults;
import com.ralsalor.builder.environment.EnvironmentBuilder;
import com.ralsalor.builder.exception.UnzippingFailureException;
import com.ralsalor.builder.exception.RalsalorBuildRuntimeException;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.status.Status;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.FileUtilities;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.common.util.zip.UnZipper;
import com.ralsalor.common.xml.FileReaderFactory;
import com.ralsalor.common.xml.StringReaderFactory;
import com.ralsalor.common.xml.jaxb.FileSyncedJAXBObject;
import com.ralsalor.metadata.application.DescriptorParser;
import com.ralsalor.metadata.nativeapp.android.NativeAndroidDescriptorParser;
import com.ralsalor.metadata.nativeapp.ios.NativeIOSDescriptorParser;
import com.ralsalor.metadata.nativeapp.j2me.NativeJ2MEDescriptorParser;
import com.ralsalor.metadata.shell.ShellDescriptorParser;
import com.ralsalor.nativeapp.android.schema.AndroidDescriptor;
import com.ralsalor.nativeapp.ios.schema.IOSDescriptor;
import com.ralsalor.nativeapp.javame.schema.JavaMEDescriptor;
import com.ralsalor.shell.schema.ShellDescriptor;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.Certificate;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class BuilderUtils {
	
	private static final String LOGGER_NO_ENVIRONMENT_TO_BUILD = "logger.noEnvironmentToBuild";
	private static final String LOGGER_FAILED_GETTING_PLATFORM_VERSION_FROM_APP_SOURCE = "logger.failedGettingPlatformVersionFromAppSource";
	private static final String LOGGER_FAILED_GETTING_TRANSFORMER = "logger.failedGettingTransformer";
	private static final String LOGGER_FAILED_READING_ZIP = "logger.failedReadingZip";
	private static final String LOGGER_FAILED_GETTING_PLATFORM_VERSION = "logger.failedGettingPlatformVersion";
	private static final String LOGGER_FOLDER_FILES_DO_NOT_EXIST = "logger.folderFilesDoNotExist";
	private static final String LOGGER_CONTENT_DIFFERENT = "logger.contentDifferent";
	private static final String LOGGER_FILE_DOES_NOT_EXIST_IN_FOLDER = "logger.fileDoesNotExistInFolder";
	private static final String LOGGER_ENVIROMENT_NOT_LISTED = "logger.enviromentNotListed";
	private static final RalsalorServerLogger logger = new RalsalorServerLogger(BuilderUtils.class, RalsalorLogger.MessagesBundles.BUILDER);
	/**
	 * Set once by the static initializer and not changed afterwards.
	 */
	private static Version latestPlatformVersionIncludingNative = null;
    /**
     * Holds only source environments whose upgrade instructions parsed. Other environments have no
     * key.
     */
    private static Map<Environment, Version> latestEnvironmentPlatformVersion = new HashMap<Environment, Version>();
    /**
     * Each name is used both as the classpath zip "<name>.zip" with its checksum "<name>.zip.MD5"
     * and as the subfolder it is unpacked into.
     */
    private static final String[] RESOURCES_FOLDER_NAMES = new String[] {
            "jslib",
            "environments",
            "nativeEmptyApp",
            "nativeApp"
    };
    private static final String CHECKSUM_FILENAME_SUFFIX = ".zip.MD5";
    public static final String CHECKSUM_JSON_DATE = "date";
    public static final String CHECKSUM_JSON_CHECKSUM = "checksum";
    public static final String CHECKSUM_JSON_MACHINE = "machine";
    public static final String DEFAULT_STORETYPE = "PKCS12";
    public static final String DEFAULT_OUTPUT_FOLDER_NAME = "bin";
    public static final String DEFAULT_COPYRIGHT = "Copyright My Company",
                               DEFAULT_HOMEPAGE = "http://mycompany.com";
	public static final String MANIFEST_ATTRIBUTE_NAME = "manifest";
    
	static{
		InputStream envsZip = null;
		File tempDir = null;
		// Starts from the bundled application-sources version and is raised below by any newer
		// per-environment version, so the field holds the highest version seen across both
		// sources.
		latestPlatformVersionIncludingNative=getLatestRalsalorApplicationPlatformSourcesVersion();
		try{
			envsZip = BuilderUtils.class.getClassLoader().getResourceAsStream("environments.zip");
			tempDir = FileUtilities.createTemporaryDirectory("platformVersionUnzip");
			UnZipper.getInstance().unpack(envsZip, tempDir);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// One parser is reused for every environment; getVersion() is read right after each
			// transform, before the next environment's file is parsed.
			LatestVersionExtractorParser parser = new LatestVersionExtractorParser();
			for(Environment env : Environment.values()){
				if(isSourceEnvironment(env)){
					InputStream upgradeInstructions = null;
					try{
						// iPhone and iPad read the same "ios" folder, so both get the same
						// version.
						String envFolderName = (env == Environment.IPHONE || env == Environment.IPAD ? "ios" : env.getId());
						upgradeInstructions = new BufferedInputStream(FileUtils.openInputStream(new File(tempDir, envFolderName+File.separator+"upgradeinstructions.xml")));
						transformer.transform(new StreamSource(upgradeInstructions), new SAXResult(parser));
						Version envVersion = parser.getVersion(); 
						latestEnvironmentPlatformVersion.put(env, envVersion);
				    	if(envVersion.isBiggerThan(latestPlatformVersionIncludingNative)){
				    		latestPlatformVersionIncludingNative = envVersion;
				    	}
					}
					catch (TransformerException e) {
						// A parse failure only skips this environment. It gets no entry in
						// latestEnvironmentPlatformVersion, so getPlatformSourcesVersion(env)
						// returns null for it.
						logger.error(e, "static", LOGGER_FAILED_GETTING_PLATFORM_VERSION, env);
					}
					finally{
						IOUtils.closeQuietly(upgradeInstructions);
					}
				}
			}
		}
		catch (IOException e) {
			logger.error("static", LOGGER_FAILED_READING_ZIP, "environments");
		}
		catch (TransformerConfigurationException e) {
			logger.error("static", LOGGER_FAILED_GETTING_TRANSFORMER);
		} catch (TransformerFactoryConfigurationError e) {
			logger.error("static", LOGGER_FAILED_GETTING_TRANSFORMER);
		}
		finally{
			IOUtils.closeQuietly(envsZip);
			// The unpacked copy is only needed while this block runs, so it is removed whether or
			// not parsing succeeded.
			FileUtils.deleteQuietly(tempDir);
		}
	}
	
	/**
	 * Returns the application descriptor of the application located in the appFolder.
	 * 
	 * @param appFolder
	 * @return application descriptor JAXB object
	 * @throws IOException 
	 */
    public static AppDescriptor getAppDescriptor(File appFolder) throws IOException{
        File appDescriptorFile = new File(appFolder, "application-descriptor.xml");
        String appDescriptorString = FileUtils.readFileToString(appDescriptorFile, "UTF-8");
	    return getAppDescriptor(appDescriptorString);
    }
    
    public static AppDescriptor getAppDescriptor(String appDescriptorString) {
    	DescriptorParser parser = new DescriptorParser();
    	Status parse = parser.parse(new StringReaderFactory(appDescriptorString), true);
    	AppDescriptor appDescriptor = parser.getModel();
    	// Only a missing model is fatal. A model returned together with a non-success status is
    	// accepted.
    	if (appDescriptor == null) {
    		throw new IllegalStateException(parse.toJSON());
    	}
    	return appDescriptor;
    }
    
	/**
	 * Returns the application descriptor of the native application located in the appFolder.
	 * 
	 * @param appFolder
	 * @return application descriptor JAXB object
	 * @throws IOException 
	 */
	public static AndroidDescriptor getAndroidNativeApplicationDescriptor(File appFolder) throws IOException {
		File appDescriptorFile = new File(appFolder, "application-descriptor.xml");
		String appDescriptorString = FileUtils.readFileToString(appDescriptorFile, "UTF-8");
		NativeAndroidDescriptorParser parser = new NativeAndroidDescriptorParser();
		Status parse = parser.parse(new StringReaderFactory(appDescriptorString), true);
		AndroidDescriptor appDescriptor = parser.getModel();
		if (appDescriptor == null) {
			throw new IllegalStateException(parse.toJSON());
		}
		return appDescriptor;
	}
	
	/**
	 * Returns the application descriptor of the native application located in the appFolder.
	 * 
	 * @param appFolder
	 * @return application descriptor JAXB object
	 * @throws IOException 
	 */
	public static IOSDescriptor getIOSNativeApplicationDescriptor(File appFolder) throws IOException {
		File appDescriptorFile = new File(appFolder, "application-descriptor.xml");
		String appDescriptorString = FileUtils.readFileToString(appDescriptorFile, "UTF-8");
		NativeIOSDescriptorParser parser = new NativeIOSDescriptorParser();
		Status parse = parser.parse(new StringReaderFactory(appDescriptorString), true);
		IOSDescriptor appDescriptor = parser.getModel();
		if (appDescriptor == null) {
			throw new IllegalStateException(parse.toJSON());
		}
		return appDescriptor;
	}
	
	/**
	 * Returns the application descriptor of the native application located in the appFolder.
	 * 
	 * @param appFolder
	 * @return application descriptor JAXB object
	 * @throws IOException 
	 */
	public static JavaMEDescriptor getJ2MENativeApplicationDescriptor(File appFolder) throws IOException {
		File appDescriptorFile = new File(appFolder, "application-descriptor.xml");
		String appDescriptorString = FileUtils.readFileToString(appDescriptorFile, "UTF-8");
		NativeJ2MEDescriptorParser parser = new NativeJ2MEDescriptorParser();
		Status parse = parser.parse(new StringReaderFactory(appDescriptorString), true);
		JavaMEDescriptor appDescriptor = parser.getModel();
		if (appDescriptor == null) {
			throw new IllegalStateException(parse.toJSON());
		}
		return appDescriptor;
	}
	

	
	/**
     * get all the environments defined for this application descriptor
     * 
     * @param appDescriptor
     * @return all the environments defined in this app descriptor
     */
    public static Set<Environment> getBuildEnvironments(AppDescriptor appDescriptor) {
    	Set<Environment> envs = new HashSet<Environment>();
    	    	
    	Environment[] values = Environment.values();
		// loop over the Environment enum and find the ones that are not null
		// when calling the matching method on appDescriptor with the same name
        for (Environment env : values) {
        	// skip "common" - we always add it
        	if (env != Environment.COMMON && !Environment.EnvironmentCategory.NATIVE.equals(env.getEnvironmentCategory())) {
                EnvironmentDescriptor descriptor = BuilderUtils.getEnvironmentDescriptor(env, appDescriptor);
                if (descriptor != null) {
                	envs.add(env);
                }
            }
        }
        
        // always add common - we don't use getEnvironmentDescriptor() for common
        // because it only returns stuff from a specific environment descriptor
        envs.add(Environment.COMMON);
        
        // The result is never empty, since COMMON is always present.
        return envs;
    }
    
    /**
     * get all the environments defined for this shell descriptor
     * 
     * @param shellDescriptor
     * @return all the environments defined in this shell app descriptor
     */
    public static Set<Environment> getBuildEnvironments(ShellDescriptor shellDescriptor) {
    	Set<Environment> envs = new HashSet<Environment>();
    	    	
    	Environment[] values = Environment.values();
		// loop over the Environment enum and find the ones that are not null
		// when calling the matching method on shellDescriptor with the same name
        for (Environment env : values) {
        	// skip "common" - the shell descriptor doesn't use it
        	if (env != Environment.COMMON && !Environment.EnvironmentCategory.NATIVE.equals(env.getEnvironmentCategory())) {
                com.ralsalor.shell.schema.EnvironmentDescriptor descriptor = BuilderUtils.getEnvironmentDescriptor(env, shellDescriptor);
                if (descriptor != null) {
                	envs.add(env);
                }
            }
        }
        
        // May be empty: only ANDROID, IPAD and IPHONE can have shell descriptors.
        return envs;
    }
    
    /**
     * Reads fileName and replaces key expression with value
     * 
     * @param file
     * @param searchString
     * @param replacement
     * @param encoding
     * @throws IOException 
     */
    public static void replaceInFile(File file, String searchString, String replacement, String encoding) throws IOException {
    	if (file.exists()) {
    	    String fileAsString = "";
    	    // With a null encoding the platform default charset is used for both read and write.
    	    if(encoding!=null){
        	    fileAsString = FileUtils.readFileToString(file,encoding);
    	    }else{
        	    fileAsString = FileUtils.readFileToString(file);
    	    }
    		// The whole file is held in memory. An empty search string or null replacement leaves
    		// the text unchanged, though the file is still rewritten.
    		String newString = StringUtils.replace(fileAsString, searchString, replacement);
    	    if(encoding!=null){
        	    FileUtils.write(file, newString, encoding);
    	    }else{
        	    FileUtils.write(file, newString);
    	    }
    	} else {
    		throw new FileNotFoundException(file.getAbsolutePath());
    	}
    }
    
    /**
	 * Calculates the composite checksum of all files in a folder, including its subfolders.
	 * The relative path of each file is included in the checksum.
	 * @param folder folder to calculate the checksum
	 * @param ignoreEOLType whether line endings are normalized before computing the checksum
	 * @return calculated checksum
	 * @throws IOException In case of an I/O error
	 */
	public static Checksum calculateChecksum(File folder, boolean ignoreEOLType) throws IOException {
	    return calculateChecksum(folder, ignoreEOLType, null);
	}

    /**
     * Calculates the composite checksum of all files in a folder, including its subfolders.
     * The relative path of each file is included in the checksum.
     * @param folder folder to calculate the checksum
     * @param ignoreEOLType whether line endings are normalized before computing the checksum
     * @param fileFilter filter for the folder contents.
     * @return calculated checksum
     * @throws IOException In case of an I/O error
     */
	public static Checksum calculateChecksum(File folder, boolean ignoreEOLType, IOFileFilter fileFilter) throws IOException {
		Checksum checksum = new CRC32();
		// A null filter selects every file. Subfolders are always descended, whatever the filter.
		Iterator<File> iterateFiles = FileUtils.iterateFiles(folder, fileFilter != null ? fileFilter : FileFilterUtils.trueFileFilter(), FileFilterUtils.trueFileFilter());
		while (iterateFiles.hasNext()) {
			File file = iterateFiles.next();
			if(ignoreEOLType){
				// Content is read through checksum(File, Checksum) so that files differing only in
				// line endings give the same value.
				checksum = checksum(file, checksum);
			}
			else{
				checksum = FileUtils.checksum(file, checksum);
			}
			// The path is mixed in after each file's content, so a rename changes the result even
			// when bytes are equal. Backslashes become '/' so the same tree gives the same value
			// on Windows and Unix.
			String relativePath = FileUtilities.getRelativePath(folder, file).replace('\\', '/');
			byte[] b = relativePath.getBytes("UTF-8");
			// CRC32 depends on update order, so the result also depends on the order in which
			// files are visited.
			checksum.update (b, 0, b.length);
		}
		return checksum;
	}
	
    /**
     * Computes the checksum of a file converting eols to \n.
     * @param file the file to compute the checksum of
     * @param checksum An object that implements the java.util.zip.Checksum interface.
     * @return checksum
     * @throws IOException if an IO error occurs reading the file
     */
    public static Checksum checksum(File file, Checksum checksum) throws IOException {
        // Rejects directories up front rather than failing on open.
        if (file.isDirectory()) {
            throw new IllegalArgumentException("Checksums can't be computed on directories");
        }
        InputStream in = null;
        try {
            in = new CheckedInputStream(new EOLConvertingInputStream(new FileInputStream(file)), checksum);
            // Copying to a discarding sink is what pushes every byte through the
            // CheckedInputStream into the checksum. The copied data itself is dropped.
            IOUtils.copy(in, new NullOutputStream());			
        } finally {
            IOUtils.closeQuietly(in);
        }
        return checksum;
    }
	
	/**
	 * For anything other than COMMON, the environment must be declared in the descriptor and be
	 * listed in getEnvironmentDescriptor, which returns null otherwise.
	 */
	public static String getEnvironmentVersion(Environment env, AppDescriptor appDescriptor) {
		if (env != Environment.COMMON) {
			return BuilderUtils.getEnvironmentDescriptor(env, appDescriptor).getVersion();
		} else {
			// Same default version that getDeployable uses for COMMON and native environments.
			return "1.0";
		}
	}

	/**
	 * get environment descriptor
	 * 
	 * @param env	environment
	 * @param appDescriptor	application descriptor
	 * @return	EnvironmentDescriptor of the environment
	 */
	public static EnvironmentDescriptor getEnvironmentDescriptor(Environment env, AppDescriptor appDescriptor) {
		switch (env) {
		case AIR:
			return appDescriptor.getAir();
		case ANDROID:
			return appDescriptor.getAndroid();
		case BLACKBERRY:
			return appDescriptor.getBlackberry();
		case EMBEDDED:
			// EMBEDDED is read from the desktop-browser element.
			return appDescriptor.getDesktopBrowser();
		case FACEBOOK:
			return appDescriptor.getFacebook();
		case IGOOGLE:
			return appDescriptor.getIgoogle();
		case IPAD:
			return appDescriptor.getIpad();
		case IPHONE:
			return appDescriptor.getIphone();
		case MOBILEWEBAPP:
			return appDescriptor.getMobileWebApp();
        case DASHBOARD:
            return appDescriptor.getDashboard();
		case VISTA:
			return appDescriptor.getVista();
		case WINDOWSPHONE:
			return appDescriptor.getWindowsPhone();
		case WINDOWS8:
		    return appDescriptor.getWindows8();
		case COMMON:
			// COMMON has no per-environment element; callers needing COMMON data read
			// appDescriptor.getCommon() directly.
			throw new RalsalorBuildRuntimeException("COMMON environment is not supported for this method");
		default:
			// Reached for native environments and any constant added to Environment without a case
			// here; the caller receives null.
			logger.error("EnvironmentDescriptor", LOGGER_ENVIROMENT_NOT_LISTED);
			return null;
		}
	}
	
	public static String getSecurityTests(Environment env, AppDescriptor appDescriptor) {
	    String securityTestsToRun = null;

	    try {
	        // Native environments skip lookup and return null.
	        if (!Environment.EnvironmentCategory.NATIVE.equals(env.getEnvironmentCategory())) {
	            com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor envDescriptor = BuilderUtils.getEnvironmentDescriptor(env, appDescriptor);
	            if (envDescriptor == null) {
	                // Throwing here sends control to the catch below, so a missing environment
	                // element falls back to the common element. COMMON reaches the same fallback
	                // because getEnvironmentDescriptor throws for it.
	                throw new RalsalorBuildRuntimeException("No environment descriptor for " + env);
	            }
	            securityTestsToRun = envDescriptor.getSecurityTest();
	        }
	    } catch (RalsalorBuildRuntimeException ralsalorBuildRuntimeException) {
	        // This means that there is no environment-descriptor
	        // We should get the security-tests from the common element
	        if (appDescriptor.getCommon() != null) {
	            // Stays null when there is no common element either.
	            securityTestsToRun = appDescriptor.getCommon().getSecurityTest();
	        }
	    }
	    return securityTestsToRun;
	}

	/**
	 * get environment descriptor
	 * 
	 * @param env	environment
	 * @param shellDescriptor	shell descriptor
	 * @return	EnvironmentDescriptor of the environment
	 */
	public static com.ralsalor.shell.schema.EnvironmentDescriptor getEnvironmentDescriptor(Environment env, ShellDescriptor shellDescriptor) {
		// Only ANDROID, IPAD and IPHONE have shell elements. The other listed environments return
		// null without logging.
		switch (env) {
		case AIR:
		case BLACKBERRY:
		case EMBEDDED:
		case FACEBOOK:
		case IGOOGLE:
		case MOBILEWEBAPP:
		case DASHBOARD:
		case VISTA:
		case WINDOWSPHONE:
		case WINDOWS8:
			return null;
		case ANDROID:
			return shellDescriptor.getAndroid();
		case IPAD:
			return shellDescriptor.getIpad();
		case IPHONE:
			return shellDescriptor.getIphone();
		case COMMON:
			throw new RalsalorBuildRuntimeException("COMMON environment is not supported for this method");
		default:
			logger.error("getEnvironmentDescriptor", LOGGER_ENVIROMENT_NOT_LISTED);
			return null;
		}
	}
	
	/**
	 * return a synchronized JAXB object of application descriptor
	 * @param applicationFolder
	 * @return JAXB object
	 * @throws ParserConfigurationException 
	 * @throws SAXException 
	 * @throws IOException 
	 * @throws JAXBException 
	 */
	public static FileSyncedJAXBObject<AppDescriptor> getSyncedAppDescriptor(File applicationFolder) throws ParserConfigurationException, SAXException, IOException, JAXBException {
		File descriptorFile =  new File(applicationFolder, "application-descriptor.xml");
		FileSyncedJAXBObject<AppDescriptor> sync = new FileSyncedJAXBObject<AppDescriptor>(descriptorFile, AppDescriptor.class);
		sync.parse("com.ralsalor.widget.descriptor.schema", BuilderUtils.class.getClassLoader());
		return sync;
	}

	/**
     * Compare two directories to determine if they are equal.
     * Only files are compared; empty folders are not taken into account.
     * @param dir1 the first directory to compare
     * @param dir2 the second directory to compare
     * @param pathsToIgnore a list of paths to ignore in the comparison
     * @return true if the directories are equal
     */
    public static boolean compareDirectories(File dir1, File dir2, Set<String> pathsToIgnore) throws IOException {
        Map<String /* Relative path */, File> dir1Files = BuilderUtils.toRelativePaths(FileUtils.listFiles(dir1, TrueFileFilter.TRUE, TrueFileFilter.TRUE), dir1),
                                              dir2Files = BuilderUtils.toRelativePaths(FileUtils.listFiles(dir2, TrueFileFilter.TRUE, TrueFileFilter.TRUE), dir2);
        // Each visited entry is removed from both maps. After the loop, what remains are files
        // present on only one side.
        for (Iterator<Map.Entry<String,File>> i=dir1Files.entrySet().iterator(); i.hasNext();) {
            Map.Entry<String,File> entry = i.next();
            String path = entry.getKey();
            // Ignore entries must match keys built by toRelativePaths exactly, including the
            // platform separator.
            if (pathsToIgnore == null || !pathsToIgnore.contains(path)) {
                File file = entry.getValue(),
                     dir2File = dir2Files.get(path);
                if (dir2File == null){
                    logger.info("compareDirectories", LOGGER_FILE_DOES_NOT_EXIST_IN_FOLDER, path, dir2, dir1); 
                    // Returns on the first missing or differing file. Later differences are not
                    // logged.
                    return false;
                }
                if (!FileUtils.contentEquals(file, dir2File)){
                    logger.info("compareDirectories", LOGGER_CONTENT_DIFFERENT , path, dir2, dir1); 
                    return false;
                }
            }
            // Ignored paths are also removed from dir2Files, so an ignored file present only in
            // dir2 does not count as a difference.
            i.remove();
            dir2Files.remove(path);
        }
        if (!dir1Files.isEmpty()) {
            logger.info("compareDirectories", LOGGER_FOLDER_FILES_DO_NOT_EXIST, dir1, dir2, StringUtils.join((dir1Files.keySet().toArray()), ", "));
            return false;
        }
        // Whatever is left here exists only in dir2.
        if (!dir2Files.isEmpty()) {
            logger.info("compareDirectories", LOGGER_FOLDER_FILES_DO_NOT_EXIST, dir2, dir1, StringUtils.join((dir2Files.keySet().toArray()), ", "));
            return false;
        }
        return true;
    }

    private static Map<String /* Relative path */, File> toRelativePaths(Collection<File> files, File root) {
        Map<String, File>  relativePaths = new HashMap<String, File>();
        for (File f : files) {
            // Keys join calcRelativePath with File.separator and the file name. Files whose keys
            // collide overwrite each other in the map.
            relativePaths.put(FileUtilities.calcRelativePath(root, f) + File.separator + f.getName(), f);
        }
        return relativePaths;
    }

    /**
     * get the Ralsalor application JavaScript libraries version
     * 
     * @return the Ralsalor application JavaScript libraries version
     */
    public static Version getLatestRalsalorApplicationPlatformSourcesVersion() {
    	// Floor value. The result is never lower than 4.2.1, even if the instructions file cannot
    	// be read.
    	Version latestVersion = new Version ("4.2.1");
    	// the version read from the upgrade instructions is used if it is newer than the default
    	LatestVersionExtractorParser parser = new LatestVersionExtractorParser();
    	Transformer transformer;
    	InputStream inputStream = null;
    	try {
			transformer = TransformerFactory.newInstance().newTransformer();
			inputStream = BuilderUtils.class.getClassLoader().getResourceAsStream("wlappUpgradeInstructions.xml");
			transformer.transform(new StreamSource(inputStream),new SAXResult(parser));
		} catch (TransformerConfigurationException e) {
			logger.error(e, "getLatestRalsalorApplicationPlatformSourcesVersion", LOGGER_FAILED_GETTING_PLATFORM_VERSION_FROM_APP_SOURCE);
		} catch (TransformerException e) {
			logger.error(e, "getLatestRalsalorApplicationPlatformSourcesVersion", LOGGER_FAILED_GETTING_PLATFORM_VERSION_FROM_APP_SOURCE);
		}
		finally{
			IOUtils.closeQuietly(inputStream);
		}
    	// The parsed version replaces the floor only when strictly newer. For example, a parsed
    	// 4.2.1 keeps the floor and a parsed 5.0 wins.
    	if(parser.getVersion().isBiggerThan(latestVersion)){
    		latestVersion = parser.getVersion();
    	}
    	return latestVersion;
    }
	/**
	 * Check if the environment has its own platform sources (mobile environments and Windows 8)
	 * @param env
	 * @return
	 */
    public static boolean isSourceEnvironment(Environment env){
    	  // Mobile environments plus WINDOWS8 carry their own platform sources and upgrade
    	  // instructions.
    	  return env.getEnvironmentCategory() == Environment.EnvironmentCategory.MOBILE || env == Environment.WINDOWS8;
    }
    /**
     * Get the newer version between application and native.
     * 
     * @return version
     */
    public static Version getPlatformSourcesVersion() {
    	// Re-reads the bundled instructions on every call, then returns the larger of that and the
    	// value computed at class load.
    	Version version = getLatestRalsalorApplicationPlatformSourcesVersion();
    	
    	return (version.isBiggerThan(latestPlatformVersionIncludingNative)?version:latestPlatformVersionIncludingNative);
    }
    
    /**
     * Get environment JavaScript libraries version
     * 
     * @return the environment JavaScript libraries version
     */
    public static Version getPlatformSourcesVersion(Environment env) {
		// Get the version of the files for non-native environments
    	if(isSourceEnvironment(env)){
    		// Null when this environment's instructions failed to parse at class load.
    		return latestEnvironmentPlatformVersion.get(env);
    	}
		 else{
		 // Illegal case, since this method only plays nice with mobile app environments
			 throw new RalsalorBuildRuntimeException("This method only plays nice with mobile environments");
		 }
	}
    
    /**
     * Fetches the deployable file location based on build results and current environment.
     * 
     * @param buildResults Ralsalor build results.
     * @param deployablesOutputFolder deployable files output folder.
     * @return the deployable file or <code>null</code> if no environment was built.
     */
    public static File getDeployable(BuildResults buildResults, File deployablesOutputFolder) {
    	AppDescriptor appDescriptor = buildResults.getBuildConfiguration().getAppDescriptor();
    	File deployable;
	    int numEnvsBuilt = buildResults.getEnvironmentsBuilt().size();
	    String applicationName = buildResults.getBuildConfiguration().getAppDescriptor().getId();
    	// With several environments the deployable is named from the application id alone. With
    	// one, the environment and its version are part of the name.
    	if (numEnvsBuilt > 1) {
    	    deployable = GeneralUtil.getDeployableFile(deployablesOutputFolder, applicationName);
    	} else if (numEnvsBuilt == 1) {
    		Environment environment = buildResults.getEnvironmentsBuilt().iterator().next();
    		String version;
    	    if (environment != Environment.COMMON && !Environment.EnvironmentCategory.NATIVE.equals(environment.getEnvironmentCategory())) {
                version = BuilderUtils.getEnvironmentDescriptor(environment, appDescriptor).getVersion(); 
            } else {
    			// Same "1.0" default as getEnvironmentVersion, used for COMMON and native
    			// environments, which have no version element.
    			version = "1.0";
    		}
    		deployable = GeneralUtil.getDeployableFile(deployablesOutputFolder, applicationName, environment, version);
        } else {
        	// Zero environments built yields null, not an exception.
        	logger.info("getDeployable", LOGGER_NO_ENVIRONMENT_TO_BUILD);
        	deployable = null;
        }
	    
	    return deployable;
    }
    
    public static File getEnvironmentCertificateFile(AppDescriptor appDescriptor, File applicationFolder, Environment environment) throws FileNotFoundException {
    	Certificate certificate = BuilderUtils.getCertificateFromDescripter(appDescriptor, environment);
    	File file = null;
    	if (certificate != null) {
    		String pfxFilePath = certificate.getPFXFilePath();
    		// Throws FileNotFoundException when a certificate path is set but resolves to nothing
    		// or to a directory.
    		file = BuilderUtils.findAbsoluteOrRelativeFile(pfxFilePath, applicationFolder, true);
    	}
    	return file;
    }

    
    /**
     * Searches for a file specified by path.  The path is first resolved relative to
     * <code>relativeTo</code>, and if nothing exists there, it is resolved on its own.
     * If <code>filesOnly</code> is specified, then the only file system objects that can be returned are files, not directories.
     * 
     * @param path
     * @param relativeTo
     * @param filesOnly
     * @return
     * @throws FileNotFoundException if the file is not found, or points to a directory when <code>filesOnly</code> is specified
     */
    
    public static File findAbsoluteOrRelativeFile(String path, File relativeTo, boolean filesOnly) throws FileNotFoundException {
    	// A null or empty path is rejected, as is a null base folder.
    	if(StringUtils.isEmpty(path))
    		throw new IllegalArgumentException("requested path may not be empty");
    	if(relativeTo == null)
    		throw new IllegalArgumentException("relative path may not be null");
    	
    	// Tried first against relativeTo. For example, path "certs/a.pfx" with relativeTo "/app"
    	// checks "/app/certs/a.pfx" before anything else.
    	File file = new File(relativeTo, path);
    	if (file.exists()){
    		// A directory found at the first location throws at once, and the second location is
    		// not tried.
    		if ((filesOnly) && (!file.isFile()))
    				throw new FileNotFoundException(MessageFormat.format("''{0}'' points to a directory.", path));
            return file;
    	}
    	// Fallback: an absolute path is used as is, and a relative one is resolved against the
    	// process working directory.
    	file = new File (path);
    	if (file.exists()){
    		if ((filesOnly) && (!file.isFile()))
    				throw new FileNotFoundException(MessageFormat.format("''{0}'' points to a directory.", path));
    		return file;
    	}
        	
        throw new FileNotFoundException(MessageFormat.format("''{0}'' not found.", path));
    }
    
    /**
     * Only AIR and VISTA elements carry a certificate. Every other environment, or a missing
     * element, yields null.
     */
    public static Certificate getCertificateFromDescripter(AppDescriptor appDescriptor, Environment environment) {
    	if(environment == Environment.AIR) {
    		AppDescriptor.Air airDescriptor = appDescriptor.getAir();
    		return airDescriptor==null?null:airDescriptor.getCertificate();
    	} else if(environment == Environment.VISTA) {
    		AppDescriptor.Vista vistaDescriptor = appDescriptor.getVista();
    		return vistaDescriptor==null?null:vistaDescriptor.getCertificate();
    	}     	
    	return null;
    }
    
    public static File initResourcesFolder() throws IOException {

        // Location of running code - it contains the structure of the resources folder
        // or is a jar that contains the resources
        File runningLocation  = FileUtils.toFile(EnvironmentBuilder.class
                .getProtectionDomain().getCodeSource().getLocation());

        logger.debug("initResourcesFolder", "Running Location: " + runningLocation);
        File resourcesRootFolder = null;
        // If running from a jar
        if (runningLocation.isFile()) {

            // The resources are unpacked into a folder under 'java.io.tmpdir', which is kept after the build.
            // If unpacking there fails, a new temporary folder is used instead.
            File tempDir = new File(System.getProperty("java.io.tmpdir"));
            // Fixed folder shared across runs. The stored checksum files decide whether each zip
            // needs unpacking again.
            resourcesRootFolder = new File(tempDir, "wlBuildResources");

            // Create root folder
            if(!resourcesRootFolder.exists() && !resourcesRootFolder.mkdir()){
                throw new IOException("Failed creating " + resourcesRootFolder);
            }

            // Ensure all zips are unpacked
            try{
                for (String zipName : RESOURCES_FOLDER_NAMES) {
                    BuilderUtils.unzipResourceIfRequired(resourcesRootFolder, zipName);
                }
            }
            catch(UnzippingFailureException e){ 
                // Fallback to a fresh folder. Since none of its subfolders exist yet, every zip is
                // unpacked again, and a failure in this second pass propagates to the caller.
                resourcesRootFolder = FileUtilities.createTemporaryDirectory("wlBuildResources");
                for (String zipName : RESOURCES_FOLDER_NAMES) {
                    BuilderUtils.unzipResourceIfRequired(resourcesRootFolder, zipName);
                }
            }
        }
        else {
            resourcesRootFolder = runningLocation;
        }

        return resourcesRootFolder;
    }
    
    private static void unzipResourceIfRequired(File resourcesRootFolder, String zipName) throws IOException {
        InputStream md5 = null;
        File targetDir = new File(resourcesRootFolder, zipName);

        try {
            String checksumFileName = BuilderUtils.getResourceChecksumFilename(zipName);
            md5 = EnvironmentBuilder.class.getClassLoader().getResourceAsStream(checksumFileName);
            // Just in case
            if(md5 == null) {
                // This IOException is outside the inner try, so it is not wrapped and does not
                // trigger the fallback folder in initResourcesFolder.
                throw new IOException("Resource not found: " + checksumFileName);
            }

            // We only care about the first/only line in the checksum file
            String md5String = IOUtils.readLines(md5).get(0);

            try {
                if (targetDir.exists()) {
                    // The marker copy lives inside the unpacked folder under the same name as the
                    // resource, for example "jslib/jslib.zip.MD5".
                    File currentMD5File = new File(targetDir, checksumFileName);
                    // Check if the MD5 file is there or not
                    if (!currentMD5File.exists() || !md5String.equals(FileUtils.readFileToString(currentMD5File)))
                        BuilderUtils.unzipResource(zipName, targetDir, md5String);
                }
                else {
                    BuilderUtils.unzipResource(zipName, targetDir, md5String);
                }
            }
            catch (IOException e) {
                // Only I/O errors while checking or unpacking are wrapped, which lets
                // initResourcesFolder retry in a new folder.
                throw new UnzippingFailureException(e);
            }
        }
        finally {
            IOUtils.closeQuietly(md5);
        }
    }

    private static void unzipResource(String zipName, File targetDir, String md5String) throws IOException {
        InputStream zip = null;
        try {

            // Remove older contents that may be there
            FileUtils.deleteDirectory(targetDir);

            zip = EnvironmentBuilder.class.getClassLoader().getResourceAsStream(zipName + ".zip");

            UnZipper.getInstance().unpack(zip, targetDir);

            // Create the MD5 file
            FileUtils.write(new File(targetDir, BuilderUtils.getResourceChecksumFilename(zipName)), md5String);

        }
        finally {
            IOUtils.closeQuietly(zip);
        }
    }

    private static String getResourceChecksumFilename(String zipName) {
        return zipName + CHECKSUM_FILENAME_SUFFIX;
    }
    
    public static ShellDescriptor getShellDescriptor(File shellApplicationFolder)
            throws FileNotFoundException {
        // Validate input
        if(shellApplicationFolder == null){
            throw new NullPointerException("shellApplicationFolder is null");
        }
        if (shellApplicationFolder.exists() == false) {
            throw new FileNotFoundException(MessageFormat.format("File/folder doesn''t exist: {0}", shellApplicationFolder.toString()));
        }
        else if (shellApplicationFolder.isDirectory() == false) {
            throw new IllegalArgumentException(MessageFormat.format("{0} is not a folder.", shellApplicationFolder));
        }

        // Get the descriptor file
        File shellDescriptorFile = new File(shellApplicationFolder, "shell-descriptor.xml");
        if (shellDescriptorFile.exists() == false) {
            throw new FileNotFoundException(MessageFormat.format("Shell descriptor file doesn''t exist: {0}", shellDescriptorFile.toString()));
        }

        // Parse the descriptor
        ShellDescriptorParser parser = new ShellDescriptorParser();
        Status status = parser.parse(new FileReaderFactory(shellDescriptorFile), true);
        ShellDescriptor shellDescriptor = parser.getModel();
        // Unlike the application-descriptor readers, a non-success status is rejected even when a
        // model was produced.
        if (status.isSuccess() == false || shellDescriptor == null) {
            throw new IllegalStateException(status.toJSON());
        }

        return shellDescriptor;
    }
    
    /**
     * Writes a DOM document to an XML file which was first locked in Eclipse.
     * The destination file is first moved to the temporary file and copied back,
     * and then the document is written to it.
     * 
     * @param destinationFile File to save to.
     * @param tempFile File the destination file is moved to before writing.
     * @param doc DOM doc to write to disk.
     * @throws IOException If an I/O error occurs.
     */
    public static void writeToLockedEclipseXMLFile(File destinationFile, File tempFile, Document doc) throws IOException {
        XMLWriter writer = null;
        try {
            // Moving and then copying back leaves a new file at destinationFile while tempFile
            // keeps the original. moveFile fails if tempFile already exists.
            FileUtils.moveFile(destinationFile, tempFile);
            FileUtils.copyFile(tempFile, destinationFile);
            writer = new XMLWriter(new FileOutputStream(destinationFile), OutputFormat.createPrettyPrint());
            writer.write(doc);
        } finally {
            // Flush and close run even if writing fails. If the output stream could not be opened,
            // writer stays null and nothing is closed here.
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }
    
    public static String createDeprecationNote(Collection<Environment> envs){
        StringBuilder sb = new StringBuilder();
        
        // One environment gives the singular wording, and only if it is deprecated.
        if(envs.size() == 1){
            Environment env = envs.iterator().next();
            if(env.isDeprecated()){
                sb.append("Environment");
                sb.append(" [");
                sb.append(env.getId());
                sb.append("] ");
                sb.append("will not be supported in the next release of IBM Ralsalor.");   
            }
        }
        else{
            // For several environments the deprecated ids are comma-joined. For example,
            // deprecated a and c with b not deprecated gives "Environments [a, c] " followed by
            // the notice.
            for(Iterator<Environment> iter = envs.iterator(); iter.hasNext(); ){
                Environment env = iter.next();
                if(env.isDeprecated()){
                    if(sb.length() > 0){
                        sb.append(", ");
                    }
                    sb.append(env.getId());
                }
            }
            if(!StringUtils.isEmpty(sb.toString())){
                sb.insert(0, "Environments" + " [");
                sb.append("] ");
                sb.append("will not be supported in the next release of IBM Ralsalor.");
            }
        }
        
        // Empty when no environment is deprecated, including for an empty collection.
        return sb.toString();
    }
}
