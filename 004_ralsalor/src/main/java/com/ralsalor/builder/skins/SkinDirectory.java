package com.ralsalor.builder.skins;

import java.io.File;

/**
 * A folder whose content goes into a skin, with a description for the log.
 */
public class SkinDirectory {

	private final File directory;
	private final String description;

	public SkinDirectory(File directory, String description) {
		this.directory = directory;
		this.description = description;
	}

	public File getDirectory() {
		return directory;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return description + " (" + directory + ")";
	}
}
