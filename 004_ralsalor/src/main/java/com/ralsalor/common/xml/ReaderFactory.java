package com.ralsalor.common.xml;

import java.io.IOException;
import java.io.Reader;

/**
 * Opens, each time it is asked, a new reader over the same XML text.
 */
public interface ReaderFactory {
	Reader createReader() throws IOException;
}
