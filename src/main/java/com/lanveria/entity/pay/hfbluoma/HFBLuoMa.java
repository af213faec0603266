/*
 * Turns a JSON payment request into a confirmed SMS send and reports each outcome to the handler
 * passed to the constructor as a message code. smsPay parses and checks the request, stores pmode
 * and orderid in fields, and shows a RechargeDialog. Confirming calls sendSMS and cancelling sends
 * 3. sendSMS relays the SmsUtil callback: success posts message 5 carrying orderId and pmode,
 * cancel sends 3 and failure sends 2. The success callback reads the fields written by smsPay, so
 * smsPay must run first.
 */
package com.lanveria.entity.pay.hfbluoma;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.engineddz.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.SmsUtil;
import com.lanveria.widget.RechargeDialog;

import org.json.JSONObject;

public class HFBLuoMa {
	/**
	 * Taken from AppActivity.mActivity and used for the SMS send, while the dialog is shown on
	 * Game.mActivity.
	 */
	private Activity mActivity = null;
	private Handler mHandler = null;
	private int pmode;
	private String orderid;

	public HFBLuoMa(Handler handler) {
		mHandler = handler;
		mActivity = AppActivity.mActivity;
	}

	public void smsPay(String data) {
		try {
			JSONObject jsonResult = new JSONObject(data);
			pmode = jsonResult.optInt("pmode");
			orderid = jsonResult.optString("orderid");
			final String address = jsonResult.optString("address");
			final String content = jsonResult.optString("content");
			String pamount = jsonResult.optString("pamount");
			String pname = jsonResult.optString("pname");
			// optInt gives 0 and optString gives "" for absent keys, so a missing field lands
			// here; for example {"pmode":1} with no address sends 2.
			if (pmode == 0 || address.equals("") || content.equals("") || pamount.equals("") || pname.equals("") || orderid.equals("")) {
				mHandler.sendEmptyMessage(2);
			} else {
				RechargeDialog.show(Game.mActivity, pname, pamount + "元", new Runnable() {
					@Override
					public void run() {
						// 发送短信
						sendSMS(content, address);
					}
				}, new Runnable() {
					@Override
					public void run() {
						// 取消充值
						mHandler.sendEmptyMessage(3);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(2);
		}
	}

	public void sendSMS(String msg, String address) {
		SmsUtil.onSendSms(mActivity, address, msg, new SmsUtil.SendSmsCallBack() {
			@Override
			public void sendSuccesfully() {
				// orderid is cleared after the first report, so a repeated success callback posts
				// nothing more.
				if (orderid != null) {
					Message message = new Message();
					message.what = 5;
					Bundle mbundle = new Bundle();
					mbundle.putString("orderId", orderid);
					mbundle.putInt("pmode", pmode);
					message.setData(mbundle);
					mHandler.sendMessage(message);
					orderid = null;
				}
			}

			@Override
			public void sendCancel() {
				mHandler.sendEmptyMessage(3);
			}

			@Override
			public void sendFailed() {
				mHandler.sendEmptyMessage(2);
			}
		});
	}
}
