/*
 * Base class for Robolectric tests that start Game, ending it after each test so a failed test
 * can't leave one running into the next.
 */
package com.lanveria.engineddz;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test that starts Game through {@link GameHost}; the Game ends with the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	@After
	public void finishGame() {
		GameHost.finish();
	}
}
