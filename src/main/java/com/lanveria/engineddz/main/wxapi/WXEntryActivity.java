/*
 * Receives WeChat SDK responses by passing each launching or new intent to
 * WeChat.getInstance().handleIntent with this activity as handler. onResp shows a toast for
 * success or cancel, maps the result to 1, 0 or -1, and raises a WeChatCallback event with a JSON
 * payload on the Lua thread. The activity then finishes.
 */
package com.lanveria.engineddz.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.entity.wechat.WeChat;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final int kNone = -1;
	private static final int kFalse = 0;
	private static final int kTrue = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeChat.getInstance().handleIntent(getIntent(),this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps later getIntent calls in step with the intent just
		// handled.
		setIntent(intent);
		WeChat.getInstance().handleIntent(intent,this);
		
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "微信分享成功", Toast.LENGTH_SHORT).show();
			callLuaBack(kTrue);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "微信分享取消", Toast.LENGTH_SHORT).show();
			callLuaBack(kFalse);
			break;
		// An auth-denied response sends nothing to Lua, though the activity still finishes below.
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			break;
		default:
			callLuaBack(kNone);
			break;
		}
		finish();
	}

	private void callLuaBack(int errCode){
		Map<String, Integer> map=new HashMap<String, Integer>();
		map.put("errCode", errCode);
		// AppActivity.mActivity must already be set, because the event is raised through its Lua
		// thread.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent("WeChatCallback",new JsonUtil(map).toString());
			}
		});
	}
}
