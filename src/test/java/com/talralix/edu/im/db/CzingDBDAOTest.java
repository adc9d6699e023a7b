/*
 * Checks that chat history stored in the singleHistoryMsg table is counted and paged back in
 * order, the way ChatActivity loads it, newest page first.
 */
package com.talralix.edu.im.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.melvelio.mobile.EleduMainActivity;
import com.talralix.edu.im.model.CzingMessageBean;
import com.talralix.edu.im.util.Util;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CzingDBDAOTest {

	private static final String FRIEND = "teacher@smartct.cn";

	/** Stores a chat message the way CzingChatManager's MsgHistoryRunnable does. */
	private void store(String from, int n, String cdate) {
		ContentValues values = new ContentValues();
		values.put(DataBaseHelper.historyMsgCloums.msgId, from + n);
		values.put(DataBaseHelper.historyMsgCloums.fromId, from);
		// Odd n gives type 1 and even n type 0, and the test expects the even messages to read
		// back as sent by the user.
		values.put(DataBaseHelper.historyMsgCloums.type, (n % 2) + "");
		values.put(DataBaseHelper.historyMsgCloums.msgOwner, "parent1");
		values.put(DataBaseHelper.historyMsgCloums.msgBody, "msg" + n);
		values.put(DataBaseHelper.historyMsgCloums.msgType, Message.Type.chat.name());
		values.put(DataBaseHelper.historyMsgCloums.extType, 0);
		values.put(DataBaseHelper.historyMsgCloums.cdate, cdate);
		CzingDBDAO.insert("singleHistoryMsg", values);
	}

	@Test
	public void historyComesBackPageByPageWithoutGapsOrRepeats() {
		EleduMainActivity.mCzingLBMobileMain = Robolectric.buildActivity(EleduMainActivity.class).get();
		// Same account as the msgOwner that every stored row carries.
		new Util(EleduMainActivity.mCzingLBMobileMain).saveString("login_account", "parent1");
		for (int n = 1; n <= 25; n++) {
			store(FRIEND, n, String.format("2015-03-01 10:%02d:00", n));
		}
		// A row from another sender and one after the cut-off are both written, so a count of 25
		// shows that both filters work.
		store("other@smartct.cn", 1, "2015-03-01 10:00:00");
		store(FRIEND, 26, "2015-03-02 08:00:00"); // after the chat screen opened
		assertTrue(CzingDBDAO.isMessageExist(FRIEND, FRIEND + 3));

		// ChatActivity: count what is older than the opening time, then load pages backwards.
		String date = "2015-03-01 12:00:00";
		int pageSize = 10;
		int totalCount = CzingDBDAO.queryHistoryMsgCount(FRIEND, date);
		assertEquals(25, totalCount);
		List<CzingMessageBean> listMsg = new ArrayList<CzingMessageBean>();
		for (int curPage = 1; curPage <= 4; curPage++) {
			// With 25 rows and pages of 10, the offsets are 15, 5, -5 and -15. The assertions
			// below require the third page to return only messages 1 to 5 and the fourth to return
			// nothing.
			int offset = totalCount - (curPage * pageSize);
			// Inserting at index 0 puts each older page in front, leaving the list oldest first.
			listMsg.addAll(0, CzingDBDAO.loadMessageHistoryByPageDESC(FRIEND, pageSize, offset, date));
		}
		assertEquals(25, listMsg.size());
		for (int n = 1; n <= 25; n++) {
			CzingMessageBean bean = listMsg.get(n - 1);
			assertEquals("msg" + n, bean.getMessage());
			assertEquals(n % 2 == 0, bean.isMySend());
			assertEquals(Message.Type.chat, bean.getType());
		}
	}
}
