/*
 * Client side of a Bluetooth RFCOMM link. The constructor creates a socket to the remote device
 * for a UUID. run stops discovery, blocks in connect, then passes the socket and its streams to
 * the listener's onConnectedSuccess. If the socket was not created, or connect or stream access
 * throws, onConnectFailed is reported and the socket is closed. cancel closes the socket, which
 * also ends a pending connect from another thread.
 */
package com.lanveria.entity.battle.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnectingThread extends Thread {
    private final BluetoothSocket mSocket;
	private final BluetoothDevice mRemoteDevice;
	private BluetoothAdapter mBluetoothAdapter;
	private OnConnectingChangedListener mListener;
	
	public BluetoothConnectingThread(BluetoothDevice remoteDevice, BluetoothAdapter adapter, UUID uuid) {
		BluetoothSocket tmp = null;
		mRemoteDevice = remoteDevice;
		mBluetoothAdapter = adapter;
		try {
			tmp = remoteDevice.createRfcommSocketToServiceRecord(uuid);
		} catch (IOException e) {
		}
		mSocket = tmp;
	}

	public void run() {
		// Discovery is stopped first, because an ongoing scan slows the connection attempt.
		mBluetoothAdapter.cancelDiscovery();
		
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		
		try {
			// A socket that could not be made fails as a connect does.
			if (mSocket == null) {
				throw new IOException("no socket");
			}
			mSocket.connect();
			tmpIn = mSocket.getInputStream();
			tmpOut = mSocket.getOutputStream();
        } catch (IOException connectException) {
        	if (mListener != null) {
				mListener.onConnectFailed(mRemoteDevice);
				cancel();
			}
			return;
        }
        
        if (mListener != null) {
        	mListener.onConnectedSuccess(mSocket, mRemoteDevice, tmpIn, tmpOut);
        }
    }
	
	public void setOnConnectingChangedListener(OnConnectingChangedListener l) {
		mListener = l;
    }
	
    public void cancel() {
        try {
        	if (mSocket != null) {
        		mSocket.close();
        	}
        } catch (IOException e){}
    }
    
    public interface OnConnectingChangedListener {
		public void onConnectFailed(BluetoothDevice device);
		public void onConnectedSuccess(BluetoothSocket socket, BluetoothDevice device, final InputStream tmpIn, final OutputStream tmpOut);
    }
}
