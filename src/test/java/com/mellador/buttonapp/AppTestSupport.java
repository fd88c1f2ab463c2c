package com.mellador.buttonapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.mellador.buttonapp.db.ButtonDB;
import com.mellador.buttonapp.socket.ConstStr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Puts the app on a Wi-Fi address and a port of this machine, launches it and reads what it sends. */
class AppTestSupport {

	/** Sets the Wi-Fi address Robolectric reports and forgets the broadcast address ConstStr cached. */
	static void wifi(String ip) throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(wm).setConnectionInfo(info);
		Field cached = ConstStr.class.getDeclaredField("BROADCAST_ADDRESS");
		cached.setAccessible(true);
		cached.set(null, "0.0.0.255");
	}

	/** A UDP listener on this machine; its port is stored as the app's PORT setting. */
	static DatagramSocket listener() throws Exception {
		DatagramSocket socket = new DatagramSocket(0);
		socket.setSoTimeout(10000);
		new ButtonDB(RuntimeEnvironment.getApplication()).setPORT("" + socket.getLocalPort());
		return socket;
	}

	static String receive(DatagramSocket socket) throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[512], 512);
		socket.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	static MainActivity launch(String buttonId) {
		new ButtonDB(RuntimeEnvironment.getApplication()).setBUTTON_ID(buttonId);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static void menu(MainActivity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	static void show(MainActivity activity, Fragment fragment) {
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commit();
		idle();
	}

	static Fragment screen(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for what other threads hand over. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
