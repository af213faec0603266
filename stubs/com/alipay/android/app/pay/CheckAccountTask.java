package com.alipay.android.app.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Alipay SDK's account check (an outside SDK that cannot be had): it answers, on
 * the main thread after checkAccountIfExist returns, that no Alipay account is on the phone. Only
 * a test may set it otherwise (setAccountExistsForTest).
 */
public class CheckAccountTask {

	/** The answer: whether an Alipay account exists on the phone. */
	public interface OnCheckListener {
		void check(boolean isExist);
	}

	private static boolean accountExistsForTest = false;

	private final OnCheckListener mListener;

	public CheckAccountTask(Activity activity, OnCheckListener listener) {
		mListener = listener;
	}

	/** For tests only: whether an account is reported. */
	public static void setAccountExistsForTest(boolean exists) {
		accountExistsForTest = exists;
	}

	public void checkAccountIfExist() {
		final boolean exists = accountExistsForTest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.check(exists);
			}
		});
	}
}

