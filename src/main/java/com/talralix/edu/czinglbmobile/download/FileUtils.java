package com.talralix.edu.czinglbmobile.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * File helpers of the download manager: SD card check, quiet delete and a viewer intent for a file.
 */
public class FileUtils {

	/**
	 * True when the SD card (external storage) is mounted for reading and writing.
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Deletes a file, or a folder with all it holds, and never throws; false when anything stays.
	 */
	public static boolean deleteQuietly(File file) {
		if (file == null) {
			return false;
		}
		try {
			// listFiles is null for a plain file, which ends the recursion. Children go first
			// because File.delete fails on a non-empty directory.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteQuietly(child);
				}
			}
			// The result covers only this file. A child that stays makes this delete fail, so the
			// false shows up here.
			return file.delete();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * An intent that shows the file at path in an application for its type (taken from the file
	 * extension), or null when there is no such file.
	 */
	public static Intent openFile(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		String name = file.getName();
		String type = null;
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(dot + 1).toLowerCase());
		}
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Lets callers start the intent from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
