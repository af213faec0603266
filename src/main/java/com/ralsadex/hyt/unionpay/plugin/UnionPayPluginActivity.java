/*
 * Demo screen that wires five buttons to payment sessions. On create it puts a plugin config
 * holding this activity into the shared state, sets global params, and gives each action its own
 * session and result callback. The pay callback stores its response and calls startPayment, which
 * opens another session with an order callback and starts an order.
 */
package com.ralsadex.hyt.unionpay.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.ralsadex.hyt.unionpay.plugin.params.ParamBuilder;
import com.ralsadex.hyt.unionpay.plugin.data.ConfigManager;
import com.ralsadex.hyt.unionpay.plugin.data.PluginConfig;
import com.ralsadex.hyt.unionpay.plugin.data.session.PaymentSession;
import com.ralsadex.hyt.unionpay.plugin.data.session.PluginStateManager;
import com.ralsadex.hyt.unionpay.plugin.data.session.callback.BaseResultCallback;

public class UnionPayPluginActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		/** 基本参数设定 **/
		PluginConfig pluginConfig = new PluginConfig();
		// The config is stored in the singleton before any session is created.
		pluginConfig.setContext(this);
		PluginStateManager.getInstance().setPluginConfig(pluginConfig);

		ConfigManager.getInstance().setParams(
				ParamBuilder.build("", 0));
		
		Button payButton = (Button) findViewById(R.id.button1);
		Button queryButton = (Button) findViewById(R.id.button2);
		Button refundButton = (Button) findViewById(R.id.button3);
		Button cancelButton = (Button) findViewById(R.id.button4);
		Button clearButton = (Button) findViewById(R.id.button5);

		// Session设置要结果回调
		PaymentSession paySession = new PaymentSession(this,
				new ActivityResultCallback(this,this, getCurrentFocus()));
		payButton.setOnClickListener(new PayClickListener(this, paySession));

		PaymentSession querySession = new PaymentSession(this, new BaseResultCallback(this,getCurrentFocus()));
		queryButton.setOnClickListener(new QueryClickListener(this, querySession));

		// Refund reuses the query session, so both buttons share its base result callback.
		refundButton.setOnClickListener(new RefundClickListener(this, querySession));

		PaymentSession cancelSession = new PaymentSession(this, new BaseResultCallback(this,getCurrentFocus()));
		cancelButton.setOnClickListener(new CancelClickListener(this, cancelSession));
		
		new PaymentSession(this, new BaseResultCallback(this,getCurrentFocus()));
		clearButton.setOnClickListener(new EmptyClickListener(this));
	}

	/**
	 * Called from the pay callback; each call builds a fresh session whose OrderResultCallback
	 * stores the order response and the derived order request.
	 */
	final void startPayment() {
		PaymentSession paySession = new PaymentSession(this,
				new OrderResultCallback(this,this, getCurrentFocus()));
		paySession.startOrder("", "", "", "", "");
	}
}
