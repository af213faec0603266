/*
 * Runs each pay channel through Robolectric shadows for dialogs, SMS, toasts and started
 * activities, plus SDK classes whose paid answer a test can switch on. An order goes into the
 * IAPPayInfo dictionary and a Lua call starts the channel. ret() then compares the payResult count
 * with seen, returning the new ret, or -1 while the channel still waits on the player or a screen.
 * Waiting channels are driven further by confirmAndSend, which clicks the dialog and fires the SMS
 * sent intent, or by answerScreen, which runs the started screen and hands back its result.
 */
package com.lanveria.entity.pay;

import static com.lanveria.engineddz.GameHost.event;
import static com.lanveria.engineddz.GameHost.eventCount;
import static com.lanveria.engineddz.GameHost.lua;
import static com.lanveria.engineddz.GameHost.settle;
import static com.lanveria.engineddz.GameHost.startScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.alipay.android.app.pay.PayTask;
import com.ehoo.paysdk.MainActivity;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.GameTest;
import com.lanveria.entity.pay.mmbillingpay.MMBillingWeakOnlinePay;
import com.lanveria.entity.pay.smspay.IapResponse;
import com.lanveria.made.AppActivity;
import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.UnionPayPluginActivity;
import com.ralsadex.hyt.unionpay.plugin.data.session.PluginStateManager;
import com.skymobi.pay.sdk.SkyPayServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXApi;
import com.umpay.huafubao.HuafubaoActivity;
import com.vogin.fmm.FMMPayService;

import java.lang.reflect.Field;

import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each pay channel from Lua's Start…Pay call to the payResult that Lua receives. */
public class PayTest extends GameTest {
	/**
	 * Number of payResult events already counted; start() sets it once the script is up, and ret()
	 * moves it on by one per answer.
	 */
	private int seen;

	/**
	 * The SDK paid flags and the MM instance are static and would carry into the next test. This
	 * also clears the listeners kept under 1225, the request code answerScreen checks for
	 * QianChi's screen.
	 */
	@After
	public void reset() throws Exception {
		PayTask.setPaidForTest(false);
		SMSPurchase.setPaidForTest(false);
		SkyPayServer.setPaidForTest(false);
		FMMPayService.setPaidForTest(false);
		HuafubaoActivity.setPaidForTest(false);
		MainActivity.setPaidForTest(false);
		resetMM();
		HandlerManager.getHandlerManager().removeEventListeners(1225);
	}

	private Game start() {
		Game game = startScript("").get();
		seen = eventCount("payResult");
		return game;
	}

