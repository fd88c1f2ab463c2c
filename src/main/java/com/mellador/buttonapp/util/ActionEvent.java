/*
 * Builds each broadcast's text payload as a semicolon-separated record of the Wi-Fi IP address,
 * send time, id, key code, action name and a running call count.
 */
package com.mellador.buttonapp.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionEvent {
	public static final String BUTTON_PRESS = "BUTTON_PRESS";
	public static final String BUTTON_RELEASE = "BUTTON_RELEASE";
	public static final String HANDSHAKE = "HANDSHAKE";
	public static final String ACTION_DOWN = "ACTION_DOWN";
	public static final String ACTION_UP = "ACTION_UP";
	private static int time = 0;
	public ActionEvent() {
		super();
	}
	public static String getData(String id, int key, String action){
		String ss = NetUtil.getWiFiIPAddress();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date();
		// The count is pre-incremented, so the first call in a process reports time:1.
		ss = ss + ";send time:" + df.format(dt) + ";id:" + id + ";key:" + key + ";action:" + action + ";time:"+(++time);
		return ss;
	}

}
