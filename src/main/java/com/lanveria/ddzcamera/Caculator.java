/*
 * Keeps one shared set of counts for the camera screen in use. CameraSDK.startCamera calls reset,
 * the screen raises the counts through the add methods, and toTreeMap reads them with keys in
 * sorted order (cancel, switchCamera, takephoto). Every method locks the one instance, so
 * increments from different threads are not lost.
 */
package com.lanveria.ddzcamera;

import java.util.TreeMap;

/**
 * Counts what the user does on one camera screen: photos taken, camera switches and cancels.
 */
public class Caculator {
	private static Caculator instance;

	private int takephoto;
	private int switchCamera;
	private int cancel;

	public static synchronized Caculator getInstance() {
		if (instance == null) {
			instance = new Caculator();
		}
		return instance;
	}

	public synchronized void add_takephoto() {
		takephoto++;
	}

	public synchronized void add_switchCamera() {
		switchCamera++;
	}

	public synchronized void add_Cancle() {
		cancel++;
	}

	/** Starts the counts of a new camera screen. */
	public synchronized void reset() {
		takephoto = 0;
		switchCamera = 0;
		cancel = 0;
	}

	/** The counts for Lua: takephoto, switchCamera, cancel. */
	public synchronized TreeMap<String, Integer> toTreeMap() {
		TreeMap<String, Integer> map = new TreeMap<String, Integer>();
		map.put("takephoto", takephoto);
		map.put("switchCamera", switchCamera);
		map.put("cancel", cancel);
		return map;
	}
}
