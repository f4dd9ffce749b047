package com.ralsalor.builder.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Reads values of the Windows registry through the system's reg.exe.
 */
public class WinRegistry {

	public static final int HKEY_CURRENT_USER = 0x80000001;
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;

	/**
	 * @param hkey HKEY_LOCAL_MACHINE or HKEY_CURRENT_USER
	 * @param key the key's path, e.g. SOFTWARE\\Microsoft
	 * @param valueName the value's name
	 * @return the value, null when the key has no such value
	 * @throws IOException when reg.exe cannot be run (not on Windows)
	 */
	public static String readString(int hkey, String key, String valueName) throws IOException, InterruptedException {
		String root = hkey == HKEY_LOCAL_MACHINE ? "HKLM" : "HKCU";
		Process process = new ProcessBuilder("reg", "query", root + "\\" + key, "/v", valueName).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		String output;
		try {
			output = IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
		if (process.waitFor() != 0) {
			return null;
		}
		for (String line : output.split("\r?\n")) {
			String[] parts = line.trim().split("\\s{2,}|\t", 3);
			if (parts.length == 3 && parts[0].equalsIgnoreCase(valueName)) {
				return parts[2];
			}
		}
		return null;
	}
}
