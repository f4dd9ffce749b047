package com.ralsalor.builder.environment;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.common.type.Environment;

/**
 * Builds a Facebook application: a web page shown in the Facebook canvas.
 */
class FacebookBuilder extends DesktopBrowserBuilder {

	public FacebookBuilder(BuildConfiguration config, boolean performUpgrade) {
		super(Environment.FACEBOOK, config, performUpgrade);
	}
}
