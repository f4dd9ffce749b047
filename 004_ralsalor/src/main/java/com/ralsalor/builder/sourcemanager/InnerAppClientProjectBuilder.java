package com.ralsalor.builder.sourcemanager;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.xml.transform.TransformerException;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.type.Environment;

/**
 * Builds the native project of an inner application (one built into a shell) from
 * the native template the shell's resources hold for the environment.
 */
public class InnerAppClientProjectBuilder extends ClientProjectBuilder {

	private final File buildInstructionsFile;

	public InnerAppClientProjectBuilder(File buildInstructionsFile, File nativeOutputDirectory, Map<String, String> tokens, BuildConfiguration config,
			boolean isNewProject, Environment environment) throws TransformerException {
		super(nativeOutputDirectory, tokens, config, isNewProject, environment);
		this.buildInstructionsFile = buildInstructionsFile;
	}

	@Override
	public void build() throws RalsalorBuildException {
		File template = new File(config.getShellResourcesDir(), environment.getId() + File.separator + "native");
		try {
			copyTemplate(template, true);
		} catch (IOException e) {
			throw new RalsalorBuildException("Failed building the " + environment + " inner application native project", e);
		}
	}
}
