package com.lanveria.app.common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The spinning "please wait" dialog that Lua shows while it downloads (showDownloadFileDialog).
 */
public class LanveriaProgressDialog extends ProgressDialog {

	public LanveriaProgressDialog(Activity activity) {
		super(activity);
	}

	/** Shows a dialog with the tips text; the back key does not close it, closeDownloadFileDialog does. */
	public static LanveriaProgressDialog show(Activity activity, String tips) {
		LanveriaProgressDialog dialog = new LanveriaProgressDialog(activity);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setMessage(tips);
		dialog.show();
		return dialog;
	}
}
