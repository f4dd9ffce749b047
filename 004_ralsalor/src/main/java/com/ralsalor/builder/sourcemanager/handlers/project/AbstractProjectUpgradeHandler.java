/*
 * Upgrades a project's adapters, shell components and applications to one target source version,
 * in that order, each found by name under its own folder of the project. init must run first,
 * because it stores the project root, the three name lists and the target version that every
 * upgrade method reads. Each component is passed to its upgrader together with one shared
 * apps-backup folder. Applications are then also rebuilt for each environment entry into bin with
 * the version forced. Transformer failures end the whole run as an UpgradeException, while a build
 * failure in a single environment is only logged.
 */
package com.ralsalor.builder.sourcemanager.handlers.project;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.environment.EnvironmentBuilder;
import com.ralsalor.builder.environment.EnvironmentBuilderFactory;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.sourcemanager.RalsalorAdapterUpgrader;
import com.ralsalor.builder.sourcemanager.RalsalorApplicationUpgrader;
import com.ralsalor.builder.sourcemanager.RalsalorShellComponentUpgrader;
import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.sourcemanager.handlers.AbstractXMLUpgraderHandler;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.Environment;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

/**
 * Base project handler that upgrades the sources according to the
 * latest source version
 */
public abstract class AbstractProjectUpgradeHandler extends AbstractXMLUpgraderHandler implements ProjectUpgradeHandler {
	/**
	 * Message key for the log line written after each successful component upgrade, with the
	 * component name as its argument.
	 */
	private static final String LOGGER_UPGRADE_TO_VERSION = "logger.upgradeToVersion";
	
	/** The Constant logger. */
	private static final RalsalorServerLogger logger =
			new RalsalorServerLogger(AbstractProjectUpgradeHandler.class, RalsalorLogger.MessagesBundles.BUILDER);
	
	/** The project. */
	protected File project;
	
	/** The application names. */
	protected Collection<String> applicationNames;
	
	/**
	 * Folder names under components whose shells are upgraded; set by init.
	 */
	protected Collection<String> shellComponentsNames;
	
	/** The adapters names. */
	protected Collection<String> adaptersNames;
	
	/** The latest source version. */
	protected Version latestSourceVersion;
	
	@Override
	public boolean shouldHandleSource() throws SourceHandlingException {
		// Always accepts the source, so the upgrade runs unconditionally.
		return true;
	}
	
	@Override
	public void handleSource() throws SourceHandlingException {
		// An exception from any step stops the steps after it, so a failing adapter leaves shells
		// and applications untouched.
		upgradeAdapters();
		upgradeShellComponents();
		upgradeApplications();
	}
	
	@Override
	public void doHandleSource(Map<String, String> context) throws SourceHandlingException {
		// The context map is ignored; the work depends only on the state stored by init.
		handleSource();
	}

	@Override
	public void init(File project, Map<String, String> parameters, Collection<String> applicationNames, Collection<String> shellComponentsNames, Collection<String> adaptersNames, Version latestSourceVersion) throws UpgradeException {
		// The collections are kept as the references passed in, and the parameters map is not
		// stored.
		this.project = project;
		this.applicationNames = applicationNames;
		this.shellComponentsNames = shellComponentsNames;
		this.adaptersNames = adaptersNames;
		this.latestSourceVersion = latestSourceVersion;
	}
	
