package com.talralix.edu.czinglbmobile.download;

import android.database.sqlite.SQLiteDatabase;

/**
 * Opens an SQLite database file by its full path (DownloadDaoJS opens the WebView's databases).
 */
public class SQLiteUtil {

	private static SQLiteUtil instance = null;

	private SQLiteUtil() {
	}

	/**
	 * synchronized, so two threads cannot each create an instance.
	 */
	public static synchronized SQLiteUtil getInstance() {
		if (instance == null) {
			instance = new SQLiteUtil();
		}
		return instance;
	}

	/**
	 * Opens the existing database at path for reading and writing; throws when it cannot.
	 */
	public SQLiteDatabase openDB(String path) {
		// Without CREATE_IF_NECESSARY, a missing file throws SQLiteException instead of making an
		// empty database.
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}
}
