/*
 * Server side of a Bluetooth RFCOMM link. The constructor opens a listening socket for a service
 * name and UUID, and run loops on accept, handing each socket and its streams to the listener's
 * onConnectedSuccess. When accept fails, or the server socket never opened, the listener hears
 * onAcceptConnectFailed, the socket is closed and the loop ends. Calling cancel from another
 * thread closes the socket, which makes a blocked accept throw and so stops the thread.
 */
package com.lanveria.entity.battle.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothAcceptThread extends Thread {
	private final BluetoothServerSocket mServerSocket;
	private OnAcceptChangedListener mListener;
	/**
	 * Makes cancel close the server socket at most once; cancel is synchronized so callers on
	 * different threads see the same flag.
	 */
	private boolean isCanceled = false;

	public BluetoothAcceptThread(BluetoothAdapter adapter, String serviceName, UUID uuid) {
		BluetoothServerSocket tmp = null;
		try {
			tmp = adapter.listenUsingRfcommWithServiceRecord(serviceName, uuid);
		} catch (IOException e) {
		}
		// Null here means listening failed, and run then reports failure on its first pass.
		mServerSocket = tmp;
	}
	
	public void setOnAcceptChangedListener(OnAcceptChangedListener l) {
		mListener = l;
	}

	public void run() {
		BluetoothSocket socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		// Keep accepting incoming connections until the server socket fails or is closed
		while (true) {
			try {
				// A server socket that could not be opened fails as an accept does.
				if (mServerSocket == null) {
					throw new IOException("no server socket");
				}
				socket = mServerSocket.accept();
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				if (mListener != null) {
					mListener.onAcceptConnectFailed();
					cancel();
				}
				break;
			}

			if (socket != null) {
				if (mListener != null) {
					mListener.onConnectedSuccess(socket, socket.getRemoteDevice(), tmpIn, tmpOut);
				}
			}
		}
	}

	public synchronized void cancel() {
		try {
			if(!isCanceled && mServerSocket != null) {
				isCanceled = true;
				mServerSocket.close();
			}
		} catch (IOException e) {
		}
	}
	
	public interface OnAcceptChangedListener {
		public void onAcceptConnectFailed();
		public void onConnectedSuccess(BluetoothSocket socket, BluetoothDevice device, final InputStream tmpIn, final OutputStream tmpOut);
	}
}
