/*
 * Moves chat attachments between the device and the web service over HttpURLConnection and reports
 * progress by broadcasting the whole message bean after each change. upload and download both
 * stream through copy, which stamps the transfer status on the bean's FileBean first and then
 * raises its progress in whole percents, never past 99; the caller then writes the final status
 * and 100 and sends one last broadcast. The FileBean is shared state: it is read for paths and
 * updated in place, and upload also returns it. md5 reads the file once more before upload, and
 * decoderBase64File is a standalone helper for Base64 text.
 */
package com.talralix.edu.im.util;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.model.CzingMessageBean;
import com.talralix.edu.im.model.FileBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * 聊天文件的上传和下载（经 Web 服务中转），进度以 filetransfer 广播通知。
 * 上传：POST 文件内容到 /api/im/file/upload?account=&fileName=，应答
 * {"code":1,"fileId":"...","serverPath":"/api/im/file/download?fileId=..."}；
 * 下载：GET 服务地址 + serverPath。
 */
public class FileUploadUtil {

	private static final String TAG = FileUploadUtil.class.getSimpleName();

	/**
	 * 上传消息所带的文件。成功时填好 fileId、serverPath、fileMD5，进度 100、状态 3；
	 * 失败时 fileId 为空
	 */
	public static FileBean upload(Context context, CzingMessageBean bean) {
		FileBean fileBean = bean.getFileBean();
		File file = new File(fileBean.getLocalPath());
		HttpURLConnection conn = null;
		try {
			// The digest is taken before any network work, so fileMD5 is filled even when the
			// request later fails or the service refuses the file.
			fileBean.setFileMD5(md5(file));
			// The account comes from the application's current user; the context's application
			// must be an EleduApplication or the cast throws, which the catch below only logs.
			String account = ((EleduApplication) context.getApplicationContext()).getUserBean().getAccount();
			// Account and file name are URL-encoded as UTF-8 so spaces or Chinese names survive in
			// the query; a name like a b.png is sent as a+b.png.
			String url = UrlContants.BASE_SERVICE_URL + "/api/im/file/upload?oauth_token=" + UrlContants.oauthName
					+ "&oauth_token_secret=" + UrlContants.oauthPassword
					+ "&account=" + URLEncoder.encode(account, "UTF-8")
					+ "&fileName=" + URLEncoder.encode(file.getName(), "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Fixed-length streaming sends the body without buffering it in memory, and the
			// declared length must equal the bytes copy writes, so the file must not change during
			// the upload.
			conn.setFixedLengthStreamingMode((int) file.length());
			OutputStream out = conn.getOutputStream();
			// Status 1 marks an upload in progress; out is closed right after so the body is
			// complete before the response code is asked for.
			copy(context, bean, new FileInputStream(file), out, file.length(), 1);
			out.close();
			// On a non-200 answer the bean keeps fileMD5 and the last copy progress, at most 99,
			// and gets no final broadcast.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "upload HTTP " + conn.getResponseCode());
				return fileBean;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			// The answer is read whole and parsed as JSON; a missing code, fileId or serverPath
			// throws JSONException, which ends in the catch.
			JSONObject json = new JSONObject(new String(body.toByteArray(), "UTF-8"));
			// Any code other than 1 counts as refused and is returned like an HTTP failure.
			if (json.getInt("code") != 1) {
				return fileBean;
			}
			fileBean.setFileId(json.getString("fileId"));
			fileBean.setServerPath(json.getString("serverPath"));
			// Status 3 with progress 100 marks a finished upload, and this broadcast is the only
			// one in upload that carries 100.
			fileBean.setFileStatus(3);
			fileBean.setFileProgress(100);
			sendProgress(context, bean);
		} catch (Exception e) {
			Log.e(TAG, "upload " + file, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return fileBean;
	}

	/**
	 * 下载收到的文件到 fileBean 的本地路径，下载中状态 -1，完成后进度 100、状态 -3
	 */
	public static void download(Context context, CzingMessageBean bean) {
		FileBean fileBean = bean.getFileBean();
		HttpURLConnection conn = null;
		try {
			// serverPath is appended to the base URL as it stands, so it must start with a slash.
			conn = (HttpURLConnection) new URL(UrlContants.BASE_SERVICE_URL + fileBean.getServerPath()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Without a 200 answer nothing is written locally and the bean's status and progress
			// stay unchanged.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "download HTTP " + conn.getResponseCode());
				return;
			}
			File file = new File(fileBean.getLocalPath());
			// Missing parent folders are created first, so the local path must have a directory
			// part.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			// Status -1 marks a download in progress; when the server sends no Content-Length,
			// getContentLength returns -1 and copy keeps progress at 0 until the final 100 below.
			copy(context, bean, conn.getInputStream(), out, conn.getContentLength(), -1);
			out.close();
			fileBean.setFileStatus(-3);
			fileBean.setFileProgress(100);
			sendProgress(context, bean);
		} catch (Exception e) {
			Log.e(TAG, "download " + fileBean.getServerPath(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 把 base64 文本解码后写到文件
	 */
	public static void decoderBase64File(String base64Code, String savePath) throws IOException {
		// Base64.DEFAULT accepts text with line breaks; malformed input throws
		// IllegalArgumentException, which this method does not catch.
		byte[] data = Base64.decode(base64Code, Base64.DEFAULT);
		File file = new File(savePath);
		// savePath needs a directory part, since its parent folder is created first.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/**
	 * 复制数据，每前进一个百分点广播一次进度（100 留给完成时）
	 */
	private static void copy(Context context, CzingMessageBean bean, InputStream in, OutputStream out, long total,
			int status) throws IOException {
		FileBean fileBean = bean.getFileBean();
		// The status is stamped once, before any byte moves, so receivers of the progress
		// broadcasts can tell upload (1) from download (-1).
		fileBean.setFileStatus(status);
		byte[] buffer = new byte[4096];
		long done = 0;
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			done += len;
			// Progress is capped at 99 so only the caller's final step reports 100: with a total
			// of 10000 bytes, 4096 and 8192 bytes give 40 and 81, and the last 1808 bytes give
			// 100, capped to 99. An unknown or zero total gives 0.
			int progress = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
			// Broadcasting only on change sends at most one broadcast per percent instead of one
			// per 4 KB buffer.
			if (progress != fileBean.getFileProgress()) {
				fileBean.setFileProgress(progress);
				sendProgress(context, bean);
			}
		}
		// Only the input is closed here; the caller owns and closes the output.
		in.close();
	}

	private static void sendProgress(Context context, CzingMessageBean bean) {
		Intent intent = new Intent();
		intent.addCategory("com.talralix.edu.im.parent.category.filetransfer");
		intent.setAction("com.talralix.edu.im.parent.action.filetransfer.send.progress");
		// The whole message bean travels as the message extra, so receivers see its FileBean with
		// the status and progress just set.
		intent.putExtra("message", bean);
		context.sendBroadcast(intent);
	}

	/**
	 * Hashes the whole file in 4 KB reads.
	 */
	private static String md5(File file) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			digest.update(buffer, 0, len);
		}
		in.close();
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// Each byte becomes two lowercase hex digits, giving 32 characters for the 16-byte
			// MD5.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
