package com.ralsalor.common.util.zip;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files and folders into a zip stream; entry names use '/'.
 */
public class Zipper implements Closeable {

	private final ZipOutputStream out;

	public Zipper(OutputStream outputStream) {
		out = new ZipOutputStream(outputStream);
	}

	/**
	 * Adds one file as pathInZip/name (the file's name alone when pathInZip is empty).
	 */
	public void addFile(File file, String pathInZip) throws IOException {
		out.putNextEntry(new ZipEntry(join(pathInZip, file.getName())));
		Files.copy(file.toPath(), out);
		out.closeEntry();
	}

	/**
	 * Adds the content of a folder, recursively, at the root of the zip.
	 */
	public void addFolder(File folder) throws IOException {
		addFolder(folder, "", true, null, true);
	}

	public void addFolder(File folder, Set<String> excludedNames) throws IOException {
		addFolder(folder, "", true, excludedNames, true);
	}

	public void addFolder(File folder, String pathInZip, boolean recursive, Set<String> excludedNames) throws IOException {
		addFolder(folder, pathInZip, recursive, excludedNames, true);
	}

	/**
	 * Adds the content of a folder under pathInZip.
	 * @param recursive whether sub folders are added too
	 * @param excludedNames names of files and folders left out (may be null)
	 * @param folderEntries whether folders get entries of their own (so empty ones are kept)
	 */
	public void addFolder(File folder, String pathInZip, boolean recursive, Set<String> excludedNames, boolean folderEntries) throws IOException {
		File[] children = folder.listFiles();
		if (children == null) {
			throw new IOException("Not a folder: " + folder);
		}
		Arrays.sort(children);
		for (File child : children) {
			if (excludedNames != null && excludedNames.contains(child.getName())) {
				continue;
			}
			if (child.isDirectory()) {
				if (recursive) {
					String path = join(pathInZip, child.getName());
					if (folderEntries) {
						out.putNextEntry(new ZipEntry(path + "/"));
						out.closeEntry();
					}
					addFolder(child, path, true, excludedNames, folderEntries);
				}
			} else {
				addFile(child, pathInZip);
			}
		}
	}

	private static String join(String path, String name) {
		return path == null || path.length() == 0 ? name : path + "/" + name;
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
