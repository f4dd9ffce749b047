package com.ralsalor.builder;

import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.config.integration.IntegrationProperties;
import com.ralsalor.builder.exception.BuildConfigurationInitializationException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.exception.RalsalorBuildRuntimeException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.builder.util.NativeResourcesFolders;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.FileUtilities;
import com.ralsalor.common.util.zip.Zipper;
import com.ralsalor.common.xml.jaxb.FileSyncedJAXBObject;
import com.ralsalor.shell.schema.ShellDescriptor;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

public class ShellBuilder {

  private static final String LOGGER_EMPTY_SHELL_APP_CREATED = "logger.emptyShellAppCreated";


  private static final String LOGGER_CREATE_SHELL_ARCHIVE = "logger.createShellArchive";


	private static final RalsalorServerLogger logger = new RalsalorServerLogger(ShellBuilder.class, RalsalorLogger.MessagesBundles.BUILDER);

	
	private static File resourcesRootFolder = null;
	
	public static final String NATIVE_EMPTY_APP = "nativeEmptyApp";
	private File nativeEmptyAppDir;

	static {

		if (resourcesRootFolder == null){
			try {
				resourcesRootFolder = BuilderUtils.initResourcesFolder();
			} catch (IOException e) {
				throw new RalsalorBuildRuntimeException("Failed creating resourcesRootFolder", e);
			}
		}
	}

	/**
	 * Create the /native folder in every environment folder of the build that lacks one.
	 * At the end create a wlshell archive with the directory content (unpackaged)
	 *  
	 * @param userConfig
	 * @throws RalsalorBuildException
	 */
	public void build(UserBuildConfiguration userConfig) throws RalsalorBuildException {
		File shellComponentFolder = userConfig.getApplicationFolder();
		File[] listFiles = shellComponentFolder.listFiles();
		ShellDescriptor shellDescriptor = null;
		try {
			shellDescriptor = BuilderUtils.getShellDescriptor(shellComponentFolder);
		} catch (FileNotFoundException e) {
			throw new RalsalorBuildException(e);
		}
		Set<Environment> buildEnvironments = BuilderUtils.getBuildEnvironments(shellDescriptor);

		for (File file : listFiles) {
			/*if current file is a known environment
			  applicable to the shell-descriptor, then build it*/
			Environment environment = Environment.get(file.getName());
			if (environment != null && buildEnvironments.contains(environment)){
				buildEnvironment(file, environment);
			}
		}
		buildEmptyShellApp(userConfig);

		// rename
		String shellOutputFilename = shellDescriptor.getId() + "-" + shellDescriptor.getVersion() + ".wlshell";

		// bin
		File outputFile = new File(shellComponentFolder.getParentFile().getParentFile(), "bin" + File.separator + shellOutputFilename);

		Zipper zipper = null;
		try {
			if (outputFile.exists()){
				FileUtils.deleteQuietly(outputFile);
			}
			logger.info("build", LOGGER_CREATE_SHELL_ARCHIVE, outputFile.getName());
			FileUtils.forceMkdir(outputFile.getParentFile());
			zipper = new Zipper(new BufferedOutputStream(new FileOutputStream(outputFile)));
			zipper.addFolder(shellComponentFolder);
			zipper.close();
		} catch (FileNotFoundException e) {
			throw new RalsalorBuildException(e);
		} catch (IOException e) {
			throw new RalsalorBuildException(e);
		} finally{
			IOUtils.closeQuietly(zipper);
		}
	}
	
	/**
	 * Check whether folder contains /native subfolder.
	 * If not, copy it from the template environments/<name>/native (ios is the template name for iphone and ipad).
	 * 	 
	 * @param environmentFolder
	 * @param environment
	 * @throws RalsalorBuildException 
	 */
	private void buildEnvironment(File environmentFolder, Environment environment) throws RalsalorBuildException {
		File nativeFolder = new File(environmentFolder,"native");
		if (!nativeFolder.exists()) {
			String envFolder = environment == Environment.IPHONE || environment == Environment.IPAD ? "ios" : environment.getId();
			File envNativeTemplate = new File(resourcesRootFolder, "environments" + File.separator + envFolder + File.separator + "native");
			try {
				FileUtils.copyDirectory(envNativeTemplate, nativeFolder);
				NativeResourcesFolders.createDirectories(environment, nativeFolder, false);
			}catch (IOException e){
				throw new RalsalorBuildException(e);
			}
		}
	}	
	
