package com.ralsalor.builder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.common.type.Environment;

/**
 * The results of a build: the environments built and the configuration they were built with.
 */
public class BuildResults {

	private final Set<Environment> requestedEnvironments;
	private final Set<Environment> nonBuiltEnvironments = Collections.synchronizedSet(new HashSet<Environment>());
	private final BuildConfiguration buildConfiguration;

	public BuildResults(Set<Environment> requestedEnvironments, BuildConfiguration buildConfiguration) {
		this.requestedEnvironments = new HashSet<Environment>(requestedEnvironments);
		this.buildConfiguration = buildConfiguration;
	}

	public void addNonBuiltEnv(Environment environment) {
		nonBuiltEnvironments.add(environment);
	}

	/**
	 * @return the environments requested whose build did not fail
	 */
	public Set<Environment> getEnvironmentsBuilt() {
		Set<Environment> built = new HashSet<Environment>(requestedEnvironments);
		built.removeAll(nonBuiltEnvironments);
		return built;
	}

	public BuildConfiguration getBuildConfiguration() {
		return buildConfiguration;
	}
}
