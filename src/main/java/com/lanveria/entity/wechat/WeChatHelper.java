/*
 * Builds WeChat SDK requests from Lua's JSON and sends them through WeChat.getInstance().getApi().
 * Outcomes become Lua events through HandlerManager. Each request is either sent, leaving its
 * final answer to the WeChat app via WeChat.handleIntent into onTokenResp or onPayResp, or it
 * fails here and Lua hears a failure event at once. Every transaction is a type prefix followed by
 * the current time in milliseconds.
 */
package com.lanveria.entity.wechat;

import android.graphics.Bitmap;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.util.JsonUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.AuthReq;
import com.tencent.mm.sdk.modelmsg.AuthResp;
import com.tencent.mm.sdk.modelmsg.ShareReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lua's WeChat calls. The checks answer at once under the Lua call's name ({"flag": 1 or 0}); a
 * share's outcome reaches Lua as "WeChatCallback" {"errCode"} (from WXEntryActivity, or -1 here
 * when WeChat cannot take it); the token as "weixinGetToken" {"result", "token"}; a pay that fails
 * as "payResult" {"ret":1}.
 * <p>
 * Share parameters (JSON): "scene" 0 to a friend (default), 1 to the friends circle; text: "text";
 * web page: "url", "title", "description". Pay parameters: the order from the game's server,
 * "appid", "partnerid", "prepayid", "noncestr", "timestamp", "package", "sign".
 * </p>
 */
public class WeChatHelper {
	/** WXEntryActivity's answer when the share did not happen. */
	private static final int ERR_CODE_NONE = -1;
	/**
	 * Thumbnail width in pixels. The height follows the picture's aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;

	/** 微信是否支持支付 */
	public static void isWXAppSupportPaymentForLua() {
		boolean support = WeChat.getInstance().getApi().isPaySupported();
		HandlerManager.getHandlerManager().luaCallEvent("isWXAppSupportPaymentForLua",
				new JsonUtil().put("flag", support ? 1 : 0).toString());
	}

	/** 微信是否支持分享到朋友圈 */
	public static void isSupportSendToFriendsCirCleForLua() {
		boolean support = WeChat.getInstance().getApi().isTimelineSupported();
		HandlerManager.getHandlerManager().luaCallEvent("weixinCheckSupportSendToFriendsCirCleForLua",
				new JsonUtil().put("flag", support ? 1 : 0).toString());
	}

	/** 微信登录授权：token 由微信应用的应答带回(onTokenResp) */
	public static void getTokenForLua() {
		AuthReq req = new AuthReq();
		req.scope = "snsapi_userinfo";
		// state and transaction share one value: "auth" followed by the current milliseconds.
		req.state = "auth" + System.currentTimeMillis();
		req.transaction = req.state;
		// When sendReq refuses, Lua hears result 0 with an empty token right away.
		if (!WeChat.getInstance().getApi().sendReq(req)) {
			tokenCallLua(0, "");
		}
	}

	/** 发送文本 */
	public static void sendTextForLua(String json) {
		try {
			JSONObject object = new JSONObject(json);
			ShareReq req = newShareReq(object, "text");
			// A missing text throws, so Lua hears errCode -1 and nothing is sent.
			req.text = object.getString("text");
			share(req);
		} catch (JSONException e) {
			shareCallLua(ERR_CODE_NONE);
		}
	}

	/** 分享截屏图片 */
	public static void takeScreenShotAndSendImageForLua(String json, Bitmap bitmap) {
		try {
			ShareReq req = newShareReq(new JSONObject(json), "img");
			// The full image and its thumbnail are both JPEG bytes taken from the same bitmap.
			req.imageData = compress(bitmap);
			req.thumbData = thumb(bitmap);
			share(req);
		} catch (JSONException e) {
			shareCallLua(ERR_CODE_NONE);
		} finally {
			// The bitmap is recycled on every path, so callers must not use it after this call.
			bitmap.recycle();
		}
	}

	/** 分享网页 */
	public static void sendWebPageForLua(String json) {
		try {
			// A missing url fails the whole share with -1. Title and description default to empty
			// strings.
			share(newWebPageReq(new JSONObject(json)));
		} catch (JSONException e) {
			shareCallLua(ERR_CODE_NONE);
		}
	}

