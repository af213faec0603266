package com.umpay.huafubao;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Huafubao SDK (an outside billing SDK that cannot be had). setRequest starts the
 * pay screen (HuafubaoActivity) for result REQUEST_PAY; the screen answers through the activity
 * result, with the boolean extra "succ". A request without a required field, or one whose screen
 * cannot start, is answered through HuafubaoListener.onError, on the main thread.
 */
public class Huafubao {
	public static final int REQUEST_PAY = 5554;
	/** A required field of the request is missing or empty. */
	public static final int ERROR_BAD_REQUEST = 5;
	/** The pay screen could not be started. */
	public static final int ERROR_NO_SCREEN = 6;

	private static final String[] REQUIRED = { "merId", "goodsId", "orderId", "merDate", "amount" };

	private final Activity mActivity;
	private final HuafubaoListener mListener;

	public Huafubao(Activity activity, HuafubaoListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	/** Starts paying the request; showResult asks the pay screen to tell the user the outcome. */
	public void setRequest(Map<String, String> request, boolean showResult) {
		for (String key : REQUIRED) {
			String value = request.get(key);
			if (value == null || value.length() == 0) {
				error(ERROR_BAD_REQUEST, "missing " + key);
				return;
			}
		}
		Intent intent = new Intent(mActivity, HuafubaoActivity.class);
		intent.putExtra(HuafubaoActivity.EXTRA_REQUEST, new HashMap<String, String>(request));
		intent.putExtra(HuafubaoActivity.EXTRA_SHOW_RESULT, showResult);
		try {
			mActivity.startActivityForResult(intent, REQUEST_PAY);
		} catch (ActivityNotFoundException e) {
			error(ERROR_NO_SCREEN, "pay screen not found");
		}
	}

	private void error(final int code, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onError(code, msg);
			}
		});
	}
}
