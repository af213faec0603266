package com.lanveria.app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;

import com.lanveria.app.file.FileDownload;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.engineddz.Game;
import com.lanveria.entity.pay.alixjijianpay.AlixJiJianPay;
import com.lanveria.entity.pay.mmbillingpay.MMBillingWeakOnlinePay;
import com.lanveria.entity.pay.smspay.SmsPay;
import com.lanveria.entity.wechat.WeChatHelper;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.Log;
import com.lanveria.util.SmsUtil;
import com.ralsadex.hyt.unionpay.plugin.UnionPayPluginActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries Lua's parameters to Java, Java's answers to Lua, and the work of the message codes that
 * Game and LuaCallManager hand on.
 * <p>
 * Lua's parameter for a call named key is entry key + "_parm" of table key. An answer puts the
 * event's name and its JSON in table "luaCallEvent" (entries "event" and "json") and calls the Lua
 * function luaCallEvent, always on the Lua thread.
 * </p>
 */
public class HandlerManager {
	public static final String TAG = "HandlerManager";
	public static final String LUA_EVENT_TABLE = "luaCallEvent";
	public static final String LUA_EVENT_FUNCTION = "luaCallEvent";
	/** Download time-out for the pictures and sounds that Lua asks for, in milliseconds. */
	private static final int DOWNLOAD_TIMEOUT = 10000;

	private static HandlerManager handlerManager;

	public interface EventFunc {
		void run(Object data);
	}

	private final Map<Integer, List<EventFunc>> listeners = new HashMap<Integer, List<EventFunc>>();

	public static synchronized HandlerManager getHandlerManager() {
		if (handlerManager == null) {
			handlerManager = new HandlerManager();
		}
		return handlerManager;
	}

	public String getParam(String key) {
		return AppActivity.dict_get_string(key, key + "_parm");
	}

	/** A JSON object of the named entries of table key. */
	public String getParam(String key, String[] keys) {
		JsonUtil json = new JsonUtil();
		for (String k : keys) {
			json.put(k, AppActivity.dict_get_string(key, k));
		}
		return json.toString();
	}

