package com.mellador.buttonapp;

import static com.mellador.buttonapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellador.buttonapp.db.ButtonDB;
import com.mellador.buttonapp.socket.ConstStr;
import com.mellador.buttonapp.view.MatchingFragment;
import com.mellador.buttonapp.view.ModifyPasswdFragment;
import com.mellador.buttonapp.view.PlaceHolderFragment;
import com.mellador.buttonapp.view.RegistFragment;
import com.mellador.buttonapp.view.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;

@RunWith(RobolectricTestRunner.class)
public class SendJobsTest {
	/**
	 * Address, a time shaped yyyy-MM-dd HH:mm:ss, then "id:"; tests append the id and ";key:32"
	 * (the default SEND_KEY), the action and a time.
	 */
	private static final String SENT = "127\\.0\\.0\\.1;send time:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;id:";

	private DatagramSocket pc;

	@Before
	public void setUp() throws Exception {
		wifi("127.0.0.1");
		pc = listener();
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same; the event lands at (1,1) inside the view. idle
		// afterwards runs any handler work the touch posted.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		idle();
	}

	/** Checks the latest dialog's message and taps its OK. */
	private static void answer(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void accessCodeTestSendsAHandshakeAndLeadsToTheButton() throws Exception {
		MainActivity activity = launch("");
		// Three rounds, one with an empty id: the test button sends and stores even "". The menu
		// rebuilds the screen each round, so btn_lottery starts hidden every time.
		for (String id : new String[] { "ABC123", "", "xy9" }) {
			menu(activity, R.id.action_modifyPasswd);
			ModifyPasswdFragment screen = (ModifyPasswdFragment) screen(activity);
			assertEquals(View.GONE, screen.btn_lottery.getVisibility());
			screen.in_passwd.setText(id);
			screen.btn_test.performClick();

			// receive blocks until the packet arrives, so no await is needed before matching.
			assertTrue(receive(pc).matches(SENT + id + ";key:32;action:HANDSHAKE;time:\\d+"));
			assertEquals(id, new ButtonDB(activity).getBUTTON_ID());
			assertEquals(id, ConstStr.CURRENT_ID);
			assertTrue(screen.modify_passwd_Tip.getText().toString().contains("发送:空格"));
			assertEquals(View.VISIBLE, screen.btn_lottery.getVisibility());
		}
		((ModifyPasswdFragment) screen(activity)).btn_lottery.performClick();
		idle();
		assertTrue(screen(activity) instanceof PlaceHolderFragment);
	}

	@Test
	public void pressingTheButtonSendsDownAndUpOnce() throws Exception {
		MainActivity activity = launch("BTN0000001");
		menu(activity, R.id.action_lottery);
		View button = activity.findViewById(R.id.imagebtn_send);
		TextView tip = (TextView) activity.findViewById(R.id.in_titleTip);

		touch(button, MotionEvent.ACTION_DOWN);
		touch(button, MotionEvent.ACTION_DOWN); // within 200 ms: dropped
		assertTrue(receive(pc).matches(SENT + "BTN0000001;key:32;action:ACTION_DOWN;time:\\d+"));
		assertNotNull(button.getAnimation());
		assertEquals(View.INVISIBLE, tip.getVisibility());
		// The "sent" toast comes from the sender thread, so await idles the looper until it shows.
		await(() -> "已发送。".equals(ShadowToast.getTextOfLatestToast()));
		touch(button, MotionEvent.ACTION_UP);
		// Had the repeated down been sent, this receive would read it instead of the up.
		assertTrue(receive(pc).contains(";action:ACTION_UP;"));

		touch(button, MotionEvent.ACTION_UP); // no accepted down: dropped
		Thread.sleep(200); // past the repeat filter, so the next down is sent
		touch(button, MotionEvent.ACTION_DOWN);
		assertTrue(receive(pc).contains(";action:ACTION_DOWN;"));

		// Touching the layout outside the button brings the tip back.
		touch(activity.findViewById(R.id.in_layout), MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, tip.getVisibility());
		// The unregistered app asked for registration after the full press.
		answer("您还未注册，请先注册再使用。");
		assertTrue(screen(activity) instanceof RegistFragment);
	}

	@Test
	public void pressingWithoutAnAccessCodeAsksForOne() throws Exception {
		// With an empty stored id the press opens a dialog, and its OK leads to the access code
		// screen.
		MainActivity activity = launch("");
		menu(activity, R.id.action_lottery);
		touch(activity.findViewById(R.id.imagebtn_send), MotionEvent.ACTION_DOWN);

		answer("您还未填写接入码，请先填写接入码。");
		assertTrue(screen(activity) instanceof ModifyPasswdFragment);
	}

	@Test
	public void withoutWifiTheButtonAsksForWifiAndKeepsRunning() throws Exception {
		// Set before launch, so start-up already sees no Wi-Fi and shows the toast.
		wifi("0.0.0.0");
		MainActivity activity = launch("BTN0000001");
		String ask = "请先连接wifi（与电脑连在一个路由器上）。";
		assertEquals(ask, ShadowToast.getTextOfLatestToast());
		// The latest toast already reads ask, so the count is what proves a new one arrived.
		int shown = ShadowToast.shownToastCount();

		// The sender thread asks again, and must live to do it.
		touch(activity.findViewById(R.id.imagebtn_send), MotionEvent.ACTION_DOWN);
		await(() -> ShadowToast.shownToastCount() == shown + 1);
		assertEquals(ask, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsShowAndSaveThePortAndAskForRegistration() throws Exception {
		MainActivity activity = launch("BTN0000001");
		menu(activity, R.id.action_settings);
		assertTrue(screen(activity) instanceof SettingFragment);
		EditText port = (EditText) activity.findViewById(R.id.in_port);
		Spinner keys = (Spinner) activity.findViewById(R.id.spinner1);
		// Settings show the PORT that listener stored.
		assertEquals("" + pc.getLocalPort(), port.getText().toString());
		assertEquals(50, keys.getCount());
		assertEquals("空格", keys.getSelectedItem());

		port.setText("7099");
		keys.setSelection(1);
		activity.findViewById(R.id.btn_save).performClick();
		idle();
		ButtonDB db = new ButtonDB(activity);
		// The port is saved even though the key change is refused.
		assertEquals("7099", db.getPORT());
		assertEquals("32", db.getSEND_KEY()); // the key change needs registration
		answer("您还未注册，注册后才可以修改按键。");
		assertTrue(screen(activity) instanceof RegistFragment);
	}

	@Test
	public void anEmptyPortSavedInSettingsStillOpensTheButton() throws Exception {
		MainActivity activity = launch("BTN0000001");
		menu(activity, R.id.action_settings);
		((EditText) activity.findViewById(R.id.in_port)).setText("");
		activity.findViewById(R.id.btn_save).performClick();
		idle();
		assertEquals("", new ButtonDB(activity).getPORT());
		// A fresh launch with an empty PORT must still reach the button screen.
		assertTrue(screen(launch("BTN0000001")) instanceof PlaceHolderFragment);
	}

	@Test
	public void matchingScreenMakesAnIdAndTestsIt() throws Exception {
		MainActivity activity = launch("BTN0000001");
		show(activity, new MatchingFragment());
		TextView id = (TextView) activity.findViewById(R.id.btn_id);
		assertEquals("BTN0000001", id.getText().toString());

		activity.findViewById(R.id.btn_random).performClick();
		String made = id.getText().toString();
		// Ten characters from MatchingFragment's 62-symbol alphabet, stored and made current.
		assertTrue(made.matches("[0-9A-Za-z]{10}"));
		assertEquals(made, new ButtonDB(activity).getBUTTON_ID());
		assertEquals(made, ConstStr.CURRENT_ID);

		activity.findViewById(R.id.btn_test).performClick();
		assertTrue(receive(pc).matches(SENT + made + ";key:32;action:HANDSHAKE;time:\\d+"));
	}
}
