/*
 * Runs one TCP connection as newline-separated text: run() reads lines and passes each to the
 * listener, while write() and an optional heart-beat thread send lines through the same
 * PrintWriter. A line equal to HEART_BEAT_STR is kept from the listener and goes to the
 * onShouldSendHeartBeatBack hook. A read end, read error or failed write calls onConnectionLost,
 * which notifies the listener with this socket and then cancels.
 */
package com.lanveria.entity.battle.wifi;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

//A->B  BufferedReader

//B->A outputStream

//连接断开后，将断开回调到lua接口
/**
 * 连接成功后的事件处理
 */
public abstract class WifiConnectedThread extends Thread {

	// 心跳包内容
	public static final String HEART_BEAT_STR = "iddz";

	private Socket mSocket;
	private BufferedReader mReader;
	private PrintWriter mWriter;
	/**
	 * 事件监听
	 */
	private OnConnectedChangedListener mListener;
	// 线程的运行表示
	private volatile boolean isRunning = false;

	public WifiConnectedThread(Socket socket, InputStream inputStream,
			OutputStream outputStream, OnConnectedChangedListener listener) {
		super.setName("wbConnectedThread");
		mSocket = socket;
		mListener = listener;
		this.mReader = new BufferedReader(
				new InputStreamReader(inputStream));
		this.mWriter = new PrintWriter(outputStream);
	}

	/**
	 * The manager compares this with the socket in a loss callback to ignore threads that a newer
	 * connection replaced.
	 */
	Socket getSocket() {
		return mSocket;
	}

	// 设置当前线程的状态
	protected void setIsRunning(boolean bool) {
		isRunning = bool;
	}

	protected boolean getIsRunning() {
		return isRunning;
	}

	@Override
	public void run() {
		// Set before the hook so a heart-beat thread started from onStartThread sees it true.
		setIsRunning(true);
		onStartThread();
		while (true) {
			try {
				String busData = mReader.readLine();
				// 对方关闭连接时readLine返回null
				if (busData == null) {
					onConnectionLost();
					break;
				}
				onReadBytes(busData);
			} catch (IOException e) {
				onConnectionLost();
				break;
			}
		}
	}

	// 在接收之前进行回调
	protected void onStartThread() {
	}

	public void write(String writeData) {
		try {
			mWriter.println(writeData);
			mWriter.flush();
			// The writer keeps its errors to itself until asked.
			if (mWriter.checkError()) {
				throw new IOException("write failed");
			}
		} catch (Exception e) {
			onConnectionLost();
			return;
		}
		onWriteBytes(writeData);
	}

	protected void sendHeartBeat() {
		new Thread("wbheartBeart") {
			public void run() {
				try {
					// Stops once cancel clears isRunning, noticed at the latest after one 5000 ms
					// sleep.
					while (getIsRunning()) {
						mWriter.println(HEART_BEAT_STR);
						// checkError flushes the heart beat out and tells of a broken connection.
						if (mWriter.checkError()) {
							throw new IOException("heart beat failed");
						}
						TimeUnit.MILLISECONDS.sleep(5000);
					}
				} catch (Exception e) {
					onConnectionLost();
				}
			}
		}.start();
	}

	protected void sendHeartBeatBack() {
		write(HEART_BEAT_STR);
	}

	protected void onShouldSendHeartBeatBack() {

	}

	public void cancel() {
		setIsRunning(false);
		try {
			// The socket is closed in its own try so a failing reader close cannot leave it open;
			// closing it makes a blocked readLine throw, which ends run() through
			// onConnectionLost.
			mWriter.close();
			mReader.close();
		} catch (IOException e) {
		}

		try {
			mSocket.close();
		} catch (IOException e) {
		}
	}

	private void onWriteBytes(String writeData) {
		if (mListener != null && mSocket.isConnected()) {
			String ip = mSocket.getInetAddress().getHostAddress();
			int port = mSocket.getPort();
			mListener.onWriteBytes(writeData, ip, port);
		}
	}

	private void onReadBytes(String busData) {
		if (!TextUtils.isEmpty(busData)) {
			// 判断是否是接受到心跳包
			// 接受到心跳包
			if (busData.equals(HEART_BEAT_STR)) {
				onShouldSendHeartBeatBack();
			} else {
				if (mListener != null && mSocket.isConnected()) {
					String ip = mSocket.getInetAddress().getHostAddress();
					int port = mSocket.getPort();
					mListener.onReadBytes(busData, ip, port);
				}
			}
		}
	}

	private void onConnectionLost() {
		if (mListener != null) {
			mListener.onConnectionLost(mSocket, mSocket.getInetAddress()
					.getHostAddress(), mSocket.getPort());
		}
		cancel();
	}

	public interface OnConnectedChangedListener {
		// 发送数据
		// 读出数据
		// 连接中断

		void onWriteBytes(String writeData, String ip, int port);

		void onReadBytes(String receivedData, String ip, int port);

		void onConnectionLost(Socket socket, String ip, int port);
	}
}
