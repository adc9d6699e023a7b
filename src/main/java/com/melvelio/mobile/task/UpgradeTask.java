/*
 * Checks a web service for a newer app version, then downloads and installs the new package,
 * running as a Runnable whose mode is fixed at construction. run dispatches to checkUpdate or
 * download, and results go back to the caller's Handler as messages: what 1 carries the
 * new-features text, 3 the percent progress, 4 the byte count on completion and 5 a failure. The
 * static downloadUrl is filled in by a check and read by a later download, so a check that finds a
 * newer version must run first. Every running download polls the static isCancel flag.
 */
package com.melvelio.mobile.task;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.util.RestWebserviceUtil;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeTask implements Runnable {
	/**
	 * Volatile so a download thread sees a cancel set from another thread; it is static and
	 * nothing in this class clears it, so once set it also stops later downloads.
	 */
	public static volatile boolean isCancel = false;
	public static String resUrl = UrlContants.BASE_SERVICE_URL + "/AppResPadService.svc/GetAppResDetails/YOUR_APP_ID/null/null/null";
	public static String downloadUrl = "";
	private Handler mHandler;
	private UPGRADETYPE mType;
	private NotificationManager manager;
	private NotificationCompat.Builder builder;
	public Context context;
	private String localPath;
	private String resourceId;
	public UpgradeTask(Context context, Handler handler, UPGRADETYPE upgradetype) {
		this.context = context;
		this.mHandler = handler;
		this.mType = upgradetype;
	}

	

	/**
	 * Posts message 1 only when the first entry's VerCode exceeds the installed version. An equal
	 * or lower version, or any network or JSON error, produces no message, and errors are only
	 * logged.
	 */
	private void checkUpdate() {
		try {
			String resultString = RestWebserviceUtil.getMethod(resUrl);
			Log.i("-check result--", "" + resultString);
			JSONObject jsonObject = new JSONObject(resultString);
			JSONArray jsonArray = jsonObject.getJSONArray("GetAppResDetailsResult");
			JSONObject object = (JSONObject) jsonArray.get(0);
			int verCode = object.getInt("VerCode");
			if (verCode > EleduApplication.VERSIONCODE) {
				downloadUrl = object.getString("ResourceUrl");
				String newFeatures = object.getString("NewFeatures");
				Message msg = new Message();
				msg.obj = newFeatures;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			Log.e("----", "" + e.getMessage());
		}
	}

	private void download() {
		Log.i("downstart:", "" + downloadUrl);
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.icon).setContentTitle("文件下载").setContentText("下载进度");
		builder.setAutoCancel(true);

		String fileName = "mianyang_edu_parent.apk";
		File file = null;
		OutputStream output = null;
		HttpEntity entity = null;
		InputStream input = null;
		try {
			String downloadPath = context.getFilesDir().getPath(); // 本应用的目录，别的应用改不了
			file = new File(downloadPath, fileName);
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			Log.d("pauseDownloadpauseDownload", "file_path:" + file.getAbsolutePath());
			if (!file.exists()) {
				file.createNewFile();
			}
			file.setReadable(true, false); // 安装程序按 file:// 路径读它

			// Opened with append false, so an earlier file is truncated and file.length() below is
			// 0; fileSize therefore equals the entity's content length.
			output = new FileOutputStream(file, false);

			HttpGet get = new HttpGet(downloadUrl);

			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(get);
			entity = response.getEntity();
			input = entity.getContent();

			long fileSize = file.length() + entity.getContentLength();
			long downLoadedFileSize = file.length();
			// Progress step of about one percent, kept at least 1 so the modulo below never
			// divides by zero. For example, a 204800-byte package gives an interval of 2048, so
			// progress 1 is posted once 2048 bytes are in; an unknown length of -1 gives 1.
			long interval = Math.max(fileSize / 100, 1);
			byte data[] = new byte[1024];
			while (fileSize < 0 || downLoadedFileSize < fileSize) { // 长度未知（-1）时读到流的末尾
				// Cancelling returns from inside the try, so finally still closes the streams, but
				// the notification is removed and installApk is skipped.
				if (isCancel) {
					manager.cancel(0);
					return;
				}

				int numRead = input.read(data);
				if (numRead <= 0) {
					break;
				}
				downLoadedFileSize += numRead;
				output.write(data, 0, numRead);

				// Progress fires only when the running total lands within 1024 bytes past an
				// interval boundary, so short reads can skip some steps or repeat others.
				if (fileSize > 0 && downLoadedFileSize % interval < 1024) {
					int progress = (int) (100 * downLoadedFileSize / fileSize);
					sendMessage(3, progress);
					Log.d("onReceive", "progress:" + progress);
					builder.setProgress(100, progress, false).setContentText("下载进度" + progress + "%");
					manager.notify(0, builder.build());
				}
			}
			// Ending short of a known size means the stream stopped early. The IOException leads
			// to the catch, which posts message 5 and returns before installing. With an unknown
			// length of -1, any total passes this check.
			if (downLoadedFileSize >= fileSize) {
				Log.d("DownloadBean", "下载完成:" + "categoryId:");
			} else {
				throw new IOException("下载中断:" + downLoadedFileSize + "/" + fileSize);
			}
			sendMessage(4, (int) (downLoadedFileSize));
			builder.setContentText("下载完成").setProgress(0, 0, false);
			manager.notify(0, builder.build());
			manager.cancel(0);

		} catch (Exception e) {
			Log.d("Databases", "发送下载错误广播！" + e);
			Log.e("Databases", "catch:" + e.getMessage());
			sendMessage(5, 0);
			return;
		} finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
				if (entity != null)
					entity.consumeContent();
			} catch (Throwable ignored) {
			}
		}
		// Reached only after a complete download, once finally has closed the output stream.
		installApk(file);
	}

	private void sendMessage(int what, int arg1) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		mHandler.sendMessage(msg);
	}

	@Override
	public void run() {
		switch (mType) {
		case check:
			checkUpdate();
			break;
		case download:
			download();
			break;
		}

	}
	public static enum UPGRADETYPE {
		check, download
	};

	private void installApk(File file) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Needed because the context need not be an Activity. Any failure to start the
			// installer is ignored, and the handler is not told.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(i);
		} catch (Exception ignored) {
		}
	}

}
