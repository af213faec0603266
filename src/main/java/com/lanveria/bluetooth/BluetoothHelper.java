/*
 * Offers the app's own installed APK to other devices over Bluetooth and wraps a few
 * BluetoothAdapter operations. isAndroidBluetoothAppExist queries send targets once and caches
 * those whose activity class names contain "bluetooth". sendApkByBluetooth relies on that cache
 * being filled, which its own existence check does first. If no cached target starts, it falls
 * back to a generic send intent. The adapter helpers return false or null when given a null
 * adapter.
 */
package com.lanveria.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BluetoothHelper {
	
	/**
	 * Filled once per process and never cleared. Bluetooth apps installed or removed later are not
	 * reflected until the process restarts.
	 */
	private static List<ResolveInfo> cacheInfos = null;
	
	/**
	 * 发送apk 到手机
	 * @param context
	 */
	public static void sendApk(Context context)
	{
		// getPackageResourcePath is the path of this app's installed APK, which is the file being
		// shared.
		String sourceApkDir = context.getApplicationContext().getPackageResourcePath();
		context.startActivity(getSendApkIntent(context, sourceApkDir));
	}

	/**
	 * 通过第一个找到的蓝牙应用发送apk，找不到时改用系统分享
	 * @param context
	 */
	public static void sendApkByBluetooth(Context context) {
		// This call must come first because it fills cacheInfos, which the loop below reads.
		if (isAndroidBluetoothAppExist(context)) {
			Intent send;
			String sourceApkDir = context.getApplicationContext().getPackageResourcePath();
			// The first cached entry that starts is used; one that is gone since the cache was
			// filled is passed over.
			for (ResolveInfo reInfo : cacheInfos) {
				String activityName = reInfo.activityInfo.name;
				String pkgName = reInfo.activityInfo.packageName;
				send = new Intent();
				send.setComponent(new ComponentName(pkgName, activityName));
				send.setAction(Intent.ACTION_SEND);
				send.setType("*/*");
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sourceApkDir)));
				try {
					context.startActivity(send);
					return;
				} catch (ActivityNotFoundException e) {
				}
			}
		}
		// Reached when no Bluetooth app started; falls back to a plain send intent, and a failure
		// to start it is dropped.
		try {
			sendApk(context);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The intent has no component, so the system resolves it to any app that accepts a send of any
	 * type.
	 */
	public static Intent getSendApkIntent(Context context, String sourceApkDir)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sourceApkDir)));
		return intent;
	}
	

	/**
	 * 判断是否可以获取到Android安装的蓝牙应用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAndroidBluetoothAppExist(Context context) {
		// The query runs only on the first call; later calls just report the cached size.
		if (cacheInfos == null) {
			cacheInfos = new LinkedList<ResolveInfo>();
			String sourceApkDir = context.getApplicationContext().getPackageResourcePath();
			Intent searchSendIntent = getSendApkIntent(context, sourceApkDir);
			List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(searchSendIntent, PackageManager.MATCH_DEFAULT_ONLY);
			List<ResolveInfo> onlyBluetoothInfos = new LinkedList<ResolveInfo>();
			if (resolveInfos.size() > 0) {
				for (ResolveInfo reInfo : resolveInfos) {
					// Matching is case-sensitive on the class name. Names also containing
					// "android", such as com.android.bluetooth.opp.BluetoothOppLauncherActivity,
					// are added first, and all other matches follow in query order.
					if (reInfo.activityInfo.name.contains("bluetooth")) {
						if (reInfo.activityInfo.name.contains("android")) {
							cacheInfos.add(reInfo);
						} else {
							onlyBluetoothInfos.add(reInfo);
						}
					}
				}
				cacheInfos.addAll(onlyBluetoothInfos);
			}
		}
		return cacheInfos.size() > 0;
	}
	
	/**
	 * 得到本地的蓝牙适配器
	 * @return
	 */
	public static BluetoothAdapter getDefaultBluetoothAdapter()
	{
		return BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * 使蓝牙可被搜索
	 * @param context Activity上下文
	 * @param defaultAdapter 蓝牙适配器
	 * @param seconds 未使用，可被搜索时长固定为300秒
	 * @return
	 */
	public static boolean enableBluetoothDiscoverable(Context context, BluetoothAdapter defaultAdapter, int seconds)
	{
		boolean result;
		if (defaultAdapter == null)
		{
			result = false;
		}
		else
		{
			// The request goes out only when the adapter is not already connectable and
			// discoverable. The user still has to accept it.
			if (defaultAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {  
	            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);  
	            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);  
	            context.startActivity(discoverableIntent);  
	        } 
			// true means a request was started or discoverability was already on, not that the
			// user agreed.
			result = true;
		}
		return result;
	}

	/**
	 * 获得绑定的设备
	 * @param defaultAdapter
	 * @return
	 */
	public static Set<BluetoothDevice> getBoundedDevices(BluetoothAdapter defaultAdapter)
	{
		// Returns null rather than an empty set when there is no adapter.
		return defaultAdapter == null ? null : defaultAdapter.getBondedDevices();
	}
	
	/**
	 * 开始搜索蓝牙设备
	 * @param defaultAdapter
	 * @return
	 */
	public static boolean startBluetoothDiscovery(BluetoothAdapter defaultAdapter)
	{
		boolean result;
		if (defaultAdapter == null)
		{
			result = false;
		}
		else
		{
			// A running discovery is cancelled first so the search restarts from the beginning.
			if (defaultAdapter.isDiscovering())
			{
				defaultAdapter.cancelDiscovery();
			}
			
			defaultAdapter.startDiscovery();
			// true is returned whatever startDiscovery itself reports.
			result = true;
		}
		return result;
	}
}
