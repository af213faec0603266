/*
 * Base activity that keeps static handles to the current activity and to one Lua HandlerThread
 * that outlives activity instances. onCreate must run before a subclass calls CreateApp with its
 * layout and view ids. CreateApp records the screen size, then either posts showdialog or calls
 * onBeforeInitGL and posts the engine start to the Lua thread. The dict_* and call_lua statics
 * pass straight through to NativeEngine, which reads and writes named tables by key.
 * terminateProcess stops the engine through onBeforeKillProcess, finishes the activity and kills
 * the process.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

/**
 * The engine's activity base: it creates the screen from the layout and GL view that the game
 * names, keeps the screen size, runs the game's Lua on one thread of its own and routes Lua's calls
 * to {@link #OnLuaCall()} and the system keys to onHandleKeyDown.
 */
public class AppActivity extends Activity {
	/**
	 * Set to the newest instance in onCreate. The pay, statistics, notification and patch code
	 * read it statically.
	 */
	public static AppActivity mActivity;
	public AppGLSurfaceView mGLView;
	public int mWidth;
	public int mHeight;

	/**
	 * Static, so the Lua thread and its message queue survive activity recreation. One thread
	 * serves all instances.
	 */
	private static HandlerThread sLuaThread;
	private static Handler sLuaHandler;
	private Bundle mSavedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mSavedInstanceState = savedInstanceState;
		// A thread is created only when none exists or the old one has died. A recreated activity
		// therefore keeps the running Lua thread.
		if (sLuaThread == null || !sLuaThread.isAlive()) {
			sLuaThread = new HandlerThread("LuaThread");
			sLuaThread.start();
			sLuaHandler = new Handler(sLuaThread.getLooper());
		}
	}

	/**
	 * Sets the content view, finds the GL view and the screen size, then starts the game's Lua on
	 * its thread. Without external storage the game cannot run: the no-SD-card dialog shows instead,
	 * posted so that it comes after, and stays above, what the subclass shows when it starts.
	 */
	protected void CreateApp(int layoutId, int glViewId) {
		setContentView(layoutId);
		mGLView = (AppGLSurfaceView) findViewById(glViewId);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			new Handler(Looper.getMainLooper()).post(this::showdialog);
			// Returning here means onBeforeInitGL and the engine start never run for this
			// activity.
			return;
		}
		onBeforeInitGL(mSavedInstanceState);
		// Posted to the main thread first, so the script starts once the subclass's onCreate is done.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						NativeEngine.start(AppActivity.this);
					}
				});
			}
		});
	}

	public void runOnLuaThread(Runnable runnable) {
		// sLuaHandler is set in onCreate, so onCreate must have run before this is called.
		sLuaHandler.post(runnable);
	}

	/** True on the thread that runs Lua. */
	public static boolean isLuaThread() {
		// Compares against the HandlerThread object itself, which is the thread its looper runs
		// on.
		return sLuaThread != null && Thread.currentThread() == sLuaThread;
	}

	/** Lua has put the name of the Java method to run in table "LuaCallEvent". */
	protected void OnLuaCall() {
	}

	protected void onBeforeInitGL(Bundle savedInstanceState) {
	}

	protected void showdialog() {
	}

	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the subclass returns true, the key is consumed. When it returns false, the default
		// Activity handling gets the key.
		if (onHandleKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create().show();
	}

	protected void onBeforeKillProcess() {
		NativeEngine.stop();
	}

	public static void terminateProcess() {
		// Null when no activity was ever created. The process is then killed without stopping the
		// engine.
		if (mActivity != null) {
			mActivity.onBeforeKillProcess();
			mActivity.finish();
		}
		// Runs in every case, so nothing after a terminateProcess call executes.
		Process.killProcess(Process.myPid());
	}

	public static String dict_get_string(String table, String key) {
		return NativeEngine.dictGetString(table, key);
	}

	public static int dict_get_int(String table, String key, int defaultValue) {
		return NativeEngine.dictGetInt(table, key, defaultValue);
	}

	public static void dict_set_string(String table, String key, String value) {
		NativeEngine.dictSetString(table, key, value);
	}

	public static void dict_set_int(String table, String key, int value) {
		NativeEngine.dictSetInt(table, key, value);
	}

	public static void call_lua(String function) {
		NativeEngine.callLua(function);
	}
}
