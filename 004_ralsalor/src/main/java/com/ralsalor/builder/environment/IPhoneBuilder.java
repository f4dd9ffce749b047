package com.ralsalor.builder.environment;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.IOSEnvironmentDescriptor;

/**
 * Builds an iPhone application and its Xcode project.
 */
class IPhoneBuilder extends IOSBuilder {

	public IPhoneBuilder(BuildConfiguration config, boolean performUpgrade) throws RalsalorBuildException {
		super(Environment.IPHONE, config, performUpgrade);
	}

	@Override
	protected IOSEnvironmentDescriptor getIOSEnvironment() {
		return getConfig().getIphone();
	}
}
