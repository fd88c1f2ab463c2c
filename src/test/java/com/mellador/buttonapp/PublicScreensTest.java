/*
 * Robolectric tests of screens that need no network, each launched through AppTestSupport with a
 * stored button id so the first screen is PlaceHolderFragment. They check that HandshakeFragment's
 * public fields hold the views it inflated, that the floating button added through the
 * WindowManager opens a fresh button screen, and that the registration-success screen shows stored
 * values and leads back. Every test calls show, menu or idle after an action, because fragment
 * transactions and click results only take effect once the main looper has run.
 */
package com.mellador.buttonapp;

import static com.mellador.buttonapp.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mellador.buttonapp.db.ButtonDB;
import com.mellador.buttonapp.view.HandshakeFragment;
import com.mellador.buttonapp.view.PlaceHolderFragment;
import com.mellador.buttonapp.view.RegistFragment;
import com.mellador.buttonapp.view.RegistSuccessFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublicScreensTest {

	@Test
	public void handshakeScreenBindsItsViews() {
		MainActivity activity = launch("HU7DQWDAG2");
		HandshakeFragment screen = new HandshakeFragment();
		show(activity, screen);
		// assertSame holds only if the fields point at the very views in the activity's hierarchy;
		// that is true only after show has idled the looper and the fragment's view exists.
		assertSame(activity.findViewById(R.id.in_passwd), screen.in_passwd);
		assertSame(activity.findViewById(R.id.in_doingTip), screen.handshake_doingTip);
	}

	@Test
	public void floatingRegisterButtonOpensTheButtonScreen() {
		MainActivity activity = launch("HU7DQWDAG2");
		PlaceHolderFragment first = (PlaceHolderFragment) screen(activity);
		first.displayWindow(activity);
		WindowManager wm = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// The shadow lists every view added through this WindowManager in order, so the last one
		// is the view displayWindow has just added.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		Button register = (Button) views.get(views.size() - 1);
		assertEquals("请注册", register.getText().toString());

		register.performClick();
		idle();
		// A plain type check would also pass if nothing had changed, because the screen was
		// already a PlaceHolderFragment; assertNotSame proves a new instance replaced it.
		assertTrue(screen(activity) instanceof PlaceHolderFragment);
		assertNotSame(first, screen(activity));
	}

	@Test
	public void registrationDetailsLieBehindTheCheck() {
		MainActivity activity = launch("HU7DQWDAG2");
		menu(activity, R.id.action_regist);
		assertTrue(screen(activity) instanceof RegistFragment);

		// The screen itself, as a registered app reaches it: stored values and the way back.
		show(activity, new RegistSuccessFragment());
		ButtonDB db = new ButtonDB(activity);
		// ButtonDB reads the same stored rows the screen copied into its fields, so the two must
		// match whatever values start-up wrote.
		assertEquals(db.getSeqCode(),
				((EditText) activity.findViewById(R.id.in_s_seqCode)).getText().toString());
		assertEquals(db.getUID(),
				((EditText) activity.findViewById(R.id.in_s_uid1)).getText().toString());
		// The back button must replace the success screen with the button screen.
		activity.findViewById(R.id.btn_reg_success_back).performClick();
		idle();
		assertTrue(screen(activity) instanceof PlaceHolderFragment);
	}
}
