package com.ralsalor.common.status;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an operation such as parsing a descriptor: success, or the
 * error messages that tell why not.
 */
public class Status {

	private final List<String> errors = new ArrayList<String>();

	public void addError(String message) {
		errors.add(message);
	}

	public boolean isSuccess() {
		return errors.isEmpty();
	}

	/**
	 * @return the status as JSON: {"success":..., "errors":[...]}
	 */
	public String toJSON() {
		StringBuilder sb = new StringBuilder("{\"success\":").append(isSuccess()).append(",\"errors\":[");
		for (int i = 0; i < errors.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('"').append(errors.get(i).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"');
		}
		return sb.append("]}").toString();
	}

	@Override
	public String toString() {
		return toJSON();
	}
}
