package com.alipay.android.app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Alipay SDK's pay task (an outside billing SDK that cannot be had). It answers
 * every order "not paid" through onPayFailed, on the main thread, after pay returns; an order
 * without a sign is answered with status "4000". Only a test may set it to answer "paid"
 * (setPaidForTest): onPaySuccess with status "9000".
 */
public class PayTask {

	/** The answer to one order: the status, a memo and the SDK's result text. */
	public interface OnPayListener {
		void onPaySuccess(Context context, String resultStatus, String memo, String result);

		void onPayFailed(Context context, String resultStatus, String memo, String result);
	}

	private static boolean paidForTest = false;

	private final Activity mActivity;
	private final OnPayListener mListener;

	public PayTask(Activity activity, OnPayListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	/** For tests only: whether orders are answered as paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public void pay(final String orderInfo) {
		final boolean signed = orderInfo != null && orderInfo.contains("&sign=\"");
		final boolean paid = signed && paidForTest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					mListener.onPaySuccess(mActivity, "9000", "", orderInfo);
				} else if (signed) {
					mListener.onPayFailed(mActivity, "6001", "not paid", "");
				} else {
					mListener.onPayFailed(mActivity, "4000", "order not signed", "");
				}
			}
		});
	}
}
