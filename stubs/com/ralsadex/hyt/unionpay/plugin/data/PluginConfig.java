// Stand-in for the UnionPay plugin SDK's plugin configuration (an outside billing SDK, not rebuilt).
package com.ralsadex.hyt.unionpay.plugin.data;

import android.content.Context;

/**
 * The basic settings of the plugin: the context that it runs in.
 */
public class PluginConfig {
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}
}
