package com.lanveria.made;

import java.util.HashMap;
import java.util.Map;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * Stand-in for the engine's native library (its Lua VM; the renderer is not rebuilt). It hands the
 * Lua work to LuaJ: it holds the dictionary that Lua and Java share, runs the game's Lua script
 * (the file named by the system property "lanveria.lua.script"), exposes the dictionary calls to Lua
 * under their Java names, lets Lua call Java through OnLuaCall() after it has put the method's name
 * in table "LuaCallEvent", key "LuaCallEvent", and calls a global Lua function for call_lua(name).
 */
public final class NativeEngine {
	public static final String SCRIPT_PROPERTY = "lanveria.lua.script";

	private static final Map<String, Map<String, Object>> dict = new HashMap<String, Map<String, Object>>();
	private static Globals globals;

	private NativeEngine() {
	}

	static synchronized void start(final AppActivity activity) {
		globals = JsePlatform.standardGlobals();
		globals.set("dict_get_string", new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				return LuaValue.valueOf(dictGetString(args.checkjstring(1), args.checkjstring(2)));
			}
		});
		globals.set("dict_get_int", new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				return LuaValue.valueOf(dictGetInt(args.checkjstring(1), args.checkjstring(2), args.optint(3, 0)));
			}
		});
		globals.set("dict_set_string", new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				dictSetString(args.checkjstring(1), args.checkjstring(2), args.checkjstring(3));
				return NONE;
			}
		});
		globals.set("dict_set_int", new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				dictSetInt(args.checkjstring(1), args.checkjstring(2), args.checkint(3));
				return NONE;
			}
		});
		globals.set("OnLuaCall", new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				activity.OnLuaCall();
				return NONE;
			}
		});
		String script = System.getProperty(SCRIPT_PROPERTY);
		if (script != null && script.length() > 0) {
			try {
				globals.loadfile(script).call();
			} catch (LuaError e) {
				System.err.println("lua: " + e.getMessage());
			}
		}
	}

	static synchronized void stop() {
		globals = null;
	}

	static synchronized void callLua(String function) {
		if (globals == null) {
			return;
		}
		LuaValue f = globals.get(function);
		if (f.isfunction()) {
			try {
				f.call();
			} catch (LuaError e) {
				System.err.println("lua: " + e.getMessage());
			}
		}
	}

	private static Map<String, Object> table(String table) {
		Map<String, Object> t = dict.get(table);
		if (t == null) {
			t = new HashMap<String, Object>();
			dict.put(table, t);
		}
		return t;
	}

	/** A missing entry reads as "". */
	static synchronized String dictGetString(String table, String key) {
		Object value = table(table).get(key);
		return value == null ? "" : value.toString();
	}

	static synchronized int dictGetInt(String table, String key, int defaultValue) {
		Object value = table(table).get(key);
		if (value instanceof Integer) {
			return (Integer) value;
		}
		try {
			return value == null ? defaultValue : (int) Double.parseDouble(value.toString());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	static synchronized void dictSetString(String table, String key, String value) {
		table(table).put(key, value);
	}

	static synchronized void dictSetInt(String table, String key, int value) {
		table(table).put(key, Integer.valueOf(value));
	}
}
