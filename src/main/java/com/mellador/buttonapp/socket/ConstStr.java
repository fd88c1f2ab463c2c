/*
 * Holds shared settings for the UDP senders: packet size, default and current key, id and port,
 * and a broadcast address resolved lazily from NetUtil.
 */
package com.mellador.buttonapp.socket;

import android.widget.Toast;

import com.mellador.buttonapp.ContextUtil;
import com.mellador.buttonapp.util.NetUtil;

public class ConstStr {
	public static final String DEFAULT_ID = "";
	public static final int MAX_DATA_PACKET_LENGTH = 40;
	public static final int DEFAULT_KEY = (int)' ';
	public static final int DEFAULT_PORT = 7076;
	public static int CURRENT_KEY = (int)' ';
	public static String CURRENT_ID = "HU7DQWDAG2";
	public static int CURRENT_PORT = 7076;
	private static String BROADCAST_ADDRESS = "0.0.0.255";
	public static String getBroadcastAddress(){
		if(BROADCAST_ADDRESS.equals("0.0.0.255")){
			BROADCAST_ADDRESS = NetUtil.getWiFiBroadcastAddress();
		}
		
		if (BROADCAST_ADDRESS.equals("0.0.0.255")) {
			Toast.makeText(ContextUtil.getInstance(),
					"请先连接wifi（与电脑连在一个路由器上）。",
					Toast.LENGTH_LONG).show();
		}
		return BROADCAST_ADDRESS;
	}
	public static long lastEventTime = 0L;
	public static int lastEvent = 0;
	public static int eventSpan = 10;

}
