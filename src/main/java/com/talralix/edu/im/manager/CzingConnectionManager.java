/*
 * Owns the single shared XMPPConnection. getConnection builds it lazily under connectionLock and
 * wires up the extension providers and chat listeners. openXmppConnection connects and then calls
 * login. login connects first if needed, then authenticates with the application's UserBean; on
 * success it stores the account and starts the roster, pubsub, file-transfer and push-tag setup.
 * setmContext must be called before any of these, since they read mContext. closeConnection clears
 * the field, so the next getConnection builds a fresh connection.
 */
package com.talralix.edu.im.manager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.eltelix.mianyang.eduparent.R;
import com.melvelio.mobile.EleduApplication;
import com.melvelio.mobile.task.UserPushTagTask;
import com.talralix.edu.im.model.EleduFilePacketExtension;
import com.talralix.edu.im.model.EleduPackExtension;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.im.service.PubSubService;
import com.talralix.edu.im.util.Util;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;

/**
 * XMPP连接管理：建立连接、用当前用户的帐号密码登录、断开连接。
 * 服务器地址、端口和域名取自资源 xmpp_host、xmpp_port、xmpp_service_name。
 */
public class CzingConnectionManager {

	private static final String TAG = CzingConnectionManager.class.getSimpleName();

	private static CzingConnectionManager connectionManager;

	private Context mContext;

	private XMPPConnection connection;

	/**
	 * Guards only the connection field; connect, login and account creation synchronize on the
	 * instance instead.
	 */
	private final Object connectionLock = new Object();

	private CzingConnectionManager() {
	}

