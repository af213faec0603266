// Stand-in for the UnionPay plugin SDK's response (an outside billing SDK, not rebuilt).
package com.ralsadex.hyt.unionpay.plugin.data.response;

/**
 * The answer of a session call: a result code and its message.
 */
public class BaseResponse {
	/** The result code of a call that is not paid: the stand-in's answer. */
	public static final String CODE_NOT_PAID = "01";

	private final String respCode;
	private final String respMsg;

	public BaseResponse(String respCode, String respMsg) {
		this.respCode = respCode;
		this.respMsg = respMsg;
	}

	public String getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}
}
