/*
 * Checks the WeChat calls Lua makes against a WXApi that records the last request, can be set
 * installed or not, and is given the answer code to return. share() runs a Lua call and returns
 * the request WXApi saw. answer() starts WXEntryActivity with the intent the game started, which
 * lets the callback reach Lua. Without WeChat every call answers at once; with WeChat, the token
 * and share answers wait for answer().
 */
package com.lanveria.entity.wechat;

import static com.lanveria.engineddz.GameHost.event;
import static com.lanveria.engineddz.GameHost.eventCount;
import static com.lanveria.engineddz.GameHost.lua;
import static com.lanveria.engineddz.GameHost.settle;
import static com.lanveria.engineddz.GameHost.startScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanveria.engineddz.GameHost;
import com.lanveria.engineddz.GameTest;
import com.lanveria.engineddz.main.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShareReq;
import com.tencent.mm.sdk.openapi.WXApi;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeChatTest extends GameTest {

	/** The dictionary outlives a Game: each test starts with an empty one. */
	@After
	public void uninstall() {
		// The installed flag and the answer code are static in WXApi, so they are put back to not
		// installed and user cancel. withoutWeChatEachCallAnswersAtOnce does not set that state
		// itself.
		WXApi.setInstalled(false);
		WXApi.setAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
	}

	private static ShareReq share(String call, String param) {
		lua("call('" + call + "', '" + param + "')");
		// The cast fails if the last request was not a share.
		return (ShareReq) WXApi.getLastRequest();
	}

	/** The WeChat app's answer: the WXEntryActivity that it started. */
	private static void answer() {
		Application app = RuntimeEnvironment.getApplication();
		// Takes, and so consumes, the intent the application last started; setup runs
		// WXEntryActivity's lifecycle so it can pass the answer on.
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		settle(5000);
	}

	private static String errCode() throws Exception {
		return new JSONObject(event("WeChatCallback")).getString("errCode");
	}

	@Test
	public void withoutWeChatEachCallAnswersAtOnce() throws Exception {
		startScript("");
		lua("call('isWXAppSupportPaymentForLua') call('weixinCheckSupportSendToFriendsCirCleForLua')"
				+ " call('weixinGetToken')");
		// Without WeChat both checks give flag 0, and the token call gives result 0 with an empty
		// token, all within the calls.
		assertEquals("{\"flag\":0}", event("isWXAppSupportPaymentForLua"));
		assertEquals("{\"flag\":0}", event("weixinCheckSupportSendToFriendsCirCleForLua"));
		assertEquals("{\"result\":0,\"token\":\"\"}", event("weixinGetToken"));
		ShareReq text = share("weixinSendText", "{\"text\":\"hello\",\"scene\":1}");
		assertEquals("hello 1", text.text + " " + text.scene);
		// The text still reaches WXApi, but with WeChat missing the callback gives errCode -1 at
		// once.
		assertEquals("-1", errCode());
		share("weixinSendWebPage", "{\"title\":\"no url\"}");
		// A web page with no url raises a second WeChatCallback without any answer() call.
		assertEquals(2, eventCount("WeChatCallback"));
	}

	@Test
	public void sharesReachWeChatAndItsAnswersReachLua() throws Exception {
		startScript("");
		WXApi.setInstalled(true);
		WXApi.setAnswer(BaseResp.ErrCode.ERR_OK);
		lua("call('isWXAppSupportPaymentForLua') call('weixinCheckSupportSendToFriendsCirCleForLua')"
				+ " call('weixinGetToken')");
		assertEquals("{\"flag\":1}", event("isWXAppSupportPaymentForLua"));
		assertEquals("{\"flag\":1}", event("weixinCheckSupportSendToFriendsCirCleForLua"));
		// The token arrives only after the answer activity has run.
		answer();
		JSONObject token = new JSONObject(event("weixinGetToken"));
		assertEquals(1, token.getInt("result"));
		assertTrue(token.getString("token").length() > 0);

		ShareReq page = share("weixinSendWebPage",
				"{\"url\":\"http://127.0.0.1/p\",\"title\":\"Win\",\"description\":\"Join\",\"scene\":1}");
		assertEquals("http://127.0.0.1/p Win Join 1", page.webpageUrl + " " + page.title + " " + page.description
				+ " " + page.scene);
		answer();
		// ERR_OK reaches Lua as errCode 1, and ERR_USER_CANCEL further down as 0.
		assertEquals("1", errCode());

		WXApi.setAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
		ShareReq image = share("weixinTakeScreenShotAndSendImage", "{}");
		assertTrue(image.imageData.length > 0 && image.thumbData.length > 0);
		answer();
		assertEquals("0", errCode());
		ShareReq shot = share("weixinTakeScreenShotAndSendWebPage", "{\"url\":\"http://127.0.0.1/s\"}");
		assertEquals("http://127.0.0.1/s", shot.webpageUrl);
		assertTrue(shot.thumbData.length > 0);
		// Both screenshot calls raise takeScreenShotCallback, so the count is 2.
		assertEquals(2, eventCount("takeScreenShotCallback"));
		assertEquals("{\"flag\":1}", event("takeScreenShotCallback"));
	}

	@Test
	public void screenShotIsSavedWithItsTitle() throws Exception {
		startScript("");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		// Bytes written to the first image row's URI land in picture, so the saved image can be
		// checked.
		shadowOf(cr).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), picture);
		// The platform's insertImage keeps the title; since Android 10 it drops the description.
		lua("call('takeScreenShotAndSaveToLocal', '{\"title\":\"Big win\",\"desc\":\"Spring\"}')");
		// Polls up to 100 times at 100 ms each until an update statement shows the row was
		// written.
		for (int i = 0; i < 100 && shadowOf(cr).getUpdateStatements().isEmpty(); i++) {
			GameHost.sleep(100); // the picture is saved on a thread of its own
		}
		assertEquals("Big win", shadowOf(cr).getInsertStatements().get(0).getContentValues()
				.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		// 0xff is the first byte of a JPEG stream, the format insertImage writes.
		assertEquals((byte) 0xff, picture.toByteArray()[0]);
		assertEquals("{\"flag\":1}", event("takeScreenShotCallback"));
	}
}
