/*
 * Click listener that calls cancel, with fixed arguments, on the session given at construction
 * each time its view is tapped.
 */
package com.ralsadex.hyt.unionpay.plugin;

import android.view.View;

import com.ralsadex.hyt.unionpay.plugin.data.session.PaymentSession;

final class CancelClickListener implements View.OnClickListener {
	private final PaymentSession session;

	CancelClickListener(UnionPayPluginActivity activity, PaymentSession cancelSession) {
		this.session = cancelSession;
	}

	@Override
	public final void onClick(View view) {
		session.cancel("", "", true);
	}
}
