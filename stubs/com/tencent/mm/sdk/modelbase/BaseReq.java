package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (an outside sign-in, share and pay service): a request that the game
 * sends to the WeChat app.
 */
public class BaseReq {
	/** The game's own id of the request; its answer carries it back. */
	public String transaction;
}
