package com.ralsalor.builder.sourcemanager;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.xml.transform.TransformerException;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.sourcemanager.exception.UpgradeException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.type.Environment;

/**
 * Upgrades an existing native project to the platform sources of this builder:
 * adds the template files it lacks and runs the client source handlers that the
 * environment's upgradeinstructions.xml names for the versions after the project's.
 */
public class MobileProjectUpgrader {

	private final Environment environment;
	private final HybridClientProjectBuilder projectBuilder;

	public MobileProjectUpgrader(Environment environment, BuildConfiguration config, File sourcesDirectory, File nativeDirectory, Map<String, String> tokens)
			throws TransformerException {
		this.environment = environment;
		this.projectBuilder = new HybridClientProjectBuilder(sourcesDirectory, nativeDirectory, tokens, config, false, environment);
	}

	/**
	 * Upgrades the project's platform sources when they are older than this builder's.
	 * @param projectVersion the platform version the project was made with
	 */
	public void upgrade(Version projectVersion) throws UpgradeException {
		Version latest = BuilderUtils.getPlatformSourcesVersion(environment);
		if (latest != null && latest.isBiggerThan(projectVersion)) {
			try {
				projectBuilder.build(projectVersion);
			} catch (RalsalorBuildException e) {
				throw new UpgradeException("Failed upgrading the " + environment + " native project to " + latest, e);
			}
		}
	}
}
