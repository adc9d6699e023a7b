/*
 * Hosts the ask feature's web page in a Cordova activity and exposes the current user id to page
 * scripts through the name "vevObject". onCreate loads the main page, and onResume reloads it at
 * the #myquestion anchor when the "IS_WAITTING_PAGE" flag in the VEV_SP preferences is set,
 * clearing the flag first. onActivityResult passes an image URL stored under EDIT_IMAGE into the
 * page by calling its setImageUrl function.
 */
package com.talralix.edu.im;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.model.UserBean;

import org.apache.cordova.CordovaActivity;

public class VEVActivity extends CordovaActivity {
	/* 页面名称 */
	private final String mPageName = "VEVActivity";
	public static boolean isMyquestionPage = false;
	/**
	 * Set in onCreate, so it refers to the most recently created instance.
	 */
	public static VEVActivity vevActivity;

	private String imageUrl;
	WebView vevWeb;

	public String guid;
	public String account;
	SharedPreferences sp;
	EleduApplication eleduApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("VEV_SP", MODE_PRIVATE);

		sp.getBoolean("IS_FIRST", true);

		vevActivity = this;
		loadVEV(false);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		EleduApplication capp = (EleduApplication) getApplicationContext();
		// Refreshed on every resume from the application's UserBean, overwriting the value that
		// loadVEV set.
		guid = capp.getUserBean().getId();
		account = capp.getUserBean().getAccount();

		boolean isWaiting = sp.getBoolean("IS_WAITTING_PAGE", false);
		if (isWaiting) {
			// The flag is cleared before reloading, so each time it is set the myquestion page
			// loads once; commit writes synchronously.
			sp.edit().putBoolean("IS_WAITTING_PAGE", false).commit();
			loadVEV(true);
		}
	}

	private void loadVEV(boolean isWaiting) {
		eleduApplication = (EleduApplication) getApplicationContext();
		UserBean userBean = eleduApplication.getUserBean();
		String user_id = "";
		if (null != userBean) {
			user_id = userBean.getId();
		}
		// If there is no UserBean, guid becomes "" rather than null until onResume sets it again.
		setGuid(user_id);
		Log.d("--------url user_guid 1--------->", user_id + "");
		// Page load timeout in milliseconds, here 60 seconds.
		setIntegerProperty("loadUrlTimeoutValue", 60000);
		if (isWaiting) {
			loadUrl("file:///android_asset/www/html/ask/wenyiwen.html#myquestion");
		} else {
			loadUrl("file:///android_asset/www/html/ask/wenyiwen.html");
		}

		WebSettings webSettings = appView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// Page scripts reach getGuid through this name; on API 17 and later only
		// @JavascriptInterface methods are callable.
		appView.addJavascriptInterface(this, "vevObject");

	}

	@JavascriptInterface
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {

		// Only result code 1 triggers the hand-off, and the URL comes from preferences, not from
		// the returned intent.
		if (resultCode == 1) {
			Log.d("imageUrl", imageUrl + "");
			try {
				SharedPreferences sp = getSharedPreferences("VEV_SP",
						Context.MODE_PRIVATE);
				String edUrl = sp.getString("EDIT_IMAGE", null);

				getSharedPreferences("VEV_SP", Context.MODE_PRIVATE).edit()
						.remove("EDIT_IMAGE").commit();
				appView.loadUrl("javascript:setImageUrl('" + edUrl + "')");
				Log.d("imageUrl", "save success");
			} catch (Exception ex) {
				Log.d("imageUrl", "error" + ex.toString());
				ex.printStackTrace();
			}

		}

		super.onActivityResult(requestCode, resultCode, intent);

	}

}
