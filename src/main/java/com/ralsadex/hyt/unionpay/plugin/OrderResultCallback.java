/*
 * Handles the result of the order session started from the activity. After the base handling it
 * saves the order response in the shared plugin state. It then copies the response's merchant,
 * order time, amount, description, sign, timeout and back-end URL into a new order request and
 * saves that request too.
 */
package com.ralsadex.hyt.unionpay.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralsadex.hyt.unionpay.plugin.data.OrderRequest;
import com.ralsadex.hyt.unionpay.plugin.data.response.BaseResponse;
import com.ralsadex.hyt.unionpay.plugin.data.response.OrderResponse;
import com.ralsadex.hyt.unionpay.plugin.data.session.PluginStateManager;
import com.ralsadex.hyt.unionpay.plugin.data.session.callback.BaseResultCallback;

final class OrderResultCallback extends BaseResultCallback {

	public OrderResultCallback(UnionPayPluginActivity activity, Context context,
			View currentFocus) {
		super(context, currentFocus);
	}

	@Override
	public final void onPaymentResult(BaseResponse response) {
		super.onPaymentResult(response);
		// Only an OrderResponse is accepted; any other subtype throws ClassCastException.
		OrderResponse orderResponse = (OrderResponse)response;
		PluginStateManager.getInstance().setOrderResponse(orderResponse);
		
		OrderRequest request = new OrderRequest();
		request.setMerchantName(orderResponse.getMerchantName());
		request.setMerchantId(orderResponse.getMerchantId());
		request.setMerchantOrderId(orderResponse.getMerchantOrderId());
		request.setMerchantOrderTime(orderResponse.getMerchantOrderTime());
		request.setMerchantOrderAmt(orderResponse.getMerchantOrderAmt());
		request.setMerchantOrderDesc(orderResponse.getMerchantOrderDesc());
		request.setSign(orderResponse.getSign());
		// The timeout is copied only when it is neither null nor empty, so a blank value leaves
		// whatever the new request already holds untouched.
		if(!TextUtils.isEmpty(orderResponse.getTransTimeout())){
			request.setTransTimeout(orderResponse.getTransTimeout());
		}
		request.setBackEndUrl(orderResponse.getBackEndUrl());

		PluginStateManager.getInstance().setOrderRequest(request);
	}
}
