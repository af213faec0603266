// Stand-in for the UnionPay plugin SDK's payment session (an outside billing SDK, not rebuilt).
package com.ralsadex.hyt.unionpay.plugin.data.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.hyt.unionpay.plugin.data.response.BaseResponse;
import com.ralsadex.hyt.unionpay.plugin.data.response.OrderResponse;
import com.ralsadex.hyt.unionpay.plugin.data.response.RefundResponse;
import com.ralsadex.hyt.unionpay.plugin.data.session.callback.BaseResultCallback;

/**
 * A session of the plugin. Each call answers its callback later, on the main looper. Nothing is
 * paid: every answer says not paid (BaseResponse.CODE_NOT_PAID).
 */
public class PaymentSession {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BaseResultCallback callback;

	public PaymentSession(Context context, BaseResultCallback callback) {
		this.callback = callback;
	}

	public void pay(String payInfo) {
		answer(new RefundResponse(code(), message("pay")));
	}

	public void query() {
		answer(new BaseResponse(code(), message("query")));
	}

	public void refund(String orderId, String amount, boolean confirm) {
		answer(new RefundResponse(code(), message("refund")));
	}

	public void cancel(String orderId, String amount, boolean confirm) {
		answer(new BaseResponse(code(), message("cancel")));
	}

	/** Starts an order; the answer holds the order's fields. The stand-in does not sign it. */
	public void startOrder(String merchantId, String merchantOrderId, String merchantOrderTime,
			String merchantOrderAmt, String merchantOrderDesc) {
		answer(new OrderResponse(code(), message("order"), "", merchantId, merchantOrderId,
				merchantOrderTime, merchantOrderAmt, merchantOrderDesc, "", "", ""));
	}

	private static String code() {
		return BaseResponse.CODE_NOT_PAID;
	}

	private static String message(String call) {
		return call + ": not paid";
	}

	private void answer(final BaseResponse response) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onPaymentResult(response);
			}
		});
	}
}
