package com.mellador.buttonapp.socket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one UDP broadcast of a byte buffer on its own thread. Status text goes to the Handler if
 * one is given, otherwise to a Toast.
 */
public class BroadCastUdp extends Thread {
	private int port = 0;
	private DatagramSocket udpSocket;
	private Context currentContext = null;
	private Handler currentHandler = null;
	private byte[] buffer = new byte[ConstStr.MAX_DATA_PACKET_LENGTH];
	private String dataString;

	public BroadCastUdp() {
		super();
	}

	public BroadCastUdp(Context context, String dataStr, byte[] data,
			int serverPort, Handler handler) {
		// The thread is named after dataStr; callers pass a tip or id here.
		super(dataStr);
		currentContext = context;
		currentHandler = handler;
		dataString = dataStr;
		buffer = data;
		port = serverPort;
	}

	public void initValues(Context context, String dataStr, byte[] data,
			int serverPort, Handler handler) {
		currentContext = context;
		currentHandler = handler;
		dataString = dataStr;
		buffer = data;
		port = serverPort;
	}

	/**
	 * A Handler receives what=1 with the text under the "MSG" key. Without a Handler, a short
	 * Toast is posted to the main thread, as this thread's Looper never loops.
	 */
	private void showMessage(final String dataStr) {
		if (currentHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("MSG", dataStr);
			msg.setData(bundle);
			currentHandler.sendMessage(msg);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(currentContext, dataStr, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public void run() {

		// Prepared for the no-Wi-Fi toast of ConstStr.getBroadcastAddress on this background thread.
		// A thread can prepare only once, so each instance can be started only once.
		Looper.prepare();
		Looper mLooper = Looper.myLooper();
		DatagramPacket dataPacket = null;
		if (ConstStr.getBroadcastAddress().equals("0.0.0.255")) {
		} else {
			try {

				udpSocket = new DatagramSocket();
				// The whole buffer is sent, so its length sets the datagram size.
				dataPacket = new DatagramPacket(buffer, buffer.length);
				dataPacket.setPort(port);

				InetAddress broadcastAddr = InetAddress
						.getByName(ConstStr.getBroadcastAddress());
				dataPacket.setAddress(broadcastAddr);

			} catch (Exception e) {
				showMessage("broadUdp error:" + e.getMessage() + "!");
			}
			try {
				// A null socket means creation failed and the error was already reported. If a
				// later setup step failed, send throws and a second message follows.
				if (udpSocket != null) {
					udpSocket.send(dataPacket);
					this.showMessage("已发送。");
				}
			} catch (Exception e) {
				showMessage("发送广播失败:" + e.getMessage() + "!");

			}

			if (udpSocket != null) {
				udpSocket.close();
			}

		}

		mLooper.quit();

	}
}
