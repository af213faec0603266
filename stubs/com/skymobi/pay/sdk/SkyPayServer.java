package com.skymobi.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Skymobi pay SDK's service (an outside billing SDK that cannot be had). It signs
 * orders for real (MD5 over the fields and the merchant password) and answers each started payment
 * "not paid", as a MSG_PAY_RESULT message to the init Handler, after startActivityAndPay returns:
 * obj is "msg_code=100&pay_status=101&pay_price=<price>". Only a test may set it to answer "paid"
 * (setPaidForTest: pay_status 102).
 */
public class SkyPayServer {
	public static final int MSG_PAY_RESULT = 1000;

	private static final String[] REQUIRED = { "payMethod", "merchantId", "appId", "price", "orderId",
			"merchantSign" };

	private static SkyPayServer instance = null;
	private static boolean paidForTest = false;

	private Handler mHandler;

	public static synchronized SkyPayServer getInstance() {
		if (instance == null) {
			instance = new SkyPayServer();
		}
		return instance;
	}

	/** For tests only: whether payments are answered as paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** 0 when the results can be delivered to handler, else -1. */
	public int init(Handler handler) {
		mHandler = handler;
		return handler == null ? -1 : 0;
	}

	/** "key=value&..." of the signer's fields, ending with merchantSign, the MD5 of them and the password. */
	public String getSignOrderString(SkyPaySignerInfo info) {
		StringBuilder order = new StringBuilder();
		for (Map.Entry<String, String> field : info.fields.entrySet()) {
			order.append(field.getKey()).append('=').append(field.getValue()).append('&');
		}
		return order.append("merchantSign=").append(md5(order + String.valueOf(info.getMerchantPasswd())))
				.toString();
	}

	/** 0 when the order holds every required field and init was called, else -1. */
	public int startActivityAndPay(Activity activity, String orderInfo) {
		if (mHandler == null || activity == null || orderInfo == null) {
			return -1;
		}
		Map<String, String> order = new HashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				order.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		for (String key : REQUIRED) {
			String value = order.get(key);
			if (value == null || value.length() == 0) {
				return -1;
			}
		}
		Message msg = mHandler.obtainMessage(MSG_PAY_RESULT, "msg_code=100&pay_status="
				+ (paidForTest ? "102" : "101") + "&pay_price=" + order.get("price"));
		mHandler.sendMessage(msg);
		return 0;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
