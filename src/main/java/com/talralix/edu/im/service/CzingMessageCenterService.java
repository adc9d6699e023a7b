/*
 * Runs as an unbound background service that turns in-app broadcasts into chat-manager calls. A
 * receiver registered in onCreate takes intents of six categories and wraps each one in a Message
 * for a Handler. The Handler reads the first category and the action, then calls the matching
 * CzingChatManager method: send a single or group message, update the roster or a troop, refresh
 * the group list, or update file-transfer progress. A connection-conflict broadcast instead shows
 * a system-level dialog, and its confirm button queues a reconnect on the thread pool. onDestroy
 * unregisters the receiver and then closes the connection.
 */
package com.talralix.edu.im.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.manager.CzingChatManager;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.manager.ThreadPoolManager;
import com.talralix.edu.im.model.CzingMessageBean;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.model.UserBean;

import java.util.HashMap;
import java.util.Map;

public class CzingMessageCenterService extends Service {
	
	private EleduApplication application;
	/**
	 * Static, so the same map is shared by every instance and by any class in the process.
	 */
	public static Map<String,String> groupsMap = new HashMap<String,String>();
	private String TAG = "CzingMessageCenterService";
	private MessageCenterRecever messageCenterRecever;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service only runs when it is started.
		return null;
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
			registerBroadcastReceiver();
		application = (EleduApplication)getApplication();
	}


	private void registerBroadcastReceiver(){
		messageCenterRecever = new MessageCenterRecever();
		// An intent matches this filter when its action is any of the six listed and every
		// category it carries is among the six; an intent with no category also matches, and the
		// handler later drops it.
		IntentFilter filter = new IntentFilter();
		
		filter.addCategory("com.talralix.edu.im.parent.category.message.send");
		filter.addAction("com.talralix.edu.im.parent.action.singleChat.Send");
		filter.addAction("com.talralix.edu.im.parent.action.mutiChat.Send");
		
		filter.addCategory("com.talralix.edu.im.parent.category.friend");
		filter.addAction("com.talralix.edu.im.parent.action.friend.manage");

		filter.addCategory("com.talralix.edu.im.parent.category.troop");
		filter.addAction("com.talralix.edu.im.parent.action.troop.manage");
		
		filter.addCategory("com.talralix.edu.im.parent.category.connection");
		filter.addAction("com.talralix.edu.im.parent.action.connection.conflict");

		filter.addCategory("com.talralix.edu.im.parent.category.refresh");
		filter.addAction("com.talralix.edu.im.parent.action.refresh");
		
		filter.addCategory("com.talralix.edu.im.parent.category.filetransfer");
		filter.addAction("com.talralix.edu.im.parent.action.filetransfer.send.progress");
		// 只收本应用自己发的广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageCenterRecever, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageCenterRecever, filter);
		}
	}
	
	class MessageCenterRecever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, intent.getAction());
			// Hands the intent to the handler so dispatch runs on the handler's thread rather than
			// inside onReceive; the what value 0 is never checked by the handler.
			Message msg= handler.obtainMessage(0, intent);
			handler.sendMessage(msg);
		}
	}
	

	/**
	 * Created with the no-argument constructor during field initialisation, so it is bound to the
	 * looper of the thread that constructs the service, and broadcasts are handled there one at a
	 * time.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent  = (Intent)msg.obj; 
			String category = null;
			String actionString = intent.getAction();
			try{
				// getCategories() returns null for an intent with no category, so the resulting
				// exception is caught and category stays null; when an intent has several
				// categories, only the first one the iterator yields is used.
				category = intent.getCategories().iterator().next();
				Log.v(TAG,"category:"+category+"，actionString:" + actionString);
			}catch(Exception e){
				e.printStackTrace();
			}
			// an intent without a category cannot be dispatched
			if(category == null){
				return;
			}
			if(category.equals("com.talralix.edu.im.parent.category.message.send")){		//send the message via current connection.
  
				if(actionString.equals("com.talralix.edu.im.parent.action.singleChat.Send")){
					// 发送单聊信息。
					CzingMessageBean bean = (CzingMessageBean)intent.getSerializableExtra("message");
					String toJid = bean.getFrom();
					String body = bean.getMessage();
					int extType = bean.getExtType();
					Log.v(TAG,"toJid,body,extType"+toJid+body+extType);
					// The fields read above are only logged; the whole bean is forwarded
					// unchanged.
					sendChatMessage(bean);
				}else if(actionString.equals("com.talralix.edu.im.parent.action.mutiChat.Send")){
					// 发送群聊信息。
					CzingMessageBean bean = (CzingMessageBean)intent.getSerializableExtra("message");
					String toJid = bean.getTo();
					String body = bean.getMessage();
					Log.v(TAG,"toJid,body"+toJid+body);
					sendMutiChatMessage(bean);
				}
			}else if(category.equals("com.talralix.edu.im.parent.category.friend")){
				if(actionString.equals("com.talralix.edu.im.parent.action.friend.manage")){
					String account  = intent.getStringExtra("account"); 
					String nickName  = intent.getStringExtra("nickname"); 
					String oldTroopName  = intent.getStringExtra("TROOP"); 
					String newTroopName  = intent.getStringExtra("TROOP_UPDATE");

					// -2 is used when the extra is missing, and it is passed on to updateRoster as
					// is.
					int friendManageType = intent.getIntExtra("friendManage",-2);
					MemberBean mBean= new MemberBean();
					// The bean carries the new troop name, while the old name is passed to
					// updateRoster as its own argument.
					mBean.setAccount( account );			mBean.setuName( nickName );
					mBean.setTroopName(newTroopName);
					Log.v("manager friend","account:"+account+",uname:"+nickName+",friendManageType:"+friendManageType+",oldTroopName:"
							+oldTroopName+",newTroopName:"+mBean.getTroopName());
					CzingChatManager.getInstance().updateRoster(mBean,oldTroopName,friendManageType);
				}
			}else if(category.equals("com.talralix.edu.im.parent.category.troop")){
				String oldName  = intent.getStringExtra("TROOP"); 
				String newName  = intent.getStringExtra("TROOP_UPDATE"); 
				int troopManageType = intent.getIntExtra("troopManage",-2);
				String account = null;
				// Only type 0 reads an account; for every other type, including the missing-extra
				// default -2, updateTroop receives a null account.
				if(troopManageType==0){
					account = intent.getStringExtra("ACCOUNT");
				}
				Log.v(TAG,"troopManageType:"+troopManageType+",newName:"+newName+",oldName:"+oldName);
				CzingChatManager.getInstance().updateTroop(account,oldName,newName,troopManageType);
			}else if(category.equals("com.talralix.edu.im.parent.category.connection")){
				// 连接冲突
				if(actionString.equals("com.talralix.edu.im.parent.action.connection.conflict")){
					showAlertDialog();
				}
			}else if(category.equals("com.talralix.edu.im.parent.category.refresh")){
				//在组织群列表里刷新。
				Log.v(TAG,category);
				// Any action in this category triggers the refresh, because the action is not
				// checked.
				CzingChatManager.getInstance().updateGroupList();
			}else if(category.equals("com.talralix.edu.im.parent.category.filetransfer")){
				if(actionString.equals("com.talralix.edu.im.parent.action.filetransfer.send.progress")){
					CzingMessageBean paramBean = (CzingMessageBean)intent.getSerializableExtra("message");
					CzingChatManager.getInstance().updateFileBean(paramBean);
				}
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("--service---", "onDestroy");
		// Pairs with the registration in onCreate; a receiver still registered when the service is
		// destroyed is reported as leaked by the platform.
		unregisterReceiver(messageCenterRecever);
		disconnect();
	}
	
    /**
     * Static so it can run without a service instance; it closes the connection before clearing
     * chat-manager state, and addLoginTask calls it before reconnecting.
     */
    public static void disconnect(){
    	CzingConnectionManager.getInstance().closeConnection();
    	CzingChatManager.getInstance().clearChatManager();
    }
		
	/**
	 * 发单聊信息
	 */
	private void sendChatMessage( CzingMessageBean paramBean) {
		CzingChatManager.getInstance().sendChatMessage( paramBean );
	}

	/**
	 * 发多人聊天信息
	 */
	private void sendMutiChatMessage( CzingMessageBean paramBean) {
		CzingChatManager.getInstance().sendMutiChatMessage( paramBean );
	}
	
	private void showAlertDialog(){
		// Built on the application context because a service has no activity window; the window
		// type set below is what allows the dialog to appear from that context.
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        builder.setMessage("您的星河校园卡系统账户已经在其他设备上登陆，是否重新登陆?")
        .setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("----","是");
				// Only this button starts a reconnect; the negative button just logs.
				addLoginTask();
			}
		})
		.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("----","否");
			}
		});
        AlertDialog ad  = builder.create();
        // TYPE_APPLICATION_OVERLAY takes the place of TYPE_SYSTEM_ALERT from Android O onward, so
        // the type is chosen by SDK level.
        ad.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // The user has to pick an answer, because a tap outside the dialog does not dismiss it.
        ad.setCanceledOnTouchOutside(false);
        ad.show();
	}
	
	public void addLoginTask(){
		EleduApplication application = (EleduApplication)getApplicationContext(); 
		UserBean userBean = application.getUserBean();
		String account = userBean.getAccount();
		String passwd = userBean.getPassword();
		
		// The disconnect and reconnect run as one task on the thread pool rather than on the
		// calling thread, so they happen in that order.
		ThreadPoolManager.getThreadPoolManager().addAsyncTask(new Runnable() {
			@Override
			public void run() {
				disconnect(); 
				// A new XMPP connection is opened only when the manager's connection reports it is
				// not connected after the disconnect.
				if(!CzingConnectionManager.getInstance().getConnection().isConnected())
					CzingConnectionManager.getInstance().openXmppConnection();	
			}
		});
	}
}