	/**
	 * Clears MMBillingWeakOnlinePay's private static instance through reflection; if the field is
	 * renamed, getDeclaredField throws NoSuchFieldException.
	 */
	private static void resetMM() throws Exception {
		Field f = MMBillingWeakOnlinePay.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A JSON object of key, value pairs. */
	static String json(String... kv) throws Exception {
		JSONObject o = new JSONObject();
		// Keys sit at even places with their values after them, all put as strings. A number such
		// as 2 therefore appears as "2", which lets tests swap a value with a plain replace. An
		// odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o.toString();
	}

	/** Lua starts the channel with the order; the ret of the one payResult that came, or -1. */
	private int pay(String start, String order) throws Exception {
		// The order is passed through the IAPPayInfo dictionary; the Lua call names only the
		// channel.
		AppActivity.dict_set_string("IAPPayInfo", "json_data", order);
		lua("call('" + start + "')");
		return ret();
	}

	private int ret() throws Exception {
		settle(10000);
		// After waiting, an unchanged count gives -1, one more is read, and two or more fail the
		// assert. For example, with seen 3 a count of 4 returns that event's ret and sets seen to
		// 4.
		int n = eventCount("payResult");
		if (n == seen) {
			return -1;
		}
		assertEquals(seen + 1, n);
		seen = n;
		return new JSONObject(event("payResult")).getInt("ret");
	}

	/**
	 * Counts every dialog shown so far, so an unchanged count proves a call showed none.
	 */
	private static int dialogs() {
		return ShadowDialog.getShownDialogs().size();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** Confirms the recharge dialog and answers the SMS's sent intent with code. */
	private static ShadowSmsManager.TextSmsParams confirmAndSend(int code) throws Exception {
		// Clearing first means a channel that sent nothing leaves null, so getSentIntent fails
		// instead of reusing an older SMS.
		sms().clearLastSentTextMessageParams();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(5000);
		ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
		// Fires the sent PendingIntent with code as its result code, as the system does after
		// sending; this is what makes the channel report.
		sent.getSentIntent().send(RuntimeEnvironment.getApplication(), code, null);
		return sent;
	}

	@Test
	public void mobilePayConfirmsSendsTheBuiltSmsAndReportsSentCancelAndFailure() throws Exception {
		start();
		String order = json("porder", "m1", "pmode", "4", "feeType", "12", "cpid", "C1", "cpserviceid", "S2",
				"consumeCode", "CC3", "fid", "1000", "packageid", "P4", "cpsing", "G5", "cpparam",
				"0123456789abcdef", "pamount", "2", "pname", "gold", "address", "10658");
		// The call returns -1 because the channel is waiting on its dialog.
		assertEquals(-1, pay("StartMobilePay", order));
		String text = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
		// pamount 2 appears as 2元 next to the product name.
		assertTrue(text, text.contains("gold") && text.contains("2元"));
		ShadowSmsManager.TextSmsParams sent = confirmAndSend(Activity.RESULT_OK);
		assertEquals("10658", sent.getDestinationAddress());
		// The text joins feeType, cpid, cpserviceid, consumeCode, fid, packageid, cpsing and
		// cpparam in that order: 12+C1+S2+CC3+1000+P4+G5+0123456789abcdef.
		assertEquals("12C1S2CC31000P4G50123456789abcdef", sent.getText());
		assertEquals(0, ret());

		// A cancelled send maps to ret 2 and a generic send failure to ret 1; these pay calls' own
		// -1 is not checked.
		pay("StartMobilePay", order);
		confirmAndSend(Activity.RESULT_CANCELED);
		assertEquals(2, ret());
		pay("StartMobilePay", order);
		confirmAndSend(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(1, ret());

		// Clearing first lets the null check below prove that declining sends no SMS.
		sms().clearLastSentTextMessageParams();
		pay("StartMobilePay", order);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, ret());
		assertNull(sms().getLastSentTextMessageParams());

		// A short cpparam or a missing field fails before any dialog.
		int shown = dialogs();
		assertEquals(1, pay("StartMobilePay", order.replace("0123456789abcdef", "0123")));
		// Replacing the key address with addr leaves the order without its address field.
		assertEquals(1, pay("StartMobilePay", order.replace("address", "addr")));
		assertEquals(shown, dialogs());
	}

	@Test
	public void otherSmsChannelsSendTheirOwnSmsAfterConfirmAndRejectIncompleteOrders() throws Exception {
		start();
		String sms = json("porder", "o1", "orderid", "o1", "pmode", "2", "pname", "gold", "pamount", "3",
				"address", "10655", "content", "PAY o1");
		String[][] channels = { // start, order, address, SMS text, order that is rejected
				{ "StartHuaJianPay", json("porder", "20240101123456", "pmode", "1", "code", "HJ", "phone", "1066",
						"pamount", "2", "pname", "gold"), "1066", "HJ0101123456", sms },
				{ "StartWoPay", sms, "10655", "PAY o1", sms.replace("content", "c") },
				{ "StartTelecomPay", sms, "10655", "PAY o1", sms.replace("porder", "p") },
				{ "StartHFBLuoMaPay", sms, "10655", "PAY o1", sms.replace("\"2\"", "\"0\"") },
				{ "StartIDongManPay", sms, "10655", "PAY o1", sms.replace("orderid", "o") },
				{ "StartMobileBareCodePay", sms, "10655", "PAY o1", sms.replace("pname", "p") } };
		for (String[] c : channels) {
			int shown = dialogs();
			// The rejected order must answer 1 and show no dialog before the good order is tried;
			// the good order then waits with -1.
			assertEquals(c[0], 1, pay(c[0], c[4]));
			assertEquals(c[0], shown, dialogs());
			assertEquals(c[0], -1, pay(c[0], c[1]));
			ShadowSmsManager.TextSmsParams sent = confirmAndSend(Activity.RESULT_OK);
			assertEquals(c[0], c[2], sent.getDestinationAddress());
			assertEquals(c[0], c[3], sent.getText());
			assertEquals(c[0], 0, ret());
		}
	}

	@Test
	public void sendCommonSmsAnswersLuaWithTheSendResult() throws Exception {
		start();
		// The SMS goes out at once with no dialog, but the result reaches Lua only after the sent
		// intent fires.
		lua("call('sendCommonSMS', '{\"address\":\"10086\",\"content\":\"hi\"}')");
		ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
		assertEquals("10086", sent.getDestinationAddress());
		assertEquals("hi", sent.getText());
		sent.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
		settle(5000);
		assertEquals(1, new JSONObject(event("sendCommonSMS")).getInt("result"));
		// Without content the answer is result 0, raised within the call, so no settle is needed.
		lua("call('sendCommonSMS', '{\"address\":\"10086\"}')");
		assertEquals(0, new JSONObject(event("sendCommonSMS")).getInt("result"));
	}

	@Test
	public void alipayCannotSignWithThePlaceholderKeyAndTheAccountCheckAnswersAtStart() throws Exception {
		start();
		// The account check has already answered during start, with result 0.
		assertEquals("0", AppActivity.dict_get_string("_AlixCheckAccountResult", "result"));
		// Even an SDK that would pay sees no signed order.
		PayTask.setPaidForTest(true);
		String order = json("porder", "a1", "pname", "gold", "udesc", "100 gold", "pamount", "2", "notify_url",
				"http://127.0.0.1/n");
		// Both Alipay entries answer 1 even with PayTask's paid flag set, and a 支付失败 toast is
		// shown.
		assertEquals(1, pay("StartAlixPay", order));
		assertEquals(1, pay("StartAlixJiJianPay", order));
		assertTrue(ShadowToast.showedToast("支付失败"));
		// A missing udesc gives a dialog with this message and no payResult, hence -1, where other
		// channels answer 1 for a bad order.
		assertEquals(-1, pay("StartAlixPay", order.replace("udesc", "u")));
		assertEquals("订单参数不完整，无法支付。", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void unionPayScreenRunsEachSessionAndShowsTheUnpaidAnswers() throws Exception {
		Game game = start();
		// PluginStateManager keeps one shared instance, so the refund response and order request
		// left by earlier runs are cleared first.
		PluginStateManager state = PluginStateManager.getInstance();
		state.setRefundResponse(null);
		state.setOrderRequest(null);
		String order = json("porder", "u1");
		assertEquals(-1, pay("StartUnionPay", order));
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(UnionPayPluginActivity.class.getName(), started.getComponent().getClassName());
		// The order JSON reaches the plugin screen unchanged in the data extra.
		assertEquals(order, started.getStringExtra("data"));
		UnionPayPluginActivity screen = Robolectric.buildActivity(UnionPayPluginActivity.class, started).setup().get();

		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4 };
		String[] answers = { "order: not paid", "query: not paid", "refund: not paid", "cancel: not paid" };
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			// Idling the main looper runs the work each click posted, before the latest toast is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(answers[i], ShadowToast.getTextOfLatestToast());
		}
		// Pay answered first, then started the order that it hands on.
		assertTrue(ShadowToast.showedToast("pay: not paid"));
		// Both saved responses are expected to carry respCode 01.
		assertEquals("01", state.getRefundResponse().getRespCode());
		assertEquals("01", state.getOrderResponse().getRespCode());
		assertTrue(state.getOrderRequest() != null);
		int toasts = ShadowToast.shownToastCount();
		// button5 shows no toast, and the screen sends no payResult back, so ret gives -1.
		screen.findViewById(R.id.button5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(-1, ret());
	}

	/** Builds the pay screen that the game started for a result and hands its result back. */
	private int answerScreen(Game game, int requestCode, String screen) throws Exception {
		// Takes the next start-for-result, so each call consumes one. The screen class is loaded
		// by name and built through its lifecycle. Its result code and intent are then handed back
		// to the game as the answer to that start.
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		assertEquals(screen, started.intent.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen);
		Activity a = Robolectric.buildActivity(type, started.intent).setup().get();
		shadowOf(game).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return ret();
	}

	@Test
	public void qianChiAndHuaFuBaoResultsComeBackThroughTheActivityResult() throws Exception {
		Game game = start();
		String qc = json("porder", "q1", "pamount", "6", "appKey", "k", "chargePoint", "c1");
		// A non-numeric amount answers 1 at once; a good order starts the screen and waits with
		// -1.
		assertEquals(1, pay("StartQianChiPay", qc.replace("\"6\"", "\"six\"")));
		assertEquals(-1, pay("StartQianChiPay", qc));
		// peek leaves the start in place for answerScreen; the amount 6 is passed on as 6.00.
		assertEquals("6.00", shadowOf(game).peekNextStartedActivityForResult().intent.getStringExtra("amount"));
		// Unpaid, the screen's result gives ret 1; with the paid flag set it gives 3.
		assertEquals(1, answerScreen(game, 1225, "com.ehoo.paysdk.MainActivity"));
		MainActivity.setPaidForTest(true);
		pay("StartQianChiPay", qc);
		assertEquals(3, answerScreen(game, 1225, "com.ehoo.paysdk.MainActivity"));
		// The paid order is the one saved and reported.
		assertEquals("q1", ReflectionHelpers.getField(IapResponse.instance(), "orderId"));

		// Without the Huafubao plugin the player is told to install it, and nothing starts.
		String hfb = json("porder", "h1", "pid", "p", "pamount", "6", "pdesc", "d", "merId", "m", "goodsid", "g");
		assertEquals(-1, pay("StartHuaFuBaoPay", hfb));
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("huafubaopsV1.1.5_0002.apk"));
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.umpay.huafubao.plugin";
		shadowOf(game.getPackageManager()).installPackage(plugin);
		// A bad order fails at once, and the next order is answered once.
		assertEquals(1, pay("StartHuaFuBaoPay", hfb.replace("\"6\"", "\"abc\"")));
		pay("StartHuaFuBaoPay", hfb);
		// HuaFuBao's screen is started with request code 5554; as with QianChi, unpaid gives 1 and
		// paid gives 3.
		assertEquals(1, answerScreen(game, 5554, HuafubaoActivity.class.getName()));
		HuafubaoActivity.setPaidForTest(true);
		pay("StartHuaFuBaoPay", hfb);
		assertEquals(3, answerScreen(game, 5554, HuafubaoActivity.class.getName()));
	}

	@Test
	public void mmBillingKeepsItsAppInfoAndReportsTheSdkAnswer() throws Exception {
		start();
		String mm = json("appid", "300001", "appkey", "KEY1", "porder", "m1", "paycode", "3000001");
		// appid 3 is rejected with 1, and resetMM clears the instance before the good app info is
		// tried.
		assertEquals(1, pay("StartMMbillingPay", mm.replace("300001\"", "3\"")));
		resetMM();
		// With valid app info but the SDK not paid, the answer is 1.
		assertEquals(1, pay("StartMMbillingPay", mm));
		SMSPurchase.setPaidForTest(true);
		// The app info of the first call stays.
		assertEquals(3, pay("StartMMbillingWeakOnlinePay", json("porder", "m2", "paycode", "3000002")));
		// Without a paycode the weak online pay answers 1, even though the SDK is paid.
		assertEquals(1, pay("StartMMbillingWeakOnlinePay", json("porder", "m3")));
	}

	@Test
	public void zhiYiAndSikaiMMGoThroughSkymobiAndReportItsAnswer() throws Exception {
		start();
		String sky = json("porder", "s1", "pmode", "9", "merchantPasswd", "pw", "merchantId", "m1", "appId", "a1",
				"payPointNum", "1", "price", "5", "systemId", "300024", "channelId", "c", "orderDesc", "gold",
				"pname", "gold", "pamount", "5", "notifyAddress", "n");
		// The Skymobi channels answer 1 while unpaid or when merchantId is empty, and 0 once paid,
		// unlike the 3 that other channels report for a payment.
		assertEquals(1, pay("StartZhiYiPay", sky));
		assertEquals(1, pay("startSikaiMMPay", sky.replace("\"m1\"", "\"\"")));
		SkyPayServer.setPaidForTest(true);
		assertEquals(0, pay("startSikaiMMPay", sky));
		assertEquals(0, pay("StartZhiYiPay", sky));
	}

	@Test
	public void fmmAndWeiXinReportTheirAnswers() throws Exception {
		start();
		String fmm = json("porder", "f1", "pmode", "3", "appid", "a", "paycode", "p");
		assertEquals(1, pay("StartFMMPay", fmm));
		// FMM answers 1 while unpaid or when paycode is missing, and 3 once paid.
		assertEquals(1, pay("StartFMMPay", json("porder", "f1", "pmode", "3", "appid", "a")));
		FMMPayService.setPaidForTest(true);
		assertEquals(3, pay("StartFMMPay", fmm));

		// WeiXin answers 1 at once, yet the PayReq still reached WXApi with the prepayid value in
		// prepayId.
		assertEquals(1, pay("StartWeiXinPay", json("partnerid", "1", "prepayid", "wx2", "noncestr", "3",
				"timestamp", "4", "package", "Sign=WXPay", "sign", "s")));
		assertEquals("wx2", ((PayReq) WXApi.getLastRequest()).prepayId);
	}
}
