/*
 * Forwards connectivity changes to Lua. Each connectivity broadcast reads the network type through
 * NetworkUtil. Only when that type differs from the last one sent does it post a
 * connectivityChanged event, carrying a JSON networkType field, on the Lua thread. One static
 * instance is registered and unregistered through the two static methods.
 */
package com.lanveria.app.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class NetStateChangeBroadcastReceiver extends BroadcastReceiver {

	private static NetStateChangeBroadcastReceiver receiver = null;
	/**
	 * Holds the last type sent. The first reading after creation is compared against this starting
	 * value.
	 */
	private int lastNetworkType = -10086;
	
	public static void registThisReceiver(Context context){
		// A repeat call while registered does nothing, so each broadcast is delivered once, not
		// twice.
		if(receiver == null){
			receiver = new NetStateChangeBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			context.registerReceiver(receiver, filter);
		}
	}

	public static void unregistThisReceiver(Context context){
		if(receiver!=null){
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		getNetworkTypeForLua();
	}

	private void getNetworkTypeForLua(){
		int networkType = NetworkUtil.getNetworkType(Game.mActivity);
		if(lastNetworkType!=networkType){
			lastNetworkType = networkType;
			Map<String,Integer> map = new HashMap<String,Integer>();
			map.put("networkType", networkType);
			Game.mActivity.runOnLuaThread(new Runnable() {
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("connectivityChanged", new JsonUtil(map).toString());
				}
			});
		}
	}
}
