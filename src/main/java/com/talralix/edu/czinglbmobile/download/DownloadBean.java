/*
 * Holds the data of one download record, filled and read through its setters and getters. Nothing
 * here validates fields or ties them together.
 */
package com.talralix.edu.czinglbmobile.download;

/**
 * One download: the resource, where it comes from and goes, its size and progress.
 */
public class DownloadBean {

	/**
	 * Every field starts at the Java default (0 or null) until its setter runs. For example,
	 * progress is stored as given and is never derived from currentDownloadSize and fileSize.
	 */
	private int id;
	private String downloadId;
	private String userId;
	private String resourceId;
	private String url;
	private String localPath;
	private String filename;
	private int status;
	private int progress;
	/**
	 * long, so values past Integer.MAX_VALUE fit.
	 */
	private long fileSize;
	private long currentDownloadSize;
	private String downloadTime;
	private String extend;
	private String packageName;
	private String appImageUrl;
	/**
	 * Held as an int here, while EleduMainActivity.downloadedToCallBack takes the category as a
	 * String, so it has to be converted when it is passed on.
	 */
	private int categoryId;
	private String versionNum;
	/**
	 * Held as text, unlike the int in EleduApplication.VERSIONCODE, so a numeric comparison needs
	 * parsing first.
	 */
	private String versionCode;
	private String reUserid;
	private String reUserName;
	private int isFee;

	/**
	 * There is no matching getter, so the id cannot be read back through this class.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getCurrentDownloadSize() {
		return currentDownloadSize;
	}

	public void setCurrentDownloadSize(long currentDownloadSize) {
		this.currentDownloadSize = currentDownloadSize;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppImageUrl() {
		return appImageUrl;
	}

	public void setAppImageUrl(String appImageUrl) {
		this.appImageUrl = appImageUrl;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(String versionNum) {
		this.versionNum = versionNum;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getReUserid() {
		return reUserid;
	}

	public void setReUserid(String reUserid) {
		this.reUserid = reUserid;
	}

	public String getReUserName() {
		return reUserName;
	}

	public void setReUserName(String reUserName) {
		this.reUserName = reUserName;
	}

	/**
	 * Like id, isFee has a setter but no getter in this class.
	 */
	public void setIsFee(int isFee) {
		this.isFee = isFee;
	}
}
