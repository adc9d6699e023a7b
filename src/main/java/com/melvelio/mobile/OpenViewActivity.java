/*
 * Shows a pushed notification in the bundled pushNoticeDetail page and talks to that page through
 * the JavaScript object pushNoticeViewer. onCreate loads the page, configures the web view, then
 * builds noticeObj from the intent extras. The page reads noticeObj back as a JSON string through
 * getPushMessage and reports read state through sendPushRedDot, which relays the value as a
 * broadcast. getPushMessage relies on getDataFromIntent having set noticeObj first.
 */
package com.melvelio.mobile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载推送过来的消息
 */
@SuppressLint("SetJavaScriptEnabled")
public class OpenViewActivity extends CordovaActivity {
			
	/**
	 * Built by getDataFromIntent; holds title and description plus, when present, the fields of
	 * the pushed customerAction object.
	 */
	JSONObject noticeObj;
	String description;
	String tag = OpenViewActivity.class.getSimpleName();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadUrl("file:///android_asset/www/pushNoticeDetail.html");
		WebSettings webSettings = this.appView.getSettings();		
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		this.appView.addJavascriptInterface(this, "pushNoticeViewer");
		getDataFromIntent();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }
        return super.onKeyDown(keyCode, event);
	}
	
	@JavascriptInterface
	public void goBack(){
		finish();
	}

	/**
	 * js调用，返回推送消息的json数据
	 */
	@JavascriptInterface
	public String getPushMessage(){
		return noticeObj.toString();
	}
	
	/**
	 * js调用，已读未读
	 * @param etvDot
	 */
	@JavascriptInterface
	public void sendPushRedDot(String etvDot){
		Intent intent = new Intent();        
		intent.setAction("com.talralix.edu.im.parent.action.subscribe");
		if(etvDot != null && !etvDot.equals("")){
			intent.putExtra("content", etvDot); 
		}
     sendBroadcast(intent);
	}
	
	
	/**
	 * 获取外部传递进来的数据
	 */
	private void getDataFromIntent(){
		// Example: actionMsg {"customerAction":{"bsId":"9"}} with title T and description D gives
		// {bsId:"9",title:T,description:D}; without actionMsg only title and description are set.
		// JSONObject.put removes a key whose value is null, so a missing extra is simply absent.
		Intent intent = getIntent();
		String actionMsg = intent.getStringExtra("actionMsg");
		String title = intent.getStringExtra("title");
		description = intent.getStringExtra("description");
		Log.i(tag, "description-----------"+description);
		try {
			if(actionMsg!=null){
				// Throws JSONException if actionMsg is not JSON or has no customerAction object;
				// the catch then leaves noticeObj as it was.
				JSONObject msgObj = new JSONObject(actionMsg).getJSONObject("customerAction");
				msgObj.put("title", title);
				msgObj.put("description", description);
				noticeObj = msgObj;
			}else{
				noticeObj = new JSONObject();
				noticeObj.put("title", title);
				noticeObj.put("description", description);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses customerAction from a push payload and loads the index page with its bsId appended.
	 * msgType 0 to 4 all load the same page, and any other number finishes the activity.
	 */
	private void loadDistURL(String actionMsg) {
		try {
			Log.i(tag, actionMsg);
			JSONObject msgObj = new JSONObject(actionMsg).getJSONObject("customerAction");
			String bsId = msgObj.getString("bsId");
			String msgType = msgObj.getString("msgType");
			// Integer.valueOf throws NumberFormatException for a non-numeric msgType; that is not
			// a JSONException, so it propagates to the caller.
			int type = Integer.valueOf(msgType);
			switch(type){
			case 0:
				this.loadUrl("file:///android_asset/www/index.html?bsId" + bsId);
				break;
			case 1:
				this.loadUrl("file:///android_asset/www/index.html?bsId" + bsId);
				break;
			case 2:
				this.loadUrl("file:///android_asset/www/index.html?bsId" + bsId);
				break;
			case 3:
				this.loadUrl("file:///android_asset/www/index.html?bsId" + bsId);
				break;
			case 4:
				this.loadUrl("file:///android_asset/www/index.html?bsId" + bsId);
				break;
				default:
					this.finish();
					break;
			}
			WebSettings webSettings = this.appView.getSettings();		
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSaveFormData(false);
			webSettings.setSupportZoom(false);
			webSettings.setAllowFileAccess(true);
			webSettings.setJavaScriptEnabled(true);
			this.appView.addJavascriptInterface(this, "openViewManager");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
