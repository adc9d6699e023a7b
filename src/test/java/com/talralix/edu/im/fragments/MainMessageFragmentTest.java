package com.talralix.edu.im.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.eltelix.mianyang.eduparent.R;
import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.MainActivity;
import com.talralix.edu.im.Session;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.service.CzingMessageCenterService;
import com.talralix.edu.im.util.Util;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Logging in again: the message tab's tips, and the message centre's dialog when another device logs in. */
@RunWith(RobolectricTestRunner.class)
public class MainMessageFragmentTest {

	private EleduApplication app;
	private XMPPConnection otherDevice;

	@Before
	public void setUp() throws Exception {
		app = Session.start();
	}

	@After
	public void tearDown() throws Exception {
		if (otherDevice != null) {
			// Drops the second login so it cannot conflict with the next test's login of the same
			// account.
			otherDevice.disconnect();
		}
		Session.stop();
	}

	/**
	 * Re-reads the connection on every call, because a relogin replaces the manager's connection
	 * object.
	 */
	private static Callable<Boolean> loggedIn() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return CzingConnectionManager.isAuthenticated(CzingConnectionManager.getInstance().getConnection());
			}
		};
	}

	/**
	 * A null active network means no network. The broadcast is only delivered once the main looper
	 * is idled, which must happen before the caller asserts.
	 */
	private void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reloginTipLogsInWithTheSavedAccountAndFollowsConnectionAndNetwork() throws Exception {
		// What the login screen saved; the connection has gone since.
		new Util(app).saveString(Util.ACCOUNT_KEY, "100001");
		new Util(app).saveString(Util.PASSWORD_KEY, "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View relogin = main.findViewById(R.id.message_main_relogin_tip);
		View networkTip = main.findViewById(R.id.message_main_network_tip);
		// The tip shows at start because an account and password were saved but no connection is
		// authenticated.
		assertEquals(View.VISIBLE, relogin.getVisibility());

		relogin.performClick();
		// The user bean is only asserted after both conditions hold: authentication and the
		// IMLOGIN flag.
		Session.idleUntil(loggedIn());
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return new Util(app).getRemOrLogin(Util.IMLOGIN, false);
			}
		});
		assertEquals("100001", app.getUserBean().getAccount());
		assertEquals(View.GONE, relogin.getVisibility()); // the "connected" status

		Session.settle();
		CzingConnectionManager.getInstance().closeConnection(); // the "closed" status
		// The status change reaches the view through the main looper, so it must be idled before
		// the visibility is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, relogin.getVisibility());

		network(false);
		assertEquals(View.VISIBLE, networkTip.getVisibility());
		// Without a network, the network tip replaces the relogin tip; the two are not shown
		// together.
		assertEquals(View.GONE, relogin.getVisibility());
		network(true);
		assertEquals(View.GONE, networkTip.getVisibility());
	}

	@Test
	public void anotherDeviceLoggingInAsksAndYesLogsInAgain() throws Exception {
		// The dialog comes from the message centre, so the service must exist before the conflict
		// happens.
		Robolectric.buildService(CzingMessageCenterService.class).create(); // the app started it
		Session.login("100001");
		XMPPConnection first = CzingConnectionManager.getInstance().getConnection();
		Session.settle();

		// The same account and resource from elsewhere: prosody closes the app's stream with "conflict".
		otherDevice = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "smartct.cn"));
		otherDevice.connect();
		otherDevice.login("100001", "123456");
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的星河校园卡系统账户已经在其他设备上登陆，是否重新登陆?", shadowOf(dialog).getMessage().toString());
		// The conflict has already dropped the first connection before the user answers.
		assertFalse(first.isConnected());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.idleUntil(loggedIn());
		// Yes builds a new connection rather than reopening the old one. Only the account and
		// domain of the JID are fixed; the resource may differ.
		assertNotSame(first, CzingConnectionManager.getInstance().getConnection());
		assertTrue(CzingConnectionManager.getInstance().getConnection().getUser().startsWith("100001@smartct.cn/"));
	}
}
