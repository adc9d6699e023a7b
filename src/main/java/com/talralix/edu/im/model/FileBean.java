/*
 * Serializable holder for a transferred file's data. A message bean holds it in its fileBean
 * field, so it is written out along with that message. Size and send date are strings, while type,
 * progress and status are plain ints whose values callers decide; unset fields read as null or
 * zero.
 */
package com.talralix.edu.im.model;

import java.io.Serializable;

/**
 * A file sent in a chat message: names, paths, size, transfer progress and status.
 */
public class FileBean implements Serializable {

	/**
	 * Fixed serial version, so stored forms stay readable only as long as this value stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String fileId;
	/**
	 * The digest as text, as handed in; nothing here computes or checks it.
	 */
	private String fileMD5;
	private String fileName;
	private String fileSize;
	private int fileType;
	private String fromId;
	private String fromNick;
	/**
	 * The local and server paths are independent; either may be null, and nothing here keeps them
	 * in step.
	 */
	private String localPath;
	private String serverPath;
	private String sendDate;
	/**
	 * A plain int with no range check, so any value the caller passes is kept.
	 */
	private int fileProgress;
	private int fileStatus;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileMD5() {
		return fileMD5;
	}

	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromNick() {
		return fromNick;
	}

	public void setFromNick(String fromNick) {
		this.fromNick = fromNick;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public int getFileProgress() {
		return fileProgress;
	}

	public void setFileProgress(int fileProgress) {
		this.fileProgress = fileProgress;
	}

	public int getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(int fileStatus) {
		this.fileStatus = fileStatus;
	}
}
