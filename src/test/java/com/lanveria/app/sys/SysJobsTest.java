/*
 * Robolectric tests for the device and system calls Lua can make: device facts, connectivity
 * notices, the loading overlay, brightness, vibration, SMS, contacts, messaging and share intents,
 * alarms with their notifications, and statistics and push id reporting. Each test starts a game
 * with an empty script, stages Android state through Robolectric shadows, runs Lua calls, then
 * checks either the JSON event Lua received or keys written to the TerminalInfoTable dictionary,
 * read back through AppActivity. luaNow is the variant for timing checks: it runs Lua plus only
 * the main looper's due tasks, so delayed work can be stepped with idleFor.
 */
package com.lanveria.app.sys;

import static com.lanveria.engineddz.GameHost.event;
import static com.lanveria.engineddz.GameHost.eventCount;
import static com.lanveria.engineddz.GameHost.lua;
import static com.lanveria.engineddz.GameHost.settle;
import static com.lanveria.engineddz.GameHost.startScript;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.GameTest;
import com.lanveria.engineddz.main.R;
import com.lanveria.made.AppActivity;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

public class SysJobsTest extends GameTest {
	/**
	 * Dictionary table that the device calls fill; dict reads one string key from it.
	 */
	private static final String T = "TerminalInfoTable";

