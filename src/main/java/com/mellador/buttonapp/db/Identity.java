/*
 * Ties the stored registration data to this device and checks a registration code against a
 * generated sequence code. The device id comes from Settings or telephony, is encrypted, and is
 * kept in the UID row. When that row is empty or no longer matches, the UID and a new sequence
 * code are rewritten. The sequence code encodes the minutes since 2000 digit by digit through one
 * row of codeArr. validate accepts the stored registration code only if it equals those digits
 * mapped again through the complementary row.
 */
package com.mellador.buttonapp.db;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class Identity {

	/**
	 * Process-wide cache of the raw device id, filled on the first checkIsCopy or validate call.
	 */
	public static String uid = null;

	private static final String ENCODE = "GBK";

	private Context currentContext = null;

	public Identity(Context currentContext) {
		this.currentContext = currentContext;
	}

	public boolean clearRegs() {
		ButtonDB db = new ButtonDB(currentContext);

		db.clearReg();

		return true;
	}

	/**
	 * Returns false only when no Context is held. Its work is the side effect: it keeps an
	 * existing sequence code while the UID still matches, and otherwise regenerates it.
	 */
	public boolean checkIsCopy() {
		if (currentContext == null) {
			return false;
		}

		ButtonDB db = new ButtonDB(currentContext);

		String DBSeqCode = db.getSeqCode();
		db.getRegistCode();
		String DBUID = db.getUID();

		if (uid == null || uid.length() == 0) {
			uid = getuniqueId();
		}

		if (DBUID == null || DBUID.length() == 0
				|| !DBUID.equals(Identity.encryptDES(getuniqueId()))) {
			db.setUID();
			db.setSeqCode(getSeqCode());
		} else {
			if (DBSeqCode == null || DBSeqCode.length() == 0) {
				db.setSeqCode(getSeqCode());
			}
		}

		return true;
	}

	/**
	 * 1.DB中的uid为空，则不通过校验
	 * 2.DB中的uid和本机的不一致，则重新写入uid和seqcode，不通过校验
	 * 3.DB中的seqcode为空，则重新生成seqcode，不通过校验
	 * 4.否则根据注册码来校验注册信息是否有效
	 */
	public boolean validate() {
		if (currentContext == null) {
			return false;
		}

		ButtonDB db = new ButtonDB(currentContext);

		String DBUID = db.getUID();

		// 1.
		// 检查应用是否已经拷贝
		if (DBUID == null || DBUID.length() == 0) {
			// 1.1
			// 如果uid为空则不通过校验
			return false;
		} else {
			// 1.2
			if (uid == null || uid.length() == 0) {
				uid = getuniqueId();
			}

			// 1.3
			// 如果uid不为空则判断现有的uid和原有的uid是否一致
			String DBSeqCode = db.getSeqCode();
			String DBRegistCode = db.getRegistCode();

			// A mismatch rewrites the UID and the sequence code, so validation fails until a
			// registration code for the new sequence code is stored.
			if (!DBUID.equals(Identity.encryptDES(getuniqueId()))) {
				db.setUID();
				db.setSeqCode(getSeqCode());
				return false;
			} else {
				if (DBSeqCode == null || DBSeqCode.length() == 0) {
					// A freshly generated sequence code has no matching registration code yet, so
					// this path falls through to false.
					db.setSeqCode(getSeqCode());
				} else {					
					return checkSeqAndCode(DBSeqCode, DBRegistCode);
				}
			}
		}

		return false;
	}

	/**
	 * Tries ANDROID_ID, then the telephony device id, then the SIM serial; only when all three are
	 * null does it build a UUID from their hash codes.
	 */
	public String getuniqueId() {
		String uuid = null;

		ContentResolver cr = currentContext.getContentResolver();
		String android_id = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
		uuid = android_id;
		if (uuid == null) {
			TelephonyManager tm = (TelephonyManager) currentContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice = tm.getDeviceId();

			if (tmDevice != null) {
				uuid = tmDevice;
			} else {
				String tmSerial = tm.getSimSerialNumber();

				if (tmSerial != null) {
					uuid = tmSerial;
				} else {
					UUID deviceUuid = new UUID(String.valueOf(android_id).hashCode(),
							((long) String.valueOf(tmDevice).hashCode() << 32)
									| String.valueOf(tmSerial).hashCode());
					uuid = deviceUuid.toString();
				}
			}
		}

		return uuid;
	}

	public static String softCode = "10";
	public static String versionCode = "8";

	public static String getSeqCode() {
		Date beginTime = new Date();
		beginTime.setYear(100);
		beginTime.setMonth(0);
		beginTime.setDate(1);
		beginTime.setHours(0);
		beginTime.setMinutes(0);

		// The parse replaces the date built by the setters above and uses the default time zone,
		// so tt counts whole minutes since local midnight of 2000-01-01.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			beginTime = format.parse("2000-01-01 00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date endTime = new Date();
		Number tt = (double) (endTime.getTime() - beginTime.getTime()) / 60000;
		tt = Math.floor((Double) tt);

		int codeCode = (int) Math.floor(Math.random() * 10);
		if (codeCode == 10) {
			codeCode = 9;
		}

		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setGroupingUsed(false);

		// The result is "10", "8", the random row digit, a dash and the encoded minutes, e.g.
		// "1083-…". checkSeqAndCode reads the row digit at index 3 and the encoded part from index
		// 5.
		String newCode = softCode + versionCode + codeCode + "-"
				+ changeCode(formatter.format(tt), codeCode);
		traceRegistCode(newCode);
		return newCode;
	}

	public static int[][] codeArr = {
			{ 4, 2, 0, 1, 3, 7, 9, 8, 5, 6 }, { 8, 0, 7, 1, 4, 3, 6, 2, 5, 9 },
			{ 9, 4, 0, 7, 1, 3, 2, 5, 8, 6 }, { 5, 2, 9, 7, 3, 1, 6, 8, 4, 0 },
			{ 2, 4, 9, 6, 5, 0, 8, 3, 1, 7 }, { 9, 0, 3, 2, 6, 8, 1, 4, 5, 7 },
			{ 3, 2, 4, 7, 1, 9, 0, 6, 8, 5 }, { 3, 0, 6, 9, 4, 5, 1, 7, 8, 2 },
			{ 9, 1, 0, 3, 4, 5, 7, 8, 2, 6 }, { 0, 9, 1, 3, 7, 4, 5, 8, 2, 6 } };

	/**
	 * Maps each digit, left to right, through codeArr[codeIndex] and stops at the first '.'. For
	 * "12" with index 0, 1 becomes codeArr[0][1] = 2 and 2 becomes codeArr[0][2] = 0, giving "20".
	 */
	private static String changeCode(String oriCode, int codeIndex) {
		// 非数字时抛出NumberFormatException
		Float.valueOf(Float.parseFloat(oriCode));

		String desStr = "";
		String tmp = "";

		for (int i = oriCode.length(); (i > 0)
				&& (!oriCode.substring(oriCode.length() - i, oriCode.length()
						- i + 1).equals(".")); i--) {
			int digit = Integer
					.parseInt((oriCode + "").substring(oriCode.length() - i,
							oriCode.length() - i + 1));
			int[] eachCode = codeArr[codeIndex];
			tmp = eachCode[digit] + "";

			desStr += tmp;
		}

		return desStr;
	}

	private static void traceRegistCode(String seqCode) {
		int codeNumber = Integer.parseInt(seqCode.substring(3, 4));
		int[] seqTool = (int[]) codeArr[codeNumber];
		int[] regTool = (int[]) codeArr[(9 - codeNumber)];
		String endWords = seqCode.substring(5, seqCode.length());

		String transWords = "";
		for (int i = 0; i < endWords.length(); i++) {
			String tempStr = endWords.substring(i, i + 1);
			String charc = findCode(seqTool, tempStr);

			if (charc == null) {
				System.out.println("charc==null");
				return;
			}

			transWords += charc;
		}

		String trans2Words = "";
		for (int i = 0; i < transWords.length(); i++) {
			String tempStr = transWords.substring(i, i + 1);
			String charc = findCode(regTool, tempStr);

			trans2Words += charc;
		}

		System.out.println("regCode:" + trans2Words);
	}

	/**
	 * Returns the position where the table holds the given digit, as a string, or null when the
	 * digit is absent or either argument is empty.
	 */
	private static String findCode(int[] codeArr, String code) {
		String s = null;
		if ((codeArr == null) || (codeArr.length == 0) || code == null
				|| code.length() == 0) {
			return s;
		}

		int index = 0;
		for (int charc : codeArr) {
			if ((charc + "").equals(code)) {
				s = index + "";
				break;
			}

			index++;
		}

		return s;
	}

	/**
	 * seqCode needs at least five characters with a digit at index 3, or the parse and substring
	 * calls throw. For "1080-20", row 0 gives encoded part "20"; row 9 maps 2 to 1 and 0 to 0, so
	 * only "10" is accepted.
	 */
	public static boolean checkSeqAndCode(String seqCode, String registCode) {
		if (registCode == null || registCode.length() == 0) {
			return false;
		}

		int codeNumber = Integer.parseInt(seqCode.substring(3, 4));

		int[] seqTool = (int[]) codeArr[codeNumber];
		int[] regTool = (int[]) codeArr[(9 - codeNumber)];
		String endWords = seqCode.substring(5, seqCode.length());

		String transWords = endWords;
		String trans2Words = changeCode(transWords, 9 - codeNumber);
		if (registCode.equals(trans2Words)) {
			return true;
		}

		return false;
	}

	private static String keyStr = "DES_KEY_PLACEHOLDER";

	/**
	 * Encodes the input as GBK and passes it with keyStr to DES.encrypt, then decodes the result
	 * as GBK. Any exception is printed and null is returned.
	 */
	public static String encryptDES(String encryptStr) {
		String strs = null;

		try {
			strs = new String(DES.encrypt(encryptStr.getBytes(ENCODE),
					Identity.keyStr), ENCODE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strs;
	}

	public static String decrypt(String data) {

		String result = null;
		if (data == null) {
			return null;
		}

		try {
			result = new String(DES.decrypt(data.getBytes(ENCODE),
					Identity.keyStr), ENCODE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
