package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push service's client (its server cannot be reached): initialize registers this
 * install and issues its client id, a random id kept in the app's preferences so it stays the same
 * for the install; no pushes arrive.
 */
public class PushManager {
	private static final String PREFS = "push_client";
	private static final String KEY_CLIENT_ID = "client_id";
	private static PushManager instance;
	private String clientId = null;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		clientId = prefs.getString(KEY_CLIENT_ID, null);
		if (clientId == null) {
			// The id exists at once here; the Getui SDK gets the client id from its service, so it
			// can still be null just after initialize.
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
		}
	}

	/** The client id, or null before initialize. */
	public synchronized String getClientid(Context context) {
		return clientId;
	}
}
