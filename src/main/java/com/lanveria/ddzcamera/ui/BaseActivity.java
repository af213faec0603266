/*
 * Gives the camera screens one helper that shows a short toast from the screen itself.
 */
package com.lanveria.ddzcamera.ui;

import android.app.Activity;
import android.widget.Toast;

/**
 * Base of the camera's screens.
 */
public class BaseActivity extends Activity {
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
