package com.ralsalor.builder.sourcemanager;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.xml.transform.TransformerException;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.type.Environment;

/**
 * Builds a hybrid application's native project from the environment's native
 * sources: a new project gets all of them, an existing one the files it lacks.
 */
public class HybridClientProjectBuilder extends ClientProjectBuilder {

	private final File sourcesDirectory;

	public HybridClientProjectBuilder(File sourcesDirectory, File nativeOutputDirectory, Map<String, String> tokens, BuildConfiguration config,
			boolean isNewProject, Environment environment) throws TransformerException {
		super(nativeOutputDirectory, tokens, config, isNewProject, environment);
		this.sourcesDirectory = sourcesDirectory;
	}

	@Override
	public void build() throws RalsalorBuildException {
		try {
			copyTemplate(sourcesDirectory, isNewProject);
		} catch (IOException e) {
			throw new RalsalorBuildException("Failed building the " + environment + " native project", e);
		}
	}
}
