// Stand-in for the UnionPay plugin SDK's parameter builder (an outside billing SDK, not rebuilt).
package com.ralsadex.hyt.unionpay.plugin.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the plugin's parameters from a key and a mode.
 */
public final class ParamBuilder {

	private ParamBuilder() {
	}

	public static Map<String, String> build(String key, int mode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("mode", String.valueOf(mode));
		return params;
	}
}
