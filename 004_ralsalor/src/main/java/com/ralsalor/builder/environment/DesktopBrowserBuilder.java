package com.ralsalor.builder.environment;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;

import com.ralsalor.builder.api.HTMLOptimizer;
import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.HTMLOptimizationException;
import com.ralsalor.builder.skins.utils.HTMLResourceOptimizer;
import com.ralsalor.common.type.Environment;

/**
 * Builds a web page application embedded in a desktop browser page; its scripts
 * and stylesheets are concatenated when the configuration asks for it.
 */
class DesktopBrowserBuilder extends EnvironmentBuilder implements HTMLOptimizer {

	public DesktopBrowserBuilder(BuildConfiguration config, boolean performUpgrade) {
		this(Environment.EMBEDDED, config, performUpgrade);
	}

	protected DesktopBrowserBuilder(Environment environment, BuildConfiguration config, boolean performUpgrade) {
		super(environment, config, performUpgrade);
	}

	@Override
	public void optimizeHTML(Document document, File inFolder, boolean preview) throws HTMLOptimizationException {
		optimizeWebPage(this, document, inFolder, preview);
	}

	/**
	 * Concatenates and minifies the page's scripts and stylesheets, unless preview or not asked.
	 */
	static void optimizeWebPage(EnvironmentBuilder builder, Document document, File inFolder, boolean preview) throws HTMLOptimizationException {
		if (preview || !builder.getConfig().isConcatenate()) {
			return;
		}
		try {
			HTMLResourceOptimizer.optimizeDOM(document, inFolder);
		} catch (IOException e) {
			throw new HTMLOptimizationException(e);
		}
	}
}
