/*
 * Wraps one JSONObject so that callers can chain put(...).toString() when they build the event
 * text sent to Lua.
 */
package com.lanveria.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text that Java hands to Lua.
 */
public class JsonUtil {
	private final JSONObject json;

	public JsonUtil() {
		json = new JSONObject();
	}

	public JsonUtil(Map<String, ?> map) {
		json = new JSONObject(map);
	}

	public JsonUtil put(String key, Object value) {
		try {
			// A JSONException, such as one for a NaN number, is dropped and the key is left out,
			// so the chain never breaks.
			json.put(key, value);
		} catch (JSONException e) {
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
