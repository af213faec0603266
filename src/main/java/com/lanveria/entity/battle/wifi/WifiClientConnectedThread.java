/*
 * Same behaviour as WifiConnectedThread; the manager uses this type for connections this device
 * dialed through WifiConnectingThread.
 */
package com.lanveria.entity.battle.wifi;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class WifiClientConnectedThread extends WifiConnectedThread {
	public WifiClientConnectedThread(Socket socket, InputStream inputStream,
			OutputStream outputStream, OnConnectedChangedListener listener) {
		super(socket, inputStream, outputStream, listener);
	}
}
