/*
 * Carries framed messages over an open Bluetooth connection. write wraps each payload between the
 * four-byte HEAD and END markers. run reads chunks of up to 4096 bytes and hands them to
 * parseBuffer, which alternates readHead and readBody over tempReadBuffers so that each payload
 * goes to onReadBytes. A read error or end of stream calls onConnectionLost, which notifies the
 * listener and closes the streams and socket.
 */
package com.lanveria.entity.battle.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BluetoothConnectedThread extends Thread {
	private final BluetoothSocket mmSocket;
	private final InputStream mmInStream;
	private final OutputStream mmOutStream;
	private final BluetoothDevice mRemoteDevice;
	private OnConnectedChangedListener mListener;

	private static final int STATUS_DONE = 0;
	private static final int STATUS_READ_HEAD = 1;
	private static final int STATUS_READ_BODY = 2;

	/**
	 * These persist across reads so a frame split between chunks resumes where it stopped;
	 * mBodyIndex is the payload start in tempReadBuffers, or -1 while no header is matched.
	 */
	private int mReadStatus = STATUS_DONE;
	private int mBodyIndex = -1;

	private byte[] tempReadBuffers = null;

	private final byte[] HEAD = new byte[]{(byte)0xc2, (byte)0x98, (byte)0xc2, (byte)0x99};
	private final byte[] END = new byte[]{(byte)0xc2, (byte)0x9a, (byte)0xc2, (byte)0x9b};

	public BluetoothConnectedThread(BluetoothSocket socket, BluetoothDevice device,
			InputStream in, OutputStream out) {
		mmSocket = socket;
		mRemoteDevice = device;
		mmInStream = in;
		mmOutStream = out;
	}

	public void run() {
		byte[] buffer = new byte[4096];
		int bytes;

		while (true) {
			try {
				bytes = mmInStream.read(buffer);
			} catch (IOException e) {
				onConnectionLost();
				break;
			}
			// End of stream: the remote side closed the connection
			if (bytes < 0) {
				onConnectionLost();
				break;
			}
			parseBuffer(buffer, bytes);
		}
	}

	private void parseBuffer(byte[] buffer, int bytes) {
		// Unconsumed bytes from earlier reads come first, so a marker split across two reads is
		// still found.
		if(tempReadBuffers != null && tempReadBuffers.length != 0) {
			byte[] tmp = new byte[tempReadBuffers.length + bytes];
			System.arraycopy(tempReadBuffers, 0, tmp, 0, tempReadBuffers.length);
			System.arraycopy(buffer, 0, tmp, tempReadBuffers.length, bytes);
			tempReadBuffers = tmp;
		} else {
			tempReadBuffers = Arrays.copyOfRange(buffer, 0, bytes);
		}

		while (true) {
			switch (mReadStatus) {
				case STATUS_DONE:
				case STATUS_READ_HEAD: {
					if(readHead(tempReadBuffers, tempReadBuffers.length)) {
						mReadStatus = STATUS_READ_BODY;
					} else {
						// With no header, the whole buffer is kept, so a header whose first bytes
						// sit at its tail can match after the next read.
						mReadStatus = STATUS_READ_HEAD;
						mBodyIndex = -1;
						return;
					}
					break;
				}
				case STATUS_READ_BODY: {
					if(readBody(tempReadBuffers, tempReadBuffers.length)) {
						mReadStatus = STATUS_READ_HEAD;
					} else {
						return;
					}
					break;
				}
				default:
					break;
			}
		}
	}

	private boolean readHead(byte[] buffers, int bytes) {
		// For a 10-byte buffer i runs 0 to 6, checking every 4-byte window; with fewer than 4
		// bytes the loop never runs.
		for(int i = 0; i <= bytes - HEAD.length; i++) {
			if(buffers[i] == HEAD[0] && buffers[i + 1] == HEAD[1]
					&& buffers[i + 2] == HEAD[2] && buffers[i + 3] == HEAD[3]) {
				mBodyIndex = i + HEAD.length;
				return true;
			}
		}
		return false;
	}

	private boolean readBody(byte[] buffers, int bytes) {
		for(int i = mBodyIndex; i <= bytes - END.length; i++) {
			if(buffers[i] == END[0] && buffers[i + 1] == END[1]
					&& buffers[i + 2] == END[2] && buffers[i + 3] == END[3]) {
				byte[] tmp = Arrays.copyOfRange(buffers, mBodyIndex, i);
				if (mListener != null) {
					mListener.onReadBytes(tmp, tmp.length, mRemoteDevice);
				}
				// Bytes after END are kept, and the loop in parseBuffer searches them for the next
				// header.
				tempReadBuffers = Arrays.copyOfRange(buffers, i + END.length, bytes);
				mBodyIndex = -1;
				return true;
			}
		}

		// An incomplete body trims the buffer to start at the payload, so the index becomes 0; a
		// header at 0 in a 10-byte buffer keeps bytes 4 to 9.
		if(mBodyIndex < bytes) {
			tempReadBuffers = Arrays.copyOfRange(buffers, mBodyIndex, bytes);
		} else {
			tempReadBuffers = new byte[0];
		}
		mBodyIndex = 0;

		return false;
	}

	public void setOnConnectedChangedListener(OnConnectedChangedListener l) {
		mListener = l;
	}

	/**
	 * onWriteBytes fires only after all three writes succeed, and an IOException in any of them
	 * reports the connection lost.
	 */
	public void write(byte[] buffer) {
		try {
			mmOutStream.write(HEAD);
			mmOutStream.write(buffer);
			mmOutStream.write(END);
			if (mListener != null) {
				mListener.onWriteBytes(buffer, mRemoteDevice);
			}
		} catch (IOException e) {
			onConnectionLost();
		}
	}

	public void cancel() {
		try {
			mmOutStream.close();
		} catch (IOException e) {

		}
		try {
			mmInStream.close();
		} catch (IOException e) {

		}
		try {
			mmSocket.close();
		} catch (IOException e) {

		}
	}

	private void onConnectionLost() {
		if (mListener != null) {
			mListener.onConnectionLost(mRemoteDevice);
		}
		cancel();
	}

	public interface OnConnectedChangedListener {
		public void onReadBytes(byte[] buffer, int bytes, BluetoothDevice device);
		public void onWriteBytes(byte[] buffer, BluetoothDevice device);
		public void onConnectionLost(BluetoothDevice device);
	}
}
