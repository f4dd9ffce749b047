/*
 * Base for builders that generate a native client project. It chooses and caches the
 * ClientProjectBuilder that writes the project into getNativeOutputDirectory, using the map from
 * getTokens. Subclasses supply the output directory and the tokens. Each kind of builder is
 * created on first request and then reused. Source environments keep separate builders for new and
 * existing projects; every other environment uses the new-project builder.
 */
package com.ralsalor.builder.environment;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.sourcemanager.ClientProjectBuilder;
import com.ralsalor.builder.sourcemanager.HybridClientProjectBuilder;
import com.ralsalor.builder.sourcemanager.InnerAppClientProjectBuilder;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.type.Environment;

import java.io.File;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

/**
 * A builder of client native application
 *
 */
public abstract class ClientApplicationBuilder extends EnvironmentBuilder {

	/**
	 * Both fields are created lazily and then reused: this one holds the new-project builder, the
	 * next one the existing-project builder.
	 */
	private ClientProjectBuilder newProjectBuilder = null;
	private ClientProjectBuilder existingProjectBuilder = null;

	protected ClientApplicationBuilder(Environment environment, BuildConfiguration config) {
		this(environment, config, false);
	}
	
	protected ClientApplicationBuilder(Environment environment, BuildConfiguration config, boolean performUpgrade) {
		super(environment, config, performUpgrade);
	}

	/**
	 * Where the generated native project is written; it is passed to the project builder when that
	 * builder is created.
	 */
	protected abstract File getNativeOutputDirectory() throws RalsalorBuildException;

	protected abstract Map<String,String> getEnvironmentTokens();

	/**
	 * Called only when a project builder is created, not once per build, so a cached builder keeps
	 * the map it received then.
	 */
	protected abstract Map<String,String> getTokens();

	protected String getWebResourcesRelativePath() {
		return "www";
	}

	protected ClientProjectBuilder getProjectBuilder(boolean isNewProject) throws RalsalorBuildException {
		// For a source environment, isNewProject picks between the two cached builders. For any
		// other environment the flag is ignored and the new-project builder is returned.
		if (BuilderUtils.isSourceEnvironment(getEnvironment())) {
			if (isNewProject) {
				return getNewProjectBuilder();
			} else {
				return getExistingProjectBuilder();
			}
		} else {
			return getNewProjectBuilder();
		}
	}
	
	private ClientProjectBuilder getExistingProjectBuilder() throws RalsalorBuildException {
		if (existingProjectBuilder == null) {
			existingProjectBuilder = createClientProjectBuilder(false);
		}
		return existingProjectBuilder;
	}

	private ClientProjectBuilder getNewProjectBuilder() throws RalsalorBuildException {
		if (newProjectBuilder == null) {
			newProjectBuilder = createClientProjectBuilder(true);
		}
		return newProjectBuilder;
	}
	
	/**
	 * Creates the project builder: an inner-app builder driven by build instructions
	 * when shell resources are configured, otherwise a hybrid builder over the native sources.
	 * @throws RalsalorBuildException 
	 */
	private ClientProjectBuilder createClientProjectBuilder(boolean isNewProject) throws RalsalorBuildException {
		// Native sources live under <resourcesRootFolder>/environments/<JS lib folder>/native.
		File sourcesDirectory = new File(resourcesRootFolder, "environments" + File.separator + 
					getJSLibEnvironmentFolderName() + File.separator + "native");
		try {
			if (getConfig().getShellResourcesDir() != null) {
				// buildinstructions.xml is read from the parent of the native folder, which is the
				// environment folder itself.
				File buildInstructionsFile = new File(sourcesDirectory.getParentFile(), "buildinstructions.xml");
				return new InnerAppClientProjectBuilder(buildInstructionsFile, getNativeOutputDirectory(), getTokens(), getConfig(), isNewProject, getEnvironment());
			}
			return new HybridClientProjectBuilder(sourcesDirectory, getNativeOutputDirectory(), getTokens(), getConfig(), isNewProject, getEnvironment());
		} catch (TransformerException e) {
			throw new RalsalorBuildException("Failed initializing ClientProjectBuilder", e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new RalsalorBuildException("Failed initializing ClientProjectBuilder", e);
		}
	}
}