	@Override
	public void upgradeApplications() throws SourceHandlingException {
		File app;
		
		for (String appName : applicationNames) {
			// The path is built by string concatenation; for example, project /work/p and appName
			// shop give /work/p/apps/shop.
			app = new File(project + "/" + "apps", appName);
			// Adapters, shell components and applications all share this same apps-backup folder.
			File backupFolder = new File(project, "apps-backup");
			File outputFolder = new File(project, "bin");
			
			try {
				RalsalorApplicationUpgrader applicationUpgrader = new RalsalorApplicationUpgrader(app, backupFolder);
				applicationUpgrader.upgrade(latestSourceVersion);

				logger.info("upgradeApplications", LOGGER_UPGRADE_TO_VERSION, appName);
		
			} catch (TransformerFactoryConfigurationError tfce) {
				// Either transformer failure ends the entire run, including the applications not
				// yet processed.
				throw new UpgradeException("Failed parsing Ralsalor application upgrade instructions.", tfce);
			} catch (TransformerException te) {
				throw new UpgradeException("Failed parsing Ralsalor application upgrade instructions.", te);
			}
			
			File[] listFiles = app.listFiles();
			
			EnvironmentBuilderFactory ebf = new EnvironmentBuilderFactory();
			for (File file : listFiles) {
				// Only entries whose name maps to a known Environment are rebuilt; any other file
				// or folder is skipped.
				Environment environment = Environment.get(file.getName());
				if (environment != null) {
					String envName = environment.getId();
					try {
						UserBuildConfiguration.Builder ubcb = new UserBuildConfiguration.Builder(app);

						ubcb.nativeProjectPrefix(project.getName());
						// Pins the build to the target version stored by init.
						ubcb.forceSourceVersion(latestSourceVersion);
						ubcb.outputFolder(outputFolder);

						UserBuildConfiguration ubc = ubcb.build();
						BuildConfiguration bc = new BuildConfiguration.Builder(ubc).build();

						EnvironmentBuilder builder = ebf.get(environment, bc, true);
						builder.build();
		
						logger.infoNoExternalization("upgradeApplications", "[" + appName + "(" + envName + ")] upgraded to the latest platform version.");
						
					} catch (TransformerFactoryConfigurationError tfce) {
						throw new UpgradeException("Failed parsing " + envName + " upgrade instructions.", tfce);
					} catch (RalsalorBuildException rbe) {
						// A build failure is only logged, so the loop continues with the next
						// environment and then the next application.
						logger.errorNoExternalization("upgradeApplications", "Failed to upgrade environment " + envName + " of application " + appName + "." + rbe.getMessage());
					}
				}
			}
		}
	}

	@Override
	public void upgradeShellComponents() throws SourceHandlingException {
		File shellComp;
		
		for (String shellName : shellComponentsNames) {
			// For example, project /work/p and shellName login give /work/p/components/login.
			shellComp = new File(project + "/" + "components", shellName);
			File backupFolder = new File(project, "apps-backup");
			try {
				RalsalorShellComponentUpgrader shellCompUpgrader = new RalsalorShellComponentUpgrader(shellComp, backupFolder);
				shellCompUpgrader.upgrade(latestSourceVersion);

				logger.info("upgradeShellComponents", LOGGER_UPGRADE_TO_VERSION, shellName);
		
			} catch (TransformerFactoryConfigurationError tfce) {
				// As with applications, a transformer failure stops every remaining shell
				// component.
				throw new UpgradeException("Failed parsing Ralsalor application upgrade instructions.", tfce);
			} catch (TransformerException te) {
				throw new UpgradeException("Failed parsing Ralsalor application upgrade instructions.", te);
			}
			
		}
	}
	
	@Override
	public void upgradeAdapters() throws SourceHandlingException {
		File adapt;
		
		for (String adapterName : adaptersNames) {
			// For example, project /work/p and adapterName db give /work/p/adapters/db.
			adapt = new File(project + "/" + "adapters", adapterName);
			File backupFolder = new File(project, "apps-backup");
			try {
				RalsalorAdapterUpgrader adapterUpgrader = new RalsalorAdapterUpgrader(adapt, backupFolder);
				adapterUpgrader.upgrade(latestSourceVersion);

				logger.info("upgradeAdapters", LOGGER_UPGRADE_TO_VERSION, adapterName);
		
			} catch (TransformerFactoryConfigurationError tfce) {
				throw new UpgradeException("Failed parsing Ralsalor application upgrade instructions.", tfce);
			} catch (TransformerException te) {
				throw new UpgradeException("Failed parsing Ralsalor application upgrade instructions.", te);
			}
			
		}
	}

    /**
     * Only resolves server/conf/authenticationConfig.xml under the project's absolute path;
     * nothing here checks that the file exists.
     */
    public File getAuthenticationConfigFile() {
        return new File(
                project.getAbsolutePath() + "/server/conf/authenticationConfig.xml");
    }
}
