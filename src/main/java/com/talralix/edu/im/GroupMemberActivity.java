/*
 * Shows a group's member list in a WebView loaded from a bundled HTML page, and exposes this
 * activity to that page as the JavaScript object "groupMember". onCreate stores the intent's id
 * and stuId and shows a progress dialog. It then reads the group's tag from the local database and
 * picks one asset page by that tag: "0" classmates, "1" or "2" circle, "3" school-home. The page
 * reads id, stuId, account and groupType back through the annotated getters, and it can open a
 * person's profile or close the screen.
 */
package com.talralix.edu.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.JavascriptInterface;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.model.GroupsBean;
import com.talralix.edu.im.model.UserBean;

/**群成员列表界面
 *
 */
@SuppressLint("JavascriptInterface")
public class GroupMemberActivity extends Activity
    {
        /**
         * Static handle to the latest created instance, assigned in onCreate.
         */
        public static GroupMemberActivity circleMemberActivity;

        /**
         * The only web view on this screen; setWebView configures it and loads the member page
         * into it.
         */
        private WebView wbMember;
        /**
         * Read from the application's UserBean and returned to the page by getAccount.
         */
        private String account;

        /**
         * Group id from the intent's "gid" extra; the page reads it through getId.
         */
        private String id;

        private String stuId; // 孩子id

        /**
         * onCreate overwrites this with the stored group tag before any page is chosen, so the
         * initial value only lasts until then.
         */
        private String groupType = "0"; // 默认为班级0

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            com.melvelio.mobile.EleduApplication.getInstance().addActivity(this);
            setContentView(R.layout.circle_member_list);
            // Assigned before the database lookup, so the static handle is valid even if the later
            // steps throw.
            circleMemberActivity = GroupMemberActivity.this;
            wbMember = (WebView) findViewById(R.id.circle_member_list_wb);
            try {
                Intent intent = getIntent();
                final String gid = intent.getStringExtra("gid");
                final String userId = intent.getStringExtra("stuId");
                EleduApplication eleduApplication = (EleduApplication) getApplicationContext();
                UserBean userBean = eleduApplication.getUserBean();
                account = userBean.getAccount();
                Log.d(TAG, "=======gid=====" + gid);
                // The values are stored in fields so the JavaScript bridge getters can return them
                // later.
                setId(gid);
                setStuId(userId);
                // Shown before the lookup; the WebViewClient's onPageFinished dismisses it.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setTitle("");
                progressDialog.setMessage("正在获取数据,请稍后...");
                progressDialog.show();
                try {
                    // onCreate runs on the main thread, and runOnUiThread executes the block at
                    // once when called there. So the database query and the WebView setup finish
                    // before onCreate returns.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GroupsBean groupsBean = CzingDBDAO.queryGroupBeanById(gid);
                            // The tag selects which asset page setWebView loads and becomes the
                            // value getGroupType reports.
                            groupType = groupsBean.getTag();
                            Log.v(TAG, "queryGroupBeanById groupType:" + groupType);

                            setWebView(progressDialog, groupType);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Configures settings, installs the JavaScript bridge and the client, then loads the page
         * for groupType. A value other than "0" to "3" loads no page.
         */
        private void setWebView(final ProgressDialog progressDialog, String groupType) {
            final WebSettings webSettings = wbMember.getSettings();
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setSupportZoom(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            // Registered before loadUrl so scripts on the first page can already call the
            // "groupMember" object.
            wbMember.addJavascriptInterface(this, "groupMember");
            wbMember.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    super.onPageStarted(view, url, favicon);
                    // The same dialog is re-shown at each navigation and dismissed when that page
                    // finishes.
                    progressDialog.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressDialog.dismiss();
                }
            });

            if ("0".equals(groupType)) {
                wbMember.loadUrl("file:///android_asset/www/vev/myClassmate.html");
            } else if ("1".equals(groupType)) {
                wbMember.loadUrl("file:///android_asset/www/vev/circleMate.html");
            } else if ("2".equals(groupType)) {
                // Tag "2" loads the same circle page as tag "1".
                wbMember.loadUrl("file:///android_asset/www/vev/circleMate.html");
            } else if ("3".equals(groupType)) {
                wbMember.loadUrl("file:///android_asset/www/vev/circleSchoolHomeMate.html");
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {

            // A first, non-repeated back press finishes the screen and returns false. Repeated
            // presses and other keys go to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                finish();
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }

        /**
         * Confirm dialog whose positive button finishes the activity; the negative button only
         * closes the dialog.
         */
        protected void dialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定要退出吗?");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GroupMemberActivity.this.finish();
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
         * Confirm dialog whose positive button steps the WebView back one page in its history.
         */
        protected void dialogCancle() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定要返回上一页吗?");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    wbMember.goBack();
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
         * Called by the page to open a member's profile. It passes the given account and userId
         * plus the fixed extras isMember "2" and platform "edu".
         */
        @JavascriptInterface
        public void startPersonActivity(String account, String userId) {
            Intent i = new Intent(GroupMemberActivity.this, PersonInfoActivity.class);
            i.putExtra("account", account);
            i.putExtra("userId", userId);
            i.putExtra("isMember", "2");
            i.putExtra("platform", "edu");
            startActivity(i);
        }

        /**
         * Lets the page close this screen.
         */
        @JavascriptInterface
        public void startToBack() {
            finish();
        }

        /**
         * Exposed to scripts; returns the group id stored from the intent.
         */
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

        private static final String TAG = "GroupMemberActivity";

        /**
         * Returns the database tag that onCreate stored, which is the same value used to pick the
         * page.
         */
        @JavascriptInterface
        public String getGroupType() {
            return groupType;
        }

        public void setGroupType(String groupType) {
            this.groupType = groupType;
        }
    }
