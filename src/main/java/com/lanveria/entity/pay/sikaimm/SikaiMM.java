/*
 * Runs a SkyPayServer SMS payment from a JSON request and reports to the result handler: 2 on each
 * failure path, 5 with orderId and pmode on success. startPay parses the request, and pay checks
 * the fields, initializes the server with a SikaiMMpayhandle, signs the order and launches it.
 * Results from the SDK go through SikaiMMpayhandle, which reduces them to 1 or 2 on mPayHandler,
 * which then forwards them. The orderid and pmode fields are shared with mPayHandler, so a new
 * startPay before a result arrives changes what is reported.
 */
package com.lanveria.entity.pay.sikaimm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.engineddz.Game;
import com.lanveria.made.AppActivity;
import com.ehoo.paysdk.R;
import com.skymobi.pay.sdk.SkyPayServer;
import com.skymobi.pay.sdk.SkyPaySignerInfo;

import org.json.JSONObject;

public class SikaiMM {

	private static final String ORDER_INFO_ORDER_DESC = "orderDesc";
	private static final String ORDER_INFO_CHANNEL_ID = "channelId";
	private static final String ORDER_INFO_PAY_POINT_NUM = "payPointNum";
	private static final String ORDER_INFO_GAME_TYPE = "gameType";
	private static final String ORDER_INFO_PAY_METHOD = "payMethod";
	private static final String ORDER_INFO_SYSTEM_ID = "systemId";

	/**
	 * Static, so shared by all instances and overwritten by each pay call.
	 */
	private static String mOrderInfo = null;
	private static SkyPayServer mSkyPayServer = null;
	private Activity mActivity;
	private SikaiMMpayhandle mHandle;
	private String orderid;
	private String pmode;
	private Handler mResultHaldler;

	public SikaiMM(Handler handler) {
		mActivity = AppActivity.mActivity;
		// mPayHandler is a field initializer and runs before this body, so the wrapper receives a
		// non-null handler.
		mHandle = new SikaiMMpayhandle(mPayHandler);
		mResultHaldler = handler;
	}

	public void startPay(String jsonData) {
		try {
			JSONObject json = new JSONObject(jsonData);
			orderid = json.optString("porder", "");
			pmode = json.optString("pmode", "");
			String merchantPasswd = json.optString("merchantPasswd", "");
			String merchantId = json.optString("merchantId", "");
			String appId = json.optString("appId", "");
			String payPointNum = json.optString("payPointNum", "");
			// The price is scaled by 100, so "6" becomes "600" and a missing price gives "0". A
			// non-numeric price throws, which is caught and sends 2.
			String price = "" + Integer.parseInt(json.optString("price", "0")) * 100;
			String systemId = json.optString("systemId", "");
			String channelId = json.optString("channelId", "");
			String orderDesc = json.optString("orderDesc", "");
			// getString throws when pname or pamount is absent, so both keys are required even
			// though their values are not used.
			json.getString("pname");
			json.getString("pamount");
			// notifyAddress is required here but is left out of the emptiness check in pay.
			String notifyAddress = json.getString("notifyAddress");
			pay(merchantPasswd, merchantId, appId, payPointNum, price, systemId, channelId, orderDesc, notifyAddress);
		} catch (Exception e) {
			mResultHaldler.sendEmptyMessage(2);
		}
	}

	public void pay(String merchantPasswd, String merchantId, String appId, String payPointNum, String price, String systemId, String channelId,
	        String orderDesc, String notifyAddress) {
		// Every parameter except notifyAddress must be non-null and non-empty, or 2 is sent.
		if (merchantPasswd != null && !merchantPasswd.equals("") && merchantId != null && !merchantId.equals("") && appId != null && !appId.equals("")
		        && payPointNum != null && !payPointNum.equals("") && price != null && !price.equals("") && systemId != null && !systemId.equals("")
		        && channelId != null && !channelId.equals("") && orderDesc != null && !orderDesc.equals("")) {
			// 实例化并初始化SKy Pay支付服务
			mSkyPayServer = SkyPayServer.getInstance();
			int initResult = mSkyPayServer.init(mHandle);
			// 初始化支付服务失败，则返回失败
			if (initResult == 0) {
				String strMerchantId = merchantId;
				String strMerchantPasswd = merchantPasswd;

				// 判断本系统是否已经配置好应用支付参数
				if (strMerchantId == null || strMerchantPasswd == null) {
					mResultHaldler.sendEmptyMessage(2);
				} else {
					String strAppName = mActivity.getResources().getString(R.string.app_name);

					// 组装应用签名数据所需要的信息
					SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
					skyPaySignerInfo.setMerchantPasswd(strMerchantPasswd);
					skyPaySignerInfo.setMerchantId(strMerchantId);
					skyPaySignerInfo.setAppId(appId);
					skyPaySignerInfo.setAppName(strAppName);
					// A versionCode of 0 is sent as 1.
					skyPaySignerInfo.setAppVersion((Game.versionCode != 0 ? Game.versionCode : 1) + "");
					skyPaySignerInfo.setPayType("3");
					skyPaySignerInfo.setPrice(price);
					skyPaySignerInfo.setOrderId(orderid);
					skyPaySignerInfo.setNotifyAddress(notifyAddress);
					String strSignatureData = "";
					strSignatureData = mSkyPayServer.getSignOrderString(skyPaySignerInfo);

					// 组装支付信息
					String gameType = "2";

					// 初始化支付信息
					mOrderInfo = ORDER_INFO_PAY_METHOD + "=sms&" + ORDER_INFO_SYSTEM_ID + "=" + systemId + "&" + ORDER_INFO_CHANNEL_ID + "="
					        + channelId + "&" + ORDER_INFO_PAY_POINT_NUM + "=" + payPointNum + "&" + ORDER_INFO_GAME_TYPE + "=" + gameType + "&"
					        + ORDER_INFO_ORDER_DESC + "=" + orderDesc + "&" + strSignatureData;

					// 调用支付接口支付费用
					int payResult = mSkyPayServer.startActivityAndPay(mActivity, mOrderInfo);
					// Only a failed launch is reported here. The payment outcome arrives later as
					// a message on mHandle.
					if (payResult != 0) {
						mResultHaldler.sendEmptyMessage(2);
					}
				}
			} else {
				mResultHaldler.sendEmptyMessage(2);
			}
		} else {
			mResultHaldler.sendEmptyMessage(2);
		}
	}

	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that constructs
	 * this object.
	 */
	public Handler mPayHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Code 1 comes from SikaiMMpayhandle when pay_status is 102. Codes other than 1
				// and 2 are ignored.
				case 1: {
					Message message = new Message();
					message.what = 5;
					Bundle mbundle = new Bundle();
					mbundle.putString("orderId", orderid);
					mbundle.putString("pmode", pmode);
					message.setData(mbundle);
					mResultHaldler.sendMessage(message);
					break;
				}
				case 2:
					mResultHaldler.sendEmptyMessage(2);
					break;
			}
		};
	};
}
