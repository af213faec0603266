/*
 * Takes a JSON payment request, asks the user to confirm it in a RechargeDialog, and sends the SMS
 * through SmsUtil, reporting each outcome to the constructor's handler. smsPay stores pmode and
 * orderid in fields and checks the other values. The dialog's confirm runnable calls sendSMS and
 * its cancel runnable sends 3. The SmsUtil callback posts 5 with orderId and pmode on success, 3
 * on cancel and 2 on failure. A parse error also sends 2, without logging.
 */
package com.lanveria.entity.pay.idongman;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.engineddz.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.SmsUtil;
import com.lanveria.widget.RechargeDialog;

import org.json.JSONObject;

public class IDongManLuoMa {
	private Activity mActivity = null;
	private Handler mHandler = null;
	private int pmode;
	private String orderid;

	public IDongManLuoMa(Handler handler) {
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
			// Absent keys read as 0 or "" through optInt and optString, so any missing or empty
			// field sends 2 and no dialog is shown.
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
			mHandler.sendEmptyMessage(2);
		}
	}

	public void sendSMS(String msg, String address) {
		SmsUtil.onSendSms(mActivity, address, msg, new SmsUtil.SendSmsCallBack() {
			@Override
			public void sendSuccesfully() {
				// Reports once per stored order, because orderid is reset to null right after
				// message 5 is posted.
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
