/*
 * Waits on a bound DatagramSocket for packets and passes each one's bytes, offset and length to
 * OnReceiverChangedListener, all on this thread. A Wi-Fi multicast lock is held around each
 * receive. The thread runs until a receive throws; cancel() closes the socket to stop it, and that
 * stop is reported through onConnectionLost like any failure.
 */
package com.lanveria.entity.battle.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * <p>
 * Title:WifiBroadcastListeningThread 负责监听广播的线程.
 * </p>
 */
public class WifiBroadcastListeningThread extends Thread {
	/**
	 * android wifi管理sdk类
	 */
	private WifiManager mWifiManager;
	private WifiManager.MulticastLock mLock;
	private DatagramSocket mSocket;// 套接字
	private OnReceiverChangedListener mListener = null;
	private byte[] mPackBuffer = null;// 用来存储收到的packet（一个包）

	/**
	 * 广播监听线程的构造器
	 * 
	 * @param datagramSocket
	 * @param context
	 * @param listener
	 */
	public WifiBroadcastListeningThread(DatagramSocket datagramSocket,
			Context context, OnReceiverChangedListener listener) {
		this.mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		mLock = mWifiManager.createMulticastLock("wifiBattle");
		this.mSocket = datagramSocket;
		mListener = listener;
		// Datagrams longer than 4096 bytes are cut to the buffer size.
		mPackBuffer = new byte[4096];
	}

	/**
	 * 监听广播，出错时结束线程
	 */
	@Override
	public void run() {
		// One packet and buffer serve every receive, so the listener must copy what it needs
		// before returning.
		DatagramPacket packet = new DatagramPacket(mPackBuffer,
				mPackBuffer.length);
		while (true) {
			try {
				// 设置广播锁
				mLock.acquire();
				mSocket.receive(packet);
				onReceiveData(packet);
			} catch (IOException e) {
				onConnectionLost();
				break;
			} finally {
				mLock.release();
			}
		}
	}

	/**
	 * 接收广播事件监听，在数据包没有完全接收之前不会做下一步处理
	 * 
	 * @param packet
	 */
	private void onReceiveData(DatagramPacket packet) {
		byte[] data = packet.getData();
		int offset = packet.getOffset();
		int length = packet.getLength();
		if (mListener != null) {
			mListener.onReceiveData(data, offset, length);
		}
	}

	/**
	 * 通讯中断事件监听
	 */
	private void onConnectionLost() {
		if (mListener != null) {
			mListener.onConnectionLost();
		}
		// Closing an already closed socket does nothing, so this is harmless after cancel() caused
		// the failure.
		cancel();
	}

	/**
	 * 取消线程
	 */
	public void cancel() {
		try {
			mSocket.close();
		} catch (Exception e) {
		}
	}

	// ###########监听回调接口###########
	public interface OnReceiverChangedListener {
		void onReceiveData(byte[] data, int offset, int length);

		void onConnectionLost();
	}
}
