package com.ralsalor.builder.environment;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.IOSEnvironmentDescriptor;

/**
 * Builds an iPad application and its Xcode project.
 */
class IPadBuilder extends IOSBuilder {

	public IPadBuilder(BuildConfiguration config, boolean performUpgrade) throws RalsalorBuildException {
		super(Environment.IPAD, config, performUpgrade);
	}

	@Override
	protected IOSEnvironmentDescriptor getIOSEnvironment() {
		return getConfig().getIpad();
	}
}