	/** 分享网页，缩略图为截屏 */
	public static void takeScreenShotAndSendWebPageForLua(String json, Bitmap bitmap) {
		try {
			ShareReq req = newWebPageReq(new JSONObject(json));
			req.thumbData = thumb(bitmap);
			share(req);
		} catch (JSONException e) {
			shareCallLua(ERR_CODE_NONE);
		} finally {
			// Recycled on every path, as in the image share.
			bitmap.recycle();
		}
	}

	/** 微信支付：未能发起支付时回调 payResult {"ret":1}，支付结果由微信应用的应答带回(onPayResp) */
	public static void payForLua(String json) {
		try {
			JSONObject object = new JSONObject(json);
			PayReq req = new PayReq();
			// Only appid is optional: optString gives an empty string when it is absent. Any other
			// missing field throws and ends in payResult ret 1.
			req.appId = object.optString("appid");
			req.partnerId = object.getString("partnerid");
			req.prepayId = object.getString("prepayid");
			req.nonceStr = object.getString("noncestr");
			req.timeStamp = object.getString("timestamp");
			req.packageValue = object.getString("package");
			req.sign = object.getString("sign");
			req.transaction = "pay" + System.currentTimeMillis();
			// A sent request returns at once. The outcome arrives later through onPayResp.
			if (WeChat.getInstance().getApi().sendReq(req)) {
				return;
			}
		} catch (JSONException e) {
		}
		// Reached when the JSON is malformed, a required field is missing, or sendReq refuses.
		payResultCallLua(1);
	}

	/** The WeChat app's answer to getTokenForLua. */
	static void onTokenResp(AuthResp resp) {
		// A token counts only with ERR_OK and a non-null code. Anything else gives result 0 and an
		// empty token.
		boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK && resp.code != null;
		tokenCallLua(ok ? 1 : 0, ok ? resp.code : "");
	}

	/** The WeChat app's answer to payForLua: ret 0 paid, 1 not paid. */
	static void onPayResp(PayResp resp) {
		// Every errCode other than ERR_OK, cancellation included, becomes ret 1.
		payResultCallLua(resp.errCode == BaseResp.ErrCode.ERR_OK ? 0 : 1);
	}

	private static ShareReq newShareReq(JSONObject object, String type) {
		ShareReq req = new ShareReq();
		// Only SCENE_TIMELINE goes to the friends circle. A missing or any other value falls back
		// to SCENE_SESSION, so for example scene 7 goes to a friend.
		req.scene = object.optInt("scene", ShareReq.SCENE_SESSION) == ShareReq.SCENE_TIMELINE
				? ShareReq.SCENE_TIMELINE : ShareReq.SCENE_SESSION;
		req.transaction = type + System.currentTimeMillis();
		return req;
	}

	private static ShareReq newWebPageReq(JSONObject object) throws JSONException {
		ShareReq req = newShareReq(object, "webpage");
		req.webpageUrl = object.getString("url");
		req.title = object.optString("title", "");
		req.description = object.optString("description", "");
		return req;
	}

	private static void share(BaseReq req) {
		// Only a refused send is answered here. A sent share's errCode comes from WXEntryActivity.
		if (!WeChat.getInstance().getApi().sendReq(req)) {
			shareCallLua(ERR_CODE_NONE);
		}
	}

	private static byte[] compress(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 85, used for both full images and thumbnails.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}

	/** A small copy of the picture, THUMB_SIZE wide. */
	private static byte[] thumb(Bitmap bitmap) {
		// Keeps the aspect ratio with integer division. For example, a 1280x720 bitmap gives
		// 720*150/1280 = 84. The Math.max guards avoid dividing by a zero width and keep the
		// height at least 1.
		int height = Math.max(1, bitmap.getHeight() * THUMB_SIZE / Math.max(1, bitmap.getWidth()));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, height, true);
		byte[] data = compress(thumb);
		// createScaledBitmap can return the source itself when the size already matches. Recycling
		// it here would free the caller's bitmap too early.
		if (thumb != bitmap) {
			thumb.recycle();
		}
		return data;
	}

	private static void shareCallLua(int errCode) {
		HandlerManager.getHandlerManager().luaCallEvent("WeChatCallback",
				new JsonUtil().put("errCode", errCode).toString());
	}

	private static void tokenCallLua(int result, String token) {
		HandlerManager.getHandlerManager().luaCallEvent("weixinGetToken",
				new JsonUtil().put("result", result).put("token", token).toString());
	}

	private static void payResultCallLua(int ret) {
		HandlerManager.getHandlerManager().luaCallEvent("payResult", new JsonUtil().put("ret", ret).toString());
	}
}
