/*
 * Reads and writes the download preferences, all kept in one private SharedPreferences file named
 * after the package plus "_settings", so every method here sees the same values. Each getter
 * supplies its own default when a key is missing (false for every flag, 3 for the download count,
 * "1" for the completion tip), and each setter writes one key and commits it before returning. The
 * download directory is chosen by file extension from three stored paths, falling back to a folder
 * on external storage.
 */
package com.talralix.edu.czinglbmobile.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.melvelio.mobile.EleduApplication;

/**
 * 应用设置.
 */
public class Settings {
    //获得下载目录
    public static String getDownloadDirByExt(Context ctx, String extendString){
        // This external-storage path is returned only for extensions outside the three groups
        // below; a matching extension replaces it even when the stored path is missing.
        String dir = Environment.getExternalStorageDirectory()+"/tyky_eledu";
        SharedPreferences settings = ctx.getSharedPreferences(ctx.getPackageName()+"_settings",Context.MODE_PRIVATE);
        	// Matching ignores case and needs the leading dot: ".MP4" selects the media path,
        	// while "mp4" or ".zip" keep the default folder. A null extension throws
        	// NullPointerException here.
        	if(extendString.equalsIgnoreCase(".apk")){
        		// An unset path yields the empty string, not the default folder, so callers can
        		// get "" back for a known extension.
        		dir = settings.getString(EleduApplication.APK_PATH, "");
        	}else if(extendString.equalsIgnoreCase(".pdf") ||
       		   extendString.equalsIgnoreCase(".xls") ||
       		   extendString.equalsIgnoreCase(".doc") ||
       		   extendString.equalsIgnoreCase(".ppt") ||
       		   extendString.equalsIgnoreCase(".txt")
       		){
        		dir = settings.getString(EleduApplication.RES_PATH, "");
           	}else if(extendString.equalsIgnoreCase(".mp4") ||
          		   extendString.equalsIgnoreCase(".3gp") ||
          		   extendString.equalsIgnoreCase(".mp3")){
        		dir = settings.getString(EleduApplication.MEDIA_PATH, "");
           	}
        return dir;
    }
    
    //获得同时下载数
    public static int getMaxDownloadingCount(Context ctx) {
        // Returns 3 until setMaxDownloadingCount has stored a value; no range is enforced, so zero
        // or negative counts come back as saved.
        return ctx.getSharedPreferences(ctx.getPackageName() + "_settings", 
                Context.MODE_PRIVATE).getInt("max_download_count", 3);
    }
    
    //设置同时下载个数
    public static void setMaxDownloadingCount(Context ctx, int maxCount) {
        // commit() writes synchronously on the calling thread before this method continues; its
        // boolean result is not checked.
        ctx.getSharedPreferences(ctx.getPackageName() + "_settings", 
        		Context.MODE_PRIVATE).edit().putInt("max_download_count",maxCount).commit();
        Log.d("maxCount","maxCount:"+maxCount);
        
    }
    
    //下载完成是否提示
    public static int getDownloadCompeleteTip(Context ctx) {
    		String strDownloadCompleteTip =  ctx.getSharedPreferences(ctx.getPackageName() + "_settings", 
    				Context.MODE_PRIVATE).getString("download_complete_tip","1");
        // The tip flag is stored as a string and parsed on each read, so a stored non-numeric
        // value throws NumberFormatException; with nothing stored it returns 1.
        return Integer.parseInt(strDownloadCompleteTip);
    }
    
    //是否开启自动下载功能
    public static boolean isAutoDownload(Context ctx) {
    	
    	
        return ctx.getSharedPreferences(ctx.getPackageName() + "_settings", 
                Context.MODE_PRIVATE).getBoolean("is_auto_download", false);
        
        
    }
    
    public static void setAutoDownload(Context ctx, boolean isAuto) {
    	
        ctx.getSharedPreferences(ctx.getPackageName() + "_settings", 
        		Context.MODE_PRIVATE).edit().putBoolean("is_auto_download",isAuto).commit();
        
    }
    
    //下载完成是否声音提示

    public static boolean isDownloadCompleteSound(Context ctx) {
        return ctx.getSharedPreferences(ctx.getPackageName() + "_settings", 
                Context.MODE_PRIVATE).getBoolean("is_download_complete_sound", false);
    }
    
    public static void setDownloadCompleteSound(Context ctx, boolean isSound) {
    	
        ctx.getSharedPreferences(ctx.getPackageName() + "_settings", 
        		Context.MODE_PRIVATE).edit().putBoolean("is_download_complete_sound",isSound).commit();
        
    }
    //是否开启在Wifi状态下下载
    public static boolean isOnlyWifiDownload(Context ctx) {
        return ctx.getSharedPreferences(ctx.getPackageName() + "_settings", 
                Context.MODE_PRIVATE).getBoolean("is_only_wifi_download", false);
    }
    public static void setOnlyWifiDownload(Context ctx, boolean isWifiDownload) {
    	
        ctx.getSharedPreferences(ctx.getPackageName() + "_settings", 
        		Context.MODE_PRIVATE).edit().putBoolean("is_only_wifi_download",isWifiDownload).commit();
        
    }
    
    
    //APK安装完后是否删除安装包
    public static boolean isDelAfterInstalled(Context ctx) {
        return ctx.getSharedPreferences(ctx.getPackageName() + "_settings", 
                Context.MODE_PRIVATE).getBoolean("is_del_after_installed", false);
    }
    
    public static void setDelAfterInstalled(Context ctx, boolean isDel) {
    	
        ctx.getSharedPreferences(ctx.getPackageName() + "_settings", 
        		Context.MODE_PRIVATE).edit().putBoolean("is_del_after_installed",isDel).commit();
        
    }
    //下载完成后自动安装
    public static boolean isAutoInstallAfterDownload(Context ctx) {
        return ctx.getSharedPreferences(ctx.getPackageName() + "_settings",
                Context.MODE_PRIVATE).getBoolean("is_auto_install_after_download", false);
    }
    public static void setAutoInstallAfterDownload(Context ctx, boolean isInstall) {

        ctx.getSharedPreferences(ctx.getPackageName() + "_settings",
                Context.MODE_PRIVATE).edit().putBoolean("is_auto_install_after_download",isInstall).commit();

    }
}
