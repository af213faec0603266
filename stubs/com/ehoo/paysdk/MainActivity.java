package com.ehoo.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the ehoo (QianChi) pay SDK's pay screen (an outside billing SDK that cannot be had).
 * Started for a result with appKey, amount, chargePoint and serialNum, it finishes at once with
 * the result "not paid" (RESULT_CANCELED). Only a test may set it to answer "paid"
 * (setPaidForTest): RESULT_PAID with extra "resultCode" "0000", when every field is given.
 */
public class MainActivity extends Activity {
	public static final int RESULT_PAID = 8888;

	private static final String[] REQUIRED = { "appKey", "amount", "chargePoint", "serialNum" };

	private static boolean paidForTest = false;

	/** For tests only: whether orders are answered as paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean valid = true;
		for (String key : REQUIRED) {
			String value = getIntent().getStringExtra(key);
			valid &= value != null && value.length() > 0;
		}
		if (valid && paidForTest) {
			setResult(RESULT_PAID, new Intent().putExtra("resultCode", "0000"));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
