/*
 * Starts an Alipay payment from a JSON order string and reports the outcome to the Lua side of the
 * game. startAlixPay stores the JSON, and getOrderInfo turns it into a string of quoted
 * key="value" pairs. That string is RSA-signed with the configured private key, and the
 * URL-encoded signature and sign type are appended before it goes to PayTask, whose listener maps
 * the result status to a message and a payResult event. check asks CheckAccountTask whether an
 * account exists and writes "1" or "0" into a Lua dictionary. One lazily created instance keeps
 * the activity it captured at construction.
 */
package com.lanveria.entity.pay.alixjijianpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.alipay.android.app.encrypt.Rsa;
import com.alipay.android.app.pay.CheckAccountTask;
import com.alipay.android.app.pay.PayTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.main.R;
import com.lanveria.entity.pay.util.BaseDialog;
import com.lanveria.made.AppActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AlixJiJianPay {

	public static final int	   CANCEL_PAY		    = 0x1001;
	private static AlixJiJianPay	mInstance		    = null;
	private String kalixpay;
	private Activity	mActivity	= null;
	private ProgressDialog mProgress	= null;

	/**
	 * The instance is created on the first call only, and the constructor reads Game.mActivity
	 * once, so later calls keep the activity seen at that time.
	 */
	public static AlixJiJianPay instance() {
		if (mInstance == null ) {
			mInstance = new AlixJiJianPay();
		}
		return mInstance;
	}
	
	public AlixJiJianPay() {
		mActivity =  Game.mActivity;
	}

	/*
	 * 支付宝支付
	 */
	public void startAlixPay(String alixpay) {
		// The JSON is stored in a field because getOrderInfo reads it from there rather than
		// taking a parameter.
		this.kalixpay = alixpay;
		try {
			// 获取订单信息
			String payInfo = getOrderInfo();
			// null means a required field was missing, blank or unparsable; only an alert dialog
			// is shown, and Lua gets no payResult event in this case.
			if (payInfo == null) {
				BaseDialog.showDialog(mActivity,  mActivity.getResources().getString(
						R.string.pay_hint),mActivity.getResources().getString(
								R.string.market_parameter_erro), android.R.drawable.ic_dialog_alert);
			} else {

				String sign_type = getSignType();
				// sign ignores signType and always signs with RSA using the configured private
				// key.
				String strsign = sign(sign_type, payInfo);//签名

				// 对签名进行编码
				strsign = URLEncoder.encode(strsign);
				// The string now ends with
				// ...&_input_charset="utf-8"&sign="<encoded>"&sign_type="RSA", and the signature
				// covers only the part before &sign.
				payInfo = payInfo + "&sign=\"" + strsign + "\"&" + getSignType();
				// 构造PayTask 对象
				PayTask payTask = new PayTask(mActivity, new PayTask.OnPayListener() {
					public void onPaySuccess(Context context, String resultStatus, String memo, String result) {
						try {
							// 9000 is the only status reported to Lua as ret 0; 6001, 6002, 4000
							// and every other status differ only in the message shown, and all of
							// them send ret 1.
							if (resultStatus.equals("9000")) {
								BaseDialog.showMessage(mActivity.getResources().getString(
										R.string.xpay_success));
								payResultCallLua("{\"ret\":0}");
							} else if (resultStatus.equals("6001")) {
								BaseDialog.showMessage(mActivity.getResources().getString(
										R.string.pay_cancel));
								payResultCallLua("{\"ret\":1}");
							} else if (resultStatus.equals("6002")) {
								BaseDialog.showMessage(mActivity.getResources().getString(
										R.string.pay_net_erro));
								payResultCallLua("{\"ret\":1}");
							} else if(resultStatus.equals("4000")){
								BaseDialog.showMessage(mActivity.getResources().getString(
										R.string.pay_order_erro));
								payResultCallLua("{\"ret\":1}");
							} else {
								BaseDialog.showMessage(mActivity.getResources().getString(
										R.string.xpay_fail));
								payResultCallLua("{\"ret\":1}");
							}
						} catch (Exception e) {
							// If showing the result message throws, this fallback message is shown
							// instead and no payResult is sent.
							BaseDialog.showMessage(mActivity.getResources().getString(
									R.string.alixpay_erro));
						}
					}

					// 支付失败，调用函数
					public void onPayFailed(Context context, String resultStatus, String memo, String result) {
						// This path always reports ret 1, whatever resultStatus holds.
						BaseDialog.showMessage(mActivity.getResources().getString(
								R.string.xpay_fail));
						payResultCallLua("{\"ret\":1}");
					}

				});

				// 调用支付接口
				payTask.pay(payInfo);
			}
		} catch (Exception e) {
			// Covers exceptions from signing, encoding or building the PayTask, so Lua still
			// receives ret 1.
			BaseDialog.showMessage(mActivity.getResources().getString(
					R.string.xpay_fail));
			payResultCallLua("{\"ret\":1}");
		}
	}

	/*
	 *  检查支付宝账号
	 */
	public void check() {
		CheckAccountTask checkTask = new CheckAccountTask(Game.mActivity,
				new CheckAccountTask.OnCheckListener() {

					public void check(boolean isExist) {
						// Lua reads this result from the result key of the _AlixCheckAccountResult
						// dictionary rather than through an event.
						alixCheckAccountCallLua(isExist ? "1":"0");
					}
				});
		checkTask.checkAccountIfExist();
	}

	// 获取订单信息
	private String getOrderInfo() {
		String strOrderInfo = null;
		String out_trade_no = null;
		String subject = null;
		String body = null;
		String total_fee = null;

		// getString throws for a missing key, so the first absent field stops the build; the
		// fields read before it stay set for the check below.
		try {
			// For example, {"porder":"A1","pname":"Gold","udesc":"x","pamount":"6",...} yields
			// partner="..."&seller_id="..."&out_trade_no="A1"&subject="Gold"&body="x"&total_fee="6"&...,
			// with the values inserted unescaped.
			JSONObject jsonResult=new JSONObject(kalixpay);

			// 合作者身份ID
			strOrderInfo = "partner=" + "\"" + AlixJiJianPartnerConfig.PARTNER + "\"";

			// 卖家支付宝账号
			strOrderInfo += "&";
			strOrderInfo += "seller_id=\"" + AlixJiJianPartnerConfig.SELLER + "\"";

			// 商户网站唯一订单号
			out_trade_no = jsonResult.getString("porder");
			strOrderInfo += "&";
			strOrderInfo += "out_trade_no=\"" + out_trade_no + "\"";
			
			// 商品名称
			subject = jsonResult.getString("pname");
			strOrderInfo += "&";
			strOrderInfo += "subject=\"" + subject + "\"";
			
	
			
			// 商品详情
			body = jsonResult.getString("udesc");
			strOrderInfo += "&";
			strOrderInfo += "body=\"" + body + "\"";
			
			// 商品金额
			total_fee =jsonResult.getString("pamount");
			strOrderInfo += "&";
			strOrderInfo += "total_fee=\"" + total_fee + "\"";
			
			// 服务器异步通知页面路径
			String notify_url =jsonResult.getString("notify_url");
			strOrderInfo += "&";
			strOrderInfo += "notify_url=\"" + notify_url + "\"";

			// 服务接口名称， 固定值
			strOrderInfo += "&service=\"mobile.securitypay.pay\"";

			// 支付类型， 固定值
			strOrderInfo += "&payment_type=\"1\"";

			// 参数编码， 固定值
			strOrderInfo += "&_input_charset=\"utf-8\"";
		} catch (JSONException e) {
		}

		// 必填参数缺失时返回null
		if (out_trade_no == null || out_trade_no.length() <= 0 || subject == null
				|| subject.length() <= 0 || total_fee == null || total_fee.length() <= 0 
				|| body == null || body.length() <= 0) {
			// getString accepts empty strings, so this check catches fields that are present but
			// blank as well as fields left null when parsing stopped early.
			strOrderInfo = null;
		}
		return strOrderInfo;
	}

	
	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param signType
	 *            签名方式
	 * @param content
	 *            待签名订单信息
	 */
	String sign(String signType, String content) {
		return Rsa.sign(content, AlixJiJianPartnerConfig.RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	String getSignType() {
		// Returned as a ready-made key="value" pair so it can be appended verbatim to the order
		// string.
		return "sign_type=\"RSA\"";
	}


	/**
	 * get the characet which encoded the business parameters 获取字符集编码
	 * 
	 */
	String getCharset() {
		return "charset=\"utf-8\"";
	}

	/**
	 * 检查 参数是否输入完全
	 * @return
	 */
	private boolean checkInfo() {
		String partner = AlixJiJianPartnerConfig.PARTNER;
		String seller = AlixJiJianPartnerConfig.SELLER;
		if ((partner != null && partner.length() > 0) && (seller != null && seller.length() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 *  关闭进度对话框
	 */
	void closeProgress() {
		try {
			// The field is cleared after dismissing so that a second call does nothing; exceptions
			// from dismiss are ignored.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * payResultCall(lua)
	 */
	private void payResultCallLua(final String ret){
		// The call is posted to the Lua thread, so luaCallEvent runs there whichever thread the
		// pay listener used; ret is final so the Runnable can capture it.
		AppActivity.mActivity.runOnLuaThread( new Runnable() {
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent("payResult", ret);
			}	
		});
	}
	
	/**
	 * AlixCheckAccountResult(lua)
	 */
	private void alixCheckAccountCallLua(final String ret){
		// The dictionary write is also posted to the Lua thread, so it happens there rather than
		// on the thread running the check callback.
		AppActivity.mActivity.runOnLuaThread( new Runnable() {
			public void run() {
				AppActivity.dict_set_string("_AlixCheckAccountResult", "result", ret);
			}	
		});
	}
	
	
	
}
