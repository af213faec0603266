/*
 * Gathers device, app, storage and network details and hands them to Lua in two ways. One way
 * returns JSON strings built from sorted TreeMaps. The other writes each value into the
 * TerminalInfoTable dictionary through AppActivity.dict_set_string or dict_set_int. The ForLua
 * methods are independent of each other, so Lua may call any subset in any order. The update path
 * is computed once per process and cached in a static field, which later calls reuse.
 */
package com.lanveria.app.sys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.engineddz.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.NetworkUtil;
import com.lanveria.util.SimUtil;

import java.io.File;
import java.util.TreeMap;

public class SystemInfo {
	
	// 字典表名
	private static final String DICT_NAME = "TerminalInfoTable";
	// 字典表项名
	// 手机型号
	private static final String DICT_KEY_PHONE_MODEL = "phone_model";
	// 设备ID(国际移动设备标识号，每一个手机的IMEI具有唯一性)
	private static final String DICT_KEY_DEVICE_ID = "device_id";
	// SDK版本
	private static final String DICT_KEY_SDK_VERSION = "sdk_version";
	// 应用版本号和版本名
	private static final String DICT_KEY_APP_VERSION_NAME = "app_version_name";
	private static final String DICT_KEY_APP_VERSION_CODE = "app_version_code";
	// 制造商
	private static final String DICT_KEY_MANUFACTURER = "manufacturer";
	// 手机版本号
	private static final String DICT_KEY_BUILD_ID = "build_id";
	// 品牌
	private static final String DICT_KEY_BUILD_BRAND = "build_brand";
	// 无线网络mac地址
	private static final String DICT_KEY_MAC = "mac";
	// 网络类型
	private static final String DICT_KEY_NETWORK_TYPE = "network_type";
	// SDCARD状态
	private static final String DICT_KEY_SDCARD_STATE = "sdcard_state";
	// 内部更新路径
	private static final String DICT_KEY_INTERNAL_UPDATE_PATH = "internal_update_path";
	// 安卓蓝牙可执行文件，若有，返回1，否则为0
	private static final String DICT_KEY_BLUETOOTH_APP = "bluetooth_app";
	// sim卡存在否，若有，返回1，否则为0
	private static final String DICT_KEY_IS_SIM_EXIST = "is_sim_exist";
	// 版本
	public static String LOG_TAG = "SystemInfo";
	public static int versionCode = 0;
	public static String versionName = "";
	// 内部更新路径地址
	private static String internalUpdatePath = null;

	/**
	 * Copies Game's version fields, not the ones read from the package manager, into the
	 * Version_sync dictionary. The code is stored as a string.
	 */
	public void setVersion() {
		AppActivity.dict_set_string("Version_sync", "versionCode", "" + Game.versionCode);
		AppActivity.dict_set_string("Version_sync", "versionName", Game.versionName);

	}

	/**
	 * Opens the URL in whatever app handles ACTION_VIEW and then finishes the current activity.
	 * The new-task flag lets the viewer start outside this activity's task.
	 */
	public void updateVersion(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppActivity.mActivity.startActivity(intent);
		AppActivity.mActivity.finish();
	}

	/**
	 * 获取设备ID
	 * 
	 * @param act
	 * @return
	 */
	public static String onGetDeviceId(Activity act) {
		String deviceId = "";
		// 请确保AndroidManifest.xml中打开了相应的访问权限--android.permission.READ_PHONE_STATE
		TelephonyManager tm = (TelephonyManager) act.getApplication().getSystemService(Activity.TELEPHONY_SERVICE);
		if (tm != null) {
			// getDeviceId can return null, so callers such as LocalInfo check for null before use.
			deviceId = tm.getDeviceId();
		}
		return deviceId;
	}

