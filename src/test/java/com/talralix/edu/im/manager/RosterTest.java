package com.talralix.edu.im.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltelix.mianyang.eduparent.R;
import com.melvelio.mobile.EleduApplication;
import com.melvelio.mobile.EleduMainActivity;
import com.talralix.edu.im.ChatActivity;
import com.talralix.edu.im.MainActivity;
import com.talralix.edu.im.TroopActivity;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.db.DBManager;
import com.talralix.edu.im.model.GroupsBean;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.im.service.CzingMessageCenterService;
import com.talralix.edu.standin.SchoolService;

import java.net.BindException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Login fills the address book from the roster and the stand-in; friends and their groups are
 * managed through the message centre. Needs prosody (servers/prosody.sh); 200001 (a teacher
 * without an XMPP account) is the friend that these tests add and take away again.
 */
@RunWith(RobolectricTestRunner.class)
public class RosterTest {

	/**
	 * The only entry these tests add to and remove from the roster.
	 */
	static final String TEACHER = "200001@smartct.cn";
	private Application app;

	/** What the login screen does before it logs in: the account and password set on the user; the stand-in runs. */
	public static Application prepareLogin(String account) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startStandIn();
		ReflectionHelpers.setStaticField(DBManager.class, "dBManager", null); // it keeps the first context: a fresh database
		// Built but not set up; the static field only needs an instance.
		EleduMainActivity.mCzingLBMobileMain = Robolectric.buildActivity(EleduMainActivity.class).get();
		UserBean user = ((EleduApplication) app).getUserBean();
		user.setAccount(account);
		user.setPassword("123456");
		return app;
	}

	/** Starts the web service stand-in, once another test run (other helpers share the machine) lets go of its port. */
	public static void startStandIn() throws Exception {
		// Retries every 200 ms. After 600 retries, about 2 minutes (600 × 200 ms), the
		// BindException is rethrown.
		for (int i = 0; ; i++) {
			try {
				// The port comes from the base service URL, so the app's requests reach this
				// server.
				SchoolService.start(new URL(UrlContants.BASE_SERVICE_URL).getPort());
				return;
			} catch (BindException e) {
				if (i == 600) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** Logs in and waits until the cloud task has stored the groups and their members. */
	public static void login() throws Exception {
		// A false result means no connection could be opened.
		assertTrue("is servers/prosody.sh started?", CzingConnectionManager.getInstance().openXmppConnection());
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The counts this account's login stores; reaching both means the cloud task has
				// finished writing.
				return CzingDBDAO.queryGroups().size() == 2 && CzingDBDAO.getAllGroupMembers().size() == 5;
			}
		});
	}

	/** Takes the teacher off the roster if a test left him there, logs out and forgets the screens. */
	public static void logout() {
		// Removing a roster entry needs an authenticated connection, so it is skipped once the
		// connection is gone.
		if (CzingConnectionManager.getInstance().getConnection().isAuthenticated()
				&& CzingConnectionManager.getInstance().getConnection().getRoster().getEntry(TEACHER) != null) {
			CzingContactorManager.getInstance().removeUser(TEACHER);
		}
		CzingConnectionManager.getInstance().closeConnection();
		CzingChatManager.getInstance().clearChatManager();
		SchoolService.stop();
		// These statics outlive a test in the same JVM, so they are reset for the next test.
		ReflectionHelpers.setStaticField(DBManager.class, "dBManager", null);
		EleduMainActivity.mCzingLBMobileMain = null;
		MainActivity.selectedId = null;
		ChatActivity.chatActivity = null;
	}

	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// Up to 200 polls 50 ms apart (about 10 s), idling the main looper each time. A timeout
		// fails only at the final assertTrue.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(300); // the last of the pool's tasks
		shadowOf(Looper.getMainLooper()).idle();
		// Checked again after the last idle, so a condition that fell back to false still fails.
		assertTrue(done.call());
	}

	@Before
	public void setUp() throws Exception {
		app = prepareLogin("100001");
	}

	@After
	public void tearDown() {
		logout();
	}

	private MainActivity addressBook() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab click creates the address book fragment; idling lets it load its lists.
		main.findViewById(R.id.main_tab_book_rl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	public static ExpandableListView list(MainActivity main, int id) {
		// The fragment's tag is the tab's view id as a string.
		View book = main.getFragmentManager().findFragmentByTag(String.valueOf(R.id.main_tab_book_rl)).getView();
		return (ExpandableListView) ((ListView) book.findViewById(R.id.main_tab_refresh_ptrflv)).findViewById(id);
	}

	@Test
	public void loginFillsTheDatabaseAndTheAddressBookShowsItAndOpensTheChat() throws Exception {
		login();
		MainActivity main = addressBook();
		assertEquals("我的好友", CzingDBDAO.queryMemberById("100002@smartct.cn").getTroopName());
		assertEquals(2, CzingDBDAO.getCountByType("0")); // followings
		assertEquals(0, CzingDBDAO.getCountByType("1")); // followers
		assertEquals(1, CzingDBDAO.getCountByType("2")); // visitors
		assertEquals("三年级二班", CzingDBDAO.queryGroupBeanById("3001").getName());
		assertTrue(CzingChatManager.mutiChatMap.get("qz_4001@conference.smartct.cn").isJoined()); // the circle's room

		// The address book shows what the login stored: friends by group, circles and classes.
		ExpandableListAdapter friends = list(main, R.id.addressbook_friend_lv).getExpandableListAdapter();
		assertEquals("我的好友", friends.getGroup(0));
		MemberBean friend = (MemberBean) friends.getChild(0, 0);
		assertEquals("100002@smartct.cn", friend.getXid());
		// With a null convertView a fresh row is built. Its click starts ChatActivity through the
		// application, hence shadowOf(app).
		friends.getChildView(0, 0, true, null, null).performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend.getXid(), ((MemberBean) chat.getSerializableExtra("memberBean")).getXid());

		// The circles tab, then the classmates tab: the followings.
		View book = main.getFragmentManager().findFragmentByTag(String.valueOf(R.id.main_tab_book_rl)).getView();
		book.findViewById(R.id.address_book_groups_rl).performClick();
		ExpandableListAdapter circles = list(main, R.id.addressbook_circle_lv).getExpandableListAdapter();
		assertEquals(1, circles.getChildrenCount(0));
		assertEquals("二班家长圈", ((GroupsBean) circles.getChild(0, 0)).getName());
		circles.getChildView(0, 0, true, null, null).performClick();
		chat = shadowOf(app).getNextStartedActivity();
		assertEquals("qz_4001@conference.smartct.cn", ((MemberBean) chat.getSerializableExtra("memberBean")).getXid());
		book.findViewById(R.id.address_book_classmate_rl).performClick();
		ListView users = (ListView) book.findViewById(R.id.addressbook_circle_lv);
		assertEquals(2, users.getAdapter().getCount());
		users.getAdapter().getView(1, null, users).performClick();
		chat = shadowOf(app).getNextStartedActivity();
		assertEquals("200001@smartct.cn", ((MemberBean) chat.getSerializableExtra("memberBean")).getXid());
	}

	private void friendManage(int operate, String nickname) throws Exception {
		// The operations used here are 0 add, 1 rename, 2 move and -1 delete. The account has no
		// domain.
		app.sendBroadcast(new Intent("com.talralix.edu.im.parent.action.friend.manage")
				.addCategory("com.talralix.edu.im.parent.category.friend").putExtra("friendManage", operate)
				.putExtra("account", "200001").putExtra("nickname", nickname));
		awaitResult("friend");
	}

	private void awaitResult(final String kind) throws Exception {
		// Only results broadcast after this point are matched, not those of earlier operations.
		final int before = shadowOf(app).getBroadcastIntents().size();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i : shadowOf(app).getBroadcastIntents().subList(before, shadowOf(app).getBroadcastIntents().size())) {
					if (("com.talralix.edu.im.parent.action." + kind + ".result").equals(i.getAction())) {
						// 0 means success. -2 is only the default, so a missing extra also fails.
						assertEquals(0, i.getIntExtra("manageResult", -2));
						return true;
					}
				}
				return false;
			}
		});
		// The result only finishes these screens; destroying them is left to the test.
		for (ActivityController<TroopActivity> c : open) { // the screens that the result closed go away
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.destroy();
			}
		}
	}

	/**
	 * Every TroopActivity opened by the test, kept so that awaitResult can destroy the finished
	 * ones.
	 */
	private final List<ActivityController<TroopActivity>> open = new ArrayList<ActivityController<TroopActivity>>();

	private TroopActivity troops(MemberBean member) {
		// A member opens the picker for him; null (as below) opens the screen for managing the
		// groups themselves.
		open.add(Robolectric.buildActivity(TroopActivity.class, new Intent().putExtra("memberBean", member)).setup());
		return open.get(open.size() - 1).get();
	}

	/** Taps a row of TroopActivity's list, or its delete button. */
	private void tap(TroopActivity troops, String name, boolean delete) {
		ListView lv = (ListView) troops.findViewById(R.id.troop_lv);
		int row = 0;
		while (!name.equals(lv.getAdapter().getItem(row))) {
			row++;
		}
		// A fresh row view for the position; clicking it or its delete button triggers the row's
		// listeners.
		View v = lv.getAdapter().getView(row, null, lv);
		(delete ? v.findViewById(R.id.troop_item_operate_ib) : v).performClick();
	}

	private void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A null text is for dialogs without an input, which are just confirmed.
		if (text != null) {
			((EditText) shadowOf(dialog).getView()).setText(text);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private String groupOf(String jid) {
		RosterEntry entry = CzingConnectionManager.getInstance().getConnection().getRoster().getEntry(jid);
		// The entry's group names joined together; "" means he is in no group.
		String groups = "";
		for (RosterGroup g : entry.getGroups()) {
			groups += g.getName();
		}
		return groups;
	}

	@Test
	public void friendsAndTheirGroupsAreManagedOnProsodyAndInTheAddressBook() throws Exception {
		Robolectric.buildService(CzingMessageCenterService.class).create();
		login();
		MainActivity main = addressBook();

		friendManage(0, "王老师"); // add
		assertEquals("王老师", CzingConnectionManager.getInstance().getConnection().getRoster().getEntry(TEACHER).getName());
		assertEquals("我的好友", CzingDBDAO.queryMemberById(TEACHER).getTroopName());
		ExpandableListAdapter friends = list(main, R.id.addressbook_friend_lv).getExpandableListAdapter();
		assertEquals(2, friends.getChildrenCount(0));
		// Her row, recycled for him (added here, he has no avatar), shows the default head, not hers.
		assertNull(((MemberBean) friends.getChild(0, 1)).getAvatar());
		View row = friends.getChildView(0, 0, false, null, null);
		final ImageView head = (ImageView) row.findViewById(R.id.tab_friends_child_head_iv);
		// Waits until her avatar has replaced the default head, so the reuse below would show hers
		// unless the row resets it.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.icon_personinfo_g; // hers
			}
		});
		// Rebinds the same row view to him, which must put the default head back.
		friends.getChildView(0, 1, true, row, null);
		assertEquals(R.drawable.icon_personinfo_g, shadowOf(head.getDrawable()).getCreatedFromResId());
		friendManage(1, "王芳老师"); // rename
		assertEquals("王芳老师", CzingConnectionManager.getInstance().getConnection().getRoster().getEntry(TEACHER).getName());
		assertEquals("王芳老师", CzingDBDAO.queryMemberById(TEACHER).getuName());

		// A new group for him, chosen in TroopActivity (troop.manage 0).
		TroopActivity picker = troops(CzingDBDAO.queryMemberById(TEACHER));
		picker.findViewById(R.id.troop_add_rl).performClick();
		answer("老师");
		awaitResult("troop");
		assertEquals("添加分组成功", ShadowToast.getTextOfLatestToast());
		// The result closes the picker.
		assertTrue(picker.isFinishing());
		assertEquals("老师", groupOf(TEACHER));
		assertEquals("老师", CzingDBDAO.queryMemberById(TEACHER).getTroopName());
		// The new group comes second in the address book.
		assertEquals("老师", list(main, R.id.addressbook_friend_lv).getExpandableListAdapter().getGroup(1));

		// Rename the group (troop.manage 1), then move him back (friend.manage 2).
		tap(troops(null), "老师", false);
		answer("班主任");
		awaitResult("troop");
		assertEquals("班主任", groupOf(TEACHER));
		assertEquals("班主任", CzingDBDAO.queryMemberById(TEACHER).getTroopName());
		picker = troops(CzingDBDAO.queryMemberById(TEACHER));
		tap(picker, "我的好友", false);
		// Picking a group closes the picker at once, before the result arrives.
		assertTrue(picker.isFinishing());
		awaitResult("friend");
		assertEquals("我的好友", groupOf(TEACHER));
		assertEquals("我的好友", CzingDBDAO.queryMemberById(TEACHER).getTroopName());

		// Delete a group (troop.manage -1): its friend stays, in no group, shown under 我的好友.
		troops(CzingDBDAO.queryMemberById(TEACHER)).findViewById(R.id.troop_add_rl).performClick();
		answer("临时");
		awaitResult("troop");
		tap(troops(null), "临时", true);
		answer(null);
		awaitResult("troop");
		// He is in no roster group, yet the database files him under 我的好友.
		assertEquals("", groupOf(TEACHER));
		assertEquals("我的好友", CzingDBDAO.queryMemberById(TEACHER).getTroopName());

		friendManage(-1, "王芳老师"); // delete
		assertNull(CzingConnectionManager.getInstance().getConnection().getRoster().getEntry(TEACHER));
		assertNull(CzingDBDAO.queryMemberById(TEACHER));
		// Only the friend from the login is left.
		assertEquals(1, list(main, R.id.addressbook_friend_lv).getExpandableListAdapter().getChildrenCount(0));
	}
}
