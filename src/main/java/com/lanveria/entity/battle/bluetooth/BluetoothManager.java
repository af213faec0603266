/*
 * A single shared manager connects the Android Bluetooth adapter to a Lua game layer, turning
 * adapter broadcasts, connection progress and received data into JSON events posted through
 * runOnLuaThread. A link is made in one of two ways. In server mode an accept thread listens; in
 * client mode a connecting thread dials a chosen device. Either path ends in
 * onBluetoothSocketConnected, which wraps the socket in a connected thread and stores it in a map
 * keyed by remote address. writeBytesForLua, stopOneConnectionForLua and onConnectionLost later
 * find that thread in the map. The thread fields, the map and the found-device list share the
 * manager's own monitor as their lock.
 */
package com.lanveria.entity.battle.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.engineddz.Game;
import com.lanveria.util.JsonUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothManager {
	//蓝牙开关状态
	private static final int BLUETOOTH_ON = 1; //蓝牙开启
	/**
	 * Codes 1 to 4 are this class's own values, sent to Lua as "state" in
	 * bbOnBluetoothStateChanged; the receiver maps the adapter's STATE_ constants onto them, so
	 * Lua never sees the platform numbers.
	 */
	private static final int BLUETOOTH_TURNING_ON = 2; //蓝牙开启中
	private static final int BLUETOOTH_OFF = 3; //蓝牙关闭
	private static final int BLUETOOTH_TURNING_OFF = 4; //蓝牙关闭中
	//连接状态
	private static final int CONNECT_SUCCESS = 1; //连接成功
	/**
	 * Codes 1 to 6 are sent as "state" in bbOnConnectionStateChanged; 4 and 5 carry no device,
	 * while 6 carries the device being dialed.
	 */
	private static final int CONNECT_FAILED = 2; //连接失败
	private static final int CONNECT_LOST = 3; //连接断开
	private static final int CONNECT_START_LISTENING = 4; //开始监听
	private static final int CONNECT_LISTENING_THREAD_DEAD = 5; //监听线程死亡
	private static final int CONNECT_START_CONNECTING = 6; //开始连接
	//与lua交互的key
	public static final String s_table_name = "bb_table";
	public static final String s_key_deviceAddress = "bb_key_deviceAddress";
	public static final String s_key_writeData = "bb_key_writeData";
	//单例
	private static BluetoothManager instance = null;
	//实例对象方法
	public static synchronized BluetoothManager getInstance() {
		// Created lazily with Game.mActivity as context; the synchronized method keeps two callers
		// from building two instances that would each register the receiver.
		if (instance == null) {
			instance = new BluetoothManager(Game.mActivity);
		}
		return instance;
	}
	//释放单例
	public static synchronized void releaseInstance() {
		// release unregisters the receiver and stops every thread, so the next getInstance builds
		// a fresh manager and registers again.
		if (instance != null) {
			instance.release();
		}
		instance = null;
	}
	//本地蓝牙
	private BluetoothAdapter mBluetoothAdapter;
	//上下文
	private Context mContext;
	//广播接收器
	private BluetoothBroadcastReceiver mBroadcastReceiver;
	//监听的线程
	private BluetoothAcceptThread mAcceptThread;
	//连接的线程
	private BluetoothConnectingThread mConnectingThread;
	//存储搜索到的设备
	private List<BluetoothDevice> mFoundedDevices = new LinkedList<BluetoothDevice>();
	//判断是不是服务器端
	private boolean isServer = false; //默认是客户端
	//发送和接受信息的线程的map
	private Map<String, BluetoothConnectedThread> mConnectedThreadMap = new HashMap<String, BluetoothConnectedThread>();

	//构造函数
	private BluetoothManager(Context context) {
		//当前上下文context
		mContext = context;
		//获取蓝牙适配器
		mBluetoothAdapter = BluetoothHelper.getDefaultBluetoothAdapter();
		//判断硬件是否有蓝牙设备
		if (isHardwareSupportBluetooth()) {
			//注册广播接受器
			mBroadcastReceiver = new BluetoothBroadcastReceiver();
			// The same receiver object is registered once per action; the single
			// unregisterReceiver call in release removes all three registrations. Nothing is
			// registered when the adapter is null.
			registBluetoothBroadcastReceiver(BluetoothDevice.ACTION_FOUND); //查找到设备
			registBluetoothBroadcastReceiver(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); //完成查找
			registBluetoothBroadcastReceiver(BluetoothAdapter.ACTION_STATE_CHANGED); //蓝牙开关发生变化
		}
	}

	//停止所有的线程
	private void stopAllThreads() {
		// Only the listening and dialing threads stop here; threads already in the connected map
		// keep running, so existing links survive a new listen or connect.
		stopAcceptThread();
		stopConnectingThread();
	} 

	//停止监听线程
	private void stopAcceptThread() {
		// Cancel and clear happen under the manager lock, the same lock the thread callbacks take
		// when they clear these fields.
		synchronized (this) {
			if (mAcceptThread != null) {
				mAcceptThread.cancel();
				mAcceptThread = null;
			}
		}
	} 

	//停止连接线程
	private void stopConnectingThread() {
		synchronized (this) {
			if (mConnectingThread != null) {
				mConnectingThread.cancel();
				mConnectingThread = null;
			}
		}
	} 

	//停止所有已经连接的线程
	private void stopAllConnectedThreadInMap() {
		synchronized (this) {
			// Exceptions from cancel are ignored so one failing thread does not keep the others
			// from being cancelled; the map is cleared afterwards either way.
			Collection<BluetoothConnectedThread> threads = mConnectedThreadMap.values();
			for (BluetoothConnectedThread btt:threads) {
				try {
					btt.cancel();
				} catch (Exception e) {
				}
			}
			mConnectedThreadMap.clear();
		}
	} 

	//停止已经连接的线程
	private void stopOneConnectedThreadInMap(String remoteDeviceAddress) {
		synchronized (this) {
			try {
				// An address with no entry makes remove return null, and the resulting
				// NullPointerException from cancel is swallowed, so stopping an unknown address
				// does nothing.
				BluetoothConnectedThread btt = mConnectedThreadMap.remove(remoteDeviceAddress);
				btt.cancel();
			} catch (Exception e) {
			}
		}
	} 

	//开始监听，等待连接
	public void startListening(String SDPRecordName, UUID uuid) {
		//开启蓝牙设备监听，将之前开启先关闭
		stopAllThreads();
		// onBluetoothSocketConnected reads isServer later to decide which threads to stop once a
		// socket arrives.
		isServer = true;

		synchronized (this) {
			//开启监听线程
			mAcceptThread = new BluetoothAcceptThread(mBluetoothAdapter, SDPRecordName, uuid);
			//设置监听时候的回调
			mAcceptThread.setOnAcceptChangedListener(new BluetoothAcceptThread.OnAcceptChangedListener() {

					@Override
					public void onAcceptConnectFailed() {
						// The accept thread has ended, so its field is cleared; a later
						// stopAcceptThread then has nothing to cancel. Lua gets code 5 with no
						// device.
						synchronized (BluetoothManager.this) {
							//清掉不用
							mAcceptThread = null;
						}

						onConnectionChangedCallbackForLua(CONNECT_LISTENING_THREAD_DEAD, null);
					}

					// mAcceptThread is not cleared on success, and the server branch of
					// onBluetoothSocketConnected leaves it running, so further clients can still
					// connect.
					@Override
					public void onConnectedSuccess(BluetoothSocket bluetoothSocket,BluetoothDevice remoteDevice, InputStream inputStream, OutputStream outputStream) {
						//连接完成
						onBluetoothSocketConnected(bluetoothSocket, remoteDevice, inputStream, outputStream);	
					}
				});
			//开启线程
			mAcceptThread.start();
		}
		//监听开启了！
		onConnectionChangedCallbackForLua(CONNECT_START_LISTENING, null);
	} 

	//停止监听，停止线程即可
	public void stopListening() {
		// Connected links are untouched; only new incoming connections stop.
		stopAcceptThread();
	} 

	//开始连接
	public void startConnecting(BluetoothDevice remoteDevice, UUID uuid) {
		//开始连接前关闭所有的线程
		stopAllThreads();

		// Client mode makes onBluetoothSocketConnected stop every thread once this dial succeeds.
		isServer = false;

		synchronized (this) {
			//开启连接线程
			mConnectingThread = new BluetoothConnectingThread(remoteDevice, mBluetoothAdapter, uuid);
			mConnectingThread.setOnConnectingChangedListener(new BluetoothConnectingThread.OnConnectingChangedListener() {

					@Override
					public void onConnectFailed(BluetoothDevice remoteDevice) {
						//连接失败
						BluetoothManager.this.onConnectFailed(remoteDevice);
					}

					@Override
					public void onConnectedSuccess(BluetoothSocket bluetoothSocket,BluetoothDevice remoteDevice, InputStream inputStream,
												   OutputStream outputStream) {
						// The field is cleared first, so the stopAllThreads call that follows in
						// onBluetoothSocketConnected finds no connecting thread to cancel.
						synchronized (BluetoothManager.this) {
							//清楚连接线程
							mConnectingThread = null;
						}
						//得到了连接成功函数
						onBluetoothSocketConnected(bluetoothSocket, remoteDevice, inputStream, outputStream);
					}
				});
			//开启线程
			mConnectingThread.start();
		}
		//开始连接了
		onConnectionChangedCallbackForLua(CONNECT_START_CONNECTING, remoteDevice);
	} 

	//连接成功
	private void onBluetoothSocketConnected(BluetoothSocket bluetoothSocket, BluetoothDevice remoteDevice, InputStream inputStream, OutputStream outputStream) {
		// A server keeps its accept thread for more clients; a client stops both the listening and
		// the dialing threads.
		if(isServer)
		{
			//服务器连接成功后停止其他连接线程
			stopConnectingThread();
		}
		else
		{
			
			//客户端连接成功后停止其他所有线程
			stopAllThreads();
		}	

		//创建一个连接成功的线程
		BluetoothConnectedThread btt = new BluetoothConnectedThread(bluetoothSocket, remoteDevice, inputStream, outputStream);
		// Outgoing writes need no follow-up; each read chunk is decoded and forwarded to Lua, and
		// a lost link removes the map entry.
		btt.setOnConnectedChangedListener(new BluetoothConnectedThread.OnConnectedChangedListener() {

				@Override
				public void onWriteBytes(byte[] buffer, BluetoothDevice remoteDevice) {
					//发送数据后不做处理
				}

				@Override
				public void onReadBytes(byte[] buffer, int length, BluetoothDevice remoteDevice) {
					//读到信息啦！
					String message = new String(buffer, 0, length);
					// The bytes were decoded with the platform default charset, the same one
					// getBytes uses in writeBytesForLua, so both devices must share it for text to
					// round-trip.
					onReadBytesForLua(remoteDevice, message);
				}

				@Override
				public void onConnectionLost(BluetoothDevice remoteDevice) {
					BluetoothManager.this.onConnectionLost(remoteDevice);
				}
			});
		synchronized(this)
		{
			// Keyed by remote address; a later connection from the same address replaces this
			// entry, so writes go to the newest thread.
			mConnectedThreadMap.put(remoteDevice.getAddress(),btt);
		}
		// The thread is put in the map before it starts, so an early onConnectionLost finds the
		// entry to remove rather than running before the put and leaving a stale entry.
		btt.start();

		//连接上了
		onConnectionChangedCallbackForLua(CONNECT_SUCCESS, remoteDevice);
	} 

	//连接失败
	private void onConnectFailed(BluetoothDevice remoteDevice) {
		//连接失败了
		onConnectionChangedCallbackForLua(CONNECT_FAILED, remoteDevice);
	} 

	//连接中断
	private void onConnectionLost(BluetoothDevice remoteDevice) {
		synchronized (this) {
			// With the entry gone, writeBytesForLua silently drops data for this address.
			mConnectedThreadMap.remove(remoteDevice.getAddress());
		}
		onConnectionChangedCallbackForLua(CONNECT_LOST, remoteDevice);
	}

	//获取本地蓝牙名称
	public String getName() {
		return mBluetoothAdapter.getName();
	} 

	//设置本地蓝牙名称
	public boolean setName(String newName) {
		return mBluetoothAdapter.setName(newName);
	}

	/**
	 * 获取本地蓝牙地址
	 */
	public String getAddress() {
		return mBluetoothAdapter.getAddress();
	} 

	/**
	 * 关闭蓝牙
	 */
	public boolean shutdownBluetooth() {
		return mBluetoothAdapter.disable();
	}
	//通过socket发送消息
	public void writeBytes(byte[] buffer, BluetoothConnectedThread btt) {
		btt.write(buffer);
	} 

	/**
	 *判断硬件是否支持蓝牙设备
	 */
	public boolean isHardwareSupportBluetooth() {
		// The getters, setName, shutdownBluetooth and isBluetoothEnable all dereference the
		// adapter, so they throw NullPointerException when this returns false.
		return mBluetoothAdapter != null;
	}

	/**
	 * 查看当前蓝牙状态是否可用
	 */
	public boolean isBluetoothEnable() {
		return mBluetoothAdapter.isEnabled();
	} 

	/**
	 * 请求开启蓝牙
	 */
	public boolean requestEnableBluetooth() {
		// true only means the system enable dialog was launched, not that Bluetooth is on; the
		// outcome arrives later as an ACTION_STATE_CHANGED broadcast.
		boolean flag = false;
		try {
			//启动蓝牙开关对话框
			Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			mContext.startActivity(enabler);
			flag = true;
		} catch (Exception e) {
		}

		return flag;
	} 

	/**
	 * 请求使该台设备可被其他蓝牙设备扫描到
	 */
	private boolean requestDiscoverableBluetooth(int time) {
		return BluetoothHelper.enableBluetoothDiscoverable(mContext, mBluetoothAdapter, time);
	}

	public boolean requestDiscoverableBluetooth() {
		// 300 seconds is five minutes.
		return requestDiscoverableBluetooth(300); //5分钟可被扫描
	} 

	/**
	 *获取已绑定设备列表集合Set（BluetoothDevices）
	 */
	public Set<BluetoothDevice> getBoundedDevices() {
		return BluetoothHelper.getBoundedDevices(mBluetoothAdapter);
	}

	//开启蓝牙搜索
	public boolean startBluetoothDiscovery() {
		// The list is cleared and the receiver flagged only if discovery really started; otherwise
		// earlier results stay and found-device broadcasts remain ignored.
		boolean flag = BluetoothHelper.startBluetoothDiscovery(mBluetoothAdapter);
		if (flag) {
			//标记此次搜索已经开始
			clearFoundedDevices();
			mBroadcastReceiver.startDiscovery();
		}

		return flag;
	} 

	//释放
	private void release() {
		// Unregistering first stops broadcasts from reaching addFoundedDevice after the list is
		// set to null.
		unregistBluetoothBroadcastReceiver();

		clearFoundedDevices();
		// After this, clearFoundedDevices and addFoundedDevice would throw, so the instance must
		// not be used once releaseInstance has run.
		mFoundedDevices = null;

		stopAllThreads();
		stopAllConnectedThreadInMap();
	} 

	//注册广播
	private void registBluetoothBroadcastReceiver(String filterAction) {
		if (mBroadcastReceiver != null) {
			IntentFilter intentFilter = new IntentFilter(filterAction);
			mContext.registerReceiver(mBroadcastReceiver, intentFilter);
		}
	} 

	//解除注册广播
	private void unregistBluetoothBroadcastReceiver() {
		if (mBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
	}

	//内部类
	private class BluetoothBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Set by startBluetoothDiscovery and cleared on ACTION_DISCOVERY_FINISHED; ACTION_FOUND
		 * broadcasts outside that window, such as from a scan started elsewhere, are dropped.
		 */
		private boolean isBeenStartedDiscoverry = false; //判断之前是否调用过搜索功能

		//开始搜索
		public void startDiscovery() {
			isBeenStartedDiscoverry = true;
		}

		//停止搜索
		public void stopDiscovery() {
			isBeenStartedDiscoverry = false;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			//搜索到新设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				if (isBeenStartedDiscoverry) { //已开始搜索
					BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					//将搜到的设备添加如集合中
					addFoundedDevice(remoteDevice);
					//回调Lua
					onFoundDeviceCallLuaBack(remoteDevice);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { //搜索完成
				stopDiscovery(); 
				//回调Lua
				onFoundDeviceFinishedCallLuaBack();
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) { //蓝牙开关状态改变
				// A missing extra yields BluetoothAdapter.ERROR, which matches no case, so Lua is
				// not told.
				int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				//回调Lua
				switch (bluetoothState) {
				case BluetoothAdapter.STATE_ON:
					onBluetoothStateChangedCallbackForLua(BLUETOOTH_ON);

					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					onBluetoothStateChangedCallbackForLua(BLUETOOTH_TURNING_ON);

					break;
				case BluetoothAdapter.STATE_OFF:
					onBluetoothStateChangedCallbackForLua(BLUETOOTH_OFF);

					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					onBluetoothStateChangedCallbackForLua(BLUETOOTH_TURNING_OFF);

					break;
				}
			} 
		}
	}

	//将检测到的新设备存入集合中
	private synchronized void addFoundedDevice(BluetoothDevice remoteDevice) {
		// This is an outer-class method, so it locks the manager, the same lock
		// startConnectingForLua holds while it scans the list.
		mFoundedDevices.add(remoteDevice);
	} 

	//清空检测到的新设备集合
	public synchronized void clearFoundedDevices() {
		mFoundedDevices.clear();
	} 

	//得到检测到的新设备集合
	public List<BluetoothDevice> getFoundedDevices() {
		// Returns the live list, not a copy; a caller that iterates it should hold the manager
		// lock.
		return mFoundedDevices;
	} 

	//检测到新设备
	private void onFoundDeviceCallLuaBack(final BluetoothDevice device) {
		final String deviceName = device.getName();
		final String deviceAddress = device.getAddress();
		final Map<String, String> map = new HashMap<String, String>();
		map.put("deviceName",deviceName);
		map.put("deviceAddress",deviceAddress);		
		// Broadcasts arrive on the main thread, so the Lua call is posted to the Lua thread
		// instead of made here.
		Game.mActivity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("bbOnFoundDevice",new JsonUtil(map).toString());
				}
			});
	}

	//检测设备结束
	private void onFoundDeviceFinishedCallLuaBack() {
		final Map<String, Integer> map = new HashMap<String, Integer>();
		// The value 1 is a fixed marker; the event name alone signals that the scan is finished.
		map.put("flag",1);
		Game.mActivity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("bbOnFoundDeviceFinished",new JsonUtil(map).toString());
				}
			});
	}

	//同步得到已绑定的设备，以json数组格式返回lua（没有设备时不回调）
	public void syncGetBoundedDevicesForLua() {
		// Unlike the other Lua events, this one calls luaCallEvent directly on the caller's thread
		// instead of going through runOnLuaThread.
		Set<BluetoothDevice> devices = getBoundedDevices();

		JSONArray tmpArray = new JSONArray();
		for (BluetoothDevice btDevice : devices) {
			JSONObject btObj = null;
			// A device whose JSON entry cannot be built is left out instead of ending the loop.
			try {
				btObj = new JSONObject();
				btObj.put("deviceName", btDevice.getName());
				btObj.put("deviceAddress", btDevice.getAddress());
			} catch (JSONException err) {
			}

			if (btObj != null) {
				tmpArray.put(btObj);
			}
		}

		if (tmpArray.length() > 0) {
			String msg = tmpArray.toString();
			HandlerManager.getHandlerManager().luaCallEvent("bbGetBoundedDevices",msg);
		}
	}	

	//开启监听，等待连接
	public void startListeningForLua(String jsonStr) {
		// A missing key throws JSONException, which is swallowed, so nothing starts and Lua gets
		// no event; a malformed UUID string throws IllegalArgumentException, which this catch does
		// not handle.
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String serviceName = jsonObj.getString("serviceName");
			String uuidString = jsonObj.getString("UUIDString");
			UUID uuid = UUID.fromString(uuidString);
			startListening(serviceName, uuid);
		} catch (JSONException err) {
		}
	}
	//开始连接，先在搜索到的设备中查找，找不到再在已绑定设备中查找
	public void startConnectingForLua(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String deviceAddress = jsonObj.getString("deviceAddress");
			String uuidString = jsonObj.getString("UUIDString");
			BluetoothDevice device = null;
			// Devices from the last scan are tried before bonded ones. An address found in neither
			// list starts nothing and sends no callback to Lua. The scan adds to its list on the
			// main thread, so the list is read under the lock.
			synchronized (this) {
				for (BluetoothDevice devicetemp: getFoundedDevices()) {
					if (devicetemp.getAddress().equals(deviceAddress)) {
						device = devicetemp;

						break;
					}
				}
			}

			if (device == null) {
				// The bonded set comes from the adapter rather than the shared list, so this
				// lookup runs outside the lock.
				for (BluetoothDevice devicetemp: getBoundedDevices()) {
					if (devicetemp.getAddress().equals(deviceAddress)) {
						device = devicetemp;

						break;
					}
				}
			}

			if (device != null) {
				UUID uuid = UUID.fromString(uuidString);
				startConnecting(device, uuid);
			}
		} catch (JSONException err) {
		}
	}
	
	//停止某个连接
	public void stopOneConnectionForLua(String jsonStr)
	{
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String deviceAddress = jsonObj.getString("deviceAddress");
			// Stopping here sends Lua no event of its own.
			stopOneConnectedThreadInMap(deviceAddress);
		} catch (JSONException err) {
		}
	}

	//发送数据
	public void writeBytesForLua(String deviceAddress, String data) {
		synchronized (this) {
			// The lock is held through the write, so other map operations wait until write
			// returns.
			BluetoothConnectedThread thread = mConnectedThreadMap.get(deviceAddress);
			if (thread != null) {
				writeBytes(data.getBytes(), thread);
			}
		}
	}

	//接收到字符串数据，回调lua
	private void onReadBytesForLua(final BluetoothDevice remoteDevice, String data) {
		final Map<String, String> map = new HashMap<String, String>();
		String deviceaddress = remoteDevice.getAddress();
		String devicename = remoteDevice.getName();
		map.put("deviceName",devicename);
		map.put("deviceAddress",deviceaddress);
		map.put("data",data);
		Game.mActivity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("bbOnReadBytes",new JsonUtil(map).toString());
				}
			});
	} 

	//蓝牙开关状态改变了，回调lua
	private void onBluetoothStateChangedCallbackForLua(int bluetoothState) {
		final Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("state",bluetoothState);
		Game.mActivity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("bbOnBluetoothStateChanged",new JsonUtil(map).toString());
				}
			});
	} 

	//连接状态改变了，回调lua
	private void onConnectionChangedCallbackForLua(int state, BluetoothDevice remoteDevice) {
		final Map<String, Object> map = new HashMap<String, Object >();
		map.put("state",state);
		// Listening events pass null, so their JSON has only the "state" key.
		if (remoteDevice != null) {
			map.put("deviceName", remoteDevice.getName());
			map.put("deviceAddress", remoteDevice.getAddress());
		}
		Game.mActivity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("bbOnConnectionStateChanged",new JsonUtil(map).toString());
				}
			});
	} 
}
