package com.ralsalor.builder.api;

import java.io.File;

import org.w3c.dom.Document;

import com.ralsalor.builder.exception.HTMLOptimizationException;

/**
 * A builder that optimizes the main HTML page of its skins once the Ralsalor resources are injected.
 */
public interface HTMLOptimizer {

	void optimizeHTML(Document document, File inFolder, boolean preview) throws HTMLOptimizationException;
}
