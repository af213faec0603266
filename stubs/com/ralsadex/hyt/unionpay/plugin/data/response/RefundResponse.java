// Stand-in for the UnionPay plugin SDK's pay / refund response (an outside billing SDK, not rebuilt).
package com.ralsadex.hyt.unionpay.plugin.data.response;

/**
 * The answer of a pay or refund call.
 */
public class RefundResponse extends BaseResponse {

	public RefundResponse(String respCode, String respMsg) {
		super(respCode, respMsg);
	}
}
