/*
 * Click listener that calls pay on the session given at construction each time its view is tapped.
 */
package com.ralsadex.hyt.unionpay.plugin;

import android.view.View;

import com.ralsadex.hyt.unionpay.plugin.data.session.PaymentSession;

final class PayClickListener implements View.OnClickListener {
	private final PaymentSession session;

	PayClickListener(UnionPayPluginActivity activity, PaymentSession paySession) {
		
		session = paySession;
	}

	@Override
	public final void onClick(View view) {
		session.pay("");
	}
}
