/*
 * Reads SIM data through the TelephonyManager of AppActivity.mActivity. getSimType maps the
 * operator code to the SIM_TYPE_* constants and falls back on the IMSI when that code is empty.
 * The other getters return raw strings, with null results and thrown exceptions both turned into
 * "".
 */
package com.lanveria.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanveria.made.AppActivity;

/**
 * The SIM card's operator and numbers. Each call answers "" (or SIM_TYPE_UNKNOWN) when there is no
 * telephony, no card, or the device refuses the READ_PHONE_STATE permission.
 */
public class SimUtil {
	public static final int SIM_TYPE_UNKNOWN = 0;
	/** 中国移动 */
	public static final int SIM_TYPE_MOBILE = 1;
	/** 中国联通 */
	public static final int SIM_TYPE_UNICOM = 2;
	/** 中国电信 */
	public static final int SIM_TYPE_TELECOM = 3;

	/**
	 * 获取运营商类型，由SIM卡的MCC+MNC(或IMSI的前5位)判断
	 */
	public static int getSimType() {
		String operator = "";
		TelephonyManager tm = getTelephonyManager();
		if (tm != null) {
			try {
				// Any exception here, such as a refused permission, is swallowed and leaves
				// operator empty, which leads to the IMSI fallback.
				operator = tm.getSimOperator();
			} catch (Exception e) {
			}
		}
		if (TextUtils.isEmpty(operator)) {
			// The first five digits of an IMSI are the same MCC+MNC, so the IMSI stands in when
			// the operator is empty.
			operator = getImsi();
		}
		// A code shorter than five characters cannot hold MCC+MNC, so it gives UNKNOWN instead of
		// failing in substring.
		if (operator == null || operator.length() < 5) {
			return SIM_TYPE_UNKNOWN;
		}
		// Example: "46001", or an IMSI starting "460011234", gives UNICOM, while "310260" cuts to
		// "31026", matches no list and gives UNKNOWN.
		String mccMnc = operator.substring(0, 5);
		if (mccMnc.equals("46000") || mccMnc.equals("46002") || mccMnc.equals("46004")
				|| mccMnc.equals("46007") || mccMnc.equals("46008")) {
			return SIM_TYPE_MOBILE;
		}
		if (mccMnc.equals("46001") || mccMnc.equals("46006") || mccMnc.equals("46009")) {
			return SIM_TYPE_UNICOM;
		}
		if (mccMnc.equals("46003") || mccMnc.equals("46005") || mccMnc.equals("46011")) {
			return SIM_TYPE_TELECOM;
		}
		return SIM_TYPE_UNKNOWN;
	}

	/** 获取IMSI */
	public static String getImsi() {
		TelephonyManager tm = getTelephonyManager();
		try {
			return tm == null ? "" : notNull(tm.getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	/** 获取IMEI */
	public static String getImei() {
		TelephonyManager tm = getTelephonyManager();
		try {
			return tm == null ? "" : notNull(tm.getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	/** 获取ICCID(SIM卡序列号) */
	public static String getIccid() {
		TelephonyManager tm = getTelephonyManager();
		try {
			return tm == null ? "" : notNull(tm.getSimSerialNumber());
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager getTelephonyManager() {
		// With no activity there is no context to ask, and every getter then returns "".
		if (AppActivity.mActivity == null) {
			return null;
		}
		return (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String notNull(String value) {
		return value == null ? "" : value;
	}
}
