package com.ralsalor.builder.environment;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

/**
 * Builds the common environment: the preview of the application's common resources.
 */
class CommonBuilder extends EnvironmentBuilder {

	public CommonBuilder(BuildConfiguration config, boolean performUpgrade) {
		super(Environment.COMMON, config, performUpgrade);
	}

	/**
	 * The common environment has no element of its own in the application descriptor.
	 */
	@Override
	protected EnvironmentDescriptor getEnvironmentDescriptor() {
		return null;
	}
}
