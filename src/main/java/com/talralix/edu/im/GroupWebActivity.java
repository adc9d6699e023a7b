/*
 * Shows a group's intro page inside the Cordova web view. It loads a class page when groupType is
 * "1" and a circle page otherwise, with the id passed as a query parameter. onCreate reads the
 * account from the application's user bean and gid, stuId and groupType from the intent. It then
 * starts a thread whose only job is to post setWebView back to the UI thread. The activity is
 * exposed to the page as "groupInfo", so scripts can read id, stuId and account or close the
 * screen.
 */
package com.talralix.edu.im;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;

import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.model.UserBean;

import org.apache.cordova.CordovaActivity;

/**群简介
 *
 */
public class GroupWebActivity extends CordovaActivity
    {
        /**
         * Read from the application's UserBean before the intent is parsed, and served to the page
         * by getAccount.
         */
        private String account;

        /**
         * The intent's "gid" extra, which holds either a group id or a class id depending on
         * groupType.
         */
        private String id;

        private String stuId; // 孩子id

        /**
         * Decides in setWebView whether the class page or the circle page is loaded.
         */
        private String grouptype;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            com.melvelio.mobile.EleduApplication.getInstance().addActivity(this);
            EleduApplication eleduApplication = (EleduApplication) getApplicationContext();
            UserBean userBean = eleduApplication.getUserBean();
            account = userBean.getAccount();
            try {
                Intent intent = getIntent();
                final String gid = intent.getStringExtra("gid");
                final String userId = intent.getStringExtra("stuId");
                grouptype = intent.getStringExtra("groupType");
                setId(gid);
                setStuId(userId);
                // The thread only hops back onto the UI thread, so setWebView runs after onCreate
                // has returned instead of inside it.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // No progress dialog is passed, and setWebView does not use
                                    // that parameter.
                                    setWebView(null, grouptype);
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The id is concatenated into the query string; for example, groupType "1" with id "7"
         * loads mobileClassInfo.html?classid=7&ismember=1&back=1. Any other groupType, including
         * null, loads the circle page with circleid set to the id.
         */
        private void setWebView(ProgressDialog progressDialog, String groupType) {
            if ("1".equals(groupType)) {
                loadUrl("file:///android_asset/www/yidu/html/sns/html/class/mobileClassInfo.html?classid=" + id + "&ismember=1&back=1");
            } else {
                loadUrl("file:///android_asset/www/yidu/html/sns/html/circle/mobileCircleInfo.html?circleid=" + id + "&openWeibo=0&openTopic=0&back=1");
            }

            // These settings are applied to appView after loadUrl has been called on it.
            final android.webkit.WebSettings settings = appView.getSettings();
            settings.setLoadWithOverviewMode(true);// 自适应屏幕
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
            settings.setSupportZoom(false);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            // Scripts reach this activity's annotated getters and startToBack as the "groupInfo"
            // object.
            appView.addJavascriptInterface(this, "groupInfo");
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // A first, non-repeated back press finishes the screen and returns false; other key
            // events go to the superclass.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                finish();
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }

        /**
         * Confirm dialog whose positive button finishes the activity.
         */
        protected void dialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定要退出吗?");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GroupWebActivity.this.finish();
                }
            });
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        /**
         * Confirm dialog whose positive button moves appView back one entry in its history.
         */
        protected void dialogCancle() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定要返回上一页吗?");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    appView.goBack();
                }
            });
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        /**
         * Lets the page close this screen.
         */
        @JavascriptInterface
        public void startToBack() {
            finish();
        }

        @JavascriptInterface
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @JavascriptInterface
        public String getStuId() {
            return stuId;
        }

        public void setStuId(String stuId) {
            this.stuId = stuId;
        }

        @JavascriptInterface
        public String getAccount() {
            return account;
        }

    }
