/*
 * Reads one row of the download records table into a DownloadBean. Unlike the other mappers here,
 * columns are named by literal strings and found with getColumnIndexOrThrow. A query missing any
 * of the twenty columns therefore fails at once with IllegalArgumentException.
 */
package com.talralix.edu.im.model;

import android.database.Cursor;

import com.talralix.edu.czinglbmobile.download.DownloadBean;
import com.talralix.edu.im.db.SQLiteTemplate;

public class ResourceInfoRowMapper implements SQLiteTemplate.RowMapper<DownloadBean> {

	@Override
	public DownloadBean mapRow(Cursor cursor, int i) {
		// The identifier, status, progress and category use getInt.
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		String resourceId = cursor.getString(cursor
				.getColumnIndexOrThrow("resouceId"));
		String url = cursor.getString(cursor
				.getColumnIndexOrThrow("downloadUrl"));
		int status = cursor.getInt(cursor
				.getColumnIndexOrThrow("status"));
		String fileName = cursor.getString(cursor
				.getColumnIndexOrThrow("fileName"));
		String localPath = cursor.getString(cursor
				.getColumnIndexOrThrow("localPath"));
		int progress = cursor.getInt(cursor
				.getColumnIndexOrThrow("downloadProgress"));
		// fileSize and currentDownload use getLong, so byte counts above Integer.MAX_VALUE
		// (2147483647) keep their value.
		long fileSize = cursor.getLong(cursor
				.getColumnIndexOrThrow("fileSize"));
		long currentDownloadSize = cursor.getLong(cursor
				.getColumnIndexOrThrow("currentDownload"));
		// downloadTime stays text, so its format is set by whoever writes the row.
		String downloadTime = cursor.getString(cursor
				.getColumnIndexOrThrow("downloadTime"));
		String extend = cursor.getString(cursor
				.getColumnIndexOrThrow("extend"));
		String packageName = cursor.getString(cursor
				.getColumnIndexOrThrow("packageName"));
		// The imageUrl column feeds the bean's appImageUrl property.
		String resImageUrl = cursor.getString(cursor
				.getColumnIndexOrThrow("imageUrl"));

		int categoryId = cursor.getInt(cursor
				.getColumnIndexOrThrow("categoryId"));
		// versionNum and versionCode are kept as strings, unlike categoryId, which is read as an
		// int.
		String versionNum = cursor.getString(cursor
				.getColumnIndexOrThrow("versionNum"));
		String versionCode = cursor.getString(cursor
				.getColumnIndexOrThrow("versionCode"));
		// resUserId and resUserName go to the reUser properties, which are separate from the
		// userId column read next.
		String reUserid = cursor.getString(cursor
				.getColumnIndexOrThrow("resUserId"));
		String userId = cursor.getString(cursor
				.getColumnIndexOrThrow("userId"));
		String downloadId = cursor.getString(cursor
				.getColumnIndexOrThrow("downloadId"));
		String reUserName = cursor.getString(cursor
				.getColumnIndexOrThrow("resUserName"));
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
		downloadBean.setReUserid(reUserid);
		downloadBean.setReUserName(reUserName);
		downloadBean.setDownloadId(downloadId);
		return downloadBean;
	}

}
