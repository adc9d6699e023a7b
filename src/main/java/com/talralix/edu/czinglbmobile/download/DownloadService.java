/*
 * Runs the download manager as an Android service. Broadcasts from inside the app add, pause,
 * resume or cancel downloads, and running tasks send broadcasts to report that they finished or
 * failed. Each request becomes a DownloadParam in a queue. A one-second timer on the service's
 * Handler moves entries from that queue into DownloaderTask objects, which are held by resource id
 * and run on a thread pool, with at most three running at once. The queue, the holder map and the
 * DownloadDaoJS rows share state, and completion or error broadcasts free a slot in the holder so
 * the next queued entry can start.
 */
package com.talralix.edu.czinglbmobile.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.melvelio.mobile.EleduMainActivity;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadService extends Service {
	/**
	 * Running tasks keyed by resource id. Its size is what the queue manager compares with the
	 * limit of three, so an entry left here keeps a slot busy. It is a concurrent map so that
	 * onDestroy can call pause, which removes entries, while iterating its values.
	 */
	private Map<String, DownloaderTask> downloadingTasksHolder;// 正在下载的任务
	/**
	 * Requests waiting for a free slot, in arrival order; entries are matched for removal by url
	 * only (see DownloadParam.equals).
	 */
	private Queue<DownloadParam> downloadTaskQueue;// 请求下载队列
	private DownloadDaoJS dao;
	// 下载队列控制线程
	private DownloadQueueManager downloadQueueManager;
	private DownloadBroadcastReceiver downloadBroadcastReceiver;
	/**
	 * Read once in onCreate and used only for the auto-download of unfinished rows; broadcast
	 * requests carry their own user id.
	 */
	private String loginUserId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadingTasksHolder = new ConcurrentHashMap<String, DownloaderTask>();
		downloadTaskQueue = new LinkedBlockingQueue<DownloadParam>();
		this.dao = new DownloadDaoJS(this);
		loginUserId = new Util(this).getString(Util.ACCOUNT_KEY); // the logged-in user, as DownloadPlugin's requests

		downloadBroadcastReceiver = new DownloadBroadcastReceiver();
		// create intent-filter
		IntentFilter filter = new IntentFilter();
		filter.addAction(Consts.DOWNLOAD_ACTION);
		filter.addAction(Consts.ACTION_DOWNLOAD_COMPLETE_BROADCAST);
		filter.addAction(Consts.ACTION_DOWNLOAD_ERROR_BROADCAST);
		// register download broadcast (the app's own: DownloadPlugin and DownloaderTask send them)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 an export flag is required here; with RECEIVER_NOT_EXPORTED, broadcasts
			// from other apps with these actions are not delivered.
			registerReceiver(downloadBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(downloadBroadcastReceiver, filter);
		}

		// The Handler inside is bound to the thread running onCreate, so each tick runs there,
		// after onCreate returns.
		downloadQueueManager = new DownloadQueueManager();
		downloadQueueManager.start();

		if (Settings.isAutoDownload(this)) {
			// 执行自动下载未完成文件
			doAutoDownload();
		}

		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * 自动下载未下载完成的文件
	 */
	private void doAutoDownload() {
		if (Settings.isAutoDownload(getApplicationContext())) {
			// Rows of loginUserId that are not yet complete; an empty list queues nothing.
			List<DownloadBean> autoDownloadBeanList = dao.getDownloadNotCompleteBeans(loginUserId);
			String id;
			for (DownloadBean dlb : autoDownloadBeanList) {
				// 需要先暂停再下载。
				id = dlb.getResourceId();
				// pause cancels any running task for the id, drops it from the holder and pulls a
				// queued entry with the same url, so the following resume does not leave a second
				// copy beside the one it adds.
				pause(id,loginUserId);
				resume(id,loginUserId);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Each running task is cancelled and its row marked PAUSED before the timer stops and the
		// holder is cleared.
		for (DownloaderTask task : downloadingTasksHolder.values()) {
			pause(task.getResourceId(), task.getUserId());
		}
		dao.finalize();
		// Removes the pending tick, so no new task is started after this point.
		downloadQueueManager.stop();
		downloadingTasksHolder.clear();
		unregisterReceiver(downloadBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Stores a new download row if none exists for this resource and user, then queues a
	 * DownloadParam. An existing row keeps its status and local path, so a repeated ADD reuses the
	 * partly written file, which DownloaderTask continues with a Range request.
	 */
	private void add(String url, String fileName, String resourceId,
			String extend, int category, String imageurl, String versionNum,
			String versionCode, String packagename, String reUserId,
			long fileSize, String userId) {
		Log.i("===DOWNLOAD_ACTION==resourceId:", resourceId);
		DownloadBean bean = dao.getByResId(resourceId,userId);
		String localPath;

		// download filename and store path
		String downloadPath = Settings.getDownloadDirByExt(this, extend);

		/** download url and downloaded local path */
		if (bean == null) {
			// time for downloaded
			SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
			Date currDate = new Date(System.currentTimeMillis());
			String downloadTime = format.format(currDate);
			// store download imf to database
			DownloadBean downloadBean = new DownloadBean();
			downloadBean.setUrl(url);
			downloadBean.setFilename(fileName);
			downloadBean.setStatus(Consts.DownloadStatus.QUEUE);
			downloadBean.setResourceId(resourceId);
			String fileExtend = fileName + extend;
			// The path is downloadDir/userId/fileName+extend, with no separator before extend;
			// e.g. dir /dl, user u1, name notes and extend .pdf give /dl/u1/notes.pdf.
			localPath = downloadPath + "/" + userId + "/" + fileExtend;
			// A user id or file name with .. segments could resolve outside the download dir; such
			// a request is dropped with no row and no queue entry.
			if (!isInsideDir(downloadPath, localPath)) {
				Log.w("DownloadService", "download path outside download dir: " + localPath);
				return;
			}
			downloadBean.setLocalPath(localPath);
			downloadBean.setDownloadTime(downloadTime);
			downloadBean.setExtend(extend);
			downloadBean.setPackageName("packagename");								  
			downloadBean.setAppImageUrl(imageurl);
			downloadBean.setCategoryId(category);
			downloadBean.setVersionNum(versionNum);
			downloadBean.setVersionCode(versionCode);
			downloadBean.setPackageName(packagename);
			downloadBean.setReUserid(reUserId);
			downloadBean.setFileSize(fileSize);
			downloadBean.setUserId(userId);
			// The row is written with status QUEUE, before the bean's status is changed below.
			dao.add(downloadBean);
			// resourceInfo lists it as in progress (status 1) until it completes
			downloadBean.setStatus(1);
			CzingDBDAO.saveResourceInfo(downloadBean);
		} else {
			// Reuse the stored path so that the bytes already on disk are continued.
			localPath = bean.getLocalPath();
		}

		// add download queue
		downloadTaskQueue.add(new DownloadParam(url, localPath, resourceId,
				category,extend, reUserId, fileSize, userId));
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. The base gets a trailing
	 * separator so that /dl2/x is not taken as inside /dl, and the base itself does not count as
	 * inside. An IOException while canonicalising counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Marks the row PAUSED, stops and forgets a running task, and pulls a queued entry with the
	 * same url, so the resource neither runs nor starts until resume queues it again. A null id
	 * does nothing.
	 */
	private void pause(String id,String userId) {
		if (id != null) {
			dao.updateDownloadStatus(id, userId, Consts.DownloadStatus.PAUSED);

			DownloaderTask pauseTask = downloadingTasksHolder.get(id);
			if (pauseTask != null) {
				pauseTask.cancel();
				downloadingTasksHolder.remove(id);
			}
			DownloadBean bean = dao.getByResId(id, userId);
			if (bean != null) // a queued one leaves the queue until it is resumed
				downloadTaskQueue.remove(new DownloadParam(bean.getUrl()));
		}
	}

	/**
	 * Unlike pause, this removes everything: the running task, the resourceInfo entry, a queued
	 * entry, the partial file on disk and the download row. With no row for the id and user, only
	 * the running task and the resourceInfo entry are dropped.
	 */
	private void cancel(String id, String userId) {
		if (id != null) {
			// Cancel the download task and remove the task from holder
			DownloaderTask cancelTask = downloadingTasksHolder.get(id);
			if (cancelTask != null) {
				cancelTask.cancel();
				downloadingTasksHolder.remove(id);
			}
			
			// The row is read before it is deleted because its url and local path locate the queue
			// entry and the file.
			DownloadBean bean = dao.getByResId(id,userId);
			CzingDBDAO.deleteResouce(id, userId);
			if (bean != null) {
				// Remove the cancel task from queue (a DownloadParam is known by its url)
				downloadTaskQueue.remove(new DownloadParam(bean.getUrl()));
				File file = new File(bean.getLocalPath());
				FileUtils.deleteQuietly(file);
				dao.delete(id,userId);
			}
		}
	}

	/**
	 * Sets the row back to QUEUE and queues a fresh entry built from the stored row, so the new
	 * task continues the partial file at its stored path. A null id or a missing row queues
	 * nothing.
	 */
	private void resume(String id, String userId) {
		if (id != null) {
			DownloaderTask task = downloadingTasksHolder.get(id);
			if (task != null){
				task.cancel();
			}
			
			dao.updateDownloadStatus(id, userId, Consts.DownloadStatus.QUEUE);
			DownloadBean bean = dao.getByResId(id, userId);
			if (bean != null) {
				downloadTaskQueue.add(new DownloadParam(bean.getUrl(), bean.getLocalPath(), bean.getResourceId(), bean.getCategoryId(),bean.getExtend(), bean.getReUserid(), bean.getFileSize(),bean.getUserId()));
			}
		}
	}

	/**
	 * broadcast receive must handle all REQ_TYPE
	 * 
	 */
	public class DownloadBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Handles the three registered actions; any other action falls through and is ignored.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("===DOWNLOAD_ACTION", action);
			if (Consts.DOWNLOAD_ACTION.equals(action)) {
				// A missing REQ_TYPE defaults to 1, which is ADD.
				int requestType = intent.getIntExtra(Param.REQ_TYPE, 1);
				switch (requestType) {
				case Param.REQ_TYPE_VALUE.ADD:
					// The package name passed to add is always this fixed string; it is not read
					// from the intent.
					String packagename = "packagename";
					String downloadUrl = intent.getStringExtra(Param.URL);
					String fileName = intent.getStringExtra(Param.FILENAME);
					String resourceId = intent.getStringExtra(Param.RESOURSE_ID);
					String extend = intent.getStringExtra(Param.EXTEND);
					// A missing category defaults to 0, which DownloaderTask treats as a plain
					// file; any other value is handled as an APK.
					int categoryId = intent.getIntExtra(Param.CATEGORY_ID, 0);
					String imageurl = intent.getStringExtra(Param.IMAGE_URL);
					String versionNum = intent.getStringExtra(Param.APP_VERSION);
					String versionCode = intent.getStringExtra(Param.APP_VERSION_CODE);
					String reUserid = intent.getStringExtra(Param.RES_USERID);
					long fileSize = intent.getLongExtra(Param.RES_FILESIZE, 0);
					String userId = intent.getStringExtra(Param.USERID);
					DownloadService.this.add(downloadUrl, fileName,
							resourceId, extend, categoryId, imageurl,
							versionNum, versionCode, packagename, reUserid,
							fileSize, userId);
					break;

				case Param.REQ_TYPE_VALUE.PAUSE:
					String id = intent.getStringExtra(Param.RESOURSE_ID);
					String pauseUserId = intent.getStringExtra(Param.USERID);
					DownloadService.this.pause(id, pauseUserId);
					break;

				case Param.REQ_TYPE_VALUE.RESUME:
					String resumeId = intent.getStringExtra(Param.RESOURSE_ID);
					String resumeUserId = intent.getStringExtra(Param.USERID);
					DownloadService.this.resume(resumeId, resumeUserId);
					break;

				case Param.REQ_TYPE_VALUE.CANCEL:
					String cancelId = intent.getStringExtra(Param.RESOURSE_ID);
					String cancelUserId = intent.getStringExtra(Param.USERID);
					DownloadService.this.cancel(cancelId, cancelUserId);
					break;
				default:
					break;
				}
			} else if (Consts.ACTION_DOWNLOAD_COMPLETE_BROADCAST.equals(action)) { // 下载完成的广播
				String resourceId = intent.getStringExtra(Param.RESOURSE_ID);
				int categoryId = intent.getIntExtra(Param.CATEGORY_ID, 0);
				// The finished row is found by the local path the task sent, not by the resource
				// id.
				DownloadBean done = dao.getByLocalPath(intent.getStringExtra(Consts.DownloadBroadcastParam.LOCALPATH));
				// The in-progress resourceInfo entry saved by add is replaced with the finished
				// row.
				CzingDBDAO.deleteResouce(resourceId, done.getUserId()); // its in-progress row
				CzingDBDAO.saveResourceInfo(done);
				EleduMainActivity.mCzingLBMobileMain.updateDownloadState(resourceId);
				EleduMainActivity.mCzingLBMobileMain.downloadedToCallBack(resourceId, categoryId+"");
				// Freeing the holder slot lets the queue manager start the next queued entry on
				// its next tick.
				DownloadService.this.downloadingTasksHolder.remove(resourceId);
			} else if (Consts.ACTION_DOWNLOAD_ERROR_BROADCAST.equals(action)) { // 下载错误的广播
				String downloaderErrorID = intent.getStringExtra(Param.RESOURSE_ID);
				// Frees the failed task's slot; the task has already stored ERROR, and nothing
				// here queues it again.
				DownloadService.this.downloadingTasksHolder.remove(downloaderErrorID);
			}

		}

	   /**
	    * 广播常量类
	    *
	    */
		public class Param {

			// keys
			public static final String ID = "ID";
			public static final String URL = "URL";
			public static final String FILENAME = "FILENAME";
			public static final String RESOURSE_ID = "RESOURCE_ID";
			public static final String APP_VERSION = "APP_VERSION";
			public static final String APP_VERSION_CODE = "APP_VERSION_CODE";
			public static final String REQ_TYPE = "REQ_TYPE";
			public static final String EXTEND = "EXTEND";
			public static final String IMAGE_URL = "IMAGE_URL";
			public static final String CATEGORY_ID = "CATEGORY_ID";
			public static final String USERID = "USERID";
			public static final String RES_USERID = "RES_USERID";
			public static final String RES_FILESIZE = "RES_FILESIZE";
			/**
			 * Values of REQ_TYPE; ADD is also what the receiver uses when the extra is missing.
			 */
			public class REQ_TYPE_VALUE {
				public static final int ADD = 1;
				public static final int PAUSE = 2;
				public static final int RESUME = 3;
				public static final int CANCEL = 4;
			}
		}

	}

	/**
	 * Polls the queue on a timer rather than blocking, so it needs no thread of its own. Each tick
	 * starts at most one task.
	 */
	private class DownloadQueueManager {

		private Handler handler = new Handler();

		private Runnable downloadQueueTask = new Runnable() {
			public void run() {
				try {
					// 最大允许同时走的下载任务
					int maxDownloadingCount = 3;

					try {
						// Three slots: a queue of five starts its first three entries at 0, 1 and
						// 2 seconds, and the rest wait until a broadcast or pause frees a slot.
						if (downloadingTasksHolder.size() < maxDownloadingCount) {
							DownloadParam dp = downloadTaskQueue.poll();
							if(dp != null){
								String end = dp.endString;
								Log.v("downloadtask extend==", end);
								DownloaderTask downloadTask = new DownloaderTask(
										DownloadService.this, dp.url,
										dp.localPath, dp.resourceId, dao,
										dp.catyegory, dp.reUserId, dp.fileSize, dp.userid);
								dao.updateDownloadStatus(dp.resourceId, dp.userid, Consts.DownloadStatus.DOWNLOADING);
								// This holder entry is what pause, cancel and the completion or
								// error broadcast later remove.
								downloadingTasksHolder
										.put(dp.resourceId, downloadTask);

								ThreadPoolFactory.getInstance().execute(
										downloadTask);
							}
						}
					} catch (Exception e) {
						// If the failure comes after poll, that entry is lost; the finally below
						// keeps the timer running.
						e.printStackTrace();
					}
				} finally {
					// Re-posted in finally so the loop survives an exception; only stop() ends it.
					handler.postDelayed(DownloadQueueManager.this.downloadQueueTask, 1000l);
				}
			}
		};

		public void start() {
			handler.postDelayed(downloadQueueTask, 0);
		}

		public void stop() {
			// onDestroy runs on the same thread as the ticks, so no tick is mid-run here and none
			// re-posts after its callback is removed.
			handler.removeCallbacks(downloadQueueTask);
		}

	}

	/**
	 * 与需要进行下载的资源类进行照应
	 *
	 */
	private class DownloadParam implements Serializable {
		private static final long serialVersionUID = 1L;
		private String url;
		private String localPath;
		private String resourceId;
		private int catyegory;
		private String endString;
		private String reUserId;
		private long fileSize;
		private String userid;
		
 		/**
 		 * Lookup key for Queue.remove: only url and the owning service take part in equals, so
 		 * this one-field instance matches a full entry with the same url.
 		 */
 		public DownloadParam(String url) {
			this.url = url;
		}
		
 		public DownloadParam(String url, String localPath, String resourceId, int catyegory, String extend, String reUserId, long fileSize, String userId) {
			this.url = url;
			this.localPath = localPath;
			this.resourceId = resourceId;
			this.catyegory = catyegory;
			this.endString = extend;
			this.reUserId = reUserId;
			this.fileSize = fileSize;
			this.userid = userId;
		}
		

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Mixes the same two fields that equals compares, so equal entries hash alike.
			result = prime * result + getOuterType().hashCode();
			result = prime * result
					+ ((url == null) ? 0 : url.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DownloadParam other = (DownloadParam) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (url == null) {
				if (other.url != null)
					return false;
			} else if (!url.equals(other.url))
				return false;
			return true;
		}
		private DownloadService getOuterType() {
			return DownloadService.this;
		}
	}

}
