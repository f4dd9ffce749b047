package com.ralsalor.builder.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads a stream with its line ends (\r\n and \r) turned into \n.
 */
public class EOLConvertingInputStream extends FilterInputStream {

	public EOLConvertingInputStream(InputStream in) {
		super(new PushbackInputStream(in, 1));
	}

	@Override
	public int read() throws IOException {
		int c = in.read();
		if (c == '\r') {
			int next = in.read();
			if (next != '\n' && next != -1) {
				((PushbackInputStream) in).unread(next);
			}
			return '\n';
		}
		return c;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int count = 0;
		while (count < len) {
			int c = read();
			if (c == -1) {
				return count == 0 ? -1 : count;
			}
			b[off + count++] = (byte) c;
		}
		return count;
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
