/*
 * Holds constants only: RQF_PAY is BASE_ID + 1 = 1, RQF_INSTALL_CHECK is BASE_ID + 2 = 2, plus a
 * plugin file name and a server address.
 */
package com.lanveria.entity.pay.smspay;

public class HuaFuBaoPayConfig {
	public static final int BASE_ID = 0;
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
	public static final int RQF_PAY=BASE_ID+1;
	/**
	 * 支付插件名字
	 */
	public static final String PAY_PLUGIN_NAME = "huafubaopsV1.1.5_0002.apk";
	public static final String server_url="http://payment.umpay.com/hfwebbusi/pay/wxVersionUpdate.do";
}
