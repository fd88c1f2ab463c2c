/*
 * Start-up tests. A fresh install must store defaults and open the access code screen, while a
 * stored button id opens the button screen. Every layout must inflate, and the quit menu item must
 * finish the activity and exit the process with status zero, caught through a SecurityManager.
 */
package com.mellador.buttonapp;

import static com.mellador.buttonapp.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mellador.buttonapp.db.ButtonDB;
import com.mellador.buttonapp.db.Identity;
import com.mellador.buttonapp.view.ModifyPasswdFragment;
import com.mellador.buttonapp.view.PlaceHolderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallStoresDefaultsAndOpensTheAccessCodeScreen() {
		// Built directly instead of through launch, so no BUTTON_ID was stored and start-up meets
		// a truly fresh database.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();

		ButtonDB db = new ButtonDB(activity);
		// The defaults written at start-up: port 7076 and key code 32.
		assertEquals("7076", db.getPORT());
		assertEquals("32", db.getSEND_KEY());
		assertEquals("", db.getBUTTON_ID());
		assertEquals(Identity.encryptDES(new Identity(activity).getuniqueId()), db.getUID());
		assertTrue(db.getSeqCode().matches("108\\d-\\d+"));
		assertTrue(screen(activity) instanceof ModifyPasswdFragment);
	}

	@Test
	public void storedButtonIdOpensTheButtonScreen() {
		assertTrue(screen(launch("HU7DQWDAG2")) instanceof PlaceHolderFragment);
	}

	@Test
	public void everyLayoutInflates() {
		MainActivity activity = launch("");
		LayoutInflater inflater = LayoutInflater.from(activity);
		int[] layouts = { R.layout.activity_main, R.layout.fragment_main,
				R.layout.modify_passwd_win, R.layout.fragment_setting, R.layout.matching_win,
				R.layout.handshake_win, R.layout.regist_win, R.layout.regist_success_win };
		for (int layout : layouts) {
			// The FrameLayout serves only as a parent for layout parameters; false keeps the
			// inflated view unattached.
			assertNotNull(inflater.inflate(layout, new FrameLayout(activity), false));
		}
	}

	@Test
	public void quitFinishesAndExitsWithZero() {
		MainActivity activity = launch("HU7DQWDAG2");
		int[] status = { -1 };
		// Allows every permission, so the manager can be removed later, but turns System.exit into
		// a SecurityException that records the code and keeps the test JVM alive.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			menu(activity, R.id.action_quit);
			// Reached only if the menu item returned without calling exit.
			fail("no exit");
		} catch (SecurityException expected) {
		} finally {
			// Removed in finally so later tests in this JVM run without it.
			System.setSecurityManager(null);
		}
		// The activity must have been finished before exit was called.
		assertTrue(activity.isFinishing());
		assertEquals(0, status[0]);
	}
}
