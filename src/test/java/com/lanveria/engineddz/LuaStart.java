/*
 * Runs a Lua script in Game as a single test, with started services executed and a 1500 ms quiet
 * spell unless -Dlanveria.quiet sets another.
 */
package com.lanveria.engineddz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs Game under Robolectric with the Lua script named by -Dlua=path, e.g.
 * mvn -q test -Dtest=LuaStart -Dlua=examples/start.lua
 */
@RunWith(RobolectricTestRunner.class)
public class LuaStart {
	@Test
	public void run() {
		String script = System.getProperty("lua", "examples/start.lua");
		if (System.getProperty("lanveria.quiet") == null) {
			System.setProperty("lanveria.quiet", "1500");
		}
		GameHost.runStartedServices = true;
		GameHost.start(new java.io.File(script).getAbsolutePath());
	}
}
