/*
 * Holds another set of download broadcast actions, broadcast extra keys and status codes. The
 * extra keys and the six status values match those in Consts, so a status stored under one set
 * reads the same under the other. The action strings differ, so a broadcast sent with one set's
 * action reaches only receivers filtering on that same string. This set has no REUSERID key.
 */
package com.talralix.edu.czinglbmobile.download;

public class DownloadConstant {

	/**
	 * 下载广播
	 */
	public static final String DOWNLOAD_ACTION = "com.zbkc.action.download";
	/**
	 * 下载完成广播
	 */
	public static final String ACTION_DOWNLOAD_COMPLETE_BROADCAST = "com.zbkc.action.downloadcomplete";
    /**
     * 错误广播
     */
    public static final String ACTION_DOWNLOAD_ERROR_BROADCAST = "com.zbkc.action.downloaderror";
	/**
	 * 安装广播
	 */
	public static final String ACTION_INSTALLED_BROADCAST = "com.zbkc.action.installed";
	/**
	 * 卸载广播
	 */
	public static final String ACTION_UNINSTALLED_BROADCAST = "com.zbkc.action.uninstalled";
	/**
	 * 下载广播的参数名
	 */
	public class DownloadBroadcastParam {
		/**
		 * url parameter
		 */
		public static final String URL = "URL";
		/**
		 * localPath parameter
		 */
		public static final String LOCALPATH = "LOCALPATH";
		/**
		 * extend parameter
		 */
		public static final String EXTEND = "EXTEND";
		/**
		 * resourseId parameter
		 */
		public static final String RESOURSE_ID = "RESOURCE_ID";
		/**
		 * packageName parameter
		 */
		public static final String PACKAGENAME = "PACKAGENAME";
		/**
		 * categoryId parameter
		 */
		public static final String CATEGORY_ID = "CATEGORY_ID";
	}

	/**
	 * @category:下载状态
	 *
	 */
	public class DownloadStatus {
        /**
         * 未下载状态
         */
        public static final int UNDOWNLOAD = 1;

        /**
		 * 已下载完成
		 */
		public static final int DOWNLOADED = 2;

        /**
         * 下载错误
         */
        public static final int ERROR = 3;

        /**
         * 停止下载
         */
		public static final int PAUSED = 4;

        /**
         * 队列中状态
         */
		public static final int QUEUE = 5;

		/**
		 * 正在下载
		 */
		public static final int DOWNLOADING = 6;

	}
}
