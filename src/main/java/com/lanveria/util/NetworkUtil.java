/*
 * Classifies the active connection as one of the NETWORK_TYPE_* codes. getNetworkType reads
 * ConnectivityManager's active NetworkInfo and sorts it into Wi-Fi, mobile or other. For a mobile
 * link it passes the radio subtype to getMobileType, which picks 2G through 5G.
 */
package com.lanveria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The type of the device's active network, as the number that Lua reads.
 */
public class NetworkUtil {
	/** No network, or the active one is not connected. */
	public static final int NETWORK_TYPE_NONE = 0;
	public static final int NETWORK_TYPE_WIFI = 1;
	public static final int NETWORK_TYPE_2G = 2;
	public static final int NETWORK_TYPE_3G = 3;
	public static final int NETWORK_TYPE_4G = 4;
	public static final int NETWORK_TYPE_5G = 5;
	/** A connected network of another kind, or a mobile one of unknown generation. */
	public static final int NETWORK_TYPE_OTHER = 6;

	/**
	 * 获取当前网络类型
	 * 
	 * @param context
	 * @return one of the NETWORK_TYPE_* values
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				info = cm.getActiveNetworkInfo();
			}
		} catch (SecurityException e) {
			// 没有ACCESS_NETWORK_STATE权限时按无网络处理
		}
		// A network that exists but is still connecting, or has dropped, also counts as none.
		if (info == null || !info.isConnected()) {
			return NETWORK_TYPE_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETWORK_TYPE_WIFI;
		// Every mobile transport, the DUN, HIPRI, MMS and SUPL ones included, is graded by its
		// subtype; Ethernet, Bluetooth or any other transport falls to OTHER.
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			return getMobileType(info.getSubtype());
		default:
			return NETWORK_TYPE_OTHER;
		}
	}

	/** The generation of a mobile network from its TelephonyManager.NETWORK_TYPE_* subtype. */
	private static int getMobileType(int subtype) {
		// For example, an LTE subtype gives 4 and HSPAP gives 3, while NETWORK_TYPE_UNKNOWN and
		// any code not listed give OTHER (6) rather than a guessed generation.
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return NETWORK_TYPE_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return NETWORK_TYPE_3G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		// IWLAN is counted together with LTE as 4G.
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return NETWORK_TYPE_4G;
		case TelephonyManager.NETWORK_TYPE_NR:
			return NETWORK_TYPE_5G;
		default:
			return NETWORK_TYPE_OTHER;
		}
	}
}
