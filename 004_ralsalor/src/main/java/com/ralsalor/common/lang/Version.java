package com.ralsalor.common.lang;

/**
 * A dotted version number such as 5.0.6.1, compared part by part.
 */
public class Version implements Comparable<Version> {

	private final int[] parts;
	private final String text;

	public Version(String version) {
		if (version == null || version.trim().length() == 0) {
			throw new IllegalArgumentException("Empty version");
		}
		text = version.trim();
		String[] tokens = text.split("\\.");
		parts = new int[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			try {
				parts[i] = Integer.parseInt(tokens[i]);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Invalid version: " + version, e);
			}
		}
	}

	@Override
	public int compareTo(Version other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	public boolean isBiggerThan(Version other) {
		return other == null || compareTo(other) > 0;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Version && compareTo((Version) obj) == 0;
	}

	@Override
	public int hashCode() {
		int end = parts.length;
		while (end > 0 && parts[end - 1] == 0) {
			end--;
		}
		return java.util.Arrays.hashCode(java.util.Arrays.copyOf(parts, end));
	}

	@Override
	public String toString() {
		return text;
	}
}
