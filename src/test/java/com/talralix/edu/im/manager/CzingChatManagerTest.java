package com.talralix.edu.im.manager;

import static com.talralix.edu.im.TwoPhones.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talralix.edu.im.TwoPhones;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.model.CzingMessageBean;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The listeners that CzingChatManager hangs on the app's connection (see TwoPhones). */
@RunWith(RobolectricTestRunner.class)
public class CzingChatManagerTest {

	private static final String FRIEND = "100002@smartct.cn";

	@Rule
	public TwoPhones phones = new TwoPhones(false);

	@Test
	public void messageSentWhileTheAppWasOfflineIsStoredAndBroadcastWithItsDelayDate() throws Exception {
		// Sent before the app logs in, so the server keeps it offline and delivers it later with a
		// delay stamp.
		Message note = new Message("100001@smartct.cn", Message.Type.chat);
		note.setBody("今晚记得签字");
		phones.phone.sendPacket(note);
		// More than a second, so with second-resolution times the login time is strictly after the
		// send time.
		Thread.sleep(1100);
		// This pattern sorts as plain strings in the same order as the times, which the compareTo
		// below relies on.
		String loggedIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		phones.logInApp();

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CzingDBDAO.queryHistoryMsgCount(FRIEND, "9999") == 1;
			}
		});
		List<CzingMessageBean> history = CzingDBDAO.loadMessageHistoryByPageDESC(FRIEND, 10, 0, "9999");
		assertEquals("今晚记得签字", history.get(0).getMessage());
		String sent = history.get(0).getReceiveTime();
		// The stored time is the delay stamp; the arrival time would not be before loggedIn.
		assertTrue(sent + " is before " + loggedIn, sent.compareTo(loggedIn) < 0);
		CzingMessageBean broadcast = null;
		// Keeps the last matching broadcast. If none matches, broadcast stays null and the asserts
		// below fail.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.talralix.edu.im.parent.action.singleChat.Recv".equals(i.getAction())) {
				broadcast = (CzingMessageBean) i.getSerializableExtra("message");
			}
		}
		assertEquals(sent, broadcast.getReceiveTime());
		assertEquals(FRIEND, broadcast.getFrom());
	}

	@Test
	public void fileTransferFromTheFriendIsSavedInHerFolder() throws Exception {
		phones.logInApp();
		final byte[] content = "李华的作文.txt 的内容".getBytes("UTF-8");
		File sent = phones.newFile("zuowen.txt");
		Files.write(sent.toPath(), content);
		new FileTransferManager(phones.phone).createOutgoingFileTransfer(
				CzingConnectionManager.getInstance().getConnection().getUser()).sendFile(sent, "作文");
		// The path is the own account's folder, then the sender's account, then the file's name.
		final File saved = new File(phones.sdCard(), "tyky_eledu/100001/100002/zuowen.txt");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The file can exist before all its bytes are written, so the test polls on its
				// length before comparing contents.
				return saved.length() == content.length;
			}
		});
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
	}
}
