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
import com.talralix.edu.im.model.CzingMessageBean;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** MainMessageFragment's list of conversations (see TwoPhones). */
@RunWith(RobolectricTestRunner.class)
public class MainMessageListTest {

	private static final String FRIEND = "100002@smartct.cn";

	@Rule
	public TwoPhones phones = new TwoPhones(true);

	/** The row on screen of the friend's conversation, or null. */
	private static View friendRow(ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		for (int i = 0; i < list.getChildCount(); i++) {
			CzingMessageBean bean = (CzingMessageBean) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
			if (FRIEND.equals(bean.getFrom())) {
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
		assertEquals(sum, MainActivity.messageNum);
	}

	private static String shown(View row, int id) {
		TextView tv = (TextView) row.findViewById(id);
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	@Test
	public void conversationShowsItsUnreadCountATapOpensTheChatAndClearsItDeleteRemovesIt() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list = (ListView) main.get().findViewById(R.id.main_tab_message_lv);
		Chat chat = phones.phone.getChatManager().createChat("100001@smartct.cn", null);
		chat.sendMessage("在吗");
		chat.sendMessage("明天见");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = friendRow(list);
				return row != null && "2".equals(shown(row, R.id.main_tab_message_num_tv))
						&& CzingDBDAO.queryRecentById(FRIEND).getMessageNum() == 2;
			}
		});
		assertEquals("100002 : 明天见", shown(friendRow(list), R.id.main_tab_message_msg_tv));
		assertBadgeIsTheRowsSum(list); // the first message of a new chat counts too

		friendRow(list).findViewById(R.id.main_tab_message_front_rl).performClick();
		assertEquals("", shown(friendRow(list), R.id.main_tab_message_num_tv));
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, open).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, CzingDBDAO.queryRecentById(FRIEND).getMessageNum());
		assertBadgeIsTheRowsSum(list);
		chatScreen.destroy();

		friendRow(list).findViewById(R.id.main_tab_message_delete_btn).performClick();
		assertNull(friendRow(list));
		assertNull(CzingDBDAO.queryRecentById(FRIEND));
		main.destroy();
	}

	@Test
	public void aMessageDeliveredAgainIsNotCountedAgainAtTheNextStart() throws Exception {
		Chat chat = phones.phone.getChatManager().createChat("100001@smartct.cn", null);
		Message first = new Message();
		first.setBody("在吗");
		chat.sendMessage(first);
		chat.sendMessage(first); // the same message (thread and id) once more
		chat.sendMessage("明天见");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				CzingMessageBean recent = CzingDBDAO.queryRecentById(FRIEND);
				return recent != null && "明天见".equals(recent.getMessage());
			}
		});
		assertEquals(2, CzingDBDAO.queryRecentById(FRIEND).getMessageNum());

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list = (ListView) main.get().findViewById(R.id.main_tab_message_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					CzingMessageBean bean = (CzingMessageBean) list.getAdapter().getItem(i);
					if (FRIEND.equals(bean.getFrom())) {
						return bean.getMessageNum() == 2;
					}
				}
				return false;
			}
		});
		assertBadgeIsTheRowsSum(list);
		main.destroy();
	}
}
