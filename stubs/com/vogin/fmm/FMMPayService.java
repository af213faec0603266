package com.vogin.fmm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the FMM billing service behind VoginFMMPay (an outside SDK that cannot be had). It
 * answers every order "not paid" through the callback, on the main thread, after pay returns;
 * only a test may set it to answer "paid" (setPaidForTest).
 */
public final class FMMPayService {
	public static final int RESULT_PAID = 0;
	public static final int RESULT_NOT_PAID = 1;

	/** The answer to one order. */
	public interface PayCallback {
		void onPayResult(int resultCode, String orderId, String message);
	}

	private static boolean paidForTest = false;

	private FMMPayService() {
	}

	/** For tests only: whether orders are answered as paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Bills payCode of app appId for orderId; an empty argument is answered "not paid". */
	public static void pay(Activity activity, String appId, String payCode, final String orderId,
			final PayCallback callback) {
		final boolean valid = activity != null && !isEmpty(appId) && !isEmpty(payCode)
				&& !isEmpty(orderId);
		final boolean paid = valid && paidForTest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(paid ? RESULT_PAID : RESULT_NOT_PAID, orderId,
						paid ? "paid" : valid ? "not paid" : "bad order");
			}
		});
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
