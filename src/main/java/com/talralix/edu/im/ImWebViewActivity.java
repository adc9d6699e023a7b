/*
 * Opens the detail page for one homework or class notice in the Cordova web view, based on a JSON
 * string in the intent's "json" extra. The JSON needs a top-level "id" and "type" and a "data"
 * array whose first element has an "id". A missing key, an empty array or malformed JSON throws,
 * gets printed, and finishes the activity. Any type other than "homework" or "class_notify" also
 * finishes the activity without loading anything.
 */
package com.talralix.edu.im;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImWebViewActivity extends CordovaActivity
    {
        /**
         * Base asset page for homework; setWebView-style loading appends the workId query to it in
         * onCreate.
         */
        String homeWorkUrlString = "file:///android_asset/www/yidu/homeworkDetail.html";
        String classNotifyUrlString = "file:///android_asset/www/yidu/classNotifyDetail.html";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                String jsonString = getIntent().getStringExtra("json");
                JSONObject jsonObj = new JSONObject(jsonString);
                String classId = jsonObj.getString("id");
                String type = jsonObj.getString("type");
                JSONArray dataArray = jsonObj.getJSONArray("data");
                JSONObject dataJsonObj = dataArray.getJSONObject(0);
                String id = dataJsonObj.getString("id");
                String url = null;
                // For example, type "class_notify" with top-level id "c1" and data[0].id "n9"
                // gives classNotifyDetail.html?noticeId=n9&classid=c1. Homework uses only
                // data[0].id, as workId.
                if ("homework".equals(type)) {
                    url = homeWorkUrlString + "?workId=" + id;
                } else if ("class_notify".equals(type)) {
                    url = classNotifyUrlString + "?noticeId=" + id + "&classid=" + classId;
                } else {
                    finish();
                    return;
                }
                loadUrl(url);
                final android.webkit.WebSettings settings = appView.getSettings();
                settings.setLoadWithOverviewMode(true);// 自适应屏幕
                settings.setSavePassword(false);
                settings.setSaveFormData(false);
                settings.setSupportZoom(false);
                settings.setAllowFileAccess(true);
                settings.setJavaScriptEnabled(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                // Registered after loadUrl and the settings changes, under the name "imWebView".
                appView.addJavascriptInterface(this, "imWebView");
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Every back press finishes the screen, and the event is still passed on to the
            // superclass.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return super.onKeyDown(keyCode, event);
        }

    }
