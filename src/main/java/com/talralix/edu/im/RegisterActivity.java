/*
 * Shows a local HTML registration page in a WebView and exposes this activity to the page's
 * script, so the page can create an XMPP account, start a login with it, or close the screen.
 * createAccount checks the input and registers through the connection manager, and shows a toast
 * when it fails. startAutoLogin then runs LoginAsyncTask, which writes the credentials into the
 * application's user bean and opens the connection. On success dealResult stores the credentials
 * and auto-login flags in preferences and replaces this screen with MainActivity. A spinner dialog
 * made in onCreate follows each page load.
 */
package com.talralix.edu.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.im.util.Util;

import org.jivesoftware.smack.XMPPException;

@SuppressLint("JavascriptInterface")
public class RegisterActivity extends Activity{
	private WebView wbRegister;
	private Button btnLogin;
	
	/**
	 * Each LoginAsyncTask creates a new dialog here in onPreExecute and cancels it in
	 * onPostExecute, so a second task replaces the reference held by the first.
	 */
	private ProgressDialog progress;
	/**
	 * Set by startAutoLogin to the values exactly as the page passed them, before any trimming.
	 */
	private String loginName;
	private String pwd;
	private Util util;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EleduApplication.getInstance().addActivity(this);
		setContentView(R.layout.register_webview);
		Log.d("webview", "webview");
		initView();
		try {
			// This one dialog goes to setWebView, whose WebViewClient shows it again at every page
			// start and dismisses it at every page finish.
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setTitle("");
			progressDialog.setMessage("正在获取数据,请稍后...");
			progressDialog.show();
			// The thread only posts setWebView back to the UI thread, so the WebView is configured
			// and loaded after onCreate returns, while the spinner is already showing.
			new Thread() {
				@Override
				public void run() {
					try {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setWebView(progressDialog);
							}
						});
					} catch (Exception e) {
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	   
	}

	private void initView(){
		//声明WebView对象
		wbRegister = (WebView) findViewById(R.id.register_wb);
		btnLogin = (Button) findViewById(R.id.register_login_bt);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LoginActivity is started without finishing this activity, so pressing back there
				// returns here.
				Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void setWebView(final ProgressDialog progressDialog){
		//和js交互必须设置
		WebSettings webSettings = wbRegister.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		// The page's script can reach the interface methods registered below only when JavaScript
		// is enabled.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		
		// startAutoLogin and backToLogin (@JavascriptInterface) are reachable from the page's
		// script under the name "register".
		wbRegister.addJavascriptInterface(this, "register");
		
		wbRegister.setWebViewClient(new WebViewClient(){
		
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
		// The page comes from the app's assets, so it loads without a network connection.
		wbRegister.loadUrl("file:///android_asset/www/vev/register.html");
	}
	
	/**
	 * The page registers the new account here first, then logs in with it through startAutoLogin.
	 * An empty field, an account that exists already or a refusal gives a tip and creates nothing.
	 */
	@JavascriptInterface
	public boolean createAccount(String userName, String password) {
		String tip = null;
		// Whitespace-only input counts as empty, so "  " and "" both get the same tip.
		if (userName.trim().equals("") || password.trim().equals("")) {
			tip = "用户名或者密码不能为空";
		} else {
			try {
				// The trimmed values are registered, so " abc " becomes the account "abc".
				CzingConnectionManager.getInstance().createAccount(userName.trim(), password.trim());
			} catch (XMPPException e) {
				Log.e("register", "createAccount " + userName, e);
				// A "conflict" condition gives the account-exists tip. Any other error, or an
				// exception with no XMPP error, gives the try-again tip.
				tip = e.getXMPPError() != null && "conflict".equals(e.getXMPPError().getCondition())
						? "该帐号已存在" : "注册失败，请稍后重试";
			}
		}
		if (tip != null) {
			final String text = tip;
			// Interface methods are called on a WebView background thread rather than the UI
			// thread, so the toast is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(RegisterActivity.this, text, Toast.LENGTH_LONG).show();
				}
			});
		}
		// The page gets true only when no tip was set, meaning the input was non-empty and
		// createAccount did not throw.
		return tip == null;
	}

	@JavascriptInterface
	public void startAutoLogin(String userName,String password) {
		loginName = userName;
		pwd = password;
		Log.v("userName", userName);
		// The untrimmed values go to the task. doInBackground writes them into the user bean as
		// they are, and only dealResult trims them later.
		String[] params = {userName, password};
		new LoginAsyncTask().execute(params);

	}
	
	/**
	 * Runs only after a successful connection. It saves the trimmed account and password, turns on
	 * the remember and auto-login flags, updates the user bean, then starts MainActivity with both
	 * values as extras and finishes this screen.
	 */
	private void dealResult(String name, String pwd){
		String userName = name.trim();

		String password = pwd.trim();
		util = new Util(RegisterActivity.this);
		util.saveString("login_account",userName);
		util.saveString("login_password", password);
		//保存登录成功的账号和密码
		util.saveBool("login_remerber", true);
		// 设置自动登录
		util.saveBool("login_auto", true);
		util.saveBool(Util.IMLOGIN, true);
		EleduApplication app = (EleduApplication) getApplicationContext();
		UserBean  userBean =app.getUserBean();
		userBean.setAccount(userName);
		userBean.setPassword(password);
		Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
		intent.putExtra("userName", userName);
		intent.putExtra("password", password);
		
		startActivity(intent);  
		finish();
	}
	
	/**
	 * Keeps the parameters in userName and passWord so onPostExecute, on the UI thread, can pass
	 * them to dealResult.
	 */
	class LoginAsyncTask extends AsyncTask<String, String, Boolean> {
		 String userName;
		 String passWord;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				progress = new ProgressDialog(RegisterActivity.this);
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setCanceledOnTouchOutside(false);
				progress.setTitle("");
				progress.setMessage("正在登录服务器，请稍后...");
				progress.show();
			}catch(Exception e){
				// If creating or showing the dialog throws, it is cancelled so no spinner is left
				// over.
				progress.cancel();
			}
			
		}

		@Override
		protected Boolean doInBackground(String... params) {

			userName = params[0];
			passWord = params[1];
			// The connection logs in with the user bean's account and password.
			((EleduApplication) getApplicationContext()).getUserBean().setAccount(userName);
			((EleduApplication) getApplicationContext()).getUserBean().setPassword(passWord);
			// The result is the connection manager's own success flag. This task adds no check of
			// its own.
			return CzingConnectionManager.getInstance()
					.openXmppConnection();
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			progress.cancel();
			// When the result is false, only the spinner closes. No message appears and the user
			// stays on the registration page.
			if (result) {

				dealResult(userName,passWord);
			} 

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//返回登录界面
	@JavascriptInterface
	public void backToLogin(){
		// Only closes this activity. Whatever is beneath it in the back stack shows again.
		finish();   
	}
	
	/**监听键盘回退键**/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen, without stepping back through WebView
		// history. Repeats from a held key go to the default handling.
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
                // On confirm the WebView goes back one page, not the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确定要返回上一页吗?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                       wbRegister.goBack(); 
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
	

}
