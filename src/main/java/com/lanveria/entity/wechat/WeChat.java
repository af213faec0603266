/*
 * Keeps one lazily created WeChat object. Its getApi builds a fresh WXApi from the current
 * activity's application context on each call. handleIntent wraps the caller's handler. Requests
 * pass straight through, while answers are first given to WeChatHelper by type and then passed
 * unchanged to the caller.
 */
package com.lanveria.entity.wechat;

import android.content.Intent;

import com.lanveria.made.AppActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.AuthResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXApi;

/**
 * The game's WeChat client: WeChatHelper sends through it, and WXEntryActivity hands it the WeChat
 * app's answers. A sign-in answer also gives Lua its token, a pay answer its payResult.
 */
public class WeChat {
	private static WeChat instance;

	public static synchronized WeChat getInstance() {
		if (instance == null) {
			instance = new WeChat();
		}
		return instance;
	}

	/** A client bound to the running game (to none before it starts: then nothing can be sent). */
	public WXApi getApi() {
		// A new client on each call, so it always follows whichever activity is current at that
		// moment.
		return new WXApi(AppActivity.mActivity == null ? null : AppActivity.mActivity.getApplicationContext());
	}

	/** Reads the WeChat app's answer in the intent and hands it on to the handler. */
	public boolean handleIntent(Intent intent, final IWXAPIEventHandler handler) {
		return getApi().handleIntent(intent, new IWXAPIEventHandler() {
			@Override
			public void onReq(BaseReq req) {
				handler.onReq(req);
			}

			@Override
			public void onResp(BaseResp resp) {
				// WeChatHelper sees sign-in and pay answers before handler does. Other answer
				// types, such as a share's, only reach handler.
				if (resp instanceof AuthResp) {
					WeChatHelper.onTokenResp((AuthResp) resp);
				} else if (resp instanceof PayResp) {
					WeChatHelper.onPayResp((PayResp) resp);
				}
				handler.onResp(resp);
			}
		});
	}
}
