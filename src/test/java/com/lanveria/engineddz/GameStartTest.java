/*
 * Checks Game's startup and the Java calls its Lua side makes, each test starting Game through
 * GameHost and reading results back from the dictionary or from the events the prelude records.
 * The tests cover the start dialog, shortcut broadcast and network receiver, stored brightness,
 * the missing-storage alert, the system timer, keys, focus and debug logging, and the string
 * helpers.
 */
package com.lanveria.engineddz;

import static com.lanveria.engineddz.GameHost.event;
import static com.lanveria.engineddz.GameHost.eventCount;
import static com.lanveria.engineddz.GameHost.lua;
import static com.lanveria.engineddz.GameHost.startScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lanveria.app.AppStartDialog;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.sys.NetStateChangeBroadcastReceiver;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGLSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class GameStartTest extends GameTest {

	/**
	 * Counts every broadcast of one action the application sent during the test, across all starts
	 * in it.
	 */
	private static int broadcasts(String action) {
		int n = 0;
		for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void gameOpensWithStartDialogThatLuaCloses() {
		// An empty script: only the prelude runs.
		ActivityController<Game> game = startScript("");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AppStartDialog);
		assertTrue(dialog.isShowing());
		// The game screen holds the GL view alone.
		ViewGroup screen = (ViewGroup) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, screen.getChildCount());
		assertTrue(screen.getChildAt(0) instanceof AppGLSurfaceView);
		assertEquals(1, broadcasts("com.android.launcher.action.INSTALL_SHORTCUT"));
		assertEquals("1.0", Game.versionName);
		assertEquals(1, Game.versionCode);
		boolean registered = false;
		// Searches all registered receivers, so the order of registration does not matter.
		for (ShadowApplication.Wrapper w : shadowOf((Application) RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			registered |= w.broadcastReceiver instanceof NetStateChangeBroadcastReceiver;
		}
		assertTrue(registered);

		// Goes through the prelude's call, so the Lua-to-Java route is checked end to end.
		lua("call('CloseStartScreen')");
		assertFalse(dialog.isShowing());

		// The shortcut goes out once per app data, not on each start.
		GameHost.finish();
		// Preferences persist within the test, and the count staying 1 shows the second start sent
		// no shortcut.
		startScript("");
		assertEquals(1, broadcasts("com.android.launcher.action.INSTALL_SHORTCUT"));
	}

	@Test
	public void storedBrightnessIsAppliedAndALowOneRaised() {
		// Written before start so the value is there when Game is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("set", 0).edit()
				.putFloat("brightness", 0.05f).commit();
		ActivityController<Game> game = startScript("");
		// 0.05 is below the floor and comes back as 0.1.
		assertEquals(0.1f, game.get().getWindow().getAttributes().screenBrightness, 0.0001f);
		GameHost.finish();
		RuntimeEnvironment.getApplication().getSharedPreferences("set", 0).edit()
				.putFloat("brightness", 0.8f).commit();
		game = startScript("");
		// 0.8 is above the floor and is applied unchanged.
		assertEquals(0.8f, game.get().getWindow().getAttributes().screenBrightness, 0.0001f);
	}

	@Test
	public void withoutExternalStorageTheNoSdCardDialogShows() {
		// Built directly, since GameHost.start would set storage back to mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The alert is the last dialog shown, above the start screen, and its button ends the game.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("你的手机没有sd卡,游戏不支持", shadowOf(dialog).getMessage().toString());
		// The positive button must finish the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.get().isFinishing());
		// current was never set for this Game, so GameHost.finish would not see it and it is torn
		// down here.
		game.pause().stop().destroy();
	}

	@Test
	public void systemTimerFiresOnceAndStopsAndKeepsItsRange() {
		// The handler records the fired id as fired/id<Id> and counts all firings in fired/n; it
		// reads SystemTimer/Id when it fires, so it records whatever id is stored then.
		startScript("function event_system_timer()\n"
				+ " dict_set_int('fired', 'id' .. dict_get_int('SystemTimer', 'Id', 0), 1)\n"
				+ " dict_set_int('fired', 'n', dict_get_int('fired', 'n', 0) + 1)\nend\n");
		// A 3000 ms timer fires within lua's settle, because settle jumps the main looper to its
		// next delayed task after a quiet spell.
		lua("dict_set_int('SystemTimer', 'Id', 1500) dict_set_int('SystemTimer', 'Time', 3000)"
				+ " call('StartSystemTimer')");
		assertEquals(1, AppActivity.dict_get_int("fired", "id1500", 0));
		assertEquals(1, AppActivity.dict_get_int("fired", "n", 0));

		// 1600 is stopped before its 3000 ms pass, and the start with id 2000 adds no firing, so n
		// stays at the 1 from 1500.
		lua("dict_set_int('SystemTimer', 'Id', 1600) dict_set_int('SystemTimer', 'Time', 3000)"
				+ " call('StartSystemTimer') call('StopSystemTimer')"
				+ " dict_set_int('SystemTimer', 'Id', 2000) call('StartSystemTimer')");
		assertEquals(1, AppActivity.dict_get_int("fired", "n", 0));

		// A timer whose id is also a message code only fires the timer.
		lua("dict_set_int('SystemTimer', 'Id', 1202) dict_set_int('SystemTimer', 'Time', 100)"
				+ " call('StartSystemTimer')");
		// A 100 ms timer with id 1202 reaches event_system_timer once.
		assertEquals(1, AppActivity.dict_get_int("fired", "id1202", 0));
	}

	@Test
	public void keysFocusAndDebugFlagReachTheirEnds() {
		ActivityController<Game> game = startScript("");
		Game activity = game.get();
		// BACK is consumed, MENU goes through the GL view, and an unhandled key such as A returns
		// false.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.mGLView.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		activity.onWindowFocusChanged(true);
		// Settles so the events the keys and focus change send to Lua are recorded.
		GameHost.settle(10000);
		assertEquals(1, eventCount("KEYCODE_BACK"));
		assertEquals(1, eventCount("KEYCODE_MENU"));
		// The focus event's JSON carries its own name.
		assertTrue(event("onWindowFocusChanged").contains("onWindowFocusChanged"));

		// Debug logging prints each event that Lua hears while the flag is "1".
		lua("dict_set_string('debugFlag', 'flag', '1') call('setDebugFlag')");
		activity.onWindowFocusChanged(true);
		GameHost.settle(10000);
		// Logs under HandlerManager's tag appear while the flag is "1".
		assertFalse(ShadowLog.getLogsForTag(HandlerManager.TAG).isEmpty());
		// Cleared so the check after turning the flag off sees only new logs.
		ShadowLog.clear();
		lua("dict_set_string('debugFlag', 'flag', '0') call('setDebugFlag')");
		activity.onWindowFocusChanged(true);
		GameHost.settle(10000);
		assertTrue(ShadowLog.getLogsForTag(HandlerManager.TAG).isEmpty());
	}

	@Test
	public void stringHelpersAnswerLuaAndTakeTheirErrorPaths() throws Exception {
		startScript("");
		// With lua_str_len 3 the result is the first three characters of lua_str.
		lua("call('substringToLua', '{\"lua_str\":\"hello\",\"lua_str_len\":3}')");
		assertEquals("hel", AppActivity.dict_get_string("substringToLua", "substringToLua_result"));
		assertEquals(0, AppActivity.dict_get_int("substringToLua", "substringToLua_result_len", -1));
		// Without lua_str_len the call leaves the previous result in place.
		lua("call('substringToLua', '{\"lua_str\":\"abc\"}')");
		assertEquals("hel", AppActivity.dict_get_string("substringToLua", "substringToLua_result"));

		// Form encoding: a space becomes + and & becomes %26.
		lua("dict_set_string('checkUrlEncode', 'content', 'a b&c') call('checkUrlEncode')");
		assertEquals("a+b%26c", AppActivity.dict_get_string("checkUrlEncode", "content"));

		lua("dict_set_string('jsonValid', 'json_data', '{\"a\":[1,2]}') call('checkJsonValid')");
		assertEquals(1, AppActivity.dict_get_int("jsonValid", "valid", -1));
		// Trailing text after a complete object makes the input invalid.
		lua("dict_set_string('jsonValid', 'json_data', '{\"a\":1} x') call('checkJsonValid')");
		assertEquals(0, AppActivity.dict_get_int("jsonValid", "valid", -1));

		// Gzips a UTF-8 JSON text holding a non-ASCII character, then Base64-encodes it without
		// line breaks for the content field.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bytes);
		gz.write("{\"k\":\"值\"}".getBytes("utf-8"));
		gz.close();
		String content = android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP);
		lua("call('syncUnBase64UngzipCheckJsonFormatForLua', '{\"content\":\"" + content + "\"}')");
		org.json.JSONObject unzipped = new org.json.JSONObject(event("syncUnBase64UngzipCheckJsonFormatForLua"));
		assertEquals(1, unzipped.getInt("flag"));
		assertEquals("{\"k\":\"值\"}", unzipped.getString("result"));
		// Base64 of bytes that are not gzip: the answer has flag 0 and returns the decoded text
		// unchanged.
		String plain = android.util.Base64.encodeToString("not gzip".getBytes("ISO-8859-1"), android.util.Base64.NO_WRAP);
		lua("call('syncUnBase64UngzipCheckJsonFormatForLua', '{\"content\":\"" + plain + "\"}')");
		org.json.JSONObject answer = new org.json.JSONObject(event("syncUnBase64UngzipCheckJsonFormatForLua"));
		assertEquals(0, answer.getInt("flag"));
		assertEquals("not gzip", answer.getString("result"));
	}
}
