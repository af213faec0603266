/*
 * Checks whether a string parses as exactly one JSON object or array and returns the int VALID or
 * INVALID; one shared instance is made on first use.
 */
package com.lanveria.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Tells whether a text is one whole JSON object or array.
 */
public class JsonValidator {
	public static final int VALID = 1;
	public static final int INVALID = 0;

	private static JsonValidator instance;

	public static synchronized JsonValidator instance() {
		if (instance == null) {
			instance = new JsonValidator();
		}
		return instance;
	}

	/** {@link #VALID} for a JSON object or array with nothing after it, else {@link #INVALID}. */
	public int validate(String text) {
		if (text == null) {
			return INVALID;
		}
		try {
			JSONTokener tokener = new JSONTokener(text);
			Object value = tokener.nextValue();
			// nextClean returns 0 only at the end of the input, so "{}x" and "[] []" fail, while a
			// bare value such as "5" fails the type test.
			if ((value instanceof JSONObject || value instanceof JSONArray) && tokener.nextClean() == 0) {
				return VALID;
			}
		} catch (JSONException e) {
		}
		return INVALID;
	}
}
