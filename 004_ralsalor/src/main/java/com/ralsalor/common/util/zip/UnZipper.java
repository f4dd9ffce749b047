package com.ralsalor.common.util.zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives into folders.
 */
public class UnZipper {

	private static final UnZipper INSTANCE = new UnZipper();

	public static UnZipper getInstance() {
		return INSTANCE;
	}

	public void unpack(File zip, File targetFolder) throws IOException {
		unpack(zip, targetFolder, null, null, false);
	}

	public void unpack(InputStream zip, File targetFolder) throws IOException {
		unpack(zip, targetFolder, null, null, false);
	}

	/**
	 * @param folderInZip only the entries under this folder are unpacked, without it (all when null)
	 * @param excludedNames entries of which a path part has one of these names are left out (may be null)
	 * @param overwrite whether existing files are replaced
	 */
	public void unpack(File zip, File targetFolder, String folderInZip, Set<String> excludedNames, boolean overwrite) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(zip));
		try {
			unpack(in, targetFolder, folderInZip, excludedNames, overwrite);
		} finally {
			in.close();
		}
	}

	public void unpack(InputStream zip, File targetFolder, String folderInZip, Set<String> excludedNames, boolean overwrite) throws IOException {
		if (zip == null) {
			throw new IOException("No zip to unpack");
		}
		String prefix = folderInZip == null ? "" : folderInZip + "/";
		ZipInputStream in = new ZipInputStream(zip);
		ZipEntry entry;
		while ((entry = in.getNextEntry()) != null) {
			String name = entry.getName().replace('\\', '/');
			if (!name.startsWith(prefix) || isExcluded(name, excludedNames)) {
				continue;
			}
			File file = new File(targetFolder, name.substring(prefix.length()));
			if (!file.toPath().normalize().startsWith(targetFolder.toPath().normalize())) {
				throw new IOException("Zip entry " + entry.getName() + " is outside " + targetFolder);
			}
			if (entry.isDirectory()) {
				file.mkdirs();
			} else if (overwrite || !file.exists()) {
				file.getParentFile().mkdirs();
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static boolean isExcluded(String name, Set<String> excludedNames) {
		if (excludedNames != null) {
			for (String part : name.split("/")) {
				if (excludedNames.contains(part)) {
					return true;
				}
			}
		}
		return false;
	}
}