	/**
	 * isJson only selects this overload and its value is ignored; the result is a JSON object with
	 * the single key "deviceId".
	 */
	public static String onGetDeviceId(Activity act, boolean isJson) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("deviceId", onGetDeviceId(act));
		JsonUtil json = new JsonUtil(map);
		return json.toString();
	}

	/**
	 * 获取机器码
	 * 
	 * @param act
	 * @return
	 */
	public static String onGetMachineId(Activity act) {
		String machineId = "";
		// 请确保AndroidManifest.xml中打开了相应的访问权限--android.permission.ACCESS_WIFI_STATE
		WifiManager wifi = (WifiManager) Game.mActivity.getApplication().getSystemService(Activity.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				machineId = info.getMacAddress();
			}
		}
		return machineId;
	}

	/**
	 * isJson only selects this overload. The result is a JSON object with the single key
	 * machineId.
	 */
	public static String onGetMachineId(Activity act, boolean isJson) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("machineId", onGetMachineId(act));
		JsonUtil json = new JsonUtil(map);
		return json.toString();
	}

	/**
	 * 获取本机相关信息
	 * 
	 * @param act
	 * @return
	 */
	public static String LocalInfo(Activity act) {
		String phonemodel = android.os.Build.MODEL;
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// Each value is guarded against null so the JSON always carries a string. The guarded
		// getters are called twice, once for the check and once for the value.
		map.put("OsVersion", android.os.Build.VERSION.RELEASE == null ? "" : android.os.Build.VERSION.RELEASE);
		map.put("phoneModel", phonemodel == null ? "" : phonemodel);
		map.put("version", getVersionName(act) == null ? "" : getVersionName(act));
		map.put("deviceId", SystemInfo.onGetDeviceId(act) == null ? "" : SystemInfo.onGetDeviceId(act));
		map.put("machineId", SystemInfo.onGetMachineId(act) == null ? "" : SystemInfo.onGetMachineId(act));
		map.put("androidid", getAndroidId(act) == null ? "" : getAndroidId(act));
		// phoneNum is always sent as an empty string.
		map.put("phoneNum", "");
		map.put("phoneCardType", SimUtil.getSimType());
		map.put("imsi", SimUtil.getImsi());
		map.put("imei", SimUtil.getImei());
		map.put("iccid", SimUtil.getIccid());
		// networkType goes in as the integer from NetworkUtil, not a string, unlike its dictionary
		// counterpart.
		map.put("networkType", NetworkUtil.getNetworkType(act));
		map.put("releaseVersion", "Android " + android.os.Build.VERSION.RELEASE);
		// Build.VERSION.SDK is the API level as a string, so an API level of 29 gives "Android
		// 29".
		map.put("sdkVersion", "Android " + android.os.Build.VERSION.SDK);
        JsonUtil json = new JsonUtil(map);
		return json.toString();
	}

	/**
	 * 获取APP版本名
	 * 
	 * @param act
	 * @return
	 */
	public static String getVersionName(Activity act) {
		PackageManager pm = act.getPackageManager();
		String ver = "";
		try {
			PackageInfo pi = pm.getPackageInfo(act.getPackageName(), 0);
			// versionName itself may be null, which is why LocalInfo guards the value again.
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ver;
	}

	public static int getVersionCode(Activity act) {
		PackageManager pm = act.getPackageManager();
		// -1 is returned when the package lookup fails. initLocalInfoForLua stores it as the
		// string "-1".
		int ver = -1;
		try {
			PackageInfo pi = pm.getPackageInfo(act.getPackageName(), 0);
			ver = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ver;
	}

	/**
	 * 获取android设备自带的ANDROID_ID字段
	 * 
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		// Returns null when the setting is absent, and LocalInfo replaces that with "".
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 方法1：直接将登陆手机信息整理到字典表
	 */
	public static void initLocalInfoForLua(Activity activity) {
		// 4:获取手机型号
		String phonemodel = android.os.Build.MODEL;
		// Build fields are stored as-is. Each write overwrites any earlier value under the same
		// key in TerminalInfoTable.
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_PHONE_MODEL, phonemodel);
		// 5:获取设备ID(国际移动设备标识号，每一个手机的IMEI具有唯一性)
		String deviceId = SystemInfo.onGetDeviceId(activity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_DEVICE_ID, deviceId);
		// 6:获取手机SDK版本
		String sdk_version = android.os.Build.VERSION.SDK;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_SDK_VERSION, sdk_version);
		// 7:获取应用版本名
		String app_version_name = getVersionName(activity);
        AppActivity.dict_set_string(DICT_NAME, DICT_KEY_APP_VERSION_NAME, app_version_name);
		// 8:获取应用版本号
		String appVersionCode = getVersionCode(activity)+"";
        AppActivity.dict_set_string(DICT_NAME, DICT_KEY_APP_VERSION_CODE, appVersionCode);
		// 9:获取生产厂商
		String manufacturer = android.os.Build.MANUFACTURER;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MANUFACTURER, manufacturer);
		// 10:获取手机版本号
		String build_id = android.os.Build.ID;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_BUILD_ID, build_id);
		// 11:获取手机品牌
		String build_brand = android.os.Build.BRAND;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_BUILD_BRAND, build_brand);
	}

	/**
	 * 方法2：获取本地物理无线网络MAC地址
	 */
	public static void getLocalMacAddressForLua(Activity activity) {
		// An unavailable MAC is stored as "", never null.
		String mac = getLocalMacAddress(activity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MAC, mac);
	}

	/**
	 * 方法3：获取网络类型
	 */
	public static void getNetWorkTypeForLua(Activity activity) {
		// The integer type is stored as text, so a type of 1 is written as "1".
		String networkType = NetworkUtil.getNetworkType(activity) + "";
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_NETWORK_TYPE, networkType);
	}

	/**
	 * 方法4：获取SDCARD状态
	 */
	public static void getSDCardStateForLua() {
		// 取得sdcard状态
		String state = android.os.Environment.getExternalStorageState();
		// Mounted maps to 1, mounted read-only maps to 2, and every other state, such as removed,
		// maps to 0.
		int sdcard_state = 0;
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			sdcard_state = 1;
		} else if (state.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) {
			sdcard_state = 2;
		}
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_SDCARD_STATE, sdcard_state);
	}

	/**
	 * 方法5：获取内部更新路径
	 */
	public static void getInternalUpdatePathForLua(Context context) {
		String path = getInternalUpdatePath(context);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_INTERNAL_UPDATE_PATH, path);
	}

	/**
	 * 方法6：Android蓝牙可执行文件判断
	 */
	public static void isAndroidBluetoothAppExistForLua(Context context) {
		// The first call anywhere fills BluetoothHelper's static cache, which later calls reuse.
		boolean isExistBluetooth = BluetoothHelper.isAndroidBluetoothAppExist(context);
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_BLUETOOTH_APP, isExistBluetooth ? 1 : 0);
	}

	/**
	 * 方法7：判断 sim卡是否存在
	 */
	public static void isSimCardExistForLua(Context context) {
		boolean result = false;
		try {
			// Reads from AppActivity.mActivity. Any exception, including a missing activity or
			// service, is reported as 0.
			TelephonyManager telephonyManager = (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telephonyManager.getSimState();
			// Only SIM_STATE_READY counts as present. Absent, PIN-locked and unknown states all
			// give 0.
			if (TelephonyManager.SIM_STATE_READY == simState) {
				result = true;
			} else {
				result = false; // 没有SIM卡
			}
		} catch (Exception e) {
			result = false;
		}
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_IS_SIM_EXIST, result ? 1 : 0);
	}

	
	/**
	 * 获取本地物理无线网络MAC地址
	 * 
	 * @param activity
	 * @return
	 */
	public static String getLocalMacAddress(Activity activity) {
		// 请确保AndroidManifest.xml中打开了相应的访问权限--android.permission.ACCESS_WIFI_STATE
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Each missing step, whether no service, no connection info or no address, falls through
		// to "".
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				String mac = info.getMacAddress();
				if (mac != null) {
					return mac;
				}
			}
		}
		return "";
	}

	/**
	 * 获取该系统SDCARD状态
	 * 
	 * @return
	 */
	public static String getExternalStorageState() {
		return android.os.Environment.getExternalStorageState();
	}

	/**
	 * 获取内部更新路径
	 * 
	 * @return
	 */
	public static String getInternalUpdatePath(Context context) {
		// TextUtils.isEmpty covers both null and "". The directory is therefore set up on the
		// first call only, and later calls return the cached string.
		if (TextUtils.isEmpty(internalUpdatePath)) {
			// getDir creates the directory if needed and prefixes "app_", so this resolves to a
			// private app_apkUpdate folder.
			File file = context.getDir("apkUpdate", Context.MODE_PRIVATE);
			if (!file.exists()) {
				file.mkdirs();
			}
			chmod("755", file.getAbsolutePath());
			internalUpdatePath = file.getAbsolutePath();
			// A trailing separator is appended so callers can append a file name directly, for
			// example ".../app_apkUpdate" becomes ".../app_apkUpdate/".
			if (!internalUpdatePath.endsWith(File.separator)) {
				internalUpdatePath += File.separator;
			}
		}
		return internalUpdatePath;
	}

	/**
	 * 修改权限
	 * 
	 * @param permission
	 * @param path
	 */
	public static void chmod(String permission, String path) {
		try {
			// The process is started but not waited on. The mode change may therefore finish after
			// this returns, and a non-zero exit goes unseen.
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (Exception e) {
		}
	}

	
}
