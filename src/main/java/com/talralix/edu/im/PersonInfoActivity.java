/*
 * Shows another user's profile page in a Cordova web view and lets page scripts, through the
 * "personalInfo" bridge, read the current and viewed accounts, start a chat, add or delete the
 * friend, show toasts and log out. Add and delete go out as a friend.manage broadcast with
 * friendManage 0 or -1. The result comes back as a friend.result broadcast to the inner
 * PersonReceive, which shows a toast and calls updateState to push the new button label into the
 * page. The receiver is registered at the end of onCreate and unregistered in onDestroy, and the
 * activity also adds itself to the application's activity list.
 */
package com.talralix.edu.im;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.widget.Toast;
import android.webkit.JavascriptInterface;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.im.util.Util;

import org.apache.cordova.CordovaActivity;

/**
 * 新增好友和聊天公共页面(好友个人信息)
 */
public class PersonInfoActivity extends CordovaActivity {

	/**
	 * The logged-in user's account, returned to scripts by getAccount.
	 */
	private String account; // 当前登录账号

	/**
	 * The viewed user's account, taken from the "account" extra and used to build the chat JID.
	 */
	private String accountName; // 查看对象的名称

	private String userId;

	/**
	 * startToChatActivity opens a chat only when this holds "2".
	 */
	private String isMember; // 是否是会员

	private String platform; // 会员版本