	protected void buildEmptyShellApp(UserBuildConfiguration userConfig) {
		nativeEmptyAppDir = new File(resourcesRootFolder, NATIVE_EMPTY_APP);
		String shellFolder = userConfig.getApplicationFolder().getAbsolutePath();
		File tmpEmptyShell = null;
			try {
				// create temporary shellfolder
				tmpEmptyShell = FileUtilities.createTemporaryDirectory("nativeEmptyAppBuild");
				//Copy the empty app template, filtered by the hosting project's environments, to temporary location
				Set<Environment> buildEnvironments = getHostingProjectEnvironments(userConfig);
				FileUtils.copyDirectory(nativeEmptyAppDir, tmpEmptyShell, new BuildEnvFilter(buildEnvironments));
				//update shell attributes in the app-descriptor
				addShellAttributes(tmpEmptyShell, shellFolder, userConfig.getApplicationFolder().getName());
				//nullify configuration for none-used environments
				nullifyUnusedConfigEnvironment(tmpEmptyShell, buildEnvironments);
				// update platform-version in app-descriptor.
				updatePlatformVersion(tmpEmptyShell);
				UserBuildConfiguration.Builder configBuilder = new UserBuildConfiguration.Builder(tmpEmptyShell);
				configBuilder.outputFolder(new File(tmpEmptyShell, BuilderUtils.DEFAULT_OUTPUT_FOLDER_NAME));
				//Set name for shell's native project with a 'TestApp' suffix
				IntegrationProperties integrationProperties = new IntegrationProperties();
				integrationProperties.setDisplayName(userConfig.getApplicationFolder().getName().concat("TestApp"));
				configBuilder.integrationProperties(integrationProperties);
				//take the android API level from the user configuration
				configBuilder.androidAPILevel(userConfig.getAndroidAPILevel());
				//Build modified native project
				Set<Environment> environments = new HashSet<Environment>();
				File[] list = new File(shellFolder).listFiles();
				for (File dir : list) {
				  if (dir.isDirectory()) {
				    Environment env = Environment.get(dir.getName());
				    if (env != null && !Environment.COMMON.equals(env)) {
				      environments.add(env);
				    }
				  }
				}
				if (!environments.isEmpty()) {
	        configBuilder.buildEnvironments(environments);
        }
				ApplicationBuilder applicationBuilder = new ApplicationBuilder(configBuilder.build());
				BuildResults buildResults = applicationBuilder.build();
				/*Copy built native project to hosting project's environment folder: as nativeEmptyApp
				Environments built are taken from return of build results .getEnvironmentsBuilt*/
				for (Environment env : buildResults.getEnvironmentsBuilt()) {
					// the COMMON env is not copied to the shell
					if (env != Environment.COMMON) {
						copyEmptyShellToEnvironmentFolder(env, shellFolder, tmpEmptyShell);
					}
				}
				
			} catch (IOException e) {
				logger.errorNoExternalization("buildEmptyShellApp", e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
			} catch (JAXBException e) {
				logger.errorNoExternalization("buildEmptyShellApp", e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
			} catch (TransformerException e) {
				logger.errorNoExternalization("buildEmptyShellApp", e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
			} catch (ParserConfigurationException e) {
				logger.errorNoExternalization("buildEmptyShellApp", e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
			} catch (SAXException e) {
				logger.errorNoExternalization("buildEmptyShellApp", e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
			} catch (BuildConfigurationInitializationException e) {
				logger.errorNoExternalization("buildEmptyShellApp", e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
			} catch (RalsalorBuildException e) {
				logger.errorNoExternalization("buildEmptyShellApp", e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
			} finally {
				FileUtils.deleteQuietly(tmpEmptyShell);
			}
	}
	
	/**
	 * update the platform-version in the application descriptor of the shell's empty build.
	 * 
	 * @param inputFolder
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @throws JAXBException
	 * @throws TransformerException
	 */
	private void updatePlatformVersion(File inputFolder) throws ParserConfigurationException, SAXException, IOException, JAXBException, TransformerException  {
    FileSyncedJAXBObject<AppDescriptor> sync = BuilderUtils.getSyncedAppDescriptor(inputFolder);
    AppDescriptor appDescriptor = sync.getModel();
    appDescriptor.setPlatformVersion(BuilderUtils.getPlatformSourcesVersion().toString());
    sync.writeBackToFile();
  }

	private void copyEmptyShellToEnvironmentFolder(Environment env, String shellFolder, File tmpEmptyShell) throws IOException {
		File envNativeFolder = new File(tmpEmptyShell, "/" + env + "/" + "native");
		File destFolder = new File(shellFolder, env + "/" + NATIVE_EMPTY_APP);
		FileUtils.forceMkdir(destFolder);
		FileUtils.copyDirectory(envNativeFolder, destFolder);
		// restore executable attribute to shell files
		Iterator<File> shFilesIter = FileUtils.iterateFiles(destFolder, new String[] { "sh" }, true);
		while (shFilesIter.hasNext()) {
			shFilesIter.next().setExecutable(true);
		}
		logger.info("copyEmptyShellToEnvironmentFolder", LOGGER_EMPTY_SHELL_APP_CREATED, env);
	}

	/** Set the shell folder and the application id in the app descriptor of the given folder.
	 * 
	 * @param inputFolder
	 * @param shellFolder
	 * @param shellComponentName
	 * @throws IOException
	 * @throws JAXBException
	 * @throws TransformerException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	private static void addShellAttributes(File inputFolder, String shellFolder, String shellComponentName) throws IOException, JAXBException, TransformerException, ParserConfigurationException, SAXException {
    FileSyncedJAXBObject<AppDescriptor> sync = BuilderUtils.getSyncedAppDescriptor(inputFolder);
    AppDescriptor appDescriptor = sync.getModel();
		AppDescriptor.Shell shell = new AppDescriptor.Shell();
    shell.setFolder(shellFolder);
    appDescriptor.setShell(shell);
    appDescriptor.setId(shellComponentName);
    sync.writeBackToFile();
	}

	private void nullifyUnusedConfigEnvironment(File inputFolder, Set<Environment> buildEnvironments) throws ParserConfigurationException, SAXException, IOException, JAXBException, TransformerException {
    FileSyncedJAXBObject<AppDescriptor> sync = BuilderUtils.getSyncedAppDescriptor(inputFolder);
    AppDescriptor appDescriptor = sync.getModel();
		if (!buildEnvironments.contains(Environment.ANDROID)){
		  appDescriptor.setAndroid(null);
		}
		if (!buildEnvironments.contains(Environment.IPAD)){
		  appDescriptor.setIpad(null);
		}
		if (!buildEnvironments.contains(Environment.IPHONE)){
		  appDescriptor.setIphone(null);
		}
		sync.writeBackToFile();
	}

	/**
	 * Read the valid envs configured for current shell's descriptor
	 * and also add the mandatory 'common' environment
	 * 
	 * @return
	 * @throws RalsalorBuildException
	 */
	private Set<Environment> getHostingProjectEnvironments(
			UserBuildConfiguration userConfig) throws RalsalorBuildException {
		File shellComponentFolder = userConfig.getApplicationFolder();
		ShellDescriptor shellDescriptor = null;
		try {
			shellDescriptor = BuilderUtils.getShellDescriptor(shellComponentFolder);
		} catch (FileNotFoundException e) {
			throw new RalsalorBuildException(e);
		}
		Set<Environment> buildEnvironments = BuilderUtils.getBuildEnvironments(shellDescriptor);
		buildEnvironments.add(Environment.COMMON);
		return buildEnvironments;
	}
	
	/**
	 * A Filter for given Environments that passes only their folders, folders that are not Environments, and all files.
	 * 
	 */
	class BuildEnvFilter implements FileFilter {
		
		Set<Environment> buildOnlyThese;
		
		public BuildEnvFilter(Set<Environment> buildEnv){
			buildOnlyThese = buildEnv;
		}

		@Override
		public boolean accept(File current) {
			if (current.isDirectory()){
				String fileName = current.getName();
				Environment found = Environment.get(fileName);
				if (found==null){ //Directory is not an Environment - pass.
					return true;
				} else { //Directory is an Environment, only pass if it is in the included list.
					if (buildOnlyThese.contains(found)){
						return true;
					}else{
						return false;
					}
				}
			}
			//If reached here, then is not a directory
			//Files should be included
			return true;
		}
		
	}
	
}
