package com.mellador.buttonapp.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.mellador.buttonapp.ContextUtil;

import java.util.Random;

public class NetUtil {
	private static Random random = new Random();

	/**
	 * The Wi-Fi address as dotted text, "0.0.0.0" when there is none. WifiInfo keeps the first
	 * octet in the lowest byte.
	 */
	public static String getWiFiIPAddress() {
		WifiManager wifi = (WifiManager) ContextUtil.getInstance()
				.getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
				+ "." + ((ip >> 24) & 0xFF);
	}

	/**
	 * The Wi-Fi address with its last octet set to 255, so no Wi-Fi gives "0.0.0.255".
	 */
	public static String getWiFiBroadcastAddress() {
		String ip = getWiFiIPAddress();
		return ip.substring(0, ip.lastIndexOf('.')) + ".255";
	}

	public static int getRandomNumber() {
		return random.nextInt();
	}
}
