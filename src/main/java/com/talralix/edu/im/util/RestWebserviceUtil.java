/*
 * Sends HTTP requests to the web service through one private request method: the public methods
 * only build an HttpEntity, and a null entity means GET while any entity makes a POST whose
 * Content-Type comes from that entity. Every failure, a non-200 status or an exception, is logged
 * and turned into null, so callers can only test for null.
 */
package com.talralix.edu.im.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * 访问 Web 服务的 HTTP 工具：GET、表单 POST、JSON POST、图片上传。
 * 成功（HTTP 200）时返回应答正文，否则返回 null。
 */
public class RestWebserviceUtil {

	private static final String TAG = RestWebserviceUtil.class.getSimpleName();

	/**
	 * GET 请求
	 */
	public static String getMethod(String url) {
		return request(url, null);
	}

	/**
	 * 表单 POST
	 */
	public static String postMethod(String url, List<NameValuePair> params) {
		try {
			// Building the form entity can throw for an unsupported encoding, hence a catch here
			// besides the one in request.
			return request(url, new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "postMethod " + url, e);
			return null;
		}
	}

	/**
	 * POST 一段 JSON
	 */
	public static String Post(String url, String json) {
		return request(url, new StringEntity(json, ContentType.APPLICATION_JSON));
	}

	/**
	 * 以 multipart 表单上传一个文件（字段名 file）
	 */
	public static String postPicture(String url, String filePath) {
		File file = new File(filePath);
		// The multipart entity's content type carries its boundary, which is why request copies
		// that header from the entity rather than writing a fixed one.
		HttpEntity entity = MultipartEntityBuilder.create()
				.addBinaryBody("file", file, ContentType.APPLICATION_OCTET_STREAM, file.getName()).build();
		return request(url, entity);
	}

	/**
	 * 无正文时 GET，有正文时 POST
	 */
	private static String request(String url, HttpEntity entity) {
		HttpURLConnection conn = null;
		try {
			// 与手机上的 HttpURLConnection 一样，把地址里的非 ASCII 字符按 UTF-8 百分号编码
			conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (entity != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// The entity writes itself into the output stream, so its length need not be known
				// beforehand.
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "HTTP " + code + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return new String(body.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "request " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
