/*
 * Drives registration against a separately started service. startService runs the service source
 * in a child JVM, reads its port from its first output line and sends the app's HTTP there through
 * proxy properties. The test first checks the three local refusals in order (empty order, short
 * order, no unique id), which show toasts and open no dialog. A full submit then disables the
 * button until the service's answer dialog is dismissed, and a refusal must leave no registration
 * code. tearDown stops the child process and clears the proxy properties, so later tests' HTTP is
 * not rerouted.
 */
package com.mellador.buttonapp;

import static com.mellador.buttonapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.mellador.buttonapp.db.ButtonDB;
import com.mellador.buttonapp.db.Identity;
import com.mellador.buttonapp.view.RegistFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private Process service;

	@After
	public void tearDown() {
		// service stays null if startService was never reached or failed before the process
		// started.
		if (service != null) {
			service.destroy();
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Starts the stand-in service with the README's command and sends the app's HTTP to it. */
	private void startService() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		service = new ProcessBuilder(java, "stubs/regservice/RegService.java", "0")
				.redirectErrorStream(true).start();
		// readLine blocks until the child prints its first line; the text after its last colon
		// becomes the port, so a line ending in ":54321" gives proxy port 54321. With
		// redirectErrorStream, an error printed first would be parsed instead.
		String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
		// HttpURLConnection uses these JVM-wide properties for http URLs, so the app's SOAP POST
		// reaches the local process whatever host its URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(':') + 1));
	}

	private static void submit(RegistFragment screen, String order) {
		screen.in_taobaoOrder.setText(order);
		screen.btn_submit.performClick();
		idle();
	}

	@Test
	public void registeringShowsTheServiceRefusalAndStoresNoCode() throws Exception {
		startService();
		MainActivity activity = launch("BTN0000001");
		menu(activity, R.id.action_regist);
		RegistFragment screen = (RegistFragment) screen(activity);
		ButtonDB db = new ButtonDB(activity);
		assertEquals(db.getSeqCode(), screen.in_s_seqCode.getText().toString());

		submit(screen, "");
		assertEquals("请填写淘宝订单号。", ShadowToast.getTextOfLatestToast());
		submit(screen, "123456789");
		assertEquals("位数过短。\n请填写您在淘宝上购买的订单号。", ShadowToast.getTextOfLatestToast());
		// Identity.uid is static; clearing it forces the "no unique identifier" refusal, and it
		// must be restored before the real submit or that submit fails the same way.
		String uid = Identity.uid;
		Identity.uid = null;
		submit(screen, "2026121700001");
		assertEquals("无法获取唯一标识。\n请更换设备使用。", ShadowToast.getTextOfLatestToast());
		Identity.uid = uid;
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		submit(screen, "2026121700001");
		// The button is disabled at once while the request runs off the main thread; the dialog
		// only comes later, hence await.
		assertFalse(screen.btn_submit.isClickable());
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String answer = shadowOf(dialog).getMessage().toString();
		// The answer must echo the order number and must not start with "ok:", i.e. the service
		// refused it.
		assertTrue(answer, answer.contains("2026121700001") && !answer.startsWith("ok:"));
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// post queues the click on the main looper, and await idles that looper until the button
		// is enabled again.
		ok.post(ok::performClick);
		await(() -> screen.btn_submit.isClickable());
		assertEquals("", db.getRegistCode());
		assertFalse(new Identity(activity).validate());
	}
}
