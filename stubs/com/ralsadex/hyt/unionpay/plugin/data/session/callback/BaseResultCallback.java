// Stand-in for the UnionPay plugin SDK's result callback (an outside billing SDK, not rebuilt).
package com.ralsadex.hyt.unionpay.plugin.data.session.callback;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ralsadex.hyt.unionpay.plugin.data.response.BaseResponse;

/**
 * Receives a session's answer on the main thread and shows its message. The view (the one that had
 * the focus, may be null) is not used by the stand-in.
 */
public class BaseResultCallback {
	private final Context context;

	public BaseResultCallback(Context context, View currentFocus) {
		this.context = context;
	}

	public void onPaymentResult(BaseResponse response) {
		Toast.makeText(context, response.getRespMsg(), Toast.LENGTH_SHORT).show();
	}
}
