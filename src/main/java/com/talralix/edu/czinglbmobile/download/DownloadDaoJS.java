/*
 * Stores and queries download records in a SQLite file inside the WebView's database directory,
 * creating the file and its table when they are absent. The constructor reads the WebView index
 * database to choose the folder and file name, falls back to fixed names, then opens the file into
 * the shared database field. Each public method first reopens that field through SQLiteUtil if it
 * is null, then inserts, updates, deletes or queries rows, many of them keyed by resource ID plus
 * user ID. Every query turns its rows into DownloadBean objects through getDownloadBeanFromCursor,
 * and callers should call close once they are finished.
 */
package com.talralix.edu.czinglbmobile.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadDaoJS {

	/**
	 * Shared handle used by all methods; it stays null when the constructor could not open the
	 * file, and each method then retries through SQLiteUtil.openDB with dataBaseName.
	 */
	private SQLiteDatabase database;

	/**
	 * Filled from the index database's origin and id (or path) columns; dataBaseName is assembled
	 * as dbBasePath + fileFolder + "/" + dbFileName.
	 */
	private String fileFolder = "";
	private String dbFileName = "";
	private String dataBaseName = "";
	private String dbBasePath = "";

	/**
	 * 从 WebView 的 Databases.db 中查找下载数据库的位置并打开
	 */
	public DownloadDaoJS(Context context) {

		try {

			int sdk = Build.VERSION.SDK_INT;
			// JELLY_BEAN_MR2 is API 18, so API 19 and later look under app_webview/databases and
			// earlier releases under app_database; the index column read below switches on the
			// same test.
			if (sdk > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				dbBasePath = context.getApplicationInfo().dataDir + "/app_webview/databases/";
			} else {
				dbBasePath = context.getApplicationInfo().dataDir + "/app_database/";
			}

			// Databases.db is the WebView's index of per-origin databases; any failure opening or
			// reading it drops to the catch and leaves the names empty for the fallback below.
			String indexPath = dbBasePath + "Databases.db";

			SQLiteDatabase indexDatabase = SQLiteUtil.getInstance().openDB(
					indexPath);
			// Reads every distinct row of the Databases table with no filter or ordering.
			Cursor mCursor = indexDatabase.query(true, "Databases", null, null,
					null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
				// Every index row overwrites fileFolder and dbFileName, so with several rows the
				// last one wins.
				while (mCursor.isAfterLast() == false) {
					fileFolder = mCursor.getString(mCursor
							.getColumnIndexOrThrow("origin"));

					// On API 19 and later the file name comes from the id column, and on older
					// releases from the path column.
					if (sdk > Build.VERSION_CODES.JELLY_BEAN_MR2) {
						dbFileName = mCursor.getString(mCursor
								.getColumnIndexOrThrow("id"));
					} else {
						dbFileName = mCursor.getString(mCursor
								.getColumnIndexOrThrow("path"));
					}
					mCursor.moveToNext();
				}

			} else {
				System.out.println("===================no data base=======================");
			}
			mCursor.close();
			indexDatabase.close();
		} catch (Exception e) {
			// A new install has no index yet: the fixed names below are used.
			e.printStackTrace();
		}
		try {
			// Example with no index on API 19+: dataBaseName becomes dataDir +
			// "/app_webview/databases/file__0//0000000000000001.db", with the doubled slash coming
			// from the default folder's trailing slash plus the separator added below.
			if (fileFolder == null || fileFolder.isEmpty()) {
				fileFolder = "file__0/";
			}
			if (dbFileName == null || dbFileName.isEmpty()) {
				dbFileName = "0000000000000001.db";
			}

			this.dataBaseName = dbBasePath + fileFolder + "/" + dbFileName;
			// No page creates the download table: the app makes the file and the table itself.
			new File(dataBaseName).getParentFile().mkdirs();
			// The parent folders were made just above so that the file can be created here on a
			// first run.
			database = SQLiteDatabase.openOrCreateDatabase(dataBaseName, null);
			// IF NOT EXISTS makes this a no-op for an existing table, so a column added to this
			// statement never reaches files created earlier; the column list must match the
			// columns array and DownloadBeanColumn.
			database.execSQL("CREATE TABLE IF NOT EXISTS " + T_DOWNLOAD + " (" + KEY_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_RESOURCE_ID + " TEXT, " + KEY_DOWNLOAD_URL
					+ " TEXT, " + KEY_LOCAL_PATH + " TEXT, " + KEY_STATUS + " INTEGER, " + KEY_FILENAME + " TEXT, "
					+ KEY_DOWNLOAD_PROGRESS + " INTEGER, " + KEY_FILESIZE + " INTEGER, " + KEY_CURRENT_DOWNLOAD_SIZE
					+ " INTEGER, " + KEY_DOWNLOAD_TIME + " TEXT, " + KEY_EXTEND + " TEXT, " + KEY_PACKAGENAME
					+ " TEXT, " + KEY_RESIMAGE_URL + " TEXT, " + KEY_CATEGORY_ID + " INTEGER, " + KEY_VERSION_NUM
					+ " TEXT, " + KEY_VERSION_CODE + " TEXT, " + KEY_USER_ID + " TEXT, " + KEY_REUSERID + " TEXT)");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Private copies of the column names, used for writes and query projections; each must equal
	 * its DownloadBeanColumn twin, which getDownloadBeanFromCursor uses for reads.
	 */
	private final static String KEY_ID = "_id";
	private final static String KEY_RESOURCE_ID = "_resouce_id";
	private final static String KEY_DOWNLOAD_URL = "_download_url";
	private final static String KEY_LOCAL_PATH = "_local_path";
	private final static String KEY_STATUS = "_status";
	private final static String KEY_FILENAME = "_filename";
	private final static String KEY_DOWNLOAD_PROGRESS = "_download_progress";
	private final static String KEY_FILESIZE = "_filesize";
	private final static String KEY_CURRENT_DOWNLOAD_SIZE = "_current_download_size";
	private final static String KEY_DOWNLOAD_TIME = "_download_time";
	private final static String KEY_EXTEND = "_extend";
	private final static String KEY_PACKAGENAME = "_package_name";
	private final static String KEY_RESIMAGE_URL = "_image_url";
	private final static String KEY_CATEGORY_ID = "_category_id";
	private final static String KEY_USER_ID = "_userId";
	private final static String KEY_REUSERID = "_re_userid";
	private final static String KEY_VERSION_NUM = "_version_num";
	private final static String KEY_VERSION_CODE = "_version_code";

	private static final String T_DOWNLOAD = "veekees_download_table";

	/**
	 * Projection for every query; getDownloadBeanFromCursor looks up all of these by name with
	 * getColumnIndexOrThrow, so dropping one makes each read throw IllegalArgumentException.
	 */
	private String[] columns = {
			KEY_ID,
			KEY_RESOURCE_ID,
			KEY_DOWNLOAD_URL,
			KEY_LOCAL_PATH,
			KEY_STATUS,
			KEY_FILENAME,
			KEY_DOWNLOAD_PROGRESS,
			KEY_FILESIZE,
			KEY_CURRENT_DOWNLOAD_SIZE,
			KEY_DOWNLOAD_TIME,
			KEY_EXTEND,
			KEY_PACKAGENAME,
			KEY_RESIMAGE_URL,
			KEY_CATEGORY_ID,
			KEY_VERSION_NUM,
            KEY_VERSION_CODE,
			KEY_USER_ID,
			KEY_REUSERID};

	/**
	 * 添加初始下载记录
	 * 
	 * @param downloadBean
	 */
	public void add(DownloadBean downloadBean) {
		// Inserts a new row without checking for an existing one, so adding the same resource and
		// user twice leaves two rows; _id comes from AUTOINCREMENT.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DOWNLOAD_URL, downloadBean.getUrl());
		initialValues.put(KEY_RESOURCE_ID, downloadBean.getResourceId());
		initialValues.put(KEY_STATUS, downloadBean.getStatus());
		initialValues.put(KEY_FILENAME, downloadBean.getFilename());
		// Progress always starts at 0 whatever the bean holds, while the sizes and the status are
		// taken from the bean.
		initialValues.put(KEY_DOWNLOAD_PROGRESS, 0);
		initialValues.put(KEY_LOCAL_PATH, downloadBean.getLocalPath());
		initialValues.put(KEY_FILESIZE, downloadBean.getFileSize());
		initialValues.put(KEY_CURRENT_DOWNLOAD_SIZE,
				downloadBean.getCurrentDownloadSize());
		initialValues.put(KEY_DOWNLOAD_TIME, downloadBean.getDownloadTime());
		initialValues.put(KEY_EXTEND, downloadBean.getExtend());
		initialValues.put(KEY_PACKAGENAME, downloadBean.getPackageName());
		initialValues.put(KEY_RESIMAGE_URL, downloadBean.getAppImageUrl());
		initialValues.put(KEY_CATEGORY_ID, downloadBean.getCategoryId());
		initialValues.put(KEY_VERSION_NUM, downloadBean.getVersionNum());
		initialValues.put(KEY_VERSION_CODE, downloadBean.getVersionCode());
		initialValues.put(KEY_USER_ID, downloadBean.getUserId());
		initialValues.put(KEY_REUSERID, downloadBean.getReUserid());
		// Same lazy reopen as in every method, because the constructor may have left database
		// null.
		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		database.insert(T_DOWNLOAD, null, initialValues);
	}

	public void delete(String resourceId, String userId) {

		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		// Removes every row matching both IDs; String.valueOf turns a null argument into the text
		// "null", which matches only rows storing that text.
		String strId = KEY_RESOURCE_ID + "=?";
		strId = strId + " and " + KEY_USER_ID + "=?";
		database.delete(T_DOWNLOAD, strId, new String[] {
				String.valueOf(resourceId), String.valueOf(userId) });
	}

	public DownloadBean getByResId(String resourceId, String userId) {

		DownloadBean downloadBean = null;
		String strResId = KEY_RESOURCE_ID + "=?";

		strResId = strResId + " and " + KEY_USER_ID + "=?";
		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		// The loop keeps overwriting, so with duplicate rows the last one in cursor order is
		// returned; the result is null when nothing matches.
		Cursor mCursor = database.query(true, T_DOWNLOAD, columns, strResId,
				new String[] { String.valueOf(resourceId), String.valueOf(userId) },
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				downloadBean = getDownloadBeanFromCursor(mCursor);
				mCursor.moveToNext();
			}
		}
		mCursor.close();

		return downloadBean;
	}

	public Map<String, DownloadBean> getByUserId(String userId) {

		Map<String, DownloadBean> downloadBeans = new HashMap<String, DownloadBean>();

		String strUserId = KEY_USER_ID + "=?";
		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		Cursor mCursor = database.query(true, T_DOWNLOAD, columns, strUserId,
				new String[] { String.valueOf(userId) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				DownloadBean downloadBean = getDownloadBeanFromCursor(mCursor);
				// Keyed by resource ID, so for duplicate resource IDs the later row replaces the
				// earlier one.
				downloadBeans.put(downloadBean.getResourceId(), downloadBean);
				mCursor.moveToNext();
			}
		}
		mCursor.close();

		return downloadBeans;
	}

	/**
	 * 根据packageName获取下载bean
	 * 
	 * @param packageName
	 * @return
	 */
	public DownloadBean getByPackageName(String packageName) {

		DownloadBean downloadBean = null;
		String strPackageName = KEY_PACKAGENAME + "=?";
		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		// Matches on package name alone, across all users, and the last matching row wins.
		Cursor mCursor = database.query(true, T_DOWNLOAD, columns, strPackageName,
				new String[] { String.valueOf(packageName) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				downloadBean = getDownloadBeanFromCursor(mCursor);
				mCursor.moveToNext();
			}
		}
		mCursor.close();

		return downloadBean;
	}

	public DownloadBean getByLocalPath(String localPath) {

		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		DownloadBean downloadBean = null;
		String strLocalPath = KEY_LOCAL_PATH + "=?";
		// Matches on local path alone, across all users, and the last matching row wins.
		Cursor mCursor = database.query(true, T_DOWNLOAD, columns, strLocalPath,
				new String[] { String.valueOf(localPath) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				downloadBean = getDownloadBeanFromCursor(mCursor);
				mCursor.moveToNext();
			}
		}
		mCursor.close();

		return downloadBean;
	}

	public int getDownloadStatus(String resourceId, String userId) {

		// A result of 0 means no row was found, since 0 lies outside the status codes 1 to 6.
		int status = 0;
		DownloadBean bean = getByResId(resourceId, userId);
		if (bean != null) {
			status = bean.getStatus();
		}

		return status;
	}

	public void updateDownloadBean(DownloadBean downloadBean) {
		ContentValues initialValues = new ContentValues();
		// Partial update: zero numbers and null strings are skipped, so this method cannot reset a
		// column to 0 or null; url, download time, category, user ID and reUserid are never
		// written here.
		if (downloadBean.getCurrentDownloadSize() != 0) {
			initialValues.put(KEY_CURRENT_DOWNLOAD_SIZE,
					downloadBean.getCurrentDownloadSize());
		}
		if (downloadBean.getFilename() != null) {
			initialValues.put(KEY_FILENAME, downloadBean.getFilename());
		}
		if (downloadBean.getFileSize() != 0) {
			initialValues.put(KEY_FILESIZE, downloadBean.getFileSize());
		}
		if (downloadBean.getLocalPath() != null) {
			initialValues.put(KEY_LOCAL_PATH, downloadBean.getLocalPath());
		}
		if (downloadBean.getProgress() != 0) {
			initialValues.put(KEY_DOWNLOAD_PROGRESS, downloadBean.getProgress());
		}
        if (downloadBean.getResourceId() != null) {
            // The resource ID is written back with the same value the WHERE clause matches on, so
            // it never moves a row to another resource.
            initialValues.put(KEY_RESOURCE_ID, downloadBean.getResourceId());
		}
		if (downloadBean.getStatus() != 0) {
			initialValues.put(KEY_STATUS, downloadBean.getStatus());
		}
		if (downloadBean.getExtend() != null) {
			initialValues.put(KEY_EXTEND, downloadBean.getExtend());
		}
		if (downloadBean.getPackageName() != null) {
			initialValues.put(KEY_PACKAGENAME, downloadBean.getPackageName());
		}
		if (downloadBean.getAppImageUrl() != null) {
			initialValues.put(KEY_RESIMAGE_URL, downloadBean.getAppImageUrl());
		}
		if (downloadBean.getVersionNum() !=null) {
			initialValues.put(KEY_VERSION_NUM, downloadBean.getVersionNum());
		}
		if (downloadBean.getVersionCode() !=null) {
			initialValues.put(KEY_VERSION_CODE, downloadBean.getVersionCode());
		}
		String strId = KEY_RESOURCE_ID + "=?";
		strId = strId + " and " + KEY_USER_ID + "=?";

		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		// Rows are found by the bean's resource ID and user ID; with null IDs the text "null" is
		// matched.
		database.update(T_DOWNLOAD, initialValues, strId, new String[] {
				String.valueOf(downloadBean.getResourceId()),
				String.valueOf(downloadBean.getUserId()) });

	}

	/**
	 * 更新下载状态
	 * 
	 * @param resourceId
	 * @param userId
	 * @param status
	 */
	public void updateDownloadStatus(String resourceId, String userId,
			int status) {

		// Only resource ID, status and user ID are set, so after the skips in updateDownloadBean
		// only the status changes; for example, status 4 writes _status = 4, while status 0 writes
		// nothing but the unchanged resource ID.
		DownloadBean downloadBean = new DownloadBean();
		downloadBean.setResourceId(resourceId);
		downloadBean.setStatus(status);
		downloadBean.setUserId(userId);
		updateDownloadBean(downloadBean);
	}

    /**
     * 更新App下载状态
     * @param resourceId
     * @param userId
     * @param status
     * @param packageName
     */
    public void updateAppDownloadStatus(String resourceId, String userId,
                                        int status, String packageName) {

        // Like updateDownloadStatus, but it also writes the package name when that name is not
        // null.
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.setResourceId(resourceId);
        downloadBean.setStatus(status);
        downloadBean.setUserId(userId);
        downloadBean.setPackageName(packageName);
        updateDownloadBean(downloadBean);
    }

	/**
	 * 获取未完成的下载列表
	 * 
	 * @return
	 */
	public List<DownloadBean> getDownloadNotCompleteBeans(String userId) {

		List<DownloadBean> downloadBeans = new ArrayList<DownloadBean>();
		String strStatus = KEY_USER_ID + "=?";

		// Builds "_userId=? and _status in (6, 4,3,5)", which covers downloading, paused, error
		// and queued rows.
		strStatus = strStatus + " and " + KEY_STATUS + " in ("
				+ Consts.DownloadStatus.DOWNLOADING + ", " + Consts.DownloadStatus.PAUSED
				+ "," + Consts.DownloadStatus.ERROR + ","
				+ Consts.DownloadStatus.QUEUE + ")";

		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		Cursor mCursor = database.query(true, T_DOWNLOAD, columns, strStatus,
				new String[] { String.valueOf(userId) }, null, null, null, null);
		// A null result happens only when the cursor itself is null; no matching rows give an
		// empty list.
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				DownloadBean downloadBean = getDownloadBeanFromCursor(mCursor);
				downloadBeans.add(downloadBean);
				mCursor.moveToNext();
			}

			mCursor.close();

			return downloadBeans;
		} else {
			return null;
		}
	}

	/**
	 * 获取已完成的下载列表
	 * 
	 * @param userId
	 * @return
	 */
	public List<DownloadBean> getDownloadedBeans(String userId) {
		
		List<DownloadBean> downloadBeans = new ArrayList<DownloadBean>();
		String strStatus = KEY_USER_ID + "=?";
		// Status 2 only, sorted by _download_time descending; that column is TEXT, so the order
		// follows string comparison and is chronological only when the stored time format sorts
		// that way.
		strStatus = strStatus + " and " + KEY_STATUS + " in ("
				+ Consts.DownloadStatus.DOWNLOADED + ")";
		
		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		Cursor mCursor = database.query(true, T_DOWNLOAD, columns, strStatus,
				new String[] { String.valueOf(userId) }, null, null,
				KEY_DOWNLOAD_TIME + " DESC", null);
		mCursor.moveToFirst();
		while (mCursor.isAfterLast() == false) {
			DownloadBean downloadBean = getDownloadBeanFromCursor(mCursor);
			downloadBeans.add(downloadBean);
			mCursor.moveToNext();
		}
		mCursor.close();
		
		return downloadBeans;
	}
	
	/**
	 * 获取正在下载或暂停状态的下载列表
	 *
	 * @return
	 */
	public List<DownloadBean> getDownloadingBeans() {

		List<DownloadBean> downloadBeans = new ArrayList<DownloadBean>();
		// No user filter, so it returns the downloading (6) and paused (4) rows of every user.
		String strStatus = KEY_STATUS
				+ " in ("+ Consts.DownloadStatus.DOWNLOADING + "," + Consts.DownloadStatus.PAUSED + ")";

		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		Cursor mCursor = database.query(true, T_DOWNLOAD, columns, strStatus,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				DownloadBean downloadBean = getDownloadBeanFromCursor(mCursor);
				downloadBeans.add(downloadBean);
				mCursor.moveToNext();
			}

			mCursor.close();

			return downloadBeans;
		} else {
			return null;
		}
	}

	/**
	 * 获取队列中下载列表
	 *
	 * @return
	 */
	public List<DownloadBean> getQueueBeans() {

		List<DownloadBean> downloadBeans = new ArrayList<DownloadBean>();
		// No user filter, so it returns every queued (5) row.
		String strStatus = KEY_STATUS
				+ " in ("+ Consts.DownloadStatus.QUEUE + ")";
		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		Cursor mCursor = database.query(true, T_DOWNLOAD, columns, strStatus,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				DownloadBean downloadBean = getDownloadBeanFromCursor(mCursor);
				downloadBeans.add(downloadBean);
				mCursor.moveToNext();
			}

			mCursor.close();

			return downloadBeans;
		} else {
			return null;
		}
	}

	/**
	 * 根据Extend获取已经下载完成的List
	 * 
	 * @param extend
	 * @return
	 */
	public List<DownloadBean> getDownloadedBeansByExtend(String extend) {

		List<DownloadBean> downloadBeans = new ArrayList<DownloadBean>();
		// The argument is a LIKE pattern, so callers supply any % or _ wildcards; with none it
		// matches the whole value, ignoring ASCII case as SQLite's LIKE does by default.
		String strStatus = KEY_STATUS + " in ("
				+ Consts.DownloadStatus.DOWNLOADED + ") AND " + KEY_EXTEND
				+ " LIKE ?";
		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		Cursor mCursor = database.query(true, T_DOWNLOAD, columns, strStatus,
				new String[] { String.valueOf(extend) }, null, null,
				KEY_DOWNLOAD_TIME + " DESC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				DownloadBean downloadBean = getDownloadBeanFromCursor(mCursor);
				downloadBeans.add(downloadBean);
				mCursor.moveToNext();
			}

			mCursor.close();

			return downloadBeans;
		} else {
			return null;
		}
	}

	/**
	 * 根据Extend获取未完成的下载列表
	 * 
	 * @return
	 */
	public List<DownloadBean> getDownloadNotCompleteBeansByExtend(String extend) {

		List<DownloadBean> downloadBeans = new ArrayList<DownloadBean>();
		// Same statuses as getDownloadNotCompleteBeans, but filtered by the extend pattern instead
		// of the user.
		String strStatus = KEY_STATUS + " in ("
				+ Consts.DownloadStatus.DOWNLOADING + ", " + Consts.DownloadStatus.PAUSED
				+ "," + Consts.DownloadStatus.ERROR + ","
				+ Consts.DownloadStatus.QUEUE + ") and " + KEY_EXTEND
				+ " like ?";
		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		Cursor mCursor = database.query(true, T_DOWNLOAD, columns, strStatus,
				new String[] { String.valueOf(extend) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				DownloadBean downloadBean = getDownloadBeanFromCursor(mCursor);
				downloadBeans.add(downloadBean);
				mCursor.moveToNext();
			}

			mCursor.close();

			return downloadBeans;
		} else {
			return null;
		}
	}

    /**
     * 获取所有暂停或下载出错的资源
     * @param userId
     * @return
     */
	public List<DownloadBean> getStopedDownloadingBeans(String userId) {

		List<DownloadBean> downloadBeans = new ArrayList<DownloadBean>();
		String strStatus = KEY_USER_ID + "=?";
		// Selects the paused (4) and error (3) rows for one user.
		strStatus = strStatus + " and " + KEY_STATUS + " in ("
				+ Consts.DownloadStatus.PAUSED + "," + Consts.DownloadStatus.ERROR + ")";
		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		Cursor mCursor = database.query(true, T_DOWNLOAD, columns, strStatus,
				new String[] { String.valueOf(userId) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				// A row that fails to convert is skipped instead of ending the whole list.
				try {
					DownloadBean downloadBean = getDownloadBeanFromCursor(mCursor);
					downloadBeans.add(downloadBean);
				} catch(Exception ex) {
					// 跳过无法读取的记录
				}
				mCursor.moveToNext();
			}

			mCursor.close();

			return downloadBeans;
		} else {
			return null;
		}
	}

	/**
	 * 更新下载进度
	 * 
	 * @param resourceId
	 * @param userId
	 * @param progress
	 * @param currentSize
	 */
	public void updateDownloadProgress(String resourceId, String userId,
			int progress, long currentSize) {
		// Unlike updateDownloadBean, both values are written unconditionally, so a 0 is stored as
		// given.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CURRENT_DOWNLOAD_SIZE, currentSize);
		initialValues.put(KEY_DOWNLOAD_PROGRESS, progress);
		String strId = KEY_RESOURCE_ID + "=?";
		strId = strId + " and " + KEY_USER_ID + "=?";
		if (database == null) {
			database = SQLiteUtil.getInstance().openDB(dataBaseName);
		}
		database.update(T_DOWNLOAD, initialValues, strId, new String[] {
				String.valueOf(resourceId), String.valueOf(userId) });
	}

	/**
	 * 从 Cursor 获取实例对象
	 * 
	 * @param mCursor
	 * @return
	 */
	private DownloadBean getDownloadBeanFromCursor(Cursor mCursor) {

		// Reads each column by its DownloadBeanColumn name, so the cursor must come from a query
		// using the columns projection.
		int id = mCursor
				.getInt(mCursor.getColumnIndexOrThrow(DownloadBeanColumn.KEY_ID));
		String resourceId = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_RESOURCE_ID));
		String url = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_DOWNLOAD_URL));
		int status = mCursor.getInt(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_STATUS));
		String fileName = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_FILENAME));
		String localPath = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_LOCAL_PATH));
		int progress = mCursor
				.getInt(mCursor
						.getColumnIndexOrThrow(DownloadBeanColumn.KEY_DOWNLOAD_PROGRESS));
		long fileSize = mCursor.getLong(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_FILESIZE));
		long currentDownloadSize = mCursor
				.getLong(mCursor
						.getColumnIndexOrThrow(DownloadBeanColumn.KEY_CURRENT_DOWNLOAD_SIZE));
		String downloadTime = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_DOWNLOAD_TIME));
		String extend = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_EXTEND));
		String packageName = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_PACKAGENAME));
		String resImageUrl = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_RESIMAGE_URL));
		int categoryId = mCursor.getInt(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_CATEGORY_ID));
		String versionNum = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_VERSION_NUM));
		String versionCode = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_VERSION_CODE));
		String reUserId = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_REUSERID));

		String userId = mCursor.getString(mCursor
				.getColumnIndexOrThrow(DownloadBeanColumn.KEY_USER_ID));

		DownloadBean downloadBean = new DownloadBean();
		downloadBean.setId(id);
		downloadBean.setUserId(userId);
		downloadBean.setResourceId(resourceId);
		downloadBean.setUrl(url);
		downloadBean.setLocalPath(localPath);
		downloadBean.setFilename(fileName);
		downloadBean.setStatus(status);
		downloadBean.setProgress(progress);
		downloadBean.setFileSize(fileSize);
		downloadBean.setCurrentDownloadSize(currentDownloadSize);
		downloadBean.setDownloadTime(downloadTime);
		downloadBean.setExtend(extend);
		downloadBean.setPackageName(packageName);
		downloadBean.setAppImageUrl(resImageUrl);
		downloadBean.setCategoryId(categoryId);
		downloadBean.setVersionNum(versionNum);
		downloadBean.setVersionCode(versionCode);
		downloadBean.setReUserid(reUserId);
		return downloadBean;
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Closes the handle when the object is collected; the timing of that is up to the garbage
		// collector, so callers should call close themselves.
		close();
	}

	/**
	 * The field is not cleared, so the lazy reopen checks stay false afterwards; call no other
	 * method on this instance after close.
	 */
	public void close() {
		if (database != null) {
			database.close();
		}
	}
}
