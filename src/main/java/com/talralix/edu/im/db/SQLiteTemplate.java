/*
 * Each call takes a database from DBManager and always returns it through close(), which also
 * closes the cursor and ends any open transaction. For writes, openWrite begins a transaction when
 * isTransaction is set. endWrite marks it successful only after the statement returns, so an
 * exception skips that step and endTransaction in close rolls the write back. Reads never begin a
 * transaction. getInstance builds a new instance on every call.
 */
package com.talralix.edu.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the queries, inserts, updates, deletes and counts of CzingDBDAO on DBManager's database.
 * Each call opens the database, does its work and closes it again; with isTransaction the writes
 * run inside a transaction of their own.
 */
public class SQLiteTemplate {

	/**
	 * Turns the cursor's current row into one object.
	 */
	public interface RowMapper<T> {
		/**
		 * rowNum is the cursor position: 0 for the first row, and always 0 from queryForObject.
		 */
		public T mapRow(Cursor cursor, int rowNum);
	}

	private DBManager mDBManager;
	/**
	 * When true, every write runs in its own transaction; a transaction does not span several
	 * calls.
	 */
	private boolean isTransaction;

	private SQLiteTemplate(DBManager dBManager, boolean isTransaction) {
		this.mDBManager = dBManager;
		this.isTransaction = isTransaction;
	}

	public static SQLiteTemplate getInstance(DBManager dBManager, boolean isTransaction) {
		return new SQLiteTemplate(dBManager, isTransaction);
	}

	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = openWrite();
		try {
			// SQLiteDatabase.insert returns -1 when the row could not be inserted; the value is
			// passed on unchanged.
			long id = db.insert(table, null, values);
			// Success is marked only after the statement returned; an exception jumps straight to
			// finally, where the transaction ends unmarked and is rolled back.
			endWrite(db);
			return id;
		} finally {
			close(db, null);
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = openWrite();
		try {
			int rows = db.update(table, values, whereClause, whereArgs);
			endWrite(db);
			return rows;
		} finally {
			close(db, null);
		}
	}

	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = openWrite();
		try {
			int rows = db.delete(table, whereClause, whereArgs);
			endWrite(db);
			return rows;
		} finally {
			close(db, null);
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql) {
		return queryForList(rowMapper, sql, null);
	}

	/**
	 * selectionArgs may be null when sql has no placeholders.
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] selectionArgs) {
		SQLiteDatabase db = mDBManager.openReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			return mapRows(rowMapper, cursor);
		} finally {
			close(db, cursor);
		}
	}

	/**
	 * One page of sql's rows: at most maxResult rows, skipping the first startResult.
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, int startResult, int maxResult) {
		// The two values bind in order, limit first and then offset: startResult 40 and maxResult
		// 20 give LIMIT 20 OFFSET 40, that is rows 41 to 60. sql must not already end in its own
		// LIMIT.
		return queryForList(rowMapper, sql + " LIMIT ? OFFSET ?",
				new String[] { String.valueOf(maxResult), String.valueOf(startResult) });
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		SQLiteDatabase db = mDBManager.openReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy,
					limit);
			return mapRows(rowMapper, cursor);
		} finally {
			close(db, cursor);
		}
	}

	/**
	 * The first row of sql, or null when there is none.
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] selectionArgs) {
		SQLiteDatabase db = mDBManager.openReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			// Only the first row is mapped; any further rows are ignored.
			if (cursor.moveToFirst()) {
				return rowMapper.mapRow(cursor, 0);
			}
			return null;
		} finally {
			close(db, cursor);
		}
	}

	/**
	 * The number of rows that sql returns.
	 */
	public int getCount(String sql, String[] selectionArgs) {
		SQLiteDatabase db = mDBManager.openReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			// The whole result set is counted, so the cost grows with the number of matching rows.
			return cursor.getCount();
		} finally {
			close(db, cursor);
		}
	}

	public boolean isExistsBySQL(String sql, String[] selectionArgs) {
		return getCount(sql, selectionArgs) > 0;
	}

	public boolean isExistsByField(String table, String field, String value) {
		// LIMIT 1 stops the query at the first match, so the count is 0 or 1.
		return isExistsBySQL("SELECT 1 FROM " + table + " WHERE " + field + "=? LIMIT 1",
				new String[] { value });
	}

	private <T> List<T> mapRows(RowMapper<T> rowMapper, Cursor cursor) {
		List<T> list = new ArrayList<T>();
		// The cursor starts before the first row, so moveToNext visits each row once; an empty
		// result gives an empty list.
		while (cursor.moveToNext()) {
			list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
		}
		return list;
	}

	private SQLiteDatabase openWrite() {
		SQLiteDatabase db = mDBManager.openWritableDatabase();
		if (isTransaction) {
			db.beginTransaction();
		}
		return db;
	}

	private void endWrite(SQLiteDatabase db) {
		if (isTransaction) {
			db.setTransactionSuccessful();
		}
	}

	private void close(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		// The inTransaction check is needed because read calls never begin a transaction even when
		// isTransaction is true, and endTransaction without an open one would fail.
		if (isTransaction && db.inTransaction()) {
			db.endTransaction();
		}
		// The cursor has already been closed above, so only the database is handed back.
		mDBManager.closeDatabase(db, null);
	}
}
