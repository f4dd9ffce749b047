package com.ralsalor.builder.sourcemanager;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.xml.transform.TransformerException;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.sourcemanager.exception.SourceHandlingException;
import com.ralsalor.builder.sourcemanager.parsers.ClientUpgradeInstructionsParser;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.type.Environment;

/**
 * Builds a hybrid application's native project from the environment's native
 * sources: a new project gets all of them, an existing one the files it lacks.
 * Then the client source handlers of the environment's upgrade instructions
 * bring the project's files to the latest sources (e.g. list its web resources).
 */
public class HybridClientProjectBuilder extends ClientProjectBuilder {

	private final File sourcesDirectory;
	private final ClientUpgradeInstructionsParser upgradeInstructions;

	public HybridClientProjectBuilder(File sourcesDirectory, File nativeOutputDirectory, Map<String, String> tokens, BuildConfiguration config,
			boolean isNewProject, Environment environment) throws TransformerException {
		super(nativeOutputDirectory, tokens, config, isNewProject, environment);
		this.sourcesDirectory = sourcesDirectory;
		this.upgradeInstructions = new ClientUpgradeInstructionsParser(nativeOutputDirectory, tokens);
		File upgradeInstructionsFile = new File(sourcesDirectory.getParentFile(), "upgradeinstructions.xml");
		if (upgradeInstructionsFile.exists()) {
			upgradeInstructions.parse(upgradeInstructionsFile);
		}
	}

	@Override
	public void build() throws RalsalorBuildException {
		build(null);
	}

	/**
	 * Builds the project and runs the handlers of the upgrades after the given version.
	 * @param fromVersion the sources version of the project, null to run all the handlers
	 */
	public void build(Version fromVersion) throws RalsalorBuildException {
		try {
			copyTemplate(sourcesDirectory, isNewProject);
			Version latest = BuilderUtils.isSourceEnvironment(environment) ? BuilderUtils.getPlatformSourcesVersion(environment) : null;
			handleSources(upgradeInstructions.getHandlers(fromVersion, latest));
		} catch (IOException e) {
			throw new RalsalorBuildException("Failed building the " + environment + " native project: " + e.getMessage(), e);
		} catch (SourceHandlingException e) {
			throw new RalsalorBuildException("Failed building the " + environment + " native project: " + e.getMessage(), e);
		}
	}
}
