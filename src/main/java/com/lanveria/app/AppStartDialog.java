package com.lanveria.app;

import android.app.Activity;
import android.app.Dialog;

import com.lanveria.engineddz.main.R;

/**
 * The full-screen start screen that covers the game while it starts; Lua closes it
 * (CloseStartScreen).
 */
public class AppStartDialog extends Dialog {

	public AppStartDialog(Activity activity) {
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.app_start_dialog);
		// 只能由游戏关闭，返回键不关闭
		setCancelable(false);
	}
}
