/*
 * Shows an image from a URL or a local path in an ImageView, using a memory LRU and, for http
 * URLs, a file cache keyed by the MD5 of the URL. setBitmap2View records which URL each view wants
 * and shows memory hits at once. Otherwise it loads on ThreadPoolManager's background thread and
 * posts the bitmap to the main thread. setContext must be called before any http URL is loaded,
 * because loadBitmap reads mContext's cache directory.
 */
package com.talralix.edu.im.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.talralix.edu.im.manager.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片缓存：内存缓存 + 应用缓存目录下的文件缓存，网络图片在后台下载后显示
 */
public class ImageCacheManager {

	private static final String TAG = ImageCacheManager.class.getSimpleName();

	private static Context mContext;

	private static ImageCacheManager instance;

	/**
	 * The budget is one eighth of the maximum heap, counted in bytes because sizeOf returns each
	 * bitmap's byte count; with a 256 MB heap about 32 MB of bitmaps stay cached.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** 每个 ImageView 最后要显示的地址，列表行复用时只显示最新的那张 */
	private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * Bound to the main looper so that setImageBitmap after a background load runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private ImageCacheManager() {
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * 把图片（网络地址或本地路径）显示到 ImageView
	 */
	public void setBitmap2View(final String url, final ImageView imageView) {
		// The URL is recorded before the cache lookup, so the latest call for a view supersedes
		// any load still pending for it.
		viewUrls.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		ThreadPoolManager.getThreadPoolManager().addAsyncTask(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadBitmap(url);
				if (loaded == null) {
					return;
				}
				// The bitmap is cached even when the view now wants another URL, so the next
				// request for this URL is a memory hit.
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The bitmap is applied only if the view still wants this URL, so a
						// recycled row that was rebound in the meantime keeps its newer image.
						if (url.equals(viewUrls.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url) {
		// Any string not starting with "http" (https does start with it) is decoded as a file
		// path, with no file caching.
		if (!url.startsWith("http")) {
			return BitmapFactory.decodeFile(url);
		}
		try {
			File dir = new File(mContext.getCacheDir(), "images");
			dir.mkdirs();
			// The hex MD5 turns any URL into a fixed 32-character file name.
			File file = new File(dir, md5(url));
			// If the file already exists, the network is skipped entirely.
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// Timeouts are in milliseconds: 10 s to connect and 30 s between reads.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				// The download goes to a .tmp file that is renamed only after a complete copy, so
				// an interrupted download never takes the cache name.
				File tmp = new File(dir, file.getName() + ".tmp");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
				conn.disconnect();
				tmp.renameTo(file);
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				// An undecodable file is deleted so the next request downloads it again instead of
				// failing on it every time.
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "loadBitmap " + url, e);
			// On any failure the view keeps whatever image it already had.
			return null;
		}
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			// Masking with 0xff stops negative bytes from sign-extending, so each of the 16 digest
			// bytes becomes exactly two lowercase hex digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
