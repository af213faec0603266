// Stand-in for the UnionPay plugin SDK's configuration holder (an outside billing SDK, not rebuilt).
package com.ralsadex.hyt.unionpay.plugin.data;

import java.util.Map;

/**
 * Holds the parameters that ParamBuilder builds.
 */
public class ConfigManager {
	private static final ConfigManager instance = new ConfigManager();
	private Map<String, String> params;

	private ConfigManager() {
	}

	public static ConfigManager getInstance() {
		return instance;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
