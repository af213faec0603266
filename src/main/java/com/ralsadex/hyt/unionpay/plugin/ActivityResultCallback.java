/*
 * Handles the result of the pay-button session: runs the base handling, saves the response in the
 * shared plugin state as a refund response, then asks the owning activity to start an order.
 */
package com.ralsadex.hyt.unionpay.plugin;

import android.content.Context;
import android.view.View;

import com.ralsadex.hyt.unionpay.plugin.data.response.BaseResponse;
import com.ralsadex.hyt.unionpay.plugin.data.response.RefundResponse;
import com.ralsadex.hyt.unionpay.plugin.data.session.PluginStateManager;
import com.ralsadex.hyt.unionpay.plugin.data.session.callback.BaseResultCallback;

final class ActivityResultCallback extends BaseResultCallback {
	private UnionPayPluginActivity activity;

	public ActivityResultCallback(UnionPayPluginActivity activity, Context context, View currentFocus) {
		super(context, currentFocus);
		this.activity = activity;
	}

	@Override
	public final void onPaymentResult(BaseResponse response) {
		super.onPaymentResult(response);
		// Any response that is not a RefundResponse throws ClassCastException here, before
		// anything is stored.
		RefundResponse rpres = (RefundResponse)response;
		PluginStateManager.getInstance().setRefundResponse(rpres);
		activity.startPayment();
	}
}
