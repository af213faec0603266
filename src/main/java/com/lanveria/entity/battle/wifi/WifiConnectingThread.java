/*
 * Opens one outgoing TCP connection on its own thread and reports the result once through
 * OnConnectingChangedListener. On success the socket and its streams are handed over and the
 * thread ends. On any IOException, including one that cancel() causes during connect, the failure
 * is reported and the socket closed.
 */
package com.lanveria.entity.battle.wifi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 无线局域网的连接线程
 */
public class WifiConnectingThread extends Thread {
	private Socket mSocket;
	private String mIPAddress;
	private int mPort;
	private int mConnectingTimeOut;
	private OnConnectingChangedListener mListener;

	public WifiConnectingThread(final String ipAddress, int port,
			int connectingTimeOut, OnConnectingChangedListener listener) {
		super.setName("wbConnectingThread");
		// Created here rather than in run(), so cancel() has a socket to close even before connect
		// begins.
		mSocket = new Socket();
		mIPAddress = ipAddress;
		mPort = port;
		mConnectingTimeOut = connectingTimeOut;
		mListener = listener;
	}

	@Override
	public void run() {
		try {
			mSocket.connect(new InetSocketAddress(mIPAddress, mPort),
					mConnectingTimeOut);
			mSocket.setKeepAlive(true);
			// Zero read timeout: later reads wait until data arrives or the socket closes.
			mSocket.setSoTimeout(0);
			InputStream inputStream = mSocket.getInputStream();
			OutputStream outputStream = mSocket.getOutputStream();
			onConnectedSuccess(inputStream, outputStream);
		} catch (IOException e) {
			onConnectFailed();
		}
	}

	public void cancel() {
		try {
			mSocket.close();
		} catch (IOException e) {
		}
	}

	// //////监听事件--///////////
	private void onConnectedSuccess(InputStream inputStream,
			OutputStream outputStream) {
		if (mListener != null) {
			mListener.onConnectedSuccess(mSocket, mIPAddress, mPort,
					inputStream, outputStream);
		}
	}

	private void onConnectFailed() {
		if (mListener != null) {
			mListener.onConnectFailed(mIPAddress, mPort);
		}
		cancel();
	}

	public interface OnConnectingChangedListener {
		void onConnectFailed(String ipAddress, int port);

		void onConnectedSuccess(Socket socket, String ipAddress, int port,
				InputStream inputStream, OutputStream outputStream);
	}
	// //////监听事件--///////////
}
