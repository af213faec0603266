package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (an outside sign-in, share and pay service): the WeChat app's answer
 * to a request.
 */
public class BaseResp {
	/**
	 * This stub lacks some of the WeChat SDK's ErrCode values, such as ERR_SENT_FAILED (-3) and
	 * ERR_UNSUPPORT (-5).
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		/** Any other failure. */
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	/** The transaction of the request it answers. */
	public String transaction;
}
