/*
 * Keeps the app's settings and registration data as name/value rows in one SQLite table, and every
 * write stamps an update time. The named getters and setters all go through get and update, which
 * find rows by name. onCreate seeds the six rows they expect. The database opens on the first get
 * or update, not in the constructor.
 */
package com.mellador.buttonapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ButtonDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "button.db";

	private static String TABLE_NAME = "preferences";

	private static final int VERSION = 1;

	private Context currentContext = null;

	public ButtonDB(Context context) {
		super(context, DB_NAME, null, VERSION);
		// onCreate needs this Context to build the device id it seeds into the UID row.
		currentContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name has no unique constraint, so the table relies on one row per name: get reads the
		// first match and update changes every match.
		String sql = "create table " + TABLE_NAME
				+ "(rowid integer PRIMARY KEY AUTOINCREMENT "
				+ ",name varchar, value varchar "
				+ ",updatedate datetime );";

		db.execSQL(sql);

		insert(db, "PORT", "7076");
		insert(db, "BUTTON_ID", "");
		insert(db, "SEND_KEY", "32");
		insert(db, "UID", new Identity(currentContext).getuniqueId());
		insert(db, "SEQCODE", Identity.getSeqCode());
		insert(db, "REGISTCODE", "");
	}

	// 清空button id
	public boolean clearButtonId() {
		// 更新数据
		update("BUTTON_ID", "");
		return true;
	}

	// 清空所有注册信息
	public boolean clearReg() {
		// 更新数据
		update("UID", "");
		update("SEQCODE", "");
		update("REGISTCODE", "");
		return true;
	}

	public String getUID() {
		return get("UID");
	}

	/**
	 * Stores the encrypted device id, which is the form Identity compares the UID row against.
	 */
	public void setUID() {
		update("UID", Identity.encryptDES(new Identity(currentContext).getuniqueId()));
	}

	public String getSeqCode() {
		return get("SEQCODE");
	}

	public void setSeqCode(String value) {
		update("SEQCODE", value);
	}

	public String getRegistCode() {
		return get("REGISTCODE");
	}

	public void setRegistCode(String value) {
		update("REGISTCODE", value);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every stored value and reseeds the defaults, including a newly
		// generated sequence code.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	private Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		return cursor;
	}

	public String getPORT() {
		return get("PORT");
	}

	public String getBUTTON_ID() {
		return get("BUTTON_ID");
	}

	public String getSEND_KEY() {
		return get("SEND_KEY");
	}

	public void setPORT(String value) {
		update("PORT", value);
	}

	public void setBUTTON_ID(String value) {
		update("BUTTON_ID", value);
	}

	public void setSEND_KEY(String value) {
		update("SEND_KEY", value);
	}

	/**
	 * Returns null, not "", when no row has this name. It also inserts an empty row, so later
	 * updates for that name have a target and a second call returns "".
	 */
	private String get(String name) {
		String result = null;
		SQLiteDatabase db = this.getReadableDatabase();

		String sql = "select * from " + TABLE_NAME + " where name=?";
		Cursor c = db.rawQuery(sql, new String[] { name });

		// 如果查询结果不为空，则取出查询结果
		if (c.moveToFirst()) {
			result = c.getString(c.getColumnIndex("value"));
		} else {
			// 如果查询结果为空，则插入一条值为空的记录
			insert(db, name, "");
		}
		c.close();

		return result;
	}

	private String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	public long insert(SQLiteDatabase db, String name, String value) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("value", value);
		cv.put("updatedate", getDateTime());
		long row = db.insert(TABLE_NAME, null, cv);
		return row;
	}

	public void delete(String name) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "name = ?";
		String[] whereValue = { name };
		db.delete(TABLE_NAME, where, whereValue);
	}

	/**
	 * Changes nothing when no row has this name, so each setter depends on the row having been
	 * seeded by onCreate or created by get.
	 */
	public void update(String name, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "name = ?";
		String[] whereValue = { name };
		ContentValues cv = new ContentValues();
		cv.put("value", value);
		cv.put("updatedate", getDateTime());
		db.update(TABLE_NAME, cv, where, whereValue);
	}
}
