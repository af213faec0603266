// Stand-in for the UnionPay plugin SDK's order response (an outside billing SDK, not rebuilt).
package com.ralsadex.hyt.unionpay.plugin.data.response;

/**
 * The answer of a startOrder call: the order that was started.
 */
public class OrderResponse extends BaseResponse {
	private final String merchantName;
	private final String merchantId;
	private final String merchantOrderId;
	private final String merchantOrderTime;
	private final String merchantOrderAmt;
	private final String merchantOrderDesc;
	private final String sign;
	private final String transTimeout;
	private final String backEndUrl;

	public OrderResponse(String respCode, String respMsg, String merchantName, String merchantId,
			String merchantOrderId, String merchantOrderTime, String merchantOrderAmt,
			String merchantOrderDesc, String sign, String transTimeout, String backEndUrl) {
		super(respCode, respMsg);
		this.merchantName = merchantName;
		this.merchantId = merchantId;
		this.merchantOrderId = merchantOrderId;
		this.merchantOrderTime = merchantOrderTime;
		this.merchantOrderAmt = merchantOrderAmt;
		this.merchantOrderDesc = merchantOrderDesc;
		this.sign = sign;
		this.transTimeout = transTimeout;
		this.backEndUrl = backEndUrl;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public String getMerchantOrderAmt() {
		return merchantOrderAmt;
	}

	public String getMerchantOrderDesc() {
		return merchantOrderDesc;
	}

	public String getSign() {
		return sign;
	}

	public String getTransTimeout() {
		return transTimeout;
	}

	public String getBackEndUrl() {
		return backEndUrl;
	}
}
