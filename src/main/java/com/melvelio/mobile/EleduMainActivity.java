/*
 * Hosts the Cordova web page and passes native events into it. onCreate loads launchUrl, starts
 * DownloadService, registers SubscribeReceiver, records the app's version code and queues an
 * UpgradeTask check. That task reports back through upgradeHandler, which may open the update
 * dialog; confirming the dialog queues a download task that reports to the same handler. The
 * download service and the receiver reach the page by running javascript on appView. The static
 * mCzingLBMobileMain is assigned in onCreate, so it is only usable after this activity has been
 * created.
 */
package com.melvelio.mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltelix.mianyang.eduparent.R;
import com.melvelio.mobile.task.UpgradeTask;
import com.talralix.edu.czinglbmobile.download.DownloadService;
import com.talralix.edu.im.manager.ThreadPoolManager;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

/**
 * 启动界面：加载 config.xml 的起始页（www/index.html），启动下载服务和版本检查，
 * 把下载结果和订阅推送交给页面。
 */
public class EleduMainActivity extends CordovaActivity {

	/* DBManager 和 DownloadService 经由它拿到 Context 和页面 */
	public static EleduMainActivity mCzingLBMobileMain;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregisterReceiver throws for a receiver that is not registered.
	 */
	private SubscribeReceiver subscribeReceiver;
	/**
	 * Created only when the user confirms the update, so it stays null until then; this is why
	 * every handler case checks it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * UpgradeTask 的消息：1 有新版本（obj 为新功能说明），3 下载进度（arg1 为百分比），4 下载完成，5 下载失败
	 */
	private Handler upgradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other code falls through the switch and is ignored.
			switch (msg.what) {
			case 1:
				showUpdateDialog((String) msg.obj);
				break;
			case 3:
				if (progressDialog != null) {
					progressDialog.setProgress(msg.arg1);
				}
				break;
			case 4:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(EleduMainActivity.this, "新版本下载完成", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(EleduMainActivity.this, "新版本下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCzingLBMobileMain = this;
		// launchUrl is filled in by CordovaActivity's onCreate, so the super call has to come
		// first.
		loadUrl(launchUrl);

		startService(new Intent(this, DownloadService.class));

		subscribeReceiver = new SubscribeReceiver();
		IntentFilter filter = new IntentFilter("com.talralix.edu.im.parent.action.subscribe");
		// Context.RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) and keeps other apps'
		// broadcasts from reaching the receiver; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(subscribeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(subscribeReceiver, filter);
		}

		// 版本检查比较的是本应用的版本号
		try {
			// If the lookup fails, VERSIONCODE keeps its previous value and the check below still
			// runs.
			EleduApplication.VERSIONCODE = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs off the main thread; results come back through upgradeHandler, which was created on
		// the main thread.
		ThreadPoolManager.getThreadPoolManager().addAsyncTask(
				new UpgradeTask(this, upgradeHandler, UpgradeTask.UPGRADETYPE.check));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(subscribeReceiver);
		super.onDestroy();
	}

	private void showUpdateDialog(String newFeatures) {
		View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
		((TextView) view.findViewById(R.id.update_content_tv)).setText(newFeatures);
		new AlertDialog.Builder(this).setTitle("发现新版本").setView(view)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog = new ProgressDialog(EleduMainActivity.this);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setMessage("正在下载新版本");
						progressDialog.setMax(100);
						progressDialog.show();
						ThreadPoolManager.getThreadPoolManager().addAsyncTask(new UpgradeTask(
								EleduMainActivity.this, upgradeHandler, UpgradeTask.UPGRADETYPE.download));
					}
				}).setNegativeButton("暂不更新", null).show();
	}

	/**
	 * 下载服务：资源下载完成，页面更新它的状态
	 */
	public void updateDownloadState(String resourceId) {
		// JSONObject.quote turns the id into a JavaScript string literal, so ab"c is sent as
		// "ab\"c" and cannot break the call; a null id becomes "".
		appView.loadUrl("javascript:updateDownloadState(" + JSONObject.quote(resourceId) + ")");
	}

	/**
	 * 下载服务：资源下载完成，交给页面按分类处理
	 */
	public void downloadedToCallBack(String resourceId, String categoryId) {
		// Both values pass through JSONObject.quote, so the page function always receives two
		// string arguments.
		appView.loadUrl("javascript:downloadedToCallBack(" + JSONObject.quote(resourceId) + ","
				+ JSONObject.quote(categoryId) + ")");
	}

	/**
	 * 订阅推送（PubSubService）和已读标记（OpenViewActivity）：content 交给页面，没有时为空串
	 */
	class SubscribeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			appView.loadUrl("javascript:receiveSubscribe(" + JSONObject.quote(intent.getStringExtra("content")) + ")");
		}
	}
}
