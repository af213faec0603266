/*
 * Runs LAN play on Android: UDP broadcasts for discovery, one TCP listener or one outgoing connect
 * at a time, and live connections keyed by remote IP, with every event reported to Lua. Public
 * start, stop and write methods run on the caller's thread. The worker threads call back into the
 * listeners built in initListeners, which change the shared thread fields under the instance lock
 * and then post an event with runOnLuaThread. Starting a listener or a connect first stops both,
 * while established connections keep running.
 */
package com.lanveria.entity.battle.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.entity.battle.wifi.WifiAcceptThread.OnAcceptChangedListener;
import com.lanveria.entity.battle.wifi.WifiBroadcastListeningThread.OnReceiverChangedListener;
import com.lanveria.entity.battle.wifi.WifiConnectedThread.OnConnectedChangedListener;
import com.lanveria.entity.battle.wifi.WifiConnectingThread.OnConnectingChangedListener;
import com.lanveria.util.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiBattleManager {

	// 连接状态
	private static final int CONNECT_SUCCESS = 1;
	private static final int CONNECT_FAILED = 2;
	private static final int CONNECT_LOST = 3;
	private static final int CONNECT_START_LISTENING = 4;
	private static final int CONNECT_LISTENING_THREAD_DEAD = 5;
	private static final int CONNECT_START_CONNECTING = 6;

	// 监听事件，开关状态
	private static final int CONNECT_BROADCAST_START_LISTENING = 7;
	// 广播监听线程挂了
	private static final int CONNECT_BROADCAST_LISTENING_THREAD_DEAD = 8;

	// 端口错误
	private static final int BROADCAST_LISTEN_PORT_CANNOT_USE = 1;
	/**
	 * Sent as the state of wbOnPortError; the values overlap CONNECT_SUCCESS and CONNECT_FAILED,
	 * so Lua tells them apart only by the event name.
	 */
	private static final int ACCEPT_LISTEN_PORT_CANNOT_USE = 2;

	public static final int DEFAULT_SO_TIMEOUT = 10 * 1000;
	public static final String s_key_broadcast = "wb_key_broadcast";
	public static final String s_key_ip = "wb_key_ip";
	public static final String s_key_port = "wb_key_port";
	public static final String s_key_writeData = "wb_key_writeData";
	public static final String s_table_name = "wb_table";
	/** The broadcast address is a setting: the game keeps 255.255.255.255, a test names loopback. */
	public static final String BROADCAST_ADDRESS_PROPERTY = "lanveria.broadcast.address";

	/**
	 * Runs once per instance from getInstance; the single-thread executor sends broadcasts one
	 * after another, in submission order, off the caller's thread.
	 */
	private WifiBattleManager(Activity activity) {
		this.mActivity = activity;
		mExecutorService = Executors.newSingleThreadScheduledExecutor();
		mConnectedThreadMap = new HashMap<String, WifiConnectedThread>();
		initListeners();
	}

	/**
	 * Builds the four callbacks once; worker threads receive these objects when they are
	 * constructed, so every later thread shares them. Each callback changes the shared fields only
	 * inside synchronized(WifiBattleManager.this) and posts to Lua after leaving the lock.
	 */
	private void initListeners() {
		mBroadcastListener = new OnReceiverChangedListener() {
			@Override
			public void onReceiveData(byte[] data, int offset, int length) {
				try {
					// 广播不会产生线程安全问题，因为广播运行在同一个线程中
					String receivedData = new String(data, offset, length);
					if (!TextUtils.isEmpty(receivedData)) {
						onReadBroadcastCallLuaBack(receivedData);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onConnectionLost() {
				onConnectionChangedCallLuaBack(
						CONNECT_BROADCAST_LISTENING_THREAD_DEAD, null);
			}
		};
		mAcceptListener = new OnAcceptChangedListener() {
			@Override
			public void onConnectedSuccess(Socket socket, String ipAddress,
					int port, InputStream inputStream,
					OutputStream outputStream) {
				// An inbound peer ends any outgoing attempt still in progress.
				stopConnecting();
				synchronized (WifiBattleManager.this) {
					WifiConnectedThread connectedThread = new WifiServerConnectedThread(
							socket, inputStream, outputStream,
							mConnectedListener);
					// A new connection from the same address takes the old one's place.
					WifiConnectedThread old = mConnectedThreadMap.put(ipAddress, connectedThread);
					// Example: a peer at address A reconnects; put returns the old thread, whose
					// cancel closes its socket, its readLine throws, and its onConnectionLost
					// finds the new socket in the map and returns without CONNECT_LOST.
					if (old != null) {
						old.cancel();
					}
					// Started under the lock, so a loss callback from the new thread waits until
					// its entry is in the map.
					connectedThread.start();
				}
				onConnectionChangedCallLuaBack(CONNECT_SUCCESS, ipAddress);
			}

			@Override
			public void onAcceptConnectFailed(ServerSocket serverSocket) {
				synchronized (WifiBattleManager.this) {
					// Only cleared, not cancelled: WifiAcceptThread already closed its own server
					// socket before calling here.
					mAcceptThread = null;
				}
				onConnectionChangedCallLuaBack(CONNECT_LISTENING_THREAD_DEAD,
						null);
			}
		};

		mConnectingListener = new OnConnectingChangedListener() {
			@Override
			public void onConnectedSuccess(Socket socket, String ipAddress,
					int port, InputStream inputStream,
					OutputStream outputStream) {
				synchronized (WifiBattleManager.this) {
					// Only cleared, because cancelling the connecting thread would close the very
					// socket just handed over.
					mConnectingThread = null;
				}
				synchronized (WifiBattleManager.this) {
					WifiConnectedThread connectedThread = new WifiClientConnectedThread(
							socket, inputStream, outputStream,
							mConnectedListener);
					WifiConnectedThread old = mConnectedThreadMap.put(ipAddress, connectedThread);
					if (old != null) {
						old.cancel();
					}
					connectedThread.start();
				}
				onConnectionChangedCallLuaBack(CONNECT_SUCCESS, ipAddress);
			}

			@Override
			public void onConnectFailed(String ipAddress, int port) {
				synchronized (WifiBattleManager.this) {
					mConnectingThread = null;
				}
				onConnectionChangedCallLuaBack(CONNECT_FAILED, ipAddress);
			}
		};

		mConnectedListener = new OnConnectedChangedListener() {

			@Override
			public void onWriteBytes(String writeData, String ip, int port) {
			}

			@Override
			public void onReadBytes(String receivedData, String ip, int port) {
				if (!TextUtils.isEmpty(receivedData)) {
					onReadBytesCallLuaBack(receivedData, ip, port);
				}
			}

			@Override
			public void onConnectionLost(Socket socket, String ip, int port) {
				synchronized (WifiBattleManager.this) {
					WifiConnectedThread current = mConnectedThreadMap.get(ip);
					// A connection that a newer one from its address replaced is not the one lost.
					if (current != null && current.getSocket() != socket) {
						return;
					}
					// When stopOneConnected removed the entry first, current is null and the loss
					// is still posted as CONNECT_LOST.
					mConnectedThreadMap.remove(ip);
				}
				onConnectionChangedCallLuaBack(CONNECT_LOST, ip);
			}
		};
	}

	/**
	 * 单例模式
	 */
	private static WifiBattleManager instance = null;
	private ExecutorService mExecutorService;
	/**
	 * 监听事件
	 */
	private OnReceiverChangedListener mBroadcastListener;

	private WifiBroadcastListeningThread mBroadcastListeningThread;

	/**
	 * 监听
	 */
	private OnAcceptChangedListener mAcceptListener;
	private WifiAcceptThread mAcceptThread;

	/**
	 * 连接那个
	 */
	private OnConnectingChangedListener mConnectingListener;

	private WifiConnectingThread mConnectingThread;

	/**
	 * 连接那个成功后，用服务端，还是用客户端来进行数据收发
	 */
	private OnConnectedChangedListener mConnectedListener;
	private Map<String, WifiConnectedThread> mConnectedThreadMap;

	private Activity mActivity;

	/**
	 * Builds the instance lazily with the activity Game.mActivity holds at the first call; later
	 * calls return that object until releaseInstance.
	 */
	public static synchronized WifiBattleManager getInstance() {
		if (instance == null) {
			instance = new WifiBattleManager(Game.mActivity);
		}
		return instance;
	}

	public static synchronized void releaseInstance() {
		if (instance != null) {
			instance.release();
		}
		instance = null;
	}

	/**
	 * Stops discovery, then the listener and connect, then live connections, before listeners are
	 * cleared; shutdownNow drops broadcasts still queued on the executor.
	 */
	private void release() {
		this.stopBroadcastListening();
		this.stopListeningAndConnecting();
		this.stopAllConnectedThread();
		this.clearAllListeners();
		this.mExecutorService.shutdownNow();
		this.mExecutorService = null;
	}

	private void clearAllListeners() {
		this.mBroadcastListener = null;
		this.mConnectedListener = null;
		this.mConnectingListener = null;
		this.mAcceptListener = null;
	}

	/**
	 * Each cancelled thread later reaches onConnectionLost, finds no entry and still posts
	 * CONNECT_LOST for its address.
	 */
	private void stopAllConnectedThread() {
		synchronized (this) {
			for (WifiConnectedThread thread : mConnectedThreadMap.values()) {
				thread.cancel();
			}
			mConnectedThreadMap.clear();
		}
	}

	/**
	 * 判断WiFi是否连接
	 * 
	 * @return
	 */
	public boolean isWifiConnected() {
		// False when there is no Wi-Fi network info at all, as well as when Wi-Fi is not
		// connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
	}

	/**
	 * 打开系统的wifi设置
	 */
	public void openWifiSettingActivity() {
		try {
			// Newer than Gingerbread MR1 opens the main settings screen, older versions the
			// wireless settings; a failed start is ignored.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
			} else {
				mActivity.startActivity(new Intent(
						Settings.ACTION_WIRELESS_SETTINGS));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param data
	 */
	public void sendBroadcast(final String data, final int port) {
		// The send runs on the executor, so the caller never blocks; each run opens, uses and
		// closes its own DatagramSocket, and any failure drops the message with no callback.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					byte[] packBuffer = data.getBytes("utf-8");
					socket = new DatagramSocket();
					socket.setBroadcast(true);

					// The target is read from BROADCAST_ADDRESS_PROPERTY at send time, so changing
					// the property affects later broadcasts.
					DatagramPacket packet = new DatagramPacket(packBuffer,
							packBuffer.length, InetAddress
									.getByName(System.getProperty(BROADCAST_ADDRESS_PROPERTY, "255.255.255.255")), port);
					socket.send(packet);
				} catch (Exception e) {
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		};

		this.mExecutorService.execute(runnable);
	}

	/**
	 * 广播监听
	 * 
	 * @param port
	 */
	public void startBroadcastListening(int port) {
		// Stops the previous listener first so its socket no longer holds a port that a new bind
		// may need.
		stopBroadcastListening();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(port);
		} catch (SocketException e) {
			// A port that cannot be bound ends here with no thread started.
			onErrorCallLuaback(BROADCAST_LISTEN_PORT_CANNOT_USE, port);
			return;
		}
		synchronized (this) {
			mBroadcastListeningThread = new WifiBroadcastListeningThread(
					socket, mActivity, mBroadcastListener);
		}
		// Started outside the lock; the thread reports its own end through mBroadcastListener.
		mBroadcastListeningThread.start();
		onConnectionChangedCallLuaBack(CONNECT_BROADCAST_START_LISTENING, null);
	}

	/**
	 * Expects an object with an integer port; malformed JSON or a missing key is swallowed, so Lua
	 * gets no event at all.
	 */
	public void startBroadcastListeningForLua(String json) {
		try {
			JSONObject object = new JSONObject(json);
			int port = object.getInt("port");
			startBroadcastListening(port);
		} catch (JSONException e) {
		}
	}

	/**
	 * cancel closes the socket, the thread's receive then fails, and
	 * CONNECT_BROADCAST_LISTENING_THREAD_DEAD is posted, so a requested stop is reported too.
	 */
	public void stopBroadcastListening() {
		synchronized (this) {
			if (mBroadcastListeningThread != null) {
				this.mBroadcastListeningThread.cancel();
				mBroadcastListeningThread = null;
			}
		}
	}

	/**
	 * 监听
	 * 
	 * @param port
	 */
	public void startListening(int port) {
		stopListeningAndConnecting();
		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			onErrorCallLuaback(ACCEPT_LISTEN_PORT_CANNOT_USE, port);
			return;
		}
		synchronized (this) {
			// Created and started under the lock, so an accept failure callback, which also locks,
			// cannot run before the field is set.
			mAcceptThread = new WifiAcceptThread(serverSocket, mAcceptListener);
			mAcceptThread.start();
		}
		onConnectionChangedCallLuaBack(CONNECT_START_LISTENING, null);
	}

	/**
	 * Reads port as startBroadcastListeningForLua does; bad input is ignored with no event.
	 */
	public void startListeningForLua(String json) {
		try {
			JSONObject object = new JSONObject(json);
			int port = object.getInt("port");
			startListening(port);
		} catch (JSONException e) {
		}
	}

	/**
	 * 停止所有运行的线程，使Connected运行前的线程
	 */
	private void stopListeningAndConnecting() {
		stopListening();
		stopConnecting();
	}

	public void stopListening() {
		WifiAcceptThread stopped;
		synchronized (this) {
			stopped = mAcceptThread;
			if (mAcceptThread != null) {
				mAcceptThread.cancel();
				mAcceptThread = null;
			}
		}
		// The stopped listener tells nothing itself, so its end is told here.
		if (stopped != null) {
			onConnectionChangedCallLuaBack(CONNECT_LISTENING_THREAD_DEAD, null);
		}
	}

	/**
	 * 连接
	 * 
	 * @param ipAddress
	 * @param port
	 * @param connectingTimeOut
	 */
	public void startConnecting(String ipAddress, int port,
			int connectingTimeOut) {
		// A device that dials out stops accepting peers; Lua gets CONNECT_LISTENING_THREAD_DEAD
		// first if a listener was running.
		stopListeningAndConnecting();
		synchronized (this) {
			// connectingTimeOut goes to Socket.connect in milliseconds, where 0 waits without
			// limit.
			mConnectingThread = new WifiConnectingThread(ipAddress, port,
					connectingTimeOut, mConnectingListener);
			mConnectingThread.start();
		}
		onConnectionChangedCallLuaBack(CONNECT_START_CONNECTING, ipAddress);
	}

	/**
	 * Needs string ipAddress and integer port and timeout; any missing key cancels the call with
	 * no event.
	 */
	public void startConnectingForLua(String json) {
		try {
			JSONObject object = new JSONObject(json);
			String ipAddress = object.getString("ipAddress");
			int port = object.getInt("port");
			int timeout = object.getInt("timeout");
			startConnecting(ipAddress, port, timeout);
		} catch (JSONException e) {
		}
	}

	/**
	 * Closing the socket makes its connect fail, so onConnectFailed posts CONNECT_FAILED for that
	 * address.
	 */
	public void stopConnecting() {
		synchronized (this) {
			if (mConnectingThread != null) {
				mConnectingThread.cancel();
				mConnectingThread = null;
			}
		}
	}

	public void stopOneConnected(String ipAddress) {
		synchronized (this) {
			WifiConnectedThread thread = mConnectedThreadMap.remove(ipAddress);
			if (thread != null) {
				thread.cancel();
			}
		}
	}

	public void stopOneConnectedForLua(String json) {
		try {
			JSONObject object = new JSONObject(json);
			String ipAddress = object.getString("ipAddress");
			stopOneConnected(ipAddress);
		} catch (JSONException e) {
		}
	}

	/**
	 * 得到内网ip地址
	 * 
	 * @return
	 */
	public String getAddress() {
		return WIFIUtils.getLocalIpAddress(mActivity);
	}

	/**
	 * Writes under the manager lock, so stop calls wait until the line is sent; an address with no
	 * connection drops the data with no event. A failed write reaches onConnectionLost, which
	 * takes this same lock again on the same thread.
	 */
	public void writeBytes(String ipAddress, String writeData) {
		synchronized (this) {
			WifiConnectedThread connectedThread = mConnectedThreadMap
					.get(ipAddress);
			if (connectedThread != null) {
				connectedThread.write(writeData);
			}
		}
	}

	// 调用LUA函数
	// Lua函数 wbOnReadBroadcast
	private void onReadBroadcastCallLuaBack(String data) {
		// Each callback fills a new map on the worker thread and posts it to the Lua thread, where
		// JsonUtil turns it into the event's text.
		final Map<String, String> m = new HashMap<String, String>();
		m.put("data", data);
		Game.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager()
						.luaCallEvent("wbOnReadBroadcast",
								new JsonUtil(m).toString());
			}
		});
	}

	// Lua函数 wbOnReadBytes
	private void onReadBytesCallLuaBack(String data, String ipAddress, int port) {
		final Map<String, String> m = new HashMap<String, String>();
		m.put("data", data);
		m.put("ipAddress", ipAddress);
		m.put("port", "" + port);
		Game.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent("wbOnReadBytes",
						new JsonUtil(m).toString());
			}
		});
	}

	// Lua函数 wbOnPortError
	private void onErrorCallLuaback(int type, int port) {
		final Map<String, Integer> m = new HashMap<String, Integer>();
		m.put("state", type);
		m.put("port", port);
		Game.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent("wbOnPortError",
						new JsonUtil(m).toString());
			}
		});
	}

	// Lua函数 wbOnConnectionStateChanged
	private void onConnectionChangedCallLuaBack(int state, String ipAddress) {
		final Map<String, Object> m = new HashMap<String, Object>();
		m.put("state", state);
		// Null or empty addresses leave the key out, so listening and broadcast events carry only
		// state.
		if (!TextUtils.isEmpty(ipAddress)) {
			m.put("ipAddress", ipAddress);
		}
		Game.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandlerManager.getHandlerManager()
						.luaCallEvent("wbOnConnectionStateChanged",
								new JsonUtil(m).toString());
			}
		});
	}
}
