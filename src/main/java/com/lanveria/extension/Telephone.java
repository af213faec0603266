/*
 * Reads "number" from Lua's JSON and builds a tel URI with Uri.fromParts, which encodes the number
 * so characters such as # reach the dialer intact. Malformed JSON or a missing number returns
 * without starting anything.
 */
package com.lanveria.extension;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Telephone calls (Lua's autoDial).
 */
public class Telephone {
	/** json: {"number": "..."}. Opens the dialer with the number filled in; the user places the call. */
	public static void autoDial(Activity activity, String json) {
		String number;
		try {
			number = new JSONObject(json).getString("number");
		} catch (JSONException e) {
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
	}
}
