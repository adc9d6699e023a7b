/*
 * Hosts the question-making web page in a Cordova activity and registers itself as "mkObject" so
 * page scripts can call back() to close it. createIntent builds the launch intent with optional
 * content and photo extras, and an opening animation runs on create and again on close.
 */
package com.talralix.edu.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.util.AnimationUtils;

import java.io.File;

import org.apache.cordova.CordovaActivity;

public class VEVQuestionActivity extends CordovaActivity {
	/* 页面名称 */
	private final String mPageName = "MakeQuestionActivity";

	WebView vevWeb;
	EleduApplication capp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadVEV();

		// 窗口动画
		AnimationUtils.getInstance();
		AnimationUtils.activityOpenAnimation(this);

	}

	private void loadVEV() {

		// 60000 ms gives the page 60 seconds to load.
		setIntegerProperty("loadUrlTimeoutValue", 60000);
		loadUrl("file:///android_asset/www/html/ask/makequestion.html");

		WebSettings webSettings = appView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// Of this class, only back() carries @JavascriptInterface, so it is the one method the
		// page can call on API 17 and later.
		appView.addJavascriptInterface(this, "mkObject");

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		capp = (EleduApplication) getApplicationContext();
	}

	public static Intent createIntent(Context context, String content,
			File photo) {
		Intent intent = new Intent(context, VEVQuestionActivity.class);
		// A null argument leaves its extra unset, so the started activity reads it back as null.
		if (content != null) {
			intent.putExtra("content", content);
		}

		if (photo != null) {
			// A File is Serializable, so it is stored as a serializable extra.
			intent.putExtra("photo", photo);
		}

		return intent;
	}

	/** 返回前一个页面 */
	@JavascriptInterface
	public void back() {
		// The screen is finished first, and then the same open animation is applied to its exit.
		finish();
		// 窗口动画
		AnimationUtils.getInstance();
		AnimationUtils.activityOpenAnimation(VEVQuestionActivity.this);
	}

	private String filePath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
