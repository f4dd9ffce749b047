/*
 * Stand-in for IBM's JSON4J com.ibm.json.java.JSONObject (not to be had): a map
 * that writes itself as JSON, with the members the Ralsalor builder calls.
 */
package com.ibm.json.java;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject extends LinkedHashMap<Object, Object> {

	private static final long serialVersionUID = 1L;

	@Override
	public Object put(Object key, Object value) {
		return super.put(String.valueOf(key), value);
	}

	/**
	 * @param verbose true to indent the members, one a line
	 * @return the object as JSON text
	 */
	public String serialize(boolean verbose) {
		StringBuilder sb = new StringBuilder();
		write(sb, this, verbose, 0);
		return sb.toString();
	}

	@Override
	public String toString() {
		return serialize(false);
	}

	private static void write(StringBuilder sb, Object value, boolean verbose, int depth) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				indent(sb, verbose, depth + 1);
				quote(sb, String.valueOf(e.getKey()));
				sb.append(verbose ? ": " : ":");
				write(sb, e.getValue(), verbose, depth + 1);
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			if (!((Map<?, ?>) value).isEmpty()) {
				indent(sb, verbose, depth);
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			Iterator<?> it = ((Collection<?>) value).iterator();
			while (it.hasNext()) {
				write(sb, it.next(), verbose, depth + 1);
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append(']');
		} else {
			quote(sb, value.toString());
		}
	}

	private static void indent(StringBuilder sb, boolean verbose, int depth) {
		if (verbose) {
			sb.append('\n');
			for (int i = 0; i < depth; i++) {
				sb.append("   ");
			}
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '<' || c == '>') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