	public void luaCallEvent(final String event, final String json) {
		if (!AppActivity.isLuaThread()) {
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					luaCallEvent(event, json);
				}
			});
			return;
		}
		Log.d(TAG, event + " " + json);
		AppActivity.dict_set_string(LUA_EVENT_TABLE, "event", event);
		AppActivity.dict_set_string(LUA_EVENT_TABLE, "json", json);
		AppActivity.call_lua(LUA_EVENT_FUNCTION);
	}

	public void addEventListener(Integer what, EventFunc func) {
		synchronized (listeners) {
			List<EventFunc> list = listeners.get(what);
			if (list == null) {
				list = new ArrayList<EventFunc>();
				listeners.put(what, list);
			}
			list.add(func);
		}
	}

	public void removeEventListeners(Integer what) {
		synchronized (listeners) {
			listeners.remove(what);
		}
	}

	private void dispatchEvent(Integer what, Object data) {
		List<EventFunc> list;
		synchronized (listeners) {
			// A copy, as a listener may remove the listeners while they run.
			list = listeners.containsKey(what) ? new ArrayList<EventFunc>(listeners.get(what)) : null;
		}
		if (list != null) {
			for (EventFunc func : list) {
				func.run(data);
			}
		}
	}

	public void handle(String name, Object data) {
		if ("onNewIntent".equals(name) && data instanceof Intent) {
			JsonUtil json = new JsonUtil();
			Bundle extras = ((Intent) data).getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					json.put(key, String.valueOf(extras.get(key)));
				}
			}
			luaCallEvent("onNewIntent", json.toString());
		}
	}

	public void handler(int what, Object data, String callLuaEvent) {
		String param = data == null ? "" : data.toString();
		switch (what) {
		case KeyEvent.KEYCODE_BACK:
			luaCallEvent("KEYCODE_BACK", new JsonUtil().put("keyCode", what).toString());
			break;
		case KeyEvent.KEYCODE_MENU:
			luaCallEvent("KEYCODE_MENU", new JsonUtil().put("keyCode", what).toString());
			break;
		case 512: {
			NetworkInfo info = activeNetwork();
			luaCallEvent("GetNetworkAvailability", new JsonUtil()
					.put("available", info != null && info.isAvailable() ? 1 : 0).toString());
			break;
		}
		case 513: {
			NetworkInfo info = activeNetwork();
			luaCallEvent("GetNetworkActivity", new JsonUtil()
					.put("active", info != null && info.isConnected() ? 1 : 0).toString());
			break;
		}
		case 519:
			luaCallEvent("getMachineId", SystemInfo.onGetMachineId(Game.mActivity, true));
			break;
		case 520:
			SmsUtil.sendCommonSMS(Game.mActivity, param, "sendSmsByRegister");
			break;
		case 521:
			SmsUtil.sendCommonSMS(Game.mActivity, getParam("sendSmsByGetNewPW"), "sendSmsByGetNewPW");
			break;
		case 522:
			luaCallEvent("getPhoneInfo", SystemInfo.LocalInfo(Game.mActivity));
			break;
		case 523: {
			Intent battery = Game.mActivity.registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			luaCallEvent("GetBatteryLevel", new JsonUtil()
					.put("level", level >= 0 && scale > 0 ? level * 100 / scale : -1).toString());
			break;
		}
		case 524: {
			ActivityManager am = (ActivityManager) Game.mActivity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			luaCallEvent("getMemory", new JsonUtil().put("totalMem", info.totalMem)
					.put("availMem", info.availMem).put("threshold", info.threshold)
					.put("lowMemory", info.lowMemory ? 1 : 0).toString());
			break;
		}
		case 1112:
			Game.vibrate(new long[] { 0, 300 }, -1);
			break;
		case 1224:
			uploadDumpFile(param);
			break;
		case 1227:
			luaCallEvent("getContacts", contacts());
			break;
		case 811:
			downloadPicture(param, "DownloadImage");
			break;
		case 812:
			downloadPicture(param, "DownloadHeadImage");
			break;
		case 1010:
			try {
				JSONObject json = new JSONObject(param);
				new FileDownload().onDoDownload(json.getString("url"), json.getString("path"),
						DOWNLOAD_TIMEOUT, "preloadSound");
			} catch (JSONException e) {
			}
			break;
		case 1218:
			downloadFile(param, callLuaEvent);
			break;
		case 710:
		case 711:
		case 712:
		case 713:
		case 717:
		case 718:
		case 720:
		case 721:
		case 724:
		case 728:
		case 729:
		case 730:
			SmsPay.instance().startPay(what, param);
			break;
		case 714:
		case 725:
			AlixJiJianPay.instance().startAlixPay(param);
			break;
		case 715: {
			Intent intent = new Intent(Game.mActivity, UnionPayPluginActivity.class);
			intent.putExtra("data", param);
			Game.mActivity.startActivity(intent);
			break;
		}
		case 719:
		case 722:
			MMBillingWeakOnlinePay.getInstance(param).startPay(param);
			break;
		case 723:
			WeChatHelper.payForLua(param);
			break;
		case 1225:
			dispatchEvent(Integer.valueOf(1225), data);
			break;
		default:
			break;
		}
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) Game.mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** {"Url", "Name", "Path"}: the picture is saved as Path/Name. */
	private void downloadPicture(String param, String event) {
		try {
			JSONObject json = new JSONObject(param);
			String path = json.getString("Path");
			String savePath = path.endsWith("/") ? path + json.getString("Name")
					: path + "/" + json.getString("Name");
			new FileDownload().onDoDownload(json.getString("Url"), savePath, DOWNLOAD_TIMEOUT, event);
		} catch (JSONException e) {
			luaCallEvent(event, new JsonUtil().put("result", 0).toString());
		}
	}

	/**
	 * {"httpUrl", "savePath", "timeout", "unzip"}: Game downloads the file (1219), or downloads and
	 * unpacks a zip into savePath when unzip is 1 (1220).
	 */
	private void downloadFile(String param, String callLuaEvent) {
		try {
			JSONObject json = new JSONObject(param);
			Bundle bundle = new Bundle();
			bundle.putString("httpUrl", json.getString("httpUrl"));
			bundle.putString("savePath", json.getString("savePath"));
			bundle.putInt("timeout", json.optInt("timeout", DOWNLOAD_TIMEOUT));
			bundle.putString("callLuaEvent", callLuaEvent);
			Message msg = new Message();
			msg.what = json.optInt("unzip", 0) == 1 ? 1220 : 1219;
			msg.setData(bundle);
			Game.getGameHandler().sendMessage(msg);
		} catch (JSONException e) {
			luaCallEvent(callLuaEvent, new JsonUtil().put("result", 0).toString());
		}
	}

	/** {"url", "filePath"}: posts the dump file to the URL; Lua hears the result and HTTP code. */
	private void uploadDumpFile(final String param) {
		new Thread() {
			@Override
			public void run() {
				int code = -1;
				try {
					JSONObject json = new JSONObject(param);
					HttpURLConnection conn = (HttpURLConnection) new URL(json.getString("url")).openConnection();
					conn.setConnectTimeout(DOWNLOAD_TIMEOUT);
					conn.setReadTimeout(DOWNLOAD_TIMEOUT);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					InputStream in = new FileInputStream(json.getString("filePath"));
					OutputStream out = conn.getOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					out.close();
					code = conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
				}
				luaCallEvent("uploadDumpFile", new JsonUtil().put("result", code == 200 ? 1 : 0)
						.put("code", code).toString());
			}
		}.start();
	}

	/** {"contacts": [{"name", "number"}, ...]} from the phone's contacts. */
	private String contacts() {
		JSONArray list = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = Game.mActivity.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				JSONObject contact = new JSONObject();
				contact.put("name", cursor.getString(0));
				contact.put("number", cursor.getString(1));
				list.put(contact);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new JsonUtil().put("contacts", list).toString();
	}
}
