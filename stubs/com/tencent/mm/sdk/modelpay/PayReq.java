package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (an outside sign-in, share and pay service): a pay request for an
 * order that the game's server prepared and signed.
 */
public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	/**
	 * The WeChat SDK's PayReq also carries an extData field, which this stub lacks.
	 */
	public String sign;
}
