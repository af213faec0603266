/*
 * Shows pay-channel notices. showDialog builds an alert whose OK button only closes it, and it
 * must be called on the UI thread. showMessage posts a short toast to the UI thread of the current
 * game activity.
 */
package com.lanveria.entity.pay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.lanveria.made.AppActivity;

/**
 * The plain notices of the pay channels: a dialog with an OK button, and a short toast.
 */
public class BaseDialog {

	public static void showDialog(Activity activity, String title, String message, int iconId) {
		new AlertDialog.Builder(activity).setIcon(iconId).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** A toast on the running game, from any thread. */
	public static void showMessage(final String message) {
		// Read once, so the toast uses the activity that was current when the call was made.
		final Activity activity = AppActivity.mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
