package com.ralsalor.builder.environment;

import java.io.File;

import org.w3c.dom.Document;

import com.ralsalor.builder.api.HTMLOptimizer;
import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.HTMLOptimizationException;
import com.ralsalor.common.type.Environment;

/**
 * Builds a web application for mobile browsers; its scripts and stylesheets are
 * concatenated when the configuration asks for it.
 */
class MobileWebAppBuilder extends EnvironmentBuilder implements HTMLOptimizer {

	public MobileWebAppBuilder(BuildConfiguration config, boolean performUpgrade) {
		super(Environment.MOBILEWEBAPP, config, performUpgrade);
	}

	@Override
	public void optimizeHTML(Document document, File inFolder, boolean preview) throws HTMLOptimizationException {
		DesktopBrowserBuilder.optimizeWebPage(this, document, inFolder, preview);
	}
}
