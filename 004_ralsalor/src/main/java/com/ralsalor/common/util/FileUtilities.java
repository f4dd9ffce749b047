package com.ralsalor.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers of the builder: temporary folders and relative paths.
 */
public class FileUtilities {

	/**
	 * Creates a new empty folder under java.io.tmpdir.
	 * @param prefix the start of the folder's name
	 */
	public static File createTemporaryDirectory(String prefix) throws IOException {
		return Files.createTempDirectory(prefix).toFile();
	}

	/**
	 * @return the path of file relative to root, with the platform's separator;
	 * the file's absolute path when it is not under root
	 */
	public static String getRelativePath(File root, File file) {
		String rootPath = root.getAbsoluteFile().toPath().normalize().toString();
		String filePath = file.getAbsoluteFile().toPath().normalize().toString();
		if (filePath.equals(rootPath)) {
			return "";
		}
		if (filePath.startsWith(rootPath + File.separator)) {
			return filePath.substring(rootPath.length() + 1);
		}
		return filePath;
	}

	/**
	 * @return the path of the folder holding file, relative to root
	 */
	public static String calcRelativePath(File root, File file) {
		return getRelativePath(root, file.getAbsoluteFile().getParentFile());
	}

	/**
	 * @return true when file lies under directory
	 */
	public static boolean isFileInsideDirectory(File file, File directory) throws IOException {
		String dir = directory.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dir);
	}
}
