/*
 * Checks rules that need no screen, on the application context: KeyConst's two-way mapping between
 * key names and codes, Identity's refusal of a fresh install and of wrong codes, checkIsCopy
 * replacing an identity copied from elsewhere, and ButtonDB's stored values, defaults and
 * clearing.
 */
package com.mellador.buttonapp;

import static org.junit.Assert.*;

import android.content.Context;

import com.mellador.buttonapp.db.ButtonDB;
import com.mellador.buttonapp.db.Identity;
import com.mellador.buttonapp.util.KeyConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void keyNamesAndCodesMapBothWays() {
		// Fifty entries with "空格" first; the settings spinner in SendJobsTest expects the same
		// count and first item.
		assertEquals(50, KeyConst.getData_List().size());
		assertEquals("空格", KeyConst.getData_List().get(0));
		assertEquals("回车", KeyConst.getKeyByValue(13));
		assertEquals("数字_9", KeyConst.getKeyByValue(57));
		assertEquals("字母_Z", KeyConst.getKeyByValue(90));
		assertEquals("F12", KeyConst.getKeyByValue(123));
		assertEquals("65", KeyConst.getValueByKey("字母_A"));
		// A code with no key name gives null rather than an exception.
		assertNull(KeyConst.getKeyByValue(200));
	}

	@Test
	public void registrationCheckRefusesAFreshInstallAndWrongCodes() {
		Identity identity = new Identity(app);
		// A fresh install counts as a copy; the check also writes a sequence code of the form
		// "108", a digit, a dash and digits.
		assertTrue(identity.checkIsCopy());
		String seqCode = new ButtonDB(app).getSeqCode();
		assertTrue(seqCode.matches("108\\d-\\d+"));
		assertFalse(identity.validate());
		assertFalse(Identity.checkSeqAndCode(seqCode, ""));
		assertFalse(Identity.checkSeqAndCode(seqCode, null));
		assertFalse(Identity.checkSeqAndCode(seqCode, "0"));
	}

	@Test
	public void checkIsCopyRewritesTheIdentityOfAnotherDevice() {
		Identity identity = new Identity(app);
		ButtonDB db = new ButtonDB(app);
		identity.checkIsCopy();
		String mine = db.getUID();
		// With the UID matching this device, a second checkIsCopy must not touch the sequence
		// code, so "kept" survives.
		db.setSeqCode("kept");
		identity.checkIsCopy();
		assertEquals("kept", db.getSeqCode());

		// A foreign UID makes checkIsCopy write encryptDES(uniqueId) back and regenerate the
		// sequence code.
		db.update("UID", "copied from another phone");
		identity.checkIsCopy();
		assertEquals(mine, db.getUID());
		assertEquals(Identity.encryptDES(identity.getuniqueId()), mine);
		assertTrue(db.getSeqCode().matches("108\\d-\\d+"));
	}

	@Test
	public void settingsStoreDefaultsAndClear() {
		ButtonDB db = new ButtonDB(app);
		db.setBUTTON_ID("BTN0000001");
		db.setRegistCode("123");
		db.delete("PORT");
		assertNull(db.getPORT());
		assertEquals("", db.getPORT()); // the first read added an empty row

		db.clearButtonId();
		db.clearReg();
		assertEquals("", db.getBUTTON_ID());
		assertEquals("", db.getUID());
		assertEquals("", db.getSeqCode());
		assertEquals("", db.getRegistCode());
		// Clearing the id and the registration leaves SEND_KEY at its "32" default.
		assertEquals("32", db.getSEND_KEY());
	}
}
