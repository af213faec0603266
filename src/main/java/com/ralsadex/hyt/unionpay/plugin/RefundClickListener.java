/*
 * Click listener that calls refund, with fixed arguments, on the session given at construction
 * each time its view is tapped.
 */
package com.ralsadex.hyt.unionpay.plugin;

import android.view.View;

import com.ralsadex.hyt.unionpay.plugin.data.session.PaymentSession;

final class RefundClickListener implements View.OnClickListener {
	private final PaymentSession session;

	RefundClickListener(UnionPayPluginActivity activity, PaymentSession querySession) {
		this.session = querySession;
	}

	@Override
	public final void onClick(View view) {
		session.refund("", "", true);
	}
}
