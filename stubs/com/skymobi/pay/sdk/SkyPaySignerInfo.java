package com.skymobi.pay.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Skymobi pay SDK's order-signing fields (an outside billing SDK that cannot be
 * had). The merchant password is kept apart: it keys the signature and is never sent.
 */
public class SkyPaySignerInfo {
	private String merchantPasswd;
	/** The signed fields, in the order they are sent. */
	final Map<String, String> fields = new LinkedHashMap<String, String>();

	public void setMerchantPasswd(String merchantPasswd) {
		this.merchantPasswd = merchantPasswd;
	}

	String getMerchantPasswd() {
		return merchantPasswd;
	}

	public void setMerchantId(String merchantId) {
		fields.put("merchantId", merchantId);
	}

	public void setAppId(String appId) {
		fields.put("appId", appId);
	}

	public void setAppName(String appName) {
		fields.put("appName", appName);
	}

	public void setAppVersion(String appVersion) {
		fields.put("appVersion", appVersion);
	}

	public void setPayType(String payType) {
		fields.put("payType", payType);
	}

	public void setPrice(String price) {
		fields.put("price", price);
	}

	public void setOrderId(String orderId) {
		fields.put("orderId", orderId);
	}

	public void setNotifyAddress(String notifyAddress) {
		fields.put("notifyAddress", notifyAddress);
	}
}
