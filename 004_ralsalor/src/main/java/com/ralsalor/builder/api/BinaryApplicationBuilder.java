package com.ralsalor.builder.api;

import java.io.File;

import com.ralsalor.builder.exception.RalsalorBuildException;

/**
 * A builder that packages its environment as a binary application (AIR, gadget, widget).
 */
public interface BinaryApplicationBuilder {

	/**
	 * @param resources the built deployable resources (www, preview, meta)
	 * @param tempPackageDir the folder the binary is packaged in
	 */
	void buildBinaryApplication(File resources, File tempPackageDir) throws RalsalorBuildException;
}
