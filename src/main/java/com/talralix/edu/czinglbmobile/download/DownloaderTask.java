/*
 * Downloads one URL into a local file on a pool thread, resuming from the file's current length
 * with an HTTP Range request. Progress, final status and, for non-zero categories, the APK's
 * package name are written through the shared DownloadDaoJS. The end is announced to this app with
 * a completion or error broadcast, which DownloadService handles. cancel() is called from another
 * thread and stops the copy loop at its next pass.
 */
package com.talralix.edu.czinglbmobile.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 执行下载文件
 * 
 *
 */

public class DownloaderTask implements Runnable {
	private String url; // 下载地址
	private String localPath; // 下载到本地保存的文件路径,包括文件名
	private String resourceId; // 下载数据的标示符
	private Context mContext;
	private DownloadDaoJS dao;
	private int categoryId;// 用来判断下载的是文章还是应用
	private String reUserId;
	private long fileSize;
	private String userId;
	private volatile boolean isCancel = false; // set by the service's thread, read by run()'s

	/**
	 * @param ctx
	 *            ApplicationContext
	 * @param url
	 *            下载地址
	 * @param localPath
	 *            下载到本地保存的文件路径,包括文件名
	 * @param resourceId
	 *            下载数据的标示符
	 */
	public DownloaderTask(Context ctx, String url, String localPath, String resourceId,
			DownloadDaoJS dao, int category, String reUserId, long fileSize, String userId) {
		this.mContext = ctx;
		this.url = url;
		this.localPath = localPath;
		this.resourceId = resourceId;
		this.dao = dao;
		this.categoryId = category;
		this.reUserId = reUserId;
		this.fileSize = fileSize;
		this.userId = userId;
	}

