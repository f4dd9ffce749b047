package com.ralsalor.builder.common;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.json.java.JSONObject;

/**
 * The static application properties written into the main page (WL.StaticAppProps).
 */
public class GadgetProps {

	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public void put(String key, Object value) {
		properties.put(key, value);
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		json.putAll(properties);
		return json;
	}
}
