/*
 * Drives the Game activity under Robolectric, both for tests and for the script-running start.
 * start sets the system properties and external-storage state, empties the engine dictionary by
 * reflection, builds the activity through setup and then settles. Tests talk to the script through
 * AppActivity's shared dictionary: lua stores code under host/code and posts host_run to the Lua
 * thread, while the prelude's luaCallEvent records each event's JSON and count, which event,
 * eventCount and await read back. settle is the one pump for everything. The static controller is
 * shared by start and finish, so one Game runs at a time.
 */
package com.lanveria.engineddz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs Game under Robolectric with a Lua script, and keeps the main looper and the Lua thread
 * going until the script's calls have settled. The start and the tests share it.
 */
public final class GameHost {
	/**
	 * System property that start sets to the script path, or to an empty string when the path is
	 * null.
	 */
	public static final String SCRIPT_PROPERTY = "lanveria.lua.script";

	/**
	 * Controller of the Game that start built; finish tears it down and clears it, and a later
	 * start overwrites it.
	 */
	private static ActivityController<Game> current;
	/** Set by the start: services that the game starts are run, as Android would run them. */
	static boolean runStartedServices = false;

	private GameHost() {
	}

	/** A new start is a new process: the dictionary begins empty, as the engine's does. */
	private static void clearDictionary() {
		try {
			// Field and class are looked up by name, so renaming either fails here at run time
			// with IllegalStateException rather than at compile time.
			java.lang.reflect.Field dict = Class.forName("com.lanveria.made.NativeEngine").getDeclaredField("dict");
			dict.setAccessible(true);
			// Holds the NativeEngine class monitor, the lock its static synchronized methods also
			// take, so the clear does not interleave with them.
			synchronized (Class.forName("com.lanveria.made.NativeEngine")) {
				((java.util.Map<?, ?>) dict.get(null)).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ends the Game that start() began, within the test that began it. */
	public static void finish() {
		// Skips the lifecycle calls when there is no Game, or when the test already destroyed it
		// itself.
		if (current != null && !current.get().isDestroyed()) {
			// Walks the lifecycle down in Android's order from the resumed state that setup left.
			current.pause().stop().destroy();
		}
		// Cleared either way, so a later finish does nothing unless a new start happened.
		current = null;
	}

	/** Starts Game with the script file (a device with external storage) and lets it settle. */
	public static ActivityController<Game> start(String scriptPath) {
		// A null path becomes "" because System.setProperty rejects a null value.
		System.setProperty(SCRIPT_PROPERTY, scriptPath == null ? "" : scriptPath);
		// An address given on the command line is kept; otherwise it defaults to loopback.
		if (System.getProperty("lanveria.broadcast.address") == null) {
			System.setProperty("lanveria.broadcast.address", "127.0.0.1");
		}
		// Each start builds Game with storage mounted; the missing-storage test builds Game
		// directly to get the other case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Emptied before setup so events and counts left by an earlier start in the same JVM can't
		// be read as this start's.
		clearDictionary();
		// setup runs create, start, resume and visible; current is set before settling, so a
		// failure while settling still leaves finish able to end it.
		current = Robolectric.buildActivity(Game.class).setup();
		settle(60000);
		return current;
	}

	/**
	 * What a test's script starts with: call(name, param) calls Java; each event's last JSON is kept in
	 * table "events" and its count in table "eventCount"; host_run runs the code that lua() hands on.
	 */
	public static final String PRELUDE = "function call(name, param)\n"
			+ " if param then dict_set_string(name, name .. '_parm', param) end\n"
			+ " dict_set_string('LuaCallEvent', 'LuaCallEvent', name)\n OnLuaCall()\nend\n"
			+ "function luaCallEvent()\n local e = dict_get_string('luaCallEvent', 'event')\n"
			+ " dict_set_string('events', e, dict_get_string('luaCallEvent', 'json'))\n"
			+ " dict_set_int('eventCount', e, dict_get_int('eventCount', e, 0) + 1)\nend\n"
			+ "function host_run() load(dict_get_string('host', 'code'))() end\n";

	/** The last JSON of a Lua event, "" when none came. */
	public static String event(String name) {
		return AppActivity.dict_get_string("events", name);
	}

	/**
	 * Count the prelude's luaCallEvent tallied for that name; 0 when it never came.
	 */
	public static int eventCount(String name) {
		return AppActivity.dict_get_int("eventCount", name, 0);
	}

	/** Settles until the count-th event of that name has come (30 s at most), and returns its JSON. */
	public static JSONObject await(String name, int count) throws JSONException {
		// Polls in 500 ms settles against a 30 s real-time deadline; a settle can run past its
		// budget while draining Lua, so the loop can overrun by one settle.
		for (long end = System.currentTimeMillis() + 30000; eventCount(name) < count
				&& System.currentTimeMillis() < end;) {
			settle(500);
		}
		// Asserts equality rather than at least, so it fails on a timeout and also when more than
		// count events came.
		Assert.assertEquals(count, eventCount(name));
		// Parses the last JSON kept for the name, which is the count-th only if no later one
		// arrived.
		return new JSONObject(event(name));
	}

	/** Starts Game with the test prelude and then the script given as text. */
	public static ActivityController<Game> startScript(String lua) {
		// The prelude goes first so the test's script can already use call and define handlers.
		lua = PRELUDE + lua;
		try {
			// A temp file per start, deleted when the JVM exits, because start takes a path rather
			// than text.
			File file = File.createTempFile("game", ".lua");
			file.deleteOnExit();
			FileWriter out = new FileWriter(file);
			out.write(lua);
			out.close();
			return start(file.getAbsolutePath());
		} catch (IOException e) {
			// Wrapped unchecked so tests need not declare IOException.
			throw new RuntimeException(e);
		}
	}

	/** Runs Lua code on the Lua thread and settles. */
	public static void lua(String code) {
		// The code travels through the dictionary, where host_run loads it from host/code; a
		// second lua call before this one ran would overwrite it, which the settle below prevents.
		AppActivity.dict_set_string("host", "code", code);
		// Runs on the Lua thread rather than the JUnit thread.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.call_lua("host_run");
			}
		});
		// Up to 60 s so the code's effects, including work it posts back to the main looper, are
		// done when lua returns.
		settle(60000);
	}

