/*
 * Tests the main screen after account 100001 has logged in: every tab and its fragment, rebuilding
 * after a screen turn, the broadcasts that update the message list, unread count and address book
 * or close the screen, and the settings path through person info, about, help, feedback and quit.
 * Setup starts the session, logs in and lets the roster data settle, then builds MainActivity with
 * the extras a login passes. The tab helper clicks a tab, idles the main looper and finds the
 * fragment tagged with that tab's view id. The send helper broadcasts with a category built from a
 * suffix, then idles so receivers run before the assertions. The quit test blocks System.exit with
 * a security manager, so the test JVM survives the exit.
 */
package com.talralix.edu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;
import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.fragments.MainAddressBookFragment;
import com.talralix.edu.im.fragments.MainDiscoverFragment;
import com.talralix.edu.im.fragments.MainMessageFragment;
import com.talralix.edu.im.fragments.MainRankingFragment;
import com.talralix.edu.im.fragments.MainSettingFragment;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.model.CzingMessageBean;
import com.talralix.edu.im.service.CzingMessageCenterService;

import java.lang.ref.WeakReference;
import java.security.Permission;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen after a login (prosody and the stand-in): tabs, broadcasts, settings, about, quit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private EleduApplication app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = Session.start();
		Session.login("100001");
		Session.settle(); // the login's roster data is in before the address book can ask for it
		main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("userName", "100001").putExtra("password", "123456")).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		Session.stop();
	}

	private Fragment tab(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Fragments are tagged with the string form of their tab button's id, so the button id
		// finds its fragment.
		return main.getFragmentManager().findFragmentByTag(String.valueOf(id));
	}

	/** Help's back button closes it; the system then destroys it. Returns the screen, held weakly. */
	private WeakReference<Activity> openAndCloseHelp() {
		ActivityController<HelpCenterActivity> help = Robolectric.buildActivity(HelpCenterActivity.class).setup();
		help.get().findViewById(R.id.help_center_back_tv).performClick();
		assertTrue(help.get().isFinishing());
		// Taking the controller through pause, stop and destroy does what the system does after
		// finish; the weak reference lets the caller check whether anything still holds the
		// screen.
		return new WeakReference<Activity>(help.pause().stop().destroy().get());
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.main_top_titile_tv)).getText().toString();
	}

	private void send(String category, String action, Intent extras) {
		// Example: the category "friend" becomes "com.talralix.edu.im.parent.category.friend"; the
		// extras Intent is copied and its action replaced.
		app.sendBroadcast(new Intent(extras).setAction(action).addCategory("com.talralix.edu.im.parent.category." + category));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void everyTabShowsItsScreenAndSearchOpensFriendSearch() {
		assertEquals("消息", title());
		Fragment message = main.getFragmentManager().findFragmentByTag(String.valueOf(R.id.main_tab_message_rl));
		// At start, the message tab is the one shown.
		assertTrue(message instanceof MainMessageFragment && message.isVisible());

		assertTrue(tab(R.id.main_tab_book_rl) instanceof MainAddressBookFragment);
		assertEquals("通讯录", title());
		// Switching tabs hides the previous fragment instead of removing it; later the same
		// message instance is shown again.
		assertTrue(message.isHidden());
		Fragment ranking = tab(R.id.main_tab_ranking_rl);
		assertTrue(ranking instanceof MainRankingFragment && ranking.isVisible());
		assertEquals("排行", title());
		assertEquals("file:///android_asset/www/html/ranking/rankMain.html",
				shadowOf((WebView) ranking.getView().findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(tab(R.id.main_tab_discover_rl) instanceof MainDiscoverFragment);
		assertEquals("发现", title());
		assertTrue(tab(R.id.main_tab_setting_rl) instanceof MainSettingFragment);
		assertEquals("设置", title());
		assertFalse(ranking.isVisible());
		assertTrue(tab(R.id.main_tab_message_rl) == message && message.isVisible());

		main.findViewById(R.id.main_head_addfriend_ib).performClick();
		assertEquals(SearchFriendActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTurnOfTheScreenBuildsItAgainOnTheMessageTab() {
		// A second screen is built from main's intent, so recreating it leaves main untouched.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		screen.get().findViewById(R.id.main_tab_book_rl).performClick(); // it turns while the address book shows
		// recreate runs the configuration-change path; the rebuilt screen shows the message tab
		// whatever tab was open before.
		MainActivity turned = screen.recreate().get();
		assertTrue(turned.getFragmentManager().findFragmentByTag(String.valueOf(R.id.main_tab_message_rl)).isVisible());
		assertFalse(turned.getFragmentManager().findFragmentByTag(String.valueOf(R.id.main_tab_book_rl)).isVisible());
	}

	@Test
	public void broadcastsUpdateMessagesUnreadCountAndAddressBookAndCloseIm() throws Exception {
		final ListView messages = (ListView) main.findViewById(R.id.main_tab_message_lv);
		Session.settle(); // offline messages that came with the login are in
		// The count is taken after the settle, so the two new messages are the only change.
		int rows = messages.getAdapter().getCount(); // the system rows and the recent chats in the database
		int unreadBefore = MainActivity.messageNum;
		for (int i = 0; i < 2; i++) { // two messages from one friend: one row, both unread on the tab
			CzingMessageBean chat = new CzingMessageBean();
			chat.setFrom("100002@smartct.cn");
			chat.setMessage("你好" + i);
			chat.setMessageNum(1);
			send("message.recv", "com.talralix.edu.im.parent.action.singleChat.Recv", new Intent().putExtra("message", chat));
		}
		// Both messages come from the same sender and share one row: rows + 1, not rows + 2.
		assertEquals(rows + 1, messages.getAdapter().getCount());
		TextView unread = (TextView) main.findViewById(R.id.main_foot_ll).findViewById(R.id.main_tab_message_num_tv);
		assertEquals(View.VISIBLE, unread.getVisibility());
		// Example: with 3 unread before, the tab shows "5".
		assertEquals(String.valueOf(unreadBefore + 2), unread.getText().toString());

		// Clearing the history reloads the list from the database, where this chat is not.
		send("clearHistory", "com.talralix.edu.im.parent.action.clearHistory", new Intent());
		assertEquals(rows, messages.getAdapter().getCount());

		// The address book shows the friends that the login stored once its "data complete" comes;
		// a failed friend result leaves the list, a troop result reloads it.
		tab(R.id.main_tab_book_rl);
		final ExpandableListView friends = (ExpandableListView) main.findViewById(R.id.addressbook_friend_lv);
		// The list fills from work done off the main thread, so it is polled until it has one
		// group.
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return friends.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		assertEquals("100002@smartct.cn", CzingDBDAO.getAllFriends().get(0).getXid());
		assertEquals(1, friends.getExpandableListAdapter().getChildrenCount(0));
		// With the table empty, any reload shows it: the failed friend result (manageResult -1)
		// must keep one group, and the troop result must drop to none.
		CzingDBDAO.deleteAll("friends");
		send("friend", "com.talralix.edu.im.parent.action.friend.result",
				new Intent().putExtra("friendManage", 2).putExtra("manageResult", -1));
		assertEquals(1, friends.getExpandableListAdapter().getGroupCount());
		send("troop", "com.talralix.edu.im.parent.action.troop.result", new Intent().putExtra("manageResult", 0));
		assertEquals(0, friends.getExpandableListAdapter().getGroupCount());

		// Unlike send, this broadcast carries no category.
		app.sendBroadcast(new Intent("com.talralix.edu.im.parent.action.closeIM"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingShowsTheUserOpensPersonInfoAndAboutAndQuitEndsTheApp() throws Exception {
		ServiceController<CzingMessageCenterService> center = Robolectric.buildService(CzingMessageCenterService.class).create();
		// The wait ends once the user bean has a user name, which the setting tab then shows.
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return app.getUserBean().getUserName() != null; // the profile that the login fetches
			}
		});
		Fragment setting = tab(R.id.main_tab_setting_rl);
		assertEquals("张明爸爸", ((TextView) setting.getView().findViewById(R.id.setting_username_tv)).getText().toString());
		assertEquals("100001", ((TextView) setting.getView().findViewById(R.id.setting_account_tv)).getText().toString());

		setting.getView().findViewById(R.id.setting_user_rl).performClick();
		Intent person = shadowOf(app).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("100001", person.getStringExtra("account"));
		// Example: account 100001 goes to the person screen with userId "u100001" and platform
		// "edu".
		assertEquals("u100001", person.getStringExtra("userId"));
		assertEquals("edu", person.getStringExtra("platform"));

		setting.getView().findViewById(R.id.setting_about_rl).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		about.findViewById(R.id.about_function_intro_rl).performClick();
		assertEquals(ProductIntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		about.findViewById(R.id.about_help_center_rl).performClick();
		assertEquals(HelpCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		WeakReference<Activity> help = openAndCloseHelp();
		// Up to 50 collections, 20 ms apart (about one second); the reference clears only when
		// nothing else holds the destroyed screen.
		for (int i = 0; i < 50 && help.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull("the closed help screen is still held", help.get());
		about.findViewById(R.id.about_problem_feedback_rl).performClick();
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// Empty feedback is refused with a toast and the screen stays open.
		feedback.findViewById(R.id.feedback_commit_bt).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("消息提醒很及时");
		feedback.findViewById(R.id.feedback_commit_bt).performClick();
		// The submit runs off the main thread, and the screen finishes once it succeeds.
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		assertEquals("反馈提交成功，谢谢！", ShadowToast.getTextOfLatestToast());

		// Quit: exit() finishes the activities, stops the message centre and ends the process. Its
		// System.exit is stopped here by a security manager (Java 17 still honours one), so the
		// test JVM lives on.
		XMPPConnection connection = CzingConnectionManager.getInstance().getConnection();
		setting.getView().findViewById(R.id.setting_quit_bt).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		// Both checkPermission overrides allow everything, so only checkExit throws, with the exit
		// status in its message.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkPermission(Permission perm, Object context) {
			}

			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Reaching this line means exit was never called.
			fail("System.exit was not called");
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		} finally {
			// The security manager is removed in finally, so later tests run without it.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing() && about.isFinishing());
		// The quit stops the message centre; the next stopped service must be that class.
		assertEquals(CzingMessageCenterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		center.destroy(); // what the system does with the stopped service
		// With the service destroyed, the connection taken before the quit must be closed.
		assertFalse(connection.isConnected());
	}
}
