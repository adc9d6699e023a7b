/*
 * Process-wide application object that, on creation, records download directories in shared
 * preferences, computes a storage root, starts the message-center service and hands the
 * application context to the image cache and to the chat and connection managers. Other code
 * reaches it through the static getInstance, which returns null until onCreate has run. Activities
 * registered with addActivity are held weakly, so exit can finish whichever are still alive, stop
 * the service and then end the process. getUserRootPath depends on initRootPath having run and on
 * the account in the shared UserBean.
 */
package com.melvelio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.webkit.WebView;

import com.baidu.frontia.FrontiaApplication;
import com.talralix.edu.czinglbmobile.download.FileUtils;
import com.talralix.edu.im.cache.ImageCacheManager;
import com.talralix.edu.im.manager.CzingChatManager;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.manager.ThreadPoolManager;
import com.talralix.edu.im.model.StringUtils;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.im.service.CzingMessageCenterService;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

@SuppressLint("SdCardPath")
public class EleduApplication extends Application {

	/**
	 * Shared user record; getUserRootPath reads its account on every call, so changing the account
	 * changes the returned path.
	 */
	private UserBean userBean = new UserBean();

	private static EleduApplication instance;

	public WebView vevWeb;
	
	public static String RESOURCE_ID="3134c326-ad1f-469d-980c-ab9074ed88d0";
	
	public static int VERSIONCODE=0;
	
	/**
	 * Set only by initRootPath; null until onCreate has called it.
	 */
	private String rootPath;
	
	/* exit() 要关闭的界面，弱引用：已关闭的界面不留在这里 */
	private Set<Activity> activities=Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
	
	
	/**
	 * These are preference keys, not paths; setDownloadDir stores the actual directories under
	 * these names.
	 */
	public static String APK_PATH="APK_PATH";
	public static String MEDIA_PATH="MEDIA_PATH";
	public static String RES_PATH="RES_PATH";	
	
	public static String ACCOUNT;
	
	public static boolean isRealName = false;
	
	public final static String TAG = EleduApplication.class.getSimpleName();
	
	/**
	 * Uses external storage when FileUtils.checkSDCard reports it available, otherwise a folder at
	 * the file system root; the result always ends with a slash so callers can append names
	 * directly.
	 */
	public void initRootPath(){
		if (FileUtils.checkSDCard()) {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/" + "tyky_eledu" + "/";
		} else {
			rootPath =  "/" + "tyky_eledu" + "/";
		}
	}
	
	/**
	 * Example: with root R/ and account abc this returns R/abc/; with an empty or missing account
	 * it returns R/ itself.
	 */
	public String getUserRootPath(){
		if(StringUtils.isEmpty(userBean.getAccount())){
			return rootPath;
		}else{
			return rootPath + userBean.getAccount()+"/";
		}
	}
	
	/**
	 * Makes the same root choice as initRootPath, but stores three subfolders (apk, media,
	 * resource) without a trailing slash in the private "<package>_settings" preferences; commit
	 * writes synchronously, so the values can be read as soon as this returns.
	 */
	public static void setDownloadDir(Context context){
		String filePath = "";
		if (FileUtils.checkSDCard()) {
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/" + "tyky_eledu" + "/";
		} else {
			filePath = "/" + "tyky_eledu" + "/";
		}
		
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName() + "_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(APK_PATH, filePath+"apk");
		editor.putString(MEDIA_PATH, filePath+"media");
		editor.putString(RES_PATH, filePath+"resource");
		editor.commit();
	}
	
	public UserBean getUserBean() {
		return userBean;
	}

	public static EleduApplication getInstance() {
		return instance;
	}
	
	
	public WebView getVevWeb() {
		return vevWeb;
	}

	public void setVevWeb(WebView vevWeb) {
		this.vevWeb = vevWeb;
	}
	
	public void addActivity(Activity activity){
		activities.add(activity);
	}
	/**
	 * Finishes each activity still referenced, then stops the message-center service; System.exit
	 * sits in finally, so the process ends even if finishing or stopping throws.
	 */
	public void exit(){
		try{
			for (Activity activity : activities){
				if (activity != null){
					activity.finish();
				}
			}
			Intent intent = new Intent(EleduApplication.this.getApplicationContext(), CzingMessageCenterService.class);
			EleduApplication.this.stopService(intent);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			System.exit(0);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setDownloadDir(getApplicationContext());
		initRootPath();
		ImageCacheManager.setContext(getApplicationContext());
		// instance is assigned only after the download dirs, root path and image cache are set up,
		// so getInstance returns null to anything that runs during those steps.
		instance = this;
		// The message-center service is started before the connection and chat managers receive
		// the application context.
		Intent intent = new Intent(EleduApplication.this.getApplicationContext(), CzingMessageCenterService.class);
		this.startService(intent);
		ThreadPoolManager.getThreadPoolManager();
		CzingConnectionManager.getInstance().setmContext(getApplicationContext());
		CzingChatManager.getInstance().setmContext(getApplicationContext());
		FrontiaApplication.initFrontiaApplication(getApplicationContext());
	}

}
