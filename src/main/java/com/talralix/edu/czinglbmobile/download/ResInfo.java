/*
 * A plain serializable data holder describing one resource: identifiers, titles, URLs, counts,
 * scores, price and a screenshot list, each exposed through a getter and setter with no checks or
 * derived values. Nothing is computed here, so every getter returns exactly what was last set, or
 * the Java default (null for strings and the list, 0 for numbers) if the setter was never called.
 */
package com.talralix.edu.czinglbmobile.download;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 打包的软件结构
 */
public class ResInfo implements Serializable {

    /**
     * Fixing the serial version stops the runtime from deriving one from the class shape, so
     * adding or moving members does not by itself make previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String Code;
    private String IconPath;
    private int isChanged;
    public String getReUserId() {
		return reUserId;
	}

	public void setReUserId(String reUserId) {
		this.reUserId = reUserId;
	}

	private String reUserId;
    private long integral;

	public long getIntegral() {
		return integral;
	}

	public void setIntegral(long integral) {
		this.integral = integral;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		// The field name starts with a capital letter, so the lowercase parameter does not hide it
		// and this bare assignment writes the field; IconPath, Mp4FileUrl and Price are set the
		// same way.
		Code = code;
	}

	public String getIconPath() {
		return IconPath;
	}

	public void setIconPath(String iconPath) {
		IconPath = iconPath;
	}

	public int getIsChanged() {
		return isChanged;
	}

	public void setIsChanged(int isChanged) {
		this.isChanged = isChanged;
	}

	public String getMp4FileUrl() {
		return Mp4FileUrl;
	}

	public void setMp4FileUrl(String mp4FileUrl) {
		Mp4FileUrl = mp4FileUrl;
	}

	public String getReType() {
		return reType;
	}

	public void setReType(String reType) {
		this.reType = reType;
	}

	/**
	 * Returns the stored list itself rather than a copy, so adding or removing entries through the
	 * result changes this object, and it is null until a list is set.
	 */
	public ArrayList<String> getScreenShort() {
		return screenShort;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show up
	 * here too.
	 */
	public void setScreenShort(ArrayList<String> screenShort) {
		this.screenShort = screenShort;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getReDescription() {
		return reDescription;
	}

	public void setReDescription(String reDescription) {
		this.reDescription = reDescription;
	}

	public int getIsFee() {
		return isFee;
	}

	public void setIsFee(int isFee) {
		this.isFee = isFee;
	}

	public long getPrice() {
		return Price;
	}

	public void setPrice(long price) {
		Price = price;
	}

	private String Mp4FileUrl;
    private String reType;
    private ArrayList<String> screenShort;
    private String sourceUrl;
    private String reDescription;
    /**
     * Stored as an int, not a boolean; the setter accepts any int, so the allowed values are up to
     * the code that sets and reads it.
     */
    private int isFee;
    private long Price;
    public String getResID() {
		return resID;
	}

	public void setResID(String resID) {
		this.resID = resID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMiniMapUrl() {
		return miniMapUrl;
	}

	public void setMiniMapUrl(String miniMapUrl) {
		this.miniMapUrl = miniMapUrl;
	}

	public String getNewFeatures() {
		return newFeatures;
	}

	public void setNewFeatures(String newFeatures) {
		this.newFeatures = newFeatures;
	}

	public String getUploadDateTime() {
		return uploadDateTime;
	}

	public void setUploadDateTime(String uploadDateTime) {
		this.uploadDateTime = uploadDateTime;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}

	public String getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(String recommendCount) {
		this.recommendCount = recommendCount;
	}

	public String getUrlSwf() {
		return urlSwf;
	}

	public void setUrlSwf(String urlSwf) {
		this.urlSwf = urlSwf;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getSupFirmware() {
		return supFirmware;
	}

	public void setSupFirmware(String supFirmware) {
		this.supFirmware = supFirmware;
	}

	public String getVerNum() {
		return verNum;
	}

	public void setVerNum(String verNum) {
		this.verNum = verNum;
	}

	public String getAppMapUrl() {
		return appMapUrl;
	}

	public void setAppMapUrl(String appMapUrl) {
		this.appMapUrl = appMapUrl;
	}

	public float getAverScore() {
		return averScore;
	}

	public void setAverScore(float averScore) {
		this.averScore = averScore;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	private String resID;
    private String title;
    private String miniMapUrl;
    private String newFeatures;
    private String uploadDateTime;
    /**
     * The three counts are held as text, not numbers; this class never parses or validates them,
     * so readers must handle null or non-numeric values themselves.
     */
    private String viewCount;
    private String downloadCount;
    private String recommendCount;
    private String urlSwf;
    private String userName;
    private String orgName;
    private String developer;
    private String supFirmware;
    private String verNum;
    private String appMapUrl;
    /**
     * Unlike the counts, the average score is a float, and it reads 0 until set.
     */
    private float averScore;
    private String fileSize;

}
