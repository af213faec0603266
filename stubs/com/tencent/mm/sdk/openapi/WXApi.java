package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.AuthReq;
import com.tencent.mm.sdk.modelmsg.AuthResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

/**
 * Stand-in for the WeChat SDK (an outside sign-in, share and pay service) and the WeChat app behind
 * it. By default the app is not installed: sendReq keeps the request (getLastRequest) and answers
 * false. Only a test's own calls install it (setInstalled) and choose its answer (setAnswer; the
 * player cancels unless told otherwise). An installed app answers each request by starting the
 * game's &lt;package&gt;.wxapi.WXEntryActivity with the answer, which handleIntent reads back.
 */
public class WXApi {
	private static final String EXTRA_TYPE = "_wxapi_resp_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_resp_transaction";
	private static final String EXTRA_CODE = "_wxapi_resp_code";
	private static final String EXTRA_STATE = "_wxapi_resp_state";
	private static final String EXTRA_PREPAY_ID = "_wxapi_resp_prepayid";
	private static final String TYPE_AUTH = "auth";
	private static final String TYPE_PAY = "pay";
	private static final String TYPE_OTHER = "other";

	private static boolean installed = false;
	private static int answer = BaseResp.ErrCode.ERR_USER_CANCEL;
	private static BaseReq lastRequest = null;

	private final Context context;

	/** A client for the game's context (the WeChat app answers to its package). */
	public WXApi(Context context) {
		this.context = context;
	}

	public boolean isInstalled() {
		synchronized (WXApi.class) {
			return installed;
		}
	}

	public boolean isPaySupported() {
		return isInstalled();
	}

	public boolean isTimelineSupported() {
		return isInstalled();
	}

	/** Hands the request to the WeChat app; false when it is not installed. */
	public boolean sendReq(BaseReq req) {
		int errCode;
		synchronized (WXApi.class) {
			lastRequest = req;
			if (!installed || context == null) {
				return false;
			}
			errCode = answer;
		}
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_ERR_CODE, errCode);
		intent.putExtra(EXTRA_TRANSACTION, req.transaction);
		if (req instanceof AuthReq) {
			intent.putExtra(EXTRA_TYPE, TYPE_AUTH);
			intent.putExtra(EXTRA_STATE, ((AuthReq) req).state);
			if (errCode == BaseResp.ErrCode.ERR_OK) {
				intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
			}
		} else if (req instanceof PayReq) {
			intent.putExtra(EXTRA_TYPE, TYPE_PAY);
			intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
		} else {
			intent.putExtra(EXTRA_TYPE, TYPE_OTHER);
		}
		context.startActivity(intent);
		return true;
	}

	/** Reads the WeChat app's answer from the intent and hands it to the handler; false if none. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResp resp;
		String type = intent.getStringExtra(EXTRA_TYPE);
		if (TYPE_AUTH.equals(type)) {
			AuthResp auth = new AuthResp();
			auth.code = intent.getStringExtra(EXTRA_CODE);
			auth.state = intent.getStringExtra(EXTRA_STATE);
			resp = auth;
		} else if (TYPE_PAY.equals(type)) {
			PayResp pay = new PayResp();
			pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			resp = pay;
		} else {
			resp = new BaseResp();
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResp(resp);
		return true;
	}

	/** For tests: whether the WeChat app is installed. */
	public static synchronized void setInstalled(boolean isInstalled) {
		installed = isInstalled;
	}

	/** For tests: the errCode with which the installed app answers (BaseResp.ErrCode). */
	public static synchronized void setAnswer(int errCode) {
		answer = errCode;
	}

	/** The last request handed to sendReq, sent or not. */
	public static synchronized BaseReq getLastRequest() {
		return lastRequest;
	}
}
