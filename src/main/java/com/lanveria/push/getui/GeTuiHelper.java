/*
 * Starts the GeTui push SDK and hands its client id to Lua through the TerminalInfoTable
 * dictionary: initGeTuiSDK initializes it with the application context, and
 * getCurrentGetuiClientIdForLua writes whatever id the SDK holds at that moment.
 */
package com.lanveria.push.getui;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.lanveria.made.AppActivity;

/**
 * The push service: it starts with the game, and its client id goes to Lua for the game's server.
 */
public class GeTuiHelper {
	// 字典表名(同SystemInfo)
	private static final String DICT_NAME = "TerminalInfoTable";
	// 个推客户端id，未取得时为""
	private static final String DICT_KEY_GETUI_CLIENT_ID = "getui_client_id";

	/** 初始化个推 */
	public static void initGeTuiSDK(Context context) {
		PushManager.getInstance().initialize(context.getApplicationContext());
	}

	/** 获取个推客户端id，写入字典表 */
	public static void getCurrentGetuiClientIdForLua() {
		String clientId = PushManager.getInstance().getClientid(AppActivity.mActivity);
		// A null id becomes "", so Lua always finds a string under the key.
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_GETUI_CLIENT_ID, clientId == null ? "" : clientId);
	}
}
