package com.melvelio.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * Plays a video inside the bundled video.html page. The poster and source URLs arrive as intent
 * extras, and once the page finishes loading a custom web view client calls setVideo, which passes
 * them into the page's setVideo JavaScript function. The activity also registers itself as the
 * JavaScript object videoActivity, so the page can request setVideo again. onStop asks the page to
 * stop playback through stopPlay.
 */
public class VideoActivity extends CordovaActivity {

	/**
	 * Defaults to empty rather than null, so setVideo passes an empty string when the extra is
	 * absent.
	 */
	private String poster = "";
	
	private String source = "";
	
	/**
	 * Replaces Cordova's default client so that page-finished events trigger setVideo;
	 * super.onPageFinished runs first, so Cordova's own handling completes before the page is
	 * filled in.
	 */
	public class MyCordovaWebViewClient extends CordovaWebViewClient {
		public MyCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
			super(cordova, view);
		}
		public MyCordovaWebViewClient(CordovaInterface cordova)
		{
			super(cordova);
		}
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setVideo();
			Log.v("videoActivity", "activity onPageFinished");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("poster") != null) {
				this.setPoster(intent.getStringExtra("poster"));
			}
			if (intent.getStringExtra("source") != null) {
				this.setSource(intent.getStringExtra("source"));
			}
		}
		Log.v("VideoActivity", "video poster:" + this.poster);
		Log.v("VideoActivity", "video source:" + this.source);
		// This Cordova overload takes a splash-screen time in milliseconds; 0 shows none.
		super.loadUrl("file:///android_asset/www/html/video/video.html", 0);
		this.appView.setWebViewClient(new MyCordovaWebViewClient(this, this.appView));
		WebSettings webSettings = this.appView.getSettings();		
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		this.appView.addJavascriptInterface(this, "videoActivity");
	}
	
	protected void onResume()
	{
		super.onResume();
	}
	
	@JavascriptInterface
	public void setVideo()
	{
		// Example: poster a'b.jpg and source v.mp4 produce
		// javascript:setVideo('a\'b.jpg','v.mp4'); escaping keeps a quote or backslash from ending
		// the string literal early.
		this.appView.loadUrl("javascript:setVideo('" + escapeJs(this.getPoster()) + "','" + escapeJs(this.getSource()) + "')");
		Log.v("videoActivity", "activity-setvideo");
	}

	/**
	 * Escapes a value for use inside a single-quoted JavaScript string literal.
	 */
	private static String escapeJs(String value)
	{
		// A null value passes through and string concatenation turns it into the text null inside
		// the quotes.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first; escaping quotes first would also double the backslash
		// added before each quote.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
		/**
		 * @return the poster
		 */
		public String getPoster() {
			return poster;
		}
		/**
		 * @param poster the poster to set
		 */
		public void setPoster(String poster) {
			this.poster = poster;
		}
		/**
		 * @return the source
		 */
		public String getSource() {
			return source;
		}
		/**
		 * @param source the source to set
		 */
		public void setSource(String source) {
			this.source = source;
		}
		
	@Override
	protected void onStop()
	{
		super.onStop();
		// Runs after super.onStop and asks the page to halt playback while the activity is hidden;
		// the page must define stopPlay.
		this.appView.loadUrl("javascript:stopPlay()");
	}
	@Override
	public void onDestroy() {
		Log.v("VideoActivity", "videoActivity onDestroy");
		super.onDestroy();
	}
	
}
