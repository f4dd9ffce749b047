package com.ralsalor.builder;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.environment.EnvironmentBuilder;
import com.ralsalor.builder.environment.EnvironmentBuilderFactory;
import com.ralsalor.builder.environment.RalsalorDeveloperHandler;
import com.ralsalor.builder.exception.BuildConfigurationInitializationException;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.exception.InvalidEnvironmentException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.exception.RalsalorBuildRuntimeException;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.common.util.zip.Zipper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class ApplicationBuilder {

	
	private static final String LOGGER_FAILED_CREATING_MULTI_ENVIRONMENT_DEPLOYABLE = "logger.failedCreatingMultiEnvironmentDeployable";
	private static final String LOGGER_REQUESTED_TO_BUILD_BUT_NO_OPTI = "logger.requestedToBuildButNoOpti";
	private static final String LOGGER_OPTI_FOLDER_MISSING = "logger.optiFolderMissing";
	private static final String LOGGER_REQUESTED_TO_BUILD_BUT_NO_DECLARATION = "logger.requestedToBuildButNoDeclaration";
	private static final RalsalorServerLogger logger = new RalsalorServerLogger(ApplicationBuilder.class, RalsalorLogger.MessagesBundles.BUILDER);
  
  private static ThreadLocal<BuildContext> buildContext = new ThreadLocal<BuildContext>();
	
	static {
		InputStream in = null;
		  try {
        in = ApplicationBuilder.class.getClassLoader().getResourceAsStream("logging.properties");
      }
      catch (Exception e) {}
		finally{
			IOUtils.closeQuietly(in);
		}
	}
	
	
	private BuildConfiguration config;
	private boolean initialized = false;
	private final UserBuildConfiguration userConfig;
	private final EnvironmentBuilderFactory environmentBuilderFactory = new EnvironmentBuilderFactory();
	
	public ApplicationBuilder(UserBuildConfiguration userConfig) {
		this.userConfig = userConfig;
	}
	
  /**
   * Build the application
   * 
   * @return the results of the build
   * @throws RalsalorBuildException
   */
  public BuildResults build() throws RalsalorBuildException {
  	try{
    	init();
    	//from now log can output freely.
    	logger.debug("build", config.toString());
    	Set<Environment> declaredEnvs = Collections.unmodifiableSet(BuilderUtils.getBuildEnvironments(config.getAppDescriptor()));
    	logger.debug("build", "Environments declared in application-descriptor.xml: " + declaredEnvs);
    	Set<Environment> requestedBuildEnvs = config.getBuildEnvironments();
    	
    	validate(requestedBuildEnvs, declaredEnvs);
    	
    	//once here requestedBuildEnvs is already validated
    	return buildEnvironments(requestedBuildEnvs);
    	
  	}
  	finally{
  		//always delete temp files when done.
  		buildContext.get().deleteTempFiles();
  		buildContext.set(null);
  	}
  }
	
	

	protected final BuildConfiguration getConfig() {
		return config;
	}
	
  protected void init() throws BuildConfigurationInitializationException, BuildValidationException, UpgradeException {
    if (buildContext.get() == null) {
      buildContext.set(new BuildContext());
      getBuildContext().setBuildStartTime(System.currentTimeMillis());
    }

    if (!initialized) {
			config = new BuildConfiguration.Builder(userConfig).build();
			initialized = true;
		}
  }

  public static BuildContext getBuildContext() {
    return buildContext.get();
  }
  

	private void validate(Set<Environment> requestedEnvs, Set<Environment> declaredEnvs) {
		if (!declaredEnvs.containsAll(requestedEnvs)){
			Set<Environment> environmentsRequestedAndNotDeclared = new HashSet<Environment>(requestedEnvs);
			//Now "environmentsRequestedAndNotDeclared" contains all the "bad" environments.
			environmentsRequestedAndNotDeclared.removeAll(declaredEnvs);
			for (Environment env : environmentsRequestedAndNotDeclared){
				logger.warn("validate", LOGGER_REQUESTED_TO_BUILD_BUT_NO_DECLARATION , env,
						"application-descriptor.xml");
				requestedEnvs.remove(env);
			}
		}
		Iterator<Environment> iterator = requestedEnvs.iterator();
		while (iterator.hasNext()){
			Environment env = iterator.next();
			if (!isOptimizationFolderExists(env)){
				logger.warn("validate", LOGGER_REQUESTED_TO_BUILD_BUT_NO_OPTI, env);
					iterator.remove();
			}
		}
		Set<Environment> optimizationFoldersMissingFromAppDesc = new HashSet<Environment>();
		for (Environment env : Environment.values()){
			if (env != Environment.COMMON &&
					!declaredEnvs.contains(env) &&
					isOptimizationFolderExists(env)){
				optimizationFoldersMissingFromAppDesc.add(env);
			}
		}
		if (!optimizationFoldersMissingFromAppDesc.isEmpty()){
			logger.warn("validate", LOGGER_OPTI_FOLDER_MISSING,
					"application-descriptor.xml",				//from application-descriptor
					StringUtils.join(optimizationFoldersMissingFromAppDesc.toArray(), ", ")); //optimization folders
		}
	}

	private boolean isOptimizationFolderExists(Environment env) {
		return new File(config.getApplicationFolder(), env.getId()).exists();
	}

	private BuildResults buildEnvironments(final Set<Environment> requestedBuildEnvs) throws RalsalorBuildException {
	  BuildResults buildResults = new BuildResults(requestedBuildEnvs, config);


	  List<RalsalorBuildException> exceptions = Collections.synchronizedList(new LinkedList<RalsalorBuildException>());
	  for (Environment environment : requestedBuildEnvs) {
	    new BuildRunner(getBuildContext(), environment, buildResults, exceptions).run();
	  }

	  if (requestedBuildEnvs.size() > 1) {
	    try {
	      packageMultipleEnvironmentDeployable(buildResults.getEnvironmentsBuilt());
	    }
	    catch (IOException e) {
	      logger.warn(e, "buildEnvironments", LOGGER_FAILED_CREATING_MULTI_ENVIRONMENT_DEPLOYABLE);
	    }
	  }

	  if (!exceptions.isEmpty()) {
	    throw exceptions.get(0);
	  }

	  return buildResults;
	}

  private class BuildRunner implements Runnable {
    private static final String LOGGER_BUILD_FAILED = "logger.buildFailed";
    private final Environment environment;
    private final BuildResults buildResults;
    private final List<RalsalorBuildException> exceptions;

    /**
     * 
     * @param buildContext context to set in the thread (allows cross threads continuations)
     * @param environment
     * @param buildResults
     * @param exceptions
     */
    public BuildRunner(BuildContext buildContext, Environment environment, BuildResults buildResults, List<RalsalorBuildException> exceptions) {
      this.environment = environment;
      this.buildResults = buildResults;
      this.exceptions = exceptions;
      ApplicationBuilder.buildContext.set(buildContext);
    }

    @Override
    public void run() {
      try {
        buildEnvironment(environment);
      }
      catch (RalsalorBuildException e) {
        handleException(e);
      }
      catch (RalsalorBuildRuntimeException e) {
        handleException(new RalsalorBuildException(e));
      }
    }

    private void handleException(RalsalorBuildException e) {
      buildResults.addNonBuiltEnv(environment);

      if (buildResults.getBuildConfiguration().isFailOnError()) {
        exceptions.add(e);
      } 
      else {
        logger.error("handleException", LOGGER_BUILD_FAILED, environment.getId(), e.getLocalizedMessage());
        logger.debug(e, "handleException", e.getLocalizedMessage());
      }
    }
    
    private void buildEnvironment(Environment environment) throws InvalidEnvironmentException, RalsalorBuildException {
      logger.debug("buildEnvironment", "Building '" + environment + "' application");

      EnvironmentBuilder builder = environmentBuilderFactory.get(environment, config);
      builder.build();
      
      RalsalorDeveloperHandler ralsalorDeveloperHandler = builder.getRalsalorDeveloperHandler();
      
      if (ralsalorDeveloperHandler != null) {
        ralsalorDeveloperHandler.handle();
      }
    }
  }
  
	private void packageMultipleEnvironmentDeployable(Set<Environment> envs) throws IOException {
		Zipper zipper = null;

		try {
			File outputFolder = config.getOutputFolder();
			String id = config.getAppDescriptor().getId();

			File multipleEnvDeployable = GeneralUtil.getDeployableFile(outputFolder, id);
			logger.debug("packageMultipleEnvironmentDeployable", "Packaging multiple environment deployable " + multipleEnvDeployable);

			zipper = new Zipper(new BufferedOutputStream(new FileOutputStream(multipleEnvDeployable)));

			for (Environment environment : envs) {
				File deployable = GeneralUtil.getDeployableFile(outputFolder, id, environment, BuilderUtils.getEnvironmentVersion(environment, config.getAppDescriptor()));
				//add deployable file without root level
				zipper.addFile(deployable, "");
			}
			zipper.close();
		} finally {
			IOUtils.closeQuietly(zipper);
		}
	}

}