	/**
	 * Contacts provider registered under the contacts authority: every query gives one row, Ann
	 * with 10086, so getContacts has data to report, and the write methods change nothing.
	 */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// addRow needs one value per column, so the query must ask for exactly two columns,
			// filled in order as name and number.
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { "Ann", "10086" });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The dictionary outlives a Game: each test starts with an empty one. */
	private static Application app() {
		// The application context serves system services and broadcasts, such as connectivity,
		// alarms, notifications and the window manager.
		return RuntimeEnvironment.getApplication();
	}

	private static JSONObject json(String event) throws Exception {
		// Parses the body GameHost.event gives for the named event into JSON.
		return new JSONObject(event(event));
	}

	private static String dict(String key) {
		return AppActivity.dict_get_string(T, key);
	}

	/** Runs Lua code and only the main looper's due tasks: delayed ones stay queued. */
	private static void luaNow(String code) throws Exception {
		// The code is handed over in the host table's code key, and host_run is called on the Lua
		// thread to run it.
		AppActivity.dict_set_string("host", "code", code);
		final CountDownLatch done = new CountDownLatch(1);
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.call_lua("host_run");
				done.countDown();
			}
		});
		// Waits up to 10 seconds for the Lua thread to finish before the main looper runs.
		done.await(10, TimeUnit.SECONDS);
		// idle runs only the tasks already due, so delayed posts wait for the test to advance the
		// clock with idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean overlayShown() {
		// The loading scene is looked for among every view the window manager holds, found by its
		// loading image.
		ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v.findViewById(R.id.loading_scene_img) != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void deviceFactsReachLua() throws Exception {
		Game game = startScript("").get();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 4000;
		memory.availMem = 1500;
		memory.threshold = 300;
		memory.lowMemory = true;
		// Memory figures are set on the shadow before the calls, so getMemory and the memory calls
		// report them, with lowMemory true coming back as 1.
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// A sticky battery broadcast of level 30 on scale 200 makes GetBatteryLevel report 30 *
		// 100 / 200 = 15.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
		// All device calls run in one Lua chunk; each sends an event or writes TerminalInfoTable
		// keys, which the asserts below read.
		lua("for _, n in ipairs({'getMachineId', 'getPhoneInfo', 'initLocalInfoForLua', 'getLocalMacAddressForLua',"
				+ " 'getNetWorkTypeForLua', 'getNetworkType', 'GetNetworkAvailability', 'GetNetworkActivity',"
				+ " 'getSDCardStateForLua', 'getInternalUpdatePathForLua', 'isSimCardExistForLua',"
				+ " 'isAndroidBluetoothAppExistForLua', 'GetBatteryLevel', 'getMemory'}) do call(n) end");

		// machineId and the mac key both carry the placeholder MAC Android reports when the real
		// address is hidden.
		assertEquals("02:00:00:00:00:00", json("getMachineId").getString("machineId"));
		JSONObject phone = json("getPhoneInfo");
		assertEquals(android.os.Build.MODEL, phone.getString("phoneModel"));
		assertEquals("860001", phone.getString("imei"));
		assertEquals(2, phone.getInt("networkType"));
		assertEquals("1.0", phone.getString("version"));
		assertEquals(android.os.Build.MODEL, dict("phone_model"));
		assertEquals("860001", dict("device_id"));
		assertEquals(android.os.Build.VERSION.SDK_INT + "", dict("sdk_version"));
		assertEquals("1.0", dict("app_version_name"));
		assertEquals("1", dict("app_version_code"));
		assertEquals(android.os.Build.MANUFACTURER, dict("manufacturer"));
		assertEquals(android.os.Build.ID, dict("build_id"));
		assertEquals(android.os.Build.BRAND, dict("build_brand"));
		assertEquals("02:00:00:00:00:00", dict("mac"));
		assertEquals("2", dict("network_type"));
		assertEquals("2", AppActivity.dict_get_string("networkType", "type"));
		assertEquals(1, json("GetNetworkAvailability").getInt("available"));
		assertEquals(1, json("GetNetworkActivity").getInt("active"));
		assertEquals(1, AppActivity.dict_get_int(T, "sdcard_state", -1));
		// The internal update path is the app's private apkUpdate directory with a trailing slash.
		assertEquals(game.getDir("apkUpdate", 0).getAbsolutePath() + "/", dict("internal_update_path"));
		assertEquals(1, AppActivity.dict_get_int(T, "is_sim_exist", -1));
		assertEquals(0, AppActivity.dict_get_int(T, "bluetooth_app", -1));
		assertEquals(15, json("GetBatteryLevel").getInt("level"));
		// getMemory's body is compared as a whole string, so its key order and the 1 for lowMemory
		// both matter.
		assertEquals("{\"totalMem\":4000,\"availMem\":1500,\"threshold\":300,\"lowMemory\":1}", event("getMemory"));

		lua("for _, n in ipairs({'getTotalMemoryForLua', 'getAvailMemoryForLua', 'getIsLowMemoryForLua',"
				+ " 'getMemoryThresholdForLua'}) do call(n) end");
		// The four keys are joined with spaces so one assert checks them together.
		assertEquals("4000 1500 300 1", dict("total_memory") + " " + dict("avail_memory") + " "
				+ dict("memory_threshold") + " " + AppActivity.dict_get_int(T, "is_low_memory", -1));
		// After the MemoryInfo given to the shadow is edited, getTotalMemoryInfosForLua must
		// refresh all four keys in one call, with avail_memory 900 and is_low_memory 0.
		memory.availMem = 900;
		memory.lowMemory = false;
		lua("call('getTotalMemoryInfosForLua')");
		assertEquals("4000 900 300 0", dict("total_memory") + " " + dict("avail_memory") + " "
				+ dict("memory_threshold") + " " + AppActivity.dict_get_int(T, "is_low_memory", -1));
	}

	@Test
	public void connectivityChangeTellsLuaOncePerType() throws Exception {
		startScript("");
		// Connectivity state is staged on the application's manager, where the broadcast's
		// receiver reads it.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Two broadcasts for the same Wi-Fi network must give only one connectivityChanged event,
		// with networkType 1.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(5000);
		assertEquals(1, eventCount("connectivityChanged"));
		assertEquals(1, json("connectivityChanged").getInt("networkType"));
		// No active network is a change of type, reported as 0, so a second event follows.
		shadowOf(cm).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(5000);
		assertEquals(2, eventCount("connectivityChanged"));
		assertEquals(0, json("connectivityChanged").getInt("networkType"));
	}

	@Test
	public void loadingSceneBrightnessAndShake() throws Exception {
		Game game = startScript("").get();
		// luaNow instead of lua, so the hide's delayed work stays queued and can be timed below.
		luaNow("call('ShowLoadingScene')");
		assertTrue(overlayShown());
		luaNow("call('HideLoadingScene')");
		// The overlay is still up 2400 ms after HideLoadingScene and gone by 2600 ms, so the hide
		// happens between those two times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertTrue(overlayShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(overlayShown());

		// 0.6 is applied to the window; the later 0.05 must leave it at 0.6, so a value that low
		// is refused.
		lua("call('changeBrightness', '{\"brightness\":0.6}')");
		assertEquals(0.6f, game.getWindow().getAttributes().screenBrightness, 0.0001f);
		lua("call('changeBrightness', '{\"brightness\":0.05}')");
		assertEquals(0.6f, game.getWindow().getAttributes().screenBrightness, 0.0001f);

		lua("call('DeviceShake')");
		// DeviceShake vibrates with a pattern of no wait, then 300 ms on.
		assertArrayEquals(new long[] { 0, 300 }, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void smsSendsAnswerLuaAndContactsCome() throws Exception {
		// Registers Contacts under the com.android.contacts authority, so getContacts reads Ann's
		// row.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		startScript("");
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		String[] calls = { "sendSmsByRegister", "sendSmsByGetNewPW", "sendCommonSMS" };
		// Each send is answered on its sent intent with a different code, OK, cancelled and no
		// service, which Lua gets as result 1, 2 and 0 in turn.
		int[] codes = { Activity.RESULT_OK, Activity.RESULT_CANCELED, SmsManager.RESULT_ERROR_NO_SERVICE };
		for (int i = 0; i < 3; i++) {
			// Each call gets its own address and text, for example 10651 and "code 1", so the last
			// sent message shows which call sent it.
			lua("call('" + calls[i] + "', '{\"address\":\"1065" + i + "\",\"content\":\"code " + i + "\"}')");
			ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
			assertEquals("1065" + i + " code " + i, sent.getDestinationAddress() + " " + sent.getText());
			// Firing the sent PendingIntent with a code reports the send's outcome back to the
			// app, as the radio would.
			sent.getSentIntent().send(codes[i]);
			settle(5000);
		}
		assertEquals(1, json("sendSmsByRegister").getInt("result"));
		assertEquals(2, json("sendSmsByGetNewPW").getInt("result"));
		assertEquals(0, json("sendCommonSMS").getInt("result"));

		lua("call('getContacts')");
		// The whole event body is compared, so the contact list must hold exactly Ann with her
		// number.
		assertEquals("{\"contacts\":[{\"name\":\"Ann\",\"number\":\"10086\"}]}", event("getContacts"));
	}

	@Test
	public void messagesListAndApkSendStart() throws Exception {
		Game game = startScript("").get();
		lua("call('openSMSList')");
		Intent list = shadowOf(game).getNextStartedActivity();
		// openSMSList starts the messaging app through a selector with the messaging category
		// rather than a fixed component.
		assertTrue(list.getSelector().hasCategory(Intent.CATEGORY_APP_MESSAGING));
		lua("call('shareApkByBluetooth')");
		Intent send = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream is the installed package file itself.
		assertEquals(Uri.fromFile(new java.io.File(game.getPackageResourcePath())),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void alarmAndExitNotificationsComeAndGo() throws Exception {
		ActivityController<Game> game = startScript("");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The same alarm request is used twice: first fired to check its notification, then left
		// pending across a pause.
		String set = "call('setBankruptAllowanceAlarm', '{\"tips\":\"tip\",\"title\":\"Aid\",\"content\":\"Come\","
				+ "\"delayMillis\":60000}')";
		long now = System.currentTimeMillis();
		lua(set);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The trigger time is checked against the clock read before the call, with 5 seconds of
		// slack.
		assertEquals(now + 60000, alarm.getTriggerAtMs(), 5000);
		alarms.fireAlarm(alarm);
		settle(5000);
		// Notification 1001 is the alarm's notice: tickerText comes from tips, and title and
		// content fill the extras.
		Notification shown = shadowOf(nm).getNotification(1001);
		assertEquals("tip Aid Come", shown.tickerText + " " + shown.extras.getString(Notification.EXTRA_TITLE)
				+ " " + shown.extras.getString(Notification.EXTRA_TEXT));

		lua(set);
		// Pausing with an alarm set puts up notification 1; resuming must cancel the alarm and
		// clear every notification.
		game.pause();
		settle(5000);
		assertTrue(shadowOf(nm).getNotification(1) != null);
		game.resume();
		settle(5000);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(nm).size());

		// Records are cleared so the first one below comes from opening the notification.
		MobclickAgent.clearRecords();
		// The alarm notice's content intent is delivered as a new intent, as a tap would; Lua gets
		// its from value, 2, and a notification_open record carries the same value.
		game.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
		settle(5000);
		assertEquals("{\"from\":\"2\"}", event("onNewIntent"));
		MobclickAgent.Record opened = MobclickAgent.getRecords().get(0);
		assertEquals("notification_open 2", opened.name + " " + opened.attributes.get("from"));
	}

	@Test
	public void statisticsAndPushIdReachTheirServices() throws Exception {
		startScript("");
		// Records are cleared so only the calls below are counted.
		MobclickAgent.clearRecords();
		lua("call('umengEvent', '{\"eventId\":\"win\",\"room\":\"3\"}') call('umengError', 'lua: bad')"
				+ " call('getCurrentGetuiClientIdForLua')");
		List<MobclickAgent.Record> records = MobclickAgent.getRecords();
		// umengEvent records eventId as the name with the other JSON keys as attributes,
		// umengError records the message as an error, and the push id call adds no record.
		assertEquals(2, records.size());
		assertEquals("event win 3", records.get(0).type + " " + records.get(0).name + " "
				+ records.get(0).attributes.get("room"));
		assertEquals("error lua: bad", records.get(1).type + " " + records.get(1).name);
		String id = PushManager.getInstance().getClientid(app());
		// The Lua call copies PushManager's client id into TerminalInfoTable.
		assertEquals(id, dict("getui_client_id"));
	}
}
