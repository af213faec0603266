/*
 * Reads "url" from Lua's JSON and starts ACTION_VIEW on it through the given activity. The url
 * string goes to Uri.parse unchanged, and malformed JSON returns before any intent is built.
 */
package com.lanveria.extension;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a web page in the browser (Lua's openWebPage).
 */
public class WebPage {
	/** json: {"url": "..."}. Without a url, nothing opens. */
	public static void load(Activity activity, String json) {
		String url;
		try {
			url = new JSONObject(json).getString("url");
		} catch (JSONException e) {
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
