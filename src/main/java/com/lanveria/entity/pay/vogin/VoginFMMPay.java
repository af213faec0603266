/*
 * Parses the order JSON and passes appid, paycode and the order id to FMMPayService.pay. The
 * service's callback then answers on the given handler, so the result arrives whenever the service
 * reports it.
 */
package com.lanveria.entity.pay.vogin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.entity.pay.smspay.SmsPay;
import com.vogin.fmm.FMMPayService;

import org.json.JSONObject;

/**
 * FMM payment: hands the order to the FMM service and turns its answer into SmsPay messages
 * (paid: SMS_PAY_SUCC with orderId and pmode; else SMS_PAY_FIALE).
 */
public class VoginFMMPay {

	/** data needs porder, pmode, appid and paycode; a missing one reports SMS_PAY_FIALE. */
	public static void pay(Activity activity, String data, final Handler handler) {
		try {
			JSONObject json = new JSONObject(data);
			final String orderid = json.getString("porder");
			final String pmode = json.getString("pmode");
			String appid = json.getString("appid");
			String paycode = json.getString("paycode");
			// orderid and pmode are final locals, so the callback reports the values parsed here.
			FMMPayService.pay(activity, appid, paycode, orderid, new FMMPayService.PayCallback() {
				@Override
				public void onPayResult(int resultCode, String orderId, String message) {
					// Only RESULT_PAID counts as paid. Every other result code becomes
					// SMS_PAY_FIALE, with no order data attached.
					if (resultCode == FMMPayService.RESULT_PAID) {
						Message msg = new Message();
						msg.what = SmsPay.SMS_PAY_SUCC;
						Bundle bundle = new Bundle();
						// The reported order id is the one parsed from data, not the orderId
						// argument of the callback.
						bundle.putString("orderId", orderid);
						bundle.putString("pmode", pmode);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
					}
				}
			});
		} catch (Exception e) {
			// Also reached when data is not valid JSON or when FMMPayService.pay itself throws.
			handler.sendEmptyMessage(SmsPay.SMS_PAY_FIALE);
		}
	}
}
