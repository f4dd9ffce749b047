package com.ralsalor.builder.environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

/**
 * Builds a Java ME native application: its native project, made anew from the
 * environment's template on every build (it has no web resources to deploy).
 */
class J2MEBuilder extends ClientApplicationBuilder {

	public J2MEBuilder(BuildConfiguration config, boolean performUpgrade) throws RalsalorBuildException {
		super(Environment.JAVAMENATIVE, config, performUpgrade);
	}

	@Override
	public void build() throws RalsalorBuildException {
		validate();
		getProjectBuilder(true).build();
	}

	@Override
	protected File getNativeOutputDirectory() {
		return new File(getEnvironmentFolder(), "native");
	}

	@Override
	protected EnvironmentDescriptor getEnvironmentDescriptor() {
		// a native environment has no element in the application descriptor
		return null;
	}

	@Override
	protected Map<String, String> getTokens() {
		Map<String, String> tokens = getEnvironmentTokens();
		tokens.put("${wlAppId}", getConfig().getAppDescriptor().getId());
		tokens.put("${wlServerURL}", getConfig().getRalsalorServerHost());
		return tokens;
	}

	@Override
	protected Map<String, String> getEnvironmentTokens() {
		Map<String, String> tokens = new HashMap<String, String>();
		tokens.put("${appName}", getConfig().getAppDescriptor().getId());
		tokens.put("${displayName}", getConfig().getDisplayName());
		return tokens;
	}
}
