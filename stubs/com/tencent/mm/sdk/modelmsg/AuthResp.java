package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (an outside sign-in, share and pay service): the answer to an
 * AuthReq; code is set only when the player signed in.
 */
public class AuthResp extends BaseResp {
	public String code;
	public String state;
}
