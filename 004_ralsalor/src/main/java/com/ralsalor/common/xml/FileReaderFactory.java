package com.ralsalor.common.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;

/**
 * Reads XML from a UTF-8 file.
 */
public class FileReaderFactory implements ReaderFactory {

	private final File file;

	public FileReaderFactory(File file) {
		this.file = file;
	}

	@Override
	public Reader createReader() throws IOException {
		return new InputStreamReader(Files.newInputStream(file.toPath()), "UTF-8");
	}
}
