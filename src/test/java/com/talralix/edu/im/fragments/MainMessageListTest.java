package com.talralix.edu.im.fragments;

import static com.talralix.edu.im.TwoPhones.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.ChatActivity;
import com.talralix.edu.im.MainActivity;
import com.talralix.edu.im.TwoPhones;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.manager.CzingChatManager;
import com.talralix.edu.im.model.CzingMessageBean;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** MainMessageFragment's list of conversations (see TwoPhones). */
@RunWith(RobolectricTestRunner.class)
public class MainMessageListTest {

	/**
	 * Rows and database entries are keyed by the friend's bare JID.
	 */
	private static final String FRIEND = "100002@smartct.cn";

	@Rule
	public TwoPhones phones = new TwoPhones(true);

	/** The row on screen of the friend's conversation, or null. */
	private static View friendRow(ListView list) {
		return row(list, FRIEND);
	}

	/** The row on screen of the conversation with from, scrolled to, or null. */
	private static View row(ListView list, String from) {
		// Lets pending list updates run before the adapter is read.
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		// The adapter stays null until the fragment has loaded; in that case nothing is scrolled.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (from.equals(((CzingMessageBean) list.getAdapter().getItem(i)).getFrom())) {
				// Only rows on screen have child views, so the row is scrolled into view first.
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
				break;
			}
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows adapter position getFirstVisiblePosition() + i.
			CzingMessageBean bean = (CzingMessageBean) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
			if (from.equals(bean.getFrom())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The tab's badge is the sum of the rows' unread counts. */
	private static void assertBadgeIsTheRowsSum(ListView list) {
		int sum = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sum += ((CzingMessageBean) list.getAdapter().getItem(i)).getMessageNum();
		}
		// MainActivity.messageNum is static and must equal this sum after every change.
		assertEquals(sum, MainActivity.messageNum);
	}

	private static String shown(View row, int id) {
		TextView tv = (TextView) row.findViewById(id);
		// A hidden text reads as "", so a hidden count and an empty one compare the same.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	@Test
	public void conversationShowsItsUnreadCountATapOpensTheChatAndClearsItDeleteRemovesIt() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list = (ListView) main.get().findViewById(R.id.main_tab_message_lv);
		Chat chat = phones.phone.getChatManager().createChat("100001@smartct.cn", null);
		chat.sendMessage("在吗");
		chat.sendMessage("明天见");
		// The screen and the database are updated separately, so the test waits for both.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = friendRow(list);
				CzingMessageBean recent = CzingDBDAO.queryRecentById(FRIEND);
				return row != null && "2".equals(shown(row, R.id.main_tab_message_num_tv))
						&& recent != null && recent.getMessageNum() == 2;
			}
		});
		assertEquals("100002 : 明天见", shown(friendRow(list), R.id.main_tab_message_msg_tv));
		assertBadgeIsTheRowsSum(list); // the first message of a new chat counts too

		// The count clears on screen at once. The database entry only reaches 0 once ChatActivity
		// is set up and the main looper idled.
		friendRow(list).findViewById(R.id.main_tab_message_front_rl).performClick();
		assertEquals("", shown(friendRow(list), R.id.main_tab_message_num_tv));
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, open).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, CzingDBDAO.queryRecentById(FRIEND).getMessageNum());
		assertBadgeIsTheRowsSum(list);
		chatScreen.destroy();

		// The delete button removes both the row and the recent entry.
		friendRow(list).findViewById(R.id.main_tab_message_delete_btn).performClick();
		assertNull(friendRow(list));
		assertNull(CzingDBDAO.queryRecentById(FRIEND));
		main.destroy();
	}

	@Test
	public void aMessageDeliveredAgainIsNotCountedAgainOnScreenOrAtTheNextStart() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = (ListView) main.get().findViewById(R.id.main_tab_message_lv);
		Chat chat = phones.phone.getChatManager().createChat("100001@smartct.cn", null);
		// A Message object rather than a string, so sending it twice reuses the same thread and
		// id.
		Message first = new Message();
		first.setBody("在吗");
		chat.sendMessage(first);
		waitFor(lastShown(list, FRIEND, "在吗"));
		chat.sendMessage(first); // the same message (thread and id) once more
		chat.sendMessage("明天见");
		waitFor(lastShown(list, FRIEND, "明天见"));
		// 2, not 3: the repeated message was dropped.
		assertEquals(2, CzingDBDAO.queryRecentById(FRIEND).getMessageNum());
		assertEquals("2", shown(friendRow(list), R.id.main_tab_message_num_tv));
		assertBadgeIsTheRowsSum(list);
		main.destroy();

		// A new MainActivity reads the counts back from the database. A 2 there shows the
		// duplicate was not stored either.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView relist = (ListView) main.get().findViewById(R.id.main_tab_message_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Scans the whole adapter, so the row need not be on screen.
				for (int i = 0; relist.getAdapter() != null && i < relist.getAdapter().getCount(); i++) {
					CzingMessageBean bean = (CzingMessageBean) relist.getAdapter().getItem(i);
					if (FRIEND.equals(bean.getFrom())) {
						return bean.getMessageNum() == 2;
					}
				}
				return false;
			}
		});
		assertBadgeIsTheRowsSum(relist);
		main.destroy();
	}

	@Test
	public void aRoomMessageSentAgainCountsNothingOnTheOpenMainScreen() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = (ListView) main.get().findViewById(R.id.main_tab_message_lv);
		final String classRoom = "bj_3001@conference.smartct.cn";
		// The room can only be used once the app has joined it after login.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CzingChatManager.mutiChatMap.containsKey(classRoom);
			}
		});
		MultiUserChat room = new MultiUserChat(phones.phone, classRoom);
		DiscussionHistory none = new DiscussionHistory();
		// The phone's join asks for no history, so it does not pull old messages.
		none.setMaxStanzas(0);
		room.join("100002", null, none, 10000);
		Message notice = room.createMessage();
		notice.setBody("明天春游");
		room.sendMessage(notice);
		waitFor(lastShown(list, classRoom, "明天春游"));
		// The baselines are read rather than fixed, because history counts too; only the increase
		// is asserted below.
		int stored = CzingDBDAO.queryRecentById(classRoom).getMessageNum(); // the room's history at the join counts too
		int onScreen = Integer.parseInt(shown(row(list, classRoom), R.id.main_tab_message_num_tv));

		room.sendMessage(notice); // the same message (id) again, as the room's history after a relogin
		room.sendMessage("九点出发");
		waitFor(lastShown(list, classRoom, "九点出发"));
		// +1 rather than +2: the repeated notice is not counted again.
		assertEquals(stored + 1, CzingDBDAO.queryRecentById(classRoom).getMessageNum());
		assertEquals(String.valueOf(onScreen + 1), shown(row(list, classRoom), R.id.main_tab_message_num_tv));
		assertBadgeIsTheRowsSum(list);
		room.leave();
		main.destroy();
	}

	/** The conversation's row and its database entry end with the text. */
	private static Callable<Boolean> lastShown(final ListView list, final String from, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// row() scrolls the list as a side effect. The text is matched with endsWith
				// because the row prefixes the sender, as in "100002 : 明天见".
				View row = row(list, from);
				CzingMessageBean recent = CzingDBDAO.queryRecentById(from);
				return row != null && shown(row, R.id.main_tab_message_msg_tv).endsWith(text)
						&& recent != null && text.equals(recent.getMessage());
			}
		};
	}
}
