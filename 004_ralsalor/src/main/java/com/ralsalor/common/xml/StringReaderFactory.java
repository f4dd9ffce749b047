package com.ralsalor.common.xml;

import java.io.Reader;
import java.io.StringReader;

/**
 * Reads XML held in a string.
 */
public class StringReaderFactory implements ReaderFactory {

	private final String content;

	public StringReaderFactory(String content) {
		this.content = content;
	}

	@Override
	public Reader createReader() {
		return new StringReader(content);
	}
}
