/*
 * Shows a local search page in a WebView and exposes this activity to the page's script as
 * "searchObject". onCreate copies the current account and id from the application's user bean,
 * shows a spinner, and posts the WebView setup to the UI thread. Through the annotated methods the
 * script can read the id and account, get the friend accounts from the local database as one
 * comma-joined string, show a toast, close the screen, or ask for a friend change. A friend change
 * goes out as a broadcast and is not handled here.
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
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.webkit.JavascriptInterface;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.im.util.Util;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("JavascriptInterface")
public class SearchWebViewActity extends Activity{

	private WebView wbSearch;
	private String userId;
	private String account;
	private List<MemberBean> friendsList = new ArrayList<MemberBean>();
	/**
	 * Exposed to the script. The plain setters below lack the annotation, so on platforms that
	 * require it the page can read these values but not change them.
	 */
	@JavascriptInterface
	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@JavascriptInterface
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EleduApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.webview);
		EleduApplication app = (EleduApplication) getApplicationContext();
		UserBean  userBean =app.getUserBean();
		// Copied once. Later changes to the user bean are not seen by getAccount.
		account = userBean.getAccount();
		
		//声明WebView对象
		wbSearch = (WebView) findViewById(R.id.webview);
		
        try {
		String user_id = "";
		if (userBean != null) {
			user_id = userBean.getId();
		}
		setUserId (user_id);
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("");
		progressDialog.setMessage("正在获取数据,请稍后...");
		progressDialog.show();
		// The thread only posts setSearchWebView to the UI thread, so setup runs after onCreate
		// returns while the spinner shows.
		new Thread() {
			@Override
			public void run() {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setSearchWebView(progressDialog);
						}
					});
				} catch (Exception e) {
				}
			};
		}.start();
        }catch(Exception e){
            e.printStackTrace();
        }
				
	}
	@SuppressWarnings("deprecation")
	private void setSearchWebView(final ProgressDialog progressDialog) {
		//和js交互必须设置
		WebSettings webSettings = wbSearch.getSettings();
		webSettings.setLoadWithOverviewMode(true);
                webSettings.setSavePassword(false);
                webSettings.setSaveFormData(false);
                webSettings.setSupportZoom(false);
                webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		
		// The page's script reaches the annotated methods of this activity under the name
		// "searchObject".
		wbSearch.addJavascriptInterface(this, "searchObject");

		// Each page start shows the spinner again and each page finish dismisses it.
		wbSearch.setWebViewClient(new WebViewClient(){
		
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialog.dismiss();
			}
			
			
		});
		wbSearch.loadUrl("file:///android_asset/www/vev/search.html");
		
	}
	@JavascriptInterface
	public void addOrDelFriend(String account,String uname){
		// A broadcast with this action and category. Whatever receives it does the actual add or
		// delete.
		Intent friendsManageIntent = new Intent(
				"com.talralix.edu.im.parent.action.friend.manage");
		friendsManageIntent.addCategory("com.talralix.edu.im.parent.category.friend");
		friendsManageIntent
				.putExtra("friendManage", 0);
		friendsManageIntent.putExtra("account", account);
		friendsManageIntent.putExtra("nickname",uname);
		sendBroadcast(friendsManageIntent);
		
	}
	/**监听键盘回退键**/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen, without stepping back through WebView
		// history. Repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	/**是否退出程序**/
	@SuppressWarnings("deprecation")
	protected void dialog() {
		// On confirm the dialog closes and the activity finishes. Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
                                 finish();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
        
        protected void dialogCancle() {
                // On confirm the WebView goes back one page. The activity stays open.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确定要返回上一页吗?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                       wbSearch.goBack(); 
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
        }
        
        @JavascriptInterface
        public void startAlert(String text) {
		// Shows the page's text as a toast, using the application context.
		Toast.makeText(getApplicationContext(), text, 1000).show();
	}
	@JavascriptInterface
	public void startToback() {
		finish();
	}
	
	@JavascriptInterface
	public String queryfriends(){
		// Each friend's account goes through util.getLeftString with "@", and each result is
		// followed by a comma. Two results r1 and r2 give "r1,r2,", and an empty friend list gives
		// an empty string.
		StringBuffer sb=new StringBuffer();
		Util util = new Util(SearchWebViewActity.this);
		List<MemberBean> mbList = CzingDBDAO.getAllFriends();
		String str="";
		for (MemberBean mb : mbList) {
			str=util.getLeftString(mb.getAccount(), "@");
			sb.append(str).append(',');
		}
		return sb.toString();
		
	}

}
