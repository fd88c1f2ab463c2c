/*
 * Sends one UDP broadcast of a caller-supplied byte buffer to the Wi-Fi broadcast address on a
 * given port, as a Runnable to be run on a thread. initValues must be called before run to supply
 * the context, payload, port and optional Handler. Setup and send failures are reported as text
 * through showMessage rather than thrown.
 */
package com.mellador.buttonapp.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@SuppressLint("NewApi")
public class BroadCastUdpRunable implements Runnable {
	private int port = 0;
	private DatagramSocket udpSocket;
	private Context currentContext = null;
	private Handler currentHandler = null;
	/**
	 * Placeholder of MAX_DATA_PACKET_LENGTH zero bytes; initValues replaces it with the real
	 * payload.
	 */
	private byte[] buffer = new byte[ConstStr.MAX_DATA_PACKET_LENGTH];
	private String dataString;

	public BroadCastUdpRunable() {
		super();
	}

	public void initValues(Context context, String dataStr, byte[] data,
			int serverPort, Handler handler) {
		currentContext = context;
		currentHandler = handler;
		dataString = dataStr;
		buffer = data;
		port = serverPort;
	}

	@Override
	public void run() {
		// Each run has a thread of its own; ConstStr.getBroadcastAddress and showMessage toast on it.
		Looper.prepare();
		DatagramPacket dataPacket = null;
		// While the address is still the placeholder, nothing is sent, and only the toast shown by
		// getBroadcastAddress tells the user.
		if (ConstStr.getBroadcastAddress().equals("0.0.0.255")) {
		} else {
			try {

				udpSocket = new DatagramSocket();
				// The packet length is the whole array, so every byte of the buffer goes out.
				dataPacket = new DatagramPacket(buffer, buffer.length);
				dataPacket.setPort(port);

				InetAddress broadcastAddr = InetAddress
						.getByName(ConstStr.getBroadcastAddress());
				dataPacket.setAddress(broadcastAddr);

			} catch (Exception e) {
				showMessage("broadUdp error:" + e.getMessage() + "!");
			}
			try {
				// Send is tried only if a socket was created.
				if (udpSocket != null) {
					udpSocket.send(dataPacket);
					showMessage("已发送。");
				}
			} catch (Exception e) {
				showMessage("发送广播失败:" + e.getMessage() + "!");

			} finally {

				// Closing in finally releases the socket after a successful send and after a send
				// failure alike.
				if (udpSocket != null) {
					udpSocket.disconnect();
					udpSocket.close();
				}
			}

		}

	}

	/**
	 * Unlike the thread variant, the fallback toast is made directly on the running thread, which
	 * works only because run prepared a Looper for it.
	 */
	private void showMessage(String dataStr) {
		if (currentHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("MSG", dataStr);
			msg.setData(bundle);
			currentHandler.sendMessage(msg);
		} else {
			Toast.makeText(currentContext, dataStr, Toast.LENGTH_SHORT).show();
		}
	}
}
