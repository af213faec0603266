package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (an outside sign-in, share and pay service): the answer to a PayReq;
 * errCode ERR_OK means paid.
 */
public class PayResp extends BaseResp {
	public String prepayId;
}