	private PersonReceive personReceive;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EleduApplication.getInstance().addActivity(this);
		EleduApplication app = (EleduApplication) getApplicationContext();
		UserBean userBean = app.getUserBean();
		account = userBean.getAccount();// 账号
		// If reading the extras throws, the remaining setters and setWebView are skipped, but the
		// receiver below is still registered.
		try {
			Intent intent = getIntent();
			String accountName = intent.getStringExtra("account");
			String userId = intent.getStringExtra("userId");
			isMember = intent.getStringExtra("isMember");
			// platform is assigned directly, without the setter.
			platform = intent.getStringExtra("platform");
			setAccountName(accountName);
			setUserId(userId);
			setIsMember(isMember);
			setWebView(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each registration here is paired with the unregisterReceiver call in onDestroy.
		registerBroadcastRecieve();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(personReceive);
	}

	private void setWebView(ProgressDialog progressDialog) {
		loadUrl("file:///android_asset/www/vev/personInfo.html");
		WebSettings setting = appView.getSettings();
		setting.setLoadWithOverviewMode(true);
		setting.setSavePassword(false);
		setting.setSaveFormData(false);
		setting.setSupportZoom(false);
		setting.setAllowFileAccess(true);
		setting.setJavaScriptEnabled(true);// 可以执行javascript
		setting.setPluginState(WebSettings.PluginState.ON);
		// Page scripts reach this activity's @JavascriptInterface methods as window.personalInfo.
		appView.addJavascriptInterface(this, "personalInfo");
	}

	private void registerBroadcastRecieve() {
		personReceive = new PersonReceive();
		IntentFilter filter = new IntentFilter();
		filter.addCategory("com.talralix.edu.im.parent.category.friend");
		filter.addAction("com.talralix.edu.im.parent.action.friend.result");
		// From API 33 the receiver is registered as not exported, so only broadcasts from inside
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(personReceive, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(personReceive, filter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// A first, non-repeated back press finishes the activity at once and returns false; every
		// other key goes to Cordova's handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Asks for confirmation before finishing the activity; cancel only closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PersonInfoActivity.this.finish();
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
	 * Asks for confirmation before stepping back one page in the web view's history.
	 */
	protected void dialogCancle() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要返回上一页吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PersonInfoActivity.this.appView.goBack();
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

	@JavascriptInterface
	public void startToBack() {
		this.finish();
	}

	/**
	 * 退出当前账号接口
	 */
	@JavascriptInterface
	public void exitAccount() {
		createExitDialog();
	}

	@JavascriptInterface
	public void startAlert(String info) {
		Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
	}

	/**
	 * Clears the saved remember-login and auto-login flags, then calls the application's exit; the
	 * flags are written before exit runs.
	 */
	private void createExitDialog() {
		// 创建对话框并提示用户
		AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
		mDialog.setTitle("退出");
		mDialog.setMessage("确定要退出当前账号吗?");
		mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Util util = new Util(PersonInfoActivity.this.getApplicationContext());
				util.saveBool("login_remerber", false);
				util.saveBool("login_auto", false);
				EleduApplication.getInstance().exit();
			}
		});
		// A null listener means cancel just closes the dialog.
		mDialog.setNegativeButton("取消", null);
		mDialog.show();
	}

	class PersonReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String category = null;
			String actionString = intent.getAction();
			try {
				// Only the first category of the intent is checked.
				category = intent.getCategories().iterator().next();
				Log.v("PersonReceive", "category:" + category + "actionString:" + actionString);
			} catch (Exception e) {
			}
			if (!category.equals("com.talralix.edu.im.parent.category.friend")) {
				return;
			}
			if (actionString.equals("com.talralix.edu.im.parent.action.friend.result")) {
				// A missing friendManage reads as -2, which matches neither branch, so nothing
				// happens.
				int type = intent.getIntExtra("friendManage", -2);
				Log.v("update actionString", actionString + "type:" + type);
				// For an add, manageResult 0 means success and the page button switches to "删除好友";
				// any other result keeps "添加好友".
				if (type == 0) {
					// 好友管理:添加好友
					int success = intent.getIntExtra("manageResult", -1);
					if (success == 0) {
						// 好友管理:添加成功
						Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_LONG).show();
						updateState("删除好友");
					} else {
						updateState("添加好友");
						Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_LONG).show();
					}
				} else if (type == -1) {
					// 好友管理:删除好友
					int success = intent.getIntExtra("manageResult", -1);
					// A successful delete switches the button back to "添加好友" and also finishes the
					// open chat through ChatActivity's static reference.
					if (success == 0) {
						updateState("添加好友");
						Log.v("update deleteUserSuccess", "添加好友");
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_LONG).show();
						ChatActivity.chatActivity.finish();
					} else {
						updateState("删除好友");
						Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@JavascriptInterface
	public void startToChatActivity(String memberName) {
		// The JID is the viewed account plus "@" plus the xmpp_service_name string resource.
		MemberBean bean = new MemberBean();
		String account = getAccountName();
		bean.setXid(account + "@" + getResources().getString(R.string.xmpp_service_name));
		bean.setuName(memberName);
		Log.v("account", account);
		Log.v("xid", account + "@" + getResources().getString(R.string.xmpp_service_name));
		Log.v("uname", memberName);
		// Only for isMember "2" are the current chat and any open group-member screen closed and a
		// fresh ChatActivity opened; in every case this activity then finishes.
		if (isMember.equals("2")) {
			ChatActivity.chatActivity.finish();
			if (GroupMemberActivity.circleMemberActivity != null) {
				GroupMemberActivity.circleMemberActivity.finish();
			}
			Intent i = new Intent();
			i.putExtra("type", 0);
			i.setClass(this, ChatActivity.class);
			// 传递MemberBean对象去ChatActivity
			i.putExtra("memberBean", bean);
			startActivity(i);
		}
		finish();
	}

	@JavascriptInterface
	public void addOrDelFriend(String state, String account, String nickName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.addCategory("com.talralix.edu.im.parent.category.friend");
		broadcastIntent.setAction("com.talralix.edu.im.parent.action.friend.manage");
		// state must be one of the two exact labels; any other string sends the broadcast with no
		// friendManage extra.
		if (state.equals("添加好友")) {
			broadcastIntent.putExtra("friendManage", 0);
		} else if (state.equals("删除好友")) {
			broadcastIntent.putExtra("friendManage", -1);
		}
		broadcastIntent.putExtra("account", account);
		broadcastIntent.putExtra("nickname", nickName);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * These getters are exposed to page scripts; the setters are called only from Java.
	 */
	@JavascriptInterface
	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	@JavascriptInterface
	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@JavascriptInterface
	public String getIsMember() {
		return isMember;
	}

	public void setIsMember(String isMember) {
		this.isMember = isMember;
	}

	@JavascriptInterface
	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	@JavascriptInterface
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
    /**
     * Wraps the label in a single-quoted JavaScript string and calls the page's updateState, so
     * "删除好友" becomes javascript:updateState('删除好友').
     */
    public void updateState(String result){
    	Log.v("updateDownloadState", result);
		loadUrl("javascript:updateState('" + result + "')");
    }
}
