/*
 * Tests the login and register screens against a live XMPP server and web service, which Session
 * starts and stops for each test. The enter helper types an account and password and taps commit.
 * assertOpensMain then waits for the started MainActivity intent and checks that the connection is
 * authenticated as that account and that the application's user bean holds it. assertShowsFriend
 * builds that main screen, opens the address book and waits until the friend list shows exactly
 * one friend, who must also be in the database. The tests cover empty and wrong input, automatic
 * login on a restart, a fresh install followed by a switch of account, and registration.
 */
package com.talralix.edu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;

import com.eltelix.mianyang.eduparent.R;
import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.db.DBManager;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.manager.RosterTest;
import com.talralix.edu.im.model.MemberBean;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Login and register screens against prosody (servers/prosody.sh) and the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Session.start();
	}

	@After
	public void tearDown() throws Exception {
		Session.stop();
	}

	/** Waits for the screen that the login opens, and checks what it was given. */
	private Intent assertOpensMain(String account) throws Exception {
		// A one-element array lets the anonymous Callable hand the intent back, since it can only
		// capture final locals.
		final Intent[] next = new Intent[1];
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll pops the next started intent, and the wait ends at the first one that
				// is not null.
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(account, next[0].getStringExtra("userName"));
		assertTrue(CzingConnectionManager.isAuthenticated(CzingConnectionManager.getInstance().getConnection()));
		assertTrue(CzingConnectionManager.getInstance().getConnection().getUser().startsWith(account + "@smartct.cn/"));
		assertEquals(account, ((EleduApplication) app).getUserBean().getAccount());
		return next[0];
	}

	private void enter(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_account_et)).setText(account);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
		login.findViewById(R.id.login_commit_bt).performClick();
	}

	@Test
	public void emptyAndWrongShowTheirMessagesRightOnesOpenMainAndTheNextStartLogsInByItself() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		enter(login, "100001", "");
		// The empty-field message shows at once, with no network step.
		assertEquals("用户名或者密码不能为空", ShadowToast.getTextOfLatestToast());

		enter(login, "100001", "wrong");
		// The server refuses the wrong password, so the test waits for the error text to show and
		// then checks that no screen was started.
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.findViewById(R.id.login_error_tv).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		enter(login, "100001", "123456");
		assertOpensMain("100001");
		// The login screen finishes itself once it has opened the main screen.
		assertTrue(login.isFinishing());
		Util saved = new Util(app);
		assertEquals("100001", saved.getString(Util.ACCOUNT_KEY));
		assertEquals("123456", saved.getString(Util.PASSWORD_KEY));
		// Both the remember flag and the auto-login flag must be stored as true.
		assertTrue(saved.getRemOrLogin("login_remerber", false) && saved.getRemOrLogin(Util.AUTOlOGIN_KEY, false));
		assertTrue(saved.getRemOrLogin(Util.IMLOGIN, false)); // the message tab shows no relogin tip

		// The app starts again: the saved account logs in with no tap.
		CzingMessageCenterService.disconnect();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The saved auto-login choice shows as a checked box.
		assertTrue(((CheckBox) again.findViewById(R.id.login_auto_cb)).isChecked());
		assertOpensMain("100001");
	}

	/** The main screen that the login opened: its 好友 tab lists the friend, from the account's own database. */
	private void assertShowsFriend(Intent next, final String friend) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		main.findViewById(R.id.main_tab_book_rl).performClick();
		// The roster's "data complete" may come before the tab has built its lists.
		app.sendBroadcast(new Intent("com.talralix.edu.im.parent.action.dataComplete")
				.addCategory("com.talralix.edu.im.parent.category.dataComplete"));
		// Idling delivers the broadcast; the list is then polled, since it fills from work done
		// off the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ExpandableListAdapter friends = RosterTest.list(main, R.id.addressbook_friend_lv).getExpandableListAdapter();
				// Exactly one group holding one child, and that child's Xid must be the friend's.
				return friends != null && friends.getGroupCount() == 1 && friends.getChildrenCount(0) == 1
						&& friend.equals(((MemberBean) friends.getChild(0, 0)).getXid());
			}
		});
		assertEquals(friend, CzingDBDAO.queryMemberById(friend).getXid());
	}

	@Test
	public void aFirstLoginAndASwitchOfAccountShowTheAccountsOwnFriends() throws Exception {
		// Nulling the DBManager singleton makes the next access build it anew, as on a fresh
		// install.
		ReflectionHelpers.setStaticField(DBManager.class, "dBManager", null); // a new install
		enter(Robolectric.buildActivity(LoginActivity.class).setup().get(), "100001", "123456");
		assertShowsFriend(assertOpensMain("100001"), "100002@smartct.cn");

		CzingMessageCenterService.disconnect();
		// This login takes its account from the userName and password extras, with no tap.
		Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("userName", "100002").putExtra("password", "123456")).setup();
		// 100002 sees 100001 as its friend, not 100001's own friend, so each account reads its own
		// data.
		assertShowsFriend(assertOpensMain("100002"), "100001@smartct.cn");
	}

	@Test
	public void registerPageCreatesTheAccountAndLogsInWithIt() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		final WebView page = (WebView) register.findViewById(R.id.register_wb);
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getLastLoadedUrl() != null;
			}
		});
		assertEquals("file:///android_asset/www/vev/register.html", shadowOf(page).getLastLoadedUrl());
		// The page calls back into the activity through a JavaScript interface named "register".
		assertSame(register, shadowOf(page).getJavascriptInterface("register"));

		// What the page's button calls: createAccount, and startAutoLogin when it is made.
		assertFalse(register.createAccount("", "secret"));
		assertEquals("用户名或者密码不能为空", ShadowToast.getTextOfLatestToast());
		// An account that already exists is refused with its own toast.
		assertFalse(register.createAccount("100002", "secret"));
		assertEquals("该帐号已存在", ShadowToast.getTextOfLatestToast());
		String account = "p" + System.currentTimeMillis(); // prosody keeps its accounts from run to run
		assertTrue(register.createAccount(account, "secret"));
		// After a successful create, the page's next call logs in with the new account.
		register.startAutoLogin(account, "secret");
		assertOpensMain(account);
		assertTrue(register.isFinishing());
		assertEquals(account, new Util(app).getString(Util.ACCOUNT_KEY));

		// A separate connection to the local server on port 5222 logs in as 100002; login throws
		// if the password had changed, which fails the test.
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "smartct.cn"));
		other.connect();
		other.login("100002", "123456", "check"); // the refused registration left 100002 as it was
		other.disconnect();
	}
}
