package com.ralsalor.builder.environment;

import java.util.HashMap;
import java.util.Map;

import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.common.type.Environment;

/**
 * Builds a Windows Phone application and its native project.
 */
class WindowsPhoneBuilder extends MobileApplicationBuilder {

	public WindowsPhoneBuilder(BuildConfiguration config, boolean performUpgrade) throws RalsalorBuildException {
		super(Environment.WINDOWSPHONE, config, performUpgrade);
	}

	@Override
	protected Map<String, String> getEnvironmentTokens() {
		Map<String, String> tokens = new HashMap<String, String>();
		tokens.put("${appName}", getConfig().getAppDescriptor().getId());
		tokens.put("${displayName}", getConfig().getDisplayName());
		tokens.put("${productGUID}", getConfig().getAppDescriptor().getWindowsPhone().getUuid());
		return tokens;
	}
}
