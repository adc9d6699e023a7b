package com.talralix.edu.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * An open helper whose database file lies on the SD card (external storage) under the given name,
 * instead of in the application's private database folder.
 */
public abstract class SDCardSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDCardSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// An absolute path as the name makes SQLiteOpenHelper open that file, so external storage
		// must be mounted and writable.
		super(context, new File(Environment.getExternalStorageDirectory(), name).getPath(), factory, version);
	}
}
