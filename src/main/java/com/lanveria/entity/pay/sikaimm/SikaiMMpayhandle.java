/*
 * Parses the result string the SDK delivers as message 1000 and sends a reduced code to the
 * handler given at construction. It sends 1 when msg_code is 100 and pay_status is 102. It sends 2
 * when pay_status is 101, when msg_code is not 100, or when parsing throws. Other pay_status
 * values, a missing pay_status and other message codes send nothing.
 */
package com.lanveria.entity.pay.sikaimm;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class SikaiMMpayhandle extends Handler {
	// 支付完的信息在Key及状态码
	public static final String STRING_MSG_CODE = "msg_code";
	public static final String STRING_ERROR_CODE = "error_code";
	public static final String STRING_PAY_STATUS = "pay_status";
	public static final String STRING_CHARGE_STATUS = "3rdpay_status";
	public static final String STRING_PAY_PRICE = "pay_price";
	private Handler mHandler;

	public SikaiMMpayhandle(Handler handler) {
		mHandler = handler;
	}

	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		String retInfo;
		try {
			// 1000: 支付结果返回
			if (msg.what == 1000) {
				// 支付完成后返回的日志信息
				retInfo = (String) msg.obj;
				Map<String, String> map = new HashMap<String, String>();
				// Splitting on either separator yields alternating keys and values;
				// "msg_code=100&pay_status=102" becomes msg_code, 100, pay_status, 102. An odd
				// count makes key[i + 1] throw, which is caught and sends 2.
				String key[] = retInfo.split("&|=");
				for (int i = 0; i < key.length; i += 2) {
					map.put(key[i], key[i + 1]);
				}
				// A missing msg_code passes null to parseInt, which throws NumberFormatException
				// and sends 2.
				int resultCode = Integer.parseInt(map.get(STRING_MSG_CODE));
				if (resultCode == 100) {
					if (map.get(STRING_PAY_STATUS) != null) {
						int payResult = Integer.parseInt(map.get(STRING_PAY_STATUS));
						switch (payResult) {
							case 101:
								sendMsg(2);
								break;
							case 102:
								sendMsg(1);
								break;
							default:
								break;
						}
					}
				} else {
					sendMsg(2);
				}
			}
		} catch (NumberFormatException ex) {
			sendMsg(2);
		} catch (NullPointerException e) {
			sendMsg(2);
		} catch (Exception e) {
			sendMsg(2);
		}

	};

	private void sendMsg(int value) {
		Message message = new Message();
		message.what = value;
		mHandler.sendMessage(message);
	};

}
