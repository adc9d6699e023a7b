/*
 * Lazily created singleton that keeps one Context and a static databaseName, building a new
 * DataBaseHelper on every open call. Which file opens therefore follows the name last set. The
 * no-argument getInstance reloads the name from the stored account key on every call, the Context
 * overload fills it only when it is empty, and the two-argument overload sets it directly.
 */
package com.talralix.edu.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvelio.mobile.EleduMainActivity;
import com.talralix.edu.im.util.Util;

public class DBManager {

	public static String databaseName;
	private static DBManager dBManager = null;
	private int version = 1;
	private Context mContext = null;

	private DBManager(Context context) {
		mContext = context;
	}

	/**
	 * The context is used only when the singleton is first created; later calls keep the first
	 * one.
	 */
	public static DBManager getInstance(Context context, String databaseName) {
		if (dBManager == null) {
			dBManager = new DBManager(context);
		}
		DBManager.databaseName = databaseName;

		return dBManager;
	}
	
	public static DBManager getInstance(Context context) {
		if (dBManager == null) {
			dBManager = new DBManager(context);
		}
		if(databaseName == null || "".equals(databaseName)){
			Util util = new Util(context);
			databaseName = util.getString(Util.ACCOUNT_KEY);
		}
		return dBManager;
	}

	public static DBManager getInstance() {
		if (dBManager == null) {
			dBManager = new DBManager(EleduMainActivity.mCzingLBMobileMain);
		}
		Util util = new Util(EleduMainActivity.mCzingLBMobileMain);
		databaseName = util.getString(Util.ACCOUNT_KEY);
		return dBManager;
	}

	public void closeDatabase(SQLiteDatabase db, Cursor cursor) {
		if (db != null) {
			db.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	public SQLiteDatabase openReadableDatabase() {

		return getDatabaseHelper().getReadableDatabase();
	}

	public SQLiteDatabase openWritableDatabase() {

		return getDatabaseHelper().getWritableDatabase();
	}

	/**
	 * Each call builds a fresh helper for the current databaseName.
	 */
	public DataBaseHelper getDatabaseHelper() {

		return new DataBaseHelper(mContext, databaseName,
				null, DataBaseHelper.DB_NEW_VERSION);
	}

}
