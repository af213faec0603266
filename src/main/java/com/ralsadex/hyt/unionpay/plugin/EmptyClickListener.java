/*
 * Click listener that ignores every tap; the activity attaches it to its clear button.
 */
package com.ralsadex.hyt.unionpay.plugin;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {

	EmptyClickListener(UnionPayPluginActivity activity) {
		
	}

	@Override
	public final void onClick(View view) {
		
	}
}
