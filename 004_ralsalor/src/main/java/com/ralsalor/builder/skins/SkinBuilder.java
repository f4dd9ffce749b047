package com.ralsalor.builder.skins;

/**
 * Builds the resources of one skin into its output folder.
 */
public interface SkinBuilder {
	void buildSkin();
}
