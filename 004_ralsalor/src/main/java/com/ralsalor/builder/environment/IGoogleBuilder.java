package com.ralsalor.builder.environment;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.common.type.Environment;

/**
 * Builds an iGoogle gadget: a web page shown in an iGoogle page.
 */
class IGoogleBuilder extends DesktopBrowserBuilder {

	public IGoogleBuilder(BuildConfiguration config, boolean performUpgrade) {
		super(Environment.IGOOGLE, config, performUpgrade);
	}
}
