/*
 * Accepts TCP connections on a ServerSocket in a loop on its own thread and hands each accepted
 * socket, with its streams, to OnAcceptChangedListener.onConnectedSuccess. The loop runs until
 * accept throws. cancel() sets isCanceled and closes the server socket, which makes a blocked
 * accept throw. A failure nobody asked for closes the socket through cancel() and is reported
 * through onAcceptConnectFailed, while a requested stop ends with no callback.
 */
package com.lanveria.entity.battle.wifi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 无线局域网的监听线程
 */
public class WifiAcceptThread extends Thread {
	/**
	 * 服务新建的ServerSocket
	 */
	private ServerSocket mServerSocket;

	/**
	 * Volatile because cancel() runs on another thread while run() reads the flag in its catch
	 * block.
	 */
	private volatile boolean isCanceled = false;

	/**
	 * 事件监听
	 */
	private OnAcceptChangedListener mListener;

	public WifiAcceptThread(ServerSocket serverSocket,
			OnAcceptChangedListener listener) {
		super.setName("wbAcceptThread");
		this.mServerSocket = serverSocket;
		this.mListener = listener;
	}

	@Override
	public void run() {
		while (true) {
			Socket socket = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				socket = mServerSocket.accept();
				// Zero means reads on the accepted socket wait with no time limit.
				socket.setSoTimeout(0);
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
				socket.setKeepAlive(true);
			} catch (IOException e) {
				// A stop asked for by cancel() is no failure.
				if (!isCanceled) {
					cancel();
					onAcceptConnectFailed();
				}
				return;
			}
			// Runs on this thread, so the next accept waits until the listener returns.
			onConnectedSuccess(socket, inputStream, outputStream);
		}
	}

	public synchronized void cancel() {
		try {
			if (!isCanceled) {
				isCanceled = true;
				mServerSocket.close();
			}
		} catch (IOException e) {
		}
	}

	// ////////监听事件--///////////
	private void onConnectedSuccess(Socket socket, InputStream inputStream,
			OutputStream outputStream) {
		if (mListener != null) {
			mListener.onConnectedSuccess(socket, socket.getInetAddress()
					.getHostAddress(), socket.getPort(), inputStream,
					outputStream);
		}
	}

	private void onAcceptConnectFailed() {
		if (mListener != null) {
			mListener.onAcceptConnectFailed(mServerSocket);
		}
	}

	public interface OnAcceptChangedListener {
		void onAcceptConnectFailed(ServerSocket serverSocket);

		void onConnectedSuccess(Socket socket, String ipAddress, int port,
				InputStream inputStream, OutputStream outputStream);
	}
	// ////////监听事件--///////////

}
