package com.melvelio.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import org.apache.cordova.CordovaActivity;

/**
 * Opens one of several bundled HTML pages in a Cordova web view, chosen by the integer "action"
 * extra of the launching intent. The activity registers itself with the page as the JavaScript
 * object openCameraViewer, so the page can close the screen through goBack. Both goBack and the
 * back key simply finish the activity.
 */
public class OpenCameraActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = "";
		Intent intent = getIntent();
		// Example: action 4 with content id=7 loads classTwitterBroadcast.html?id=7; a missing
		// action defaults to 0 and falls through to the push-notice page.
		int action = intent.getIntExtra("action", 0);
		String content = intent.getStringExtra("content");
		switch (action) {
		case 1:
			url = "file:///android_asset/www/html/personal_space/snsMobileBroadcast.html";
			break;
		case 2:
			url = "file:///android_asset/www/html/personal_center/editData.html";
			break;
		case 3:
			url = "file:///android_asset/www/html/homework/takeHomeWork.html";
			break;
		case 4:
			url = "file:///android_asset/www/html/class_space/classTwitterBroadcast.html?" + content;
			break;
		case 5:
			url = "file:///android_asset/www/html/class_space/postNotice.html?" + content;
			break;
		default:
			url = "file:///android_asset/www/pushNoticeDetail.html";
			break;
		}
		
		loadUrl(url);
		WebSettings webSettings = this.appView.getSettings();		
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		this.appView.addJavascriptInterface(this, "openCameraViewer");
	}
	
	/**
	 * Finishes on back, then still passes the event to CordovaActivity for its own handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }
        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Called from page JavaScript as openCameraViewer.goBack(); the annotation is what exposes it
	 * to the bridge on Android 4.2 and later.
	 */
	@JavascriptInterface
	public void goBack(){
		finish();
	}
	
}