	public String getUrl() {
		return url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Only sets the flag; the loop checks it before each read, so a read already under way still
	 * completes.
	 */
	public void cancel() {
		isCancel = true;
		Log.d("pauseDownload", "isCancel =" + isCancel);
	}

	@Override
	public void run() {
		InputStream is = null;
		OutputStream out = null;
		HttpEntity entity = null;

		try {
			File f = new File(localPath);

			// Parent dirs and an empty file are created so that the append stream and f.length()
			// work on the first start; an existing file keeps its bytes as the resume point.
			File parentDir = f.getParentFile();
			if (!parentDir.exists())
				parentDir.mkdirs();
			Log.d("pauseDownloadpauseDownload",
					"file_path:" + f.getAbsolutePath());
			if (!f.exists()) {
				f.createNewFile();
			}

			out = new FileOutputStream(f, true);
			// The Range start is the number of bytes already on disk; e.g. with 500 bytes present
			// the request asks for bytes=500-, and a 206 reply carries the rest.
			HttpGet get = new HttpGet(url);
			//设置从哪里开始下载（断点续传）
			get.addHeader("Range", "bytes=" + f.length() + "-");

			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(get);

			entity = response.getEntity();
			is = entity.getContent();
			int code = response.getStatusLine().getStatusCode();
			if (code != 200 && code != 206) { // an error page is no part of the file
				throw new IOException("HTTP " + code);
			}
			if (code == 200) { // the range was not taken: the whole file comes, in place of what is here
				out.close();
				out = new FileOutputStream(f);
			}

			long length = entity.getContentLength(); // -1 when the server sends none: read to the end
			// total is the size of the whole file. With 500 bytes on disk and a 206 reply of 1500
			// bytes, total is 2000 and current starts at 500. After a 200 the file was just
			// truncated, so f.length() is 0 and total equals the content length.
			long total = length + f.length();
			long current = f.length();

			// 通过进度信息控制频率,大约每下载1%的进度更新一次
			long progressStep = total / 100;

			byte[] buffer = new byte[1024];
			int numread;
			// Stops at end of stream, on cancel, or once total bytes are in; the cancel check
			// comes before read, so a cancelled task reads nothing more.
			while ((length < 0 || current < total) && !isCancel && (numread = is.read(buffer)) > 0) {
				current += numread;
				out.write(buffer, 0, numread);

				// Progress is stored when current falls within 1024 bytes past a multiple of
				// progressStep, which reads of up to 1024 bytes hit about once per step. With a
				// step of 1024 or less (total under about 100 KB), every read passes. A step of 0
				// (total under 100) is checked first, so the modulo never divides by zero. E.g.
				// current 1000 of total 2000 stores 50. With an unknown length, no progress is
				// stored.
				if (length >= 0 && (progressStep == 0 || current % progressStep < 1024)) {
					int progress = (int) (100 * current / total);
					dao.updateDownloadProgress(resourceId, this.userId, progress,
							current);
					Log.d("onReceive", "progress:" + progress);
				}

			}

			// With a known length the file is complete once all bytes are in, even if cancel came
			// after the last read; with an unknown length it is complete when the stream ended
			// without a cancel.
			if (length < 0 ? !isCancel : current >= total) {// 下载完成

				Log.d("DownloadBean", "下载完成:" + "categoryId:" + categoryId);
				// Category 0 is a plain file. Any other category is parsed as an APK to store its
				// package name, which stays null when the archive cannot be read.
				if (categoryId == 0) {
					dao.updateDownloadStatus(resourceId, userId, Consts.DownloadStatus.DOWNLOADED);

				} else {
					PackageInfo info = null;
					try {
						PackageManager pm = mContext
								.getApplicationContext().getPackageManager();
						info = pm.getPackageArchiveInfo(localPath, PackageManager.GET_ACTIVITIES);
					} catch (Exception e) {
					}

					String packageName = null;
					if (info != null) {
						packageName = info.applicationInfo.packageName;
						Log.d("DownloadBean", "下载APK文件完成，得到包名:"
								+ packageName);
					} else {
						Log.d("DownloadBean", "下载APK文件完成，未得到包名:"
								+ packageName);
					}

					if (packageName != null) {
						dao.updateAppDownloadStatus(resourceId, userId,
								Consts.DownloadStatus.DOWNLOADED,
								packageName);
						Log.d("updateAppDownloadStatus", "下载APK文件完成");

					} else {
						dao.updateAppDownloadStatus(resourceId, userId,
								Consts.DownloadStatus.DOWNLOADED,
								packageName);
						Log.d("updateAppDownloadStatus uncomplete",
								"下载APK文件完成,但未获得包名！");
					}
				}

				try {
					// 发送下载完成广播
					Intent completeIntent = new Intent(
							Consts.ACTION_DOWNLOAD_COMPLETE_BROADCAST).setPackage(mContext.getPackageName());
					completeIntent.putExtra(Consts.DownloadBroadcastParam.URL, url);
					completeIntent.putExtra(Consts.DownloadBroadcastParam.LOCALPATH, localPath);
					completeIntent.putExtra(Consts.DownloadBroadcastParam.RESOURSE_ID, resourceId);
					completeIntent.putExtra(Consts.DownloadBroadcastParam.CATEGORY_ID, categoryId);
					completeIntent.putExtra(Consts.DownloadBroadcastParam.REUSERID, reUserId);
					// Because of setPackage, only this app receives the broadcast; DownloadService
					// then updates resourceInfo and frees this task's slot.
					mContext.sendBroadcast(completeIntent);
				} catch (Exception e) {
					throw (e);
				}

			}
		} catch (Exception e) {
			Log.d("Databases", "发送下载错误广播！" + e);
			// Any exception, including a status other than 200 or 206, ends with status ERROR; the
			// partial file stays on disk, so a later resume continues from its length.
			dao.updateDownloadStatus(resourceId, this.userId, Consts.DownloadStatus.ERROR);

			Intent errorIntent = new Intent(Consts.ACTION_DOWNLOAD_ERROR_BROADCAST).setPackage(mContext.getPackageName());
			errorIntent.putExtra(Consts.DownloadBroadcastParam.RESOURSE_ID, resourceId);
			errorIntent.putExtra(Consts.DownloadBroadcastParam.URL, url);
			errorIntent.putExtra(Consts.DownloadBroadcastParam.LOCALPATH, localPath);

			mContext.sendBroadcast(errorIntent);

			Log.e("Databases", "catch:" + e.getMessage());

		} finally {
			try {
				// Closing is best effort: errors are swallowed so that a failed close cannot
				// change the outcome above.
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
				if (entity != null) {
					entity.consumeContent();
				}
			} catch (Throwable e) {

			}
		}

	}
}
