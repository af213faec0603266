/*
 * Keeps one current MediaPlayer plus a map of prepared ones. Every public method is synchronized,
 * so the instance lock guards all of them. play releases the current player, then takes the
 * preloaded one for that path or prepares a new one; stop only releases. pause and resume toggle
 * the paused flag, which answer combines with isPlaying to write the state. The stored volume
 * applies to the current player and to every later play.
 */
package com.lanveria.made;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the game's music from local files for Lua (AudioPlayer). Each call reads its parameters from
 * table "event_mediaPlayer" and then writes there "result" (1 done, 0 failed or nothing to act on)
 * and "state" ("playing", "paused" or "stopped").
 */
public class AppMediaPlayer {
	public static final String DICT_NAME = "event_mediaPlayer";

	private static AppMediaPlayer instance;

	private MediaPlayer player;
	/**
	 * True only between a successful pause and the next resume or release. answer reports "paused"
	 * from it.
	 */
	private boolean paused;
	/** Volume from 0 to 100, kept for the later plays. */
	private int volume = 100;
	/** Prepared players by path, waiting for their play. */
	private final Map<String, MediaPlayer> preloaded = new HashMap<String, MediaPlayer>();

	public static synchronized AppMediaPlayer getInstance() {
		if (instance == null) {
			instance = new AppMediaPlayer();
		}
		return instance;
	}

	/** "path", "loop" (1 repeats): stops what plays and plays path from its start. */
	public synchronized void play() {
		String path = AppActivity.dict_get_string(DICT_NAME, "path");
		boolean loop = AppActivity.dict_get_int(DICT_NAME, "loop", 0) == 1;
		releasePlayer();
		// Removed rather than read, so a preloaded player serves one play only. Playing the same
		// path again prepares it anew.
		MediaPlayer mp = preloaded.remove(path);
		try {
			if (mp == null) {
				mp = prepare(path);
			}
			mp.setLooping(loop);
			// For example, volume 40 sets both channels to 0.4.
			mp.setVolume(volume / 100f, volume / 100f);
			mp.start();
			player = mp;
			answer(true);
		} catch (Exception e) {
			// The failed player is released. The old one was released above, so a failed play
			// leaves nothing playing.
			if (mp != null) {
				mp.release();
			}
			answer(false);
		}
	}

	/** "path": prepares path, so that a later play of it starts at once. */
	public synchronized void preload() {
		String path = AppActivity.dict_get_string(DICT_NAME, "path");
		boolean ok = true;
		// A path that is already waiting is not prepared twice, and it still counts as success.
		if (!preloaded.containsKey(path)) {
			try {
				preloaded.put(path, prepare(path));
			} catch (Exception e) {
				ok = false;
			}
		}
		answer(ok);
	}

	public synchronized void stop() {
		releasePlayer();
		answer(true);
	}

	public synchronized void pause() {
		// Fails when nothing is playing, including when playback is already paused.
		boolean ok = player != null && player.isPlaying();
		if (ok) {
			player.pause();
			paused = true;
		}
		answer(ok);
	}

	public synchronized void resume() {
		boolean ok = player != null && paused;
		if (ok) {
			player.start();
			paused = false;
		}
		answer(ok);
	}

	/** "volume" from 0 to 100 (out-of-range values are clamped). */
	public synchronized void setVolume() {
		// For example, 150 becomes 100 and -5 becomes 0. When the key is absent, the default
		// passed here is 100.
		volume = Math.max(0, Math.min(100, AppActivity.dict_get_int(DICT_NAME, "volume", 100)));
		if (player != null) {
			player.setVolume(volume / 100f, volume / 100f);
		}
		answer(true);
	}

	private static MediaPlayer prepare(String path) throws Exception {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
			return mp;
		} catch (Exception e) {
			// Released on failure so no half-set player remains. The caller still receives the
			// exception.
			mp.release();
			throw e;
		}
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		paused = false;
	}

	private void answer(boolean ok) {
		// A player that ended without looping is neither paused nor playing, so it reports
		// "stopped".
		String state = player == null ? "stopped" : paused ? "paused" : player.isPlaying() ? "playing" : "stopped";
		AppActivity.dict_set_int(DICT_NAME, "result", ok ? 1 : 0);
		AppActivity.dict_set_string(DICT_NAME, "state", state);
	}
}
