/*
 * Tries the WiFi manager's address first and then walks every network interface. Any failure is
 * caught and ends in an empty string.
 */
package com.lanveria.entity.battle.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's own address on the local network.
 */
public class WIFIUtils {

	/**
	 * The WiFi address; without one, the first IPv4 address of a network interface that is not
	 * loopback; "" when there is none.
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			// An address of 0 means there is no WiFi connection, and leads to the interface scan.
			int ip = info == null ? 0 : info.getIpAddress();
			if (ip != 0) {
				// The int holds the address with its first byte lowest: 0x0100A8C0 gives
				// 192.168.0.1. The & 0xff also drops the sign bits that >> copies in for the top
				// byte.
				return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
			}
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// IPv6 addresses are skipped, so a device with only IPv6 addresses gets "".
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
