/*
 * Shared constants for the download feature: service URLs for resource and app downloads and their
 * download-record callbacks, category IDs for app entries, broadcast action names with the extra
 * keys they carry, and the integer status codes that DownloadDaoJS writes to its table and filters
 * on. The URL fields are plain statics built once when the class loads, so each derived URL keeps
 * the base value it saw at that moment.
 */
package com.talralix.edu.czinglbmobile.download;

import com.talralix.edu.im.constants.UrlContants;

public class Consts {

    /**
     * 默认URL
     */
    public static String COMMON_RES = UrlContants.BASE_SERVICE_URL + "/ResourcePadService.svc/";
    /**
     * Reassigning COMMON_RES or COMMON_APP later does not change the four URLs below, because each
     * one was concatenated from the value present at class initialisation.
     */
    public static String COMMON_APP = UrlContants.BASE_SERVICE_URL + "/appresPadService.svc/";
    public static String RES_DOWN_URL = COMMON_RES + "MyDownLoad/";
    public static String APP_DOWN_URL = COMMON_APP + "MyDownLoad/";
    public static String CallbackUrlRes = COMMON_RES + "AddDownLoadDetail/";
    public static String CallbackUrlApp = COMMON_APP + "AddDownLoadDetail/";

    public static final int REQUESTCODE= 111;

    /**
     * 分类ID
     */
    public static final String APP_DOWNLOADED = "101";
    /**
     * These category IDs are strings, not ints, so callers comparing them must use equals rather
     * than ==.
     */
    public static final String APP_INSTALLED = "100";
    public static final String APP_UPDATE = "102";

    /**
     * 下载广播
     */
    public static final String DOWNLOAD_ACTION = "cZingDownload";
    /**
     * These action strings differ from those in DownloadConstant, so a receiver filtering on one
     * set never sees broadcasts sent with the other set's actions.
     */
    public static final String ACTION_DOWNLOAD_COMPLETE_BROADCAST = "cZingDownloadcomplete";

    /**
     * 错误广播
     */
    public static final String ACTION_DOWNLOAD_ERROR_BROADCAST = "cZingDownloaderror";
    /**
     * 安装广播
     */
    public static final String ACTION_INSTALLED_BROADCAST = "cZingInstalled";
    /**
     * 卸载广播
     */
    public static final String ACTION_UNINSTALLED_BROADCAST = "cZingUninstalled";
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
        /**
         * reUserid parameter
         */
        public static final String REUSERID = "REUSERID";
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
