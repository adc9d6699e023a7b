/*
 * Exercises the group info screen reached from a group chat: its intro and member rows, clearing
 * the chat history, and leaving the group. Before each test, account 100001 is logged in through
 * RosterTest helpers. The screen is opened the way a user reaches it: by clicking the chat's info
 * button and building the activity from the intent that click started. The next helper pops one
 * started intent and checks its target class, so every click that starts a screen must be followed
 * by exactly one call in order. Teardown logs out and clears two static screen references so one
 * test's activities do not reach the next.
 */
package com.talralix.edu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.data.SnsService;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.db.DataBaseHelper;
import com.talralix.edu.im.manager.RosterTest;
import com.talralix.edu.im.model.GroupsBean;
import com.talralix.edu.im.model.MemberBean;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The circle's info screen of 100001 (logged in on prosody): its page, its members, clearing its chat, leaving it. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatInfoActivityTest {

	/**
	 * The circle's chat room; 4001 is the circle id that the page URL and the member screen show
	 * below.
	 */
	private static final String ROOM = "qz_4001@conference.smartct.cn";
	private Application app;
	private GroupChatInfoActivity info;

	@Before
	public void open() throws Exception {
		app = RosterTest.prepareLogin("100001");
		RosterTest.login();
		info = openFromTheChat(ROOM);
	}

	/** The group chat's info button opens the group's info screen. */
	private GroupChatInfoActivity openFromTheChat(String room) {
		MemberBean group = new MemberBean();
		group.setXid(room);
		// The chat is built only to click its info button; the info screen is then built from the
		// intent that click started.
		Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("memberBean", group)).setup()
				.get().findViewById(R.id.chat_title_info).performClick();
		return Robolectric.buildActivity(GroupChatInfoActivity.class, next(GroupChatInfoActivity.class)).setup().get();
	}

	@After
	public void close() {
		RosterTest.logout();
		// The screens keep themselves in static fields; nulling them stops a finished test's
		// activities from leaking into the next.
		GroupChatInfoActivity.groupChatInfoActivity = null;
		GroupMemberActivity.circleMemberActivity = null;
	}

	private Intent next(Class<?> activity) {
		// getNextStartedActivity removes the intent from the queue, so each call consumes exactly
		// one started screen.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The page that the GroupWebActivity just started loads (from its thread). */
	private String groupPage() throws Exception {
		final GroupWebActivity web = Robolectric.buildActivity(GroupWebActivity.class, next(GroupWebActivity.class)).setup().get();
		// The web view with id 100 is added from the activity's own thread, so the looper is idled
		// until it exists.
		RosterTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return web.findViewById(100) != null;
			}
		});
		return shadowOf((WebView) web.findViewById(100)).getLastLoadedUrl();
	}

	@Test
	public void pageAndMembersOpenAndAMemberShowsHisPersonPage() throws Exception {
		info.findViewById(R.id.gc_info_intro_rl).performClick();
		assertEquals("file:///android_asset/www/yidu/html/sns/html/circle/mobileCircleInfo.html?circleid=4001&openWeibo=0&openTopic=0&back=1",
				groupPage());
		// The class room from ChatActivityTest opens the class page, with classid and ismember,
		// instead of the circle page.
		GroupChatInfoActivity classInfo = openFromTheChat(ChatActivityTest.CLASS_ROOM);
		classInfo.findViewById(R.id.gc_info_intro_rl).performClick();
		assertEquals("file:///android_asset/www/yidu/html/sns/html/class/mobileClassInfo.html?classid=3001&ismember=1&back=1",
				groupPage());

		info.findViewById(R.id.gc_info_member_rl).performClick();
		GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class, next(GroupMemberActivity.class)).setup().get();
		assertEquals("file:///android_asset/www/vev/circleMate.html",
				shadowOf((WebView) members.findViewById(R.id.circle_member_list_wb)).getLastLoadedUrl());
		// The member screen carries the circle id of the room it came from.
		assertEquals("4001", members.getId());
		// Opening a member's page passes that member's account and an isMember of "2" to the
		// person screen.
		members.startPersonActivity("100002", "u100002");
		Intent person = next(PersonInfoActivity.class);
		assertEquals("100002", person.getStringExtra("account"));
		assertEquals("2", person.getStringExtra("isMember"));
	}

	@Test
	public void clearingTheHistoryEmptiesTheCirclesChat() throws Exception {
		// A message of the circle's chat, stored as CzingChatManager stores what the room sends.
		ContentValues values = new ContentValues();
		values.put(DataBaseHelper.historyMsgCloums.msgId, "m1");
		values.put(DataBaseHelper.historyMsgCloums.fromId, ROOM);
		values.put(DataBaseHelper.historyMsgCloums.type, "1");
		values.put(DataBaseHelper.historyMsgCloums.msgOwner, "100002");
		values.put(DataBaseHelper.historyMsgCloums.msgBody, "周五开家长会");
		values.put(DataBaseHelper.historyMsgCloums.msgType, Message.Type.groupchat.name());
		values.put(DataBaseHelper.historyMsgCloums.extType, 0);
		values.put(DataBaseHelper.historyMsgCloums.cdate, "2015-03-02 08:00:00");
		// The row goes straight into the groupHistoryMsg table, so the clear has exactly one
		// message to remove.
		CzingDBDAO.insert("groupHistoryMsg", values);

		info.findViewById(R.id.gc_info_clear_rl).performClick();
		// Confirming the dialog's positive button starts the clear; idling the looper runs the
		// work it posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, CzingDBDAO.queryHistoryMsg(ROOM, "10").size());
		boolean told = false;
		// Every recorded broadcast is checked; the clearHistory action only has to appear once, in
		// any position.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			told |= "com.talralix.edu.im.parent.action.clearHistory".equals(i.getAction());
		}
		assertTrue(told); // the message list hears it
		// Clearing also finishes the chat screen, which is reached through the static
		// ChatActivity.chatActivity.
		assertTrue(ChatActivity.chatActivity.isFinishing());
	}

	@Test
	public void leavingTheCircleTellsTheServiceAndClosesTheChat() throws Exception {
		info.findViewById(R.id.gc_info_exit_btn).performClick();
		// Leaving talks to the server off the main thread, so the test waits until the info screen
		// finishes.
		RosterTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return info.isFinishing();
			}
		});
		assertTrue(ChatActivity.chatActivity.isFinishing());
		// The circles and classes of 100001 are fetched from the service again, and 4001 must no
		// longer be among them.
		for (GroupsBean group : SnsService.getAllCircleAndClass("100001", UrlContants.oauthName, UrlContants.oauthPassword)) {
			assertFalse(group.getId().equals("4001"));
		}
	}
}
