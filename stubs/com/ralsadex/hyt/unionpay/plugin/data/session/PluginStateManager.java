// Stand-in for the UnionPay plugin SDK's session state (an outside billing SDK, not rebuilt).
package com.ralsadex.hyt.unionpay.plugin.data.session;

import com.ralsadex.hyt.unionpay.plugin.data.OrderRequest;
import com.ralsadex.hyt.unionpay.plugin.data.PluginConfig;
import com.ralsadex.hyt.unionpay.plugin.data.response.OrderResponse;
import com.ralsadex.hyt.unionpay.plugin.data.response.RefundResponse;

/**
 * Holds the plugin's state across sessions: its config, the last answers and the current order.
 */
public class PluginStateManager {
	private static final PluginStateManager instance = new PluginStateManager();
	private PluginConfig pluginConfig;
	private RefundResponse refundResponse;
	private OrderResponse orderResponse;
	private OrderRequest orderRequest;

	private PluginStateManager() {
	}

	public static PluginStateManager getInstance() {
		return instance;
	}

	public void setPluginConfig(PluginConfig pluginConfig) {
		this.pluginConfig = pluginConfig;
	}

	public void setRefundResponse(RefundResponse refundResponse) {
		this.refundResponse = refundResponse;
	}

	public RefundResponse getRefundResponse() {
		return refundResponse;
	}

	public void setOrderResponse(OrderResponse orderResponse) {
		this.orderResponse = orderResponse;
	}

	public OrderResponse getOrderResponse() {
		return orderResponse;
	}

	public void setOrderRequest(OrderRequest orderRequest) {
		this.orderRequest = orderRequest;
	}

	public OrderRequest getOrderRequest() {
		return orderRequest;
	}
}
