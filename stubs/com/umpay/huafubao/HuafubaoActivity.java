package com.umpay.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for the Huafubao SDK's pay screen (an outside billing SDK that cannot be had). It
 * finishes at once with the result "not paid" (RESULT_CANCELED, extra "succ" false); only a test
 * may set it to answer "paid" (setPaidForTest: RESULT_OK, "succ" true).
 */
public class HuafubaoActivity extends Activity {
	static final String EXTRA_REQUEST = "request";
	static final String EXTRA_SHOW_RESULT = "showResult";

	private static boolean paidForTest = false;

	/** For tests only: whether requests are answered as paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean paid = paidForTest && getIntent().hasExtra(EXTRA_REQUEST);
		if (getIntent().getBooleanExtra(EXTRA_SHOW_RESULT, false)) {
			Toast.makeText(this, paid ? "paid" : "not paid", Toast.LENGTH_SHORT).show();
		}
		setResult(paid ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("succ", paid));
		finish();
	}
}