	public static synchronized CzingConnectionManager getInstance() {
		if (connectionManager == null) {
			connectionManager = new CzingConnectionManager();
		}
		return connectionManager;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 获取xmpp连接，没有时按配置新建一个（尚未连接），并注册会话、离线消息和连接状态监听
	 * @return
	 */
	public XMPPConnection getConnection() {
		synchronized (connectionLock) {
			if (connection == null) {
				Resources res = mContext.getResources();
				ConnectionConfiguration config = new ConnectionConfiguration(
						res.getString(R.string.xmpp_host),
						res.getInteger(R.integer.xmpp_port),
						res.getString(R.string.xmpp_service_name));
				// With reconnection allowed, Smack reconnects by itself after an abnormal drop,
				// and connectionListener reports its progress.
				config.setReconnectionAllowed(true);
				connection = new XMPPConnection(config);
				// 收到的扩展按类名解析成 EleduPackExtension / EleduFilePacketExtension
				ProviderManager.getInstance().addExtensionProvider(EleduPackExtension.ELEMENT, EleduPackExtension.NAMESPACE, EleduPackExtension.class);
				ProviderManager.getInstance().addExtensionProvider(EleduFilePacketExtension.ELEMENT, EleduFilePacketExtension.NAMESPACE, EleduFilePacketExtension.class);
				// The chat and offline-message listeners are attached to each new connection,
				// because closeConnection discards the old one along with its listeners.
				CzingChatManager.getInstance().addChatListener(connection);
				CzingChatManager.getInstance().manageOfflineMessages(connection);
			}
			return connection;
		}
	}

	/**
	 * 是否已连接并登录
	 * @param conn
	 * @return
	 */
	public static boolean isAuthenticated(XMPPConnection conn) {
		// Static so it can test any connection; a null connection counts as not authenticated.
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	/**
	 * 连接服务器并登录
	 * @return 是否登录成功
	 */
	public synchronized boolean openXmppConnection() {
		XMPPConnection conn = getConnection();
		// A connection that is already up skips straight to login.
		if (!conn.isConnected()) {
			try {
				conn.connect();
				// Smack 只在连上之后接受连接状态监听
				conn.addConnectionListener(connectionListener);
			} catch (XMPPException e) {
				// A connect failure returns false without calling login, so openXmppConnection and
				// login cannot call each other in an endless loop.
				Log.e(TAG, "连接服务器失败", e);
				return false;
			}
		}
		return login();
	}

	/**
	 * 用当前用户的帐号密码登录，未连接时先连接
	 * @return 是否登录成功
	 */
	public synchronized boolean login() {
		XMPPConnection conn = getConnection();
		// A disconnected call goes through openXmppConnection, which connects and calls back here,
		// now connected.
		if (!conn.isConnected()) {
			return openXmppConnection();
		}
		// An already authenticated connection returns true without repeating the post-login setup
		// below.
		if (conn.isAuthenticated()) {
			return true;
		}
		UserBean userBean = ((EleduApplication) mContext.getApplicationContext()).getUserBean();
		try {
			conn.login(userBean.getAccount(), userBean.getPassword());
		} catch (Exception e) {
			Log.e(TAG, "登录失败:" + userBean.getAccount(), e);
			// 认证失败后的流不再重用，下次登录重新连接
			closeConnection();
			return false;
		}
		Log.i(TAG, "登录成功:" + conn.getUser());
		// 好友和消息写进这个帐号的数据库（DBManager 按 login_account 选库）
		new Util(mContext).saveString(Util.ACCOUNT_KEY, userBean.getAccount());
		// Status 5 is broadcast once login has succeeded and the account has been saved, before
		// the roster and subscriptions are set up.
		sendConnectionStatus(5);
		CzingChatManager.getInstance().initRosters(userBean.getAccount());
		PubSubService pubSubService = new PubSubService();
		pubSubService.initManager(conn, mContext);
		// Subscribes to the pubsub node named after the user's own account.
		pubSubService.subscripNode(userBean.getAccount());
		// A new FileTransferManager and listener are attached on every successful login.
		new FileTransferManager(conn).addFileTransferListener(CzingChatManager.getInstance().czingFileTransferListener);
		new UserPushTagTask(mContext).execute(userBean.getAccount());
		return true;
	}

	/**
	 * 在服务器上注册帐号（带内注册），未连接时先连接；服务器拒绝时抛出它的错误
	 */
	public synchronized void createAccount(String account, String password) throws XMPPException {
		XMPPConnection conn = getConnection();
		if (!conn.isConnected()) {
			// Unlike openXmppConnection, a connect failure here is thrown to the caller.
			conn.connect();
			conn.addConnectionListener(connectionListener);
		}
		// The account is only created; the connection is not logged in afterwards.
		new AccountManager(conn).createAccount(account, password);
	}

	/**
	 * 断开连接
	 */
	public void closeConnection() {
		XMPPConnection conn;
		synchronized (connectionLock) {
			// The field is swapped under the lock while disconnect runs outside it, so the lock is
			// not held during disconnect and getConnection can build a new connection meanwhile.
			conn = connection;
			connection = null;
		}
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * 广播连接状态：1 关闭，2 异常断开，3 重连中，4 重连失败，5 已连接
	 */
	private void sendConnectionStatus(int status) {
		Intent intent = new Intent();
		intent.addCategory("com.talralix.edu.im.parent.category.connection");
		intent.setAction("com.talralix.edu.im.parent.action.connection");
		intent.putExtra("status", status);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Added after every successful connect; its callbacks turn connection events into status
	 * broadcasts.
	 */
	private ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void connectionClosed() {
			sendConnectionStatus(1);
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.e(TAG, "connectionClosedOnError", e);
			// A "conflict" stream error additionally sends the conflict action, and status 2
			// follows in every case.
			if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
					&& "conflict".equals(((XMPPException) e).getStreamError().getCode())) {
				// 帐号在其他设备登录
				Intent intent = new Intent();
				intent.addCategory("com.talralix.edu.im.parent.category.connection");
				intent.setAction("com.talralix.edu.im.parent.action.connection.conflict");
				mContext.sendBroadcast(intent);
			}
			sendConnectionStatus(2);
		}

		@Override
		public void reconnectingIn(int seconds) {
			// The seconds until the next attempt are not passed on; only status 3 is sent.
			sendConnectionStatus(3);
		}

		@Override
		public void reconnectionFailed(Exception e) {
			sendConnectionStatus(4);
		}

		@Override
		public void reconnectionSuccessful() {
			sendConnectionStatus(5);
		}
	};
}
