package com.ralsalor.builder.environment;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;

import com.ralsalor.builder.api.HTMLOptimizer;
import com.ralsalor.builder.api.OfflineWebResourceCaching;
import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.HTMLOptimizationException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.FileUtilities;

/**
 * Builds a web application for mobile browsers. Its page names an application
 * cache manifest that lists the skin's resources, so that the browser keeps them
 * for offline use; its scripts and stylesheets are concatenated when the
 * configuration asks for it.
 */
class MobileWebAppBuilder extends EnvironmentBuilder implements HTMLOptimizer, OfflineWebResourceCaching {

	static final String MANIFEST_FILE_NAME = "wlclient.appcache";

	public MobileWebAppBuilder(BuildConfiguration config, boolean performUpgrade) {
		super(Environment.MOBILEWEBAPP, config, performUpgrade);
	}

	@Override
	public void addManifestToHTML(Document document) {
		document.getDocumentElement().setAttribute(BuilderUtils.MANIFEST_ATTRIBUTE_NAME, MANIFEST_FILE_NAME);
	}

	/**
	 * Optimizes the page, then writes the manifest of the skin's resources as they are now
	 * (the page itself, written after, is cached as the master entry).
	 */
	@Override
	public void optimizeHTML(Document document, File inFolder, boolean preview) throws HTMLOptimizationException {
		DesktopBrowserBuilder.optimizeWebPage(this, document, inFolder, preview);
		StringBuilder manifest = new StringBuilder("CACHE MANIFEST\n# ");
		try {
			// the checksum of the resources: the manifest changes whenever one of them does
			manifest.append(getEnvironmentVersion()).append(' ').append(BuilderUtils.calculateChecksum(inFolder, true).getValue()).append('\n');
			for (File file : FileUtils.listFiles(inFolder, null, true)) {
				manifest.append(FileUtilities.getRelativePath(inFolder, file).replace('\\', '/')).append('\n');
			}
			manifest.append("\nNETWORK:\n*\n");
			FileUtils.writeStringToFile(new File(inFolder, MANIFEST_FILE_NAME), manifest.toString(), "UTF-8");
		} catch (IOException e) {
			throw new HTMLOptimizationException(e);
		}
	}
}