	/** Waits until all that was posted to the Lua thread has run. */
	private static void drainLua() {
		// A marker posted behind whatever is already queued on the Lua thread; its countdown shows
		// the thread reached it.
		final CountDownLatch latch = new CountDownLatch(1);
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				latch.countDown();
			}
		});
		try {
			// Gives up after 10 s without failing, so a stuck Lua thread slows settle rather than
			// hanging it.
			latch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Idles the main looper and the Lua thread until nothing has happened for a quiet spell of real
	 * time (background threads run for real), then runs the main looper's next delayed task, until
	 * none is left or maxMillis of real time have passed.
	 */
	public static void settle(long maxMillis) {
		// 300 ms unless -Dlanveria.quiet is set; LuaStart raises it to 1500 when unset.
		long quietMillis = Long.getLong("lanveria.quiet", 300);
		long deadline = System.currentTimeMillis() + maxMillis;
		long quietSince = System.currentTimeMillis();
		Looper main = Looper.getMainLooper();
		// Each pass drains Lua, then prefers started services, then ready main-looper messages,
		// and each of these resets quietSince. Only after quietMillis with nothing ready does it
		// jump to the next delayed task: with a 3000 ms timer posted, the loop idles, waits 300 ms
		// of real time, then runToNextTask advances the clock to the timer.
		while (System.currentTimeMillis() < deadline) {
			drainLua();
			// Services run only when runStartedServices is set; otherwise started intents stay
			// queued for tests to inspect.
			if (runStartedServices && runNextStartedService()) {
				quietSince = System.currentTimeMillis();
				continue;
			}
			if (!shadowOf(main).isIdle()) {
				shadowOf(main).idle();
				quietSince = System.currentTimeMillis();
				continue;
			}
			// Sleeps in 50 ms steps so background threads, which run in real time, can post work
			// before the loop concludes.
			if (System.currentTimeMillis() - quietSince < quietMillis) {
				sleep(50);
				continue;
			}
			// A zero next time means no delayed task is queued, which ends settle early.
			if (shadowOf(main).getNextScheduledTaskTime().equals(Duration.ZERO)) {
				return;
			}
			// Advances the looper clock to the next delayed task and runs it, so timers fire
			// without real waiting.
			shadowOf(main).runToNextTask();
			quietSince = System.currentTimeMillis();
		}
	}

	@SuppressWarnings("unchecked")
	private static boolean runNextStartedService() {
		// Takes the next started-service intent off the application's queue.
		android.content.Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
		// An intent without a component can't be mapped to a class, so it ends this step as if
		// none were left.
		if (intent == null || intent.getComponent() == null) {
			return false;
		}
		try {
			Class<? extends android.app.Service> service = (Class<? extends android.app.Service>) Class
					.forName(intent.getComponent().getClassName());
			// Runs onCreate then onStartCommand with flags 0 and start id 1; the service is never
			// destroyed here.
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			// A missing class is reported but still counts as handled, so settle resets its quiet
			// spell and goes on.
			System.err.println("no service " + intent.getComponent());
		}
		return true;
	}

	/**
	 * Sleeps, keeping the interrupt flag set instead of throwing.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
