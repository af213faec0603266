package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (an outside sign-in, share and pay service): a sign-in request; the
 * answer (AuthResp) carries the code that the game's server turns into a token.
 */
public class AuthReq extends BaseReq {
	public String scope;
	public String state;
}
