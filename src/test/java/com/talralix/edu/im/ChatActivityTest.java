/*
 * Runs ChatActivity against a live XMPP server and the file service, with the TwoPhones rule
 * supplying phone, a second connection for the other parent, plus the sd card folder and files the
 * tests use. Each test builds the activity from a MemberBean extra, works its views, and checks
 * both sides: what the app sends through a PacketCollector on the phone or a MultiUserChat the
 * phone joins, and what it receives through the list rows, CzingDBDAO tables and started intents.
 * The helpers share one rule: the list's first adapter item is the pull-to-refresh header, so
 * message index i sits at adapter position i + 1. Work that ends on other threads is awaited with
 * TwoPhones.waitFor and Callables such as rows.
 */
package com.talralix.edu.im;

import static com.talralix.edu.im.TwoPhones.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;
import com.melvelio.mobile.file.FileChooserActivity;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.db.DataBaseHelper;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.face.FaceConversionUtil;
import com.talralix.edu.im.manager.CzingChatManager;
import com.talralix.edu.im.model.CzingMessageBean;
import com.talralix.edu.im.model.EleduFilePacketExtension;
import com.talralix.edu.im.model.EleduPackExtension;
import com.talralix.edu.im.model.MemberBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Chat between parent 100001 in the app and parent 100002 on her phone (see TwoPhones).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * The friend's address and the two room addresses; the room tests wait until both rooms are
	 * keys of CzingChatManager.mutiChatMap.
	 */
	static final String FRIEND = "100002@smartct.cn";
	static final String CLASS_ROOM = "bj_3001@conference.smartct.cn";
	static final String CIRCLE_ROOM = "qz_4001@conference.smartct.cn";

	@Rule
	public TwoPhones phones = new TwoPhones(true);
	/**
	 * Created before each test so nothing the app sends during it is missed; the filter takes
	 * chat-type messages only, so room messages never land here.
	 */
	private PacketCollector phoneInbox;

	@Before
	public void listenOnThePhone() {
		phoneInbox = phones.phone.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
	}

	static ChatActivity openChat(String xid, String name) {
		MemberBean friend = new MemberBean();
		friend.setXid(xid);
		friend.setuName(name);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("memberBean", friend)).setup().get();
		// Runs what the activity posted while starting, so the list is filled before the test
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return chat;
	}

	static ListView list(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.chat_msg_lv);
	}

	/** How many messages the list shows (its first row is the pull-to-refresh header). */
	static Callable<Boolean> rows(final ChatActivity chat, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The header row is not a message, so it is taken off the adapter's count.
				return list(chat).getAdapter().getCount() - 1 == n;
			}
		};
	}

	/** The row on screen of the message at index (0 is the oldest one shown). */
	static View row(ChatActivity chat, int index) {
		ListView lv = list(chat);
		// A ListView only has views for the rows on screen, so the row is scrolled into view and
		// laid out before it is found by its tag, which is its message id.
		lv.setSelection(index + 1);
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		return lv.findViewWithTag(((CzingMessageBean) lv.getAdapter().getItem(index + 1)).getMessageId());
	}

	static CharSequence text(View row) {
		return ((TextView) row.findViewById(R.id.chat_item_text_tv)).getText();
	}

	void type(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_send_writebox_tv)).setText(text);
		chat.findViewById(R.id.chat_send_send_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The file a message offers: its extension's JSON, with the file fetched from its serverPath. */
	static byte[] fetch(JSONObject file) throws Exception {
		// serverPath is URL-encoded in the JSON; it is decoded and appended to BASE_SERVICE_URL to
		// download the stored bytes.
		InputStream in = new URL(UrlContants.BASE_SERVICE_URL
				+ URLDecoder.decode(file.getString("serverPath"), "UTF-8")).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1 at the end of the stream.
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		in.close();
		return out.toByteArray();
	}

	JSONObject fileOf(Message message) throws Exception {
		// The file extension carries JSON text with at least serverPath and fileType.
		EleduFilePacketExtension ext = (EleduFilePacketExtension) message.getExtension(
				EleduFilePacketExtension.ELEMENT, EleduFilePacketExtension.NAMESPACE);
		return new JSONObject(ext.getFileContent());
	}

	@Test
	public void textGoesToTheFriendAndHerAnswerComesBackBothStoredAndListed() throws Exception {
		ChatActivity chat = openChat(FRIEND, "李华妈妈");
		type(chat, ""); // nothing is sent
		type(chat, "明天开家长会吗？");
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_send_writebox_tv)).getText().toString());
		Message got = (Message) phoneInbox.nextResult(10000);
		assertEquals("明天开家长会吗？", got.getBody());
		// pollResult returns at once, so nothing queued means no second message went out.
		assertNull("the empty text was not sent", phoneInbox.pollResult());

		// The answer goes to got.getFrom(), the address the app's message came from.
		phones.phone.getChatManager().createChat(got.getFrom(), null).sendMessage("开，下午三点");
		waitFor(rows(chat, 2));
		assertEquals("明天开家长会吗？", text(row(chat, 0)).toString());
		assertEquals("开，下午三点", text(row(chat, 1)).toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// "9999" is passed as it stands; a count of 2 means the sent and the received
				// message were both stored.
				return CzingDBDAO.queryHistoryMsgCount(FRIEND, "9999") == 2;
			}
		});
		// First page of ten from offset 0: the app's own question comes first and the friend's
		// reply second.
		List<CzingMessageBean> history = CzingDBDAO.loadMessageHistoryByPageDESC(FRIEND, 10, 0, "9999");
		assertTrue(history.get(0).isMySend());
		assertFalse(history.get(1).isMySend());
		// The recent entry for the friend holds her reply, the last message of the conversation.
		assertEquals("开，下午三点", CzingDBDAO.queryRecentById(FRIEND).getMessage());
	}

	@Test
	public void facesOfTheListGoIntoTheTextAndShowAsImagesTheDeleteFaceTakesOneOut() throws Exception {
		FaceConversionUtil.getInstace().getFileText(RuntimeEnvironment.getApplication()); // as MainActivity does
		ChatActivity chat = openChat(FRIEND, "李华妈妈");
		chat.findViewById(R.id.chat_send_emotion_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		ViewPager pager = (ViewPager) chat.findViewById(R.id.emotion_viewpager);
		GridView page = null;
		// The pager also holds other views; only GridView children are face pages, and the last
		// one found is used.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof GridView) {
				page = (GridView) pager.getChildAt(i);
			}
		}
		page.performItemClick(null, 0, 0); // [smile]
		page.performItemClick(null, 5, 5); // [cry]
		EditText box = (EditText) chat.findViewById(R.id.chat_send_writebox_tv);
		assertEquals("[smile][cry]", box.getText().toString());
		// The last cell of a page is the delete face; it removes the whole [cry] token, not just
		// its last character.
		page.performItemClick(null, page.getCount() - 1, 0); // the delete face
		assertEquals("[smile]", box.getText().toString());
		chat.findViewById(R.id.chat_send_send_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[smile]", ((Message) phoneInbox.nextResult(10000)).getBody());

		phones.phone.getChatManager().createChat("100001@smartct.cn", null).sendMessage("好的[cry]");
		waitFor(rows(chat, 2));
		for (int i = 0; i < 2; i++) {
			Spanned shown = (Spanned) text(row(chat, i));
			// Each row shows exactly one ImageSpan: the sent [smile] and the face in the received
			// reply.
			assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		}
	}

	@Test
	public void longPressRecordsReleaseSendsTheVoiceAndATapPlaysIt() throws Exception {
		ChatActivity chat = openChat(FRIEND, "李华妈妈");
		chat.findViewById(R.id.chat_send_voice_send_btn).performClick();
		View voice = chat.findViewById(R.id.chat_send_presss_voice_btn);
		assertEquals(View.VISIBLE, voice.getVisibility());
		// A press that the system cancels (a call comes in) records nothing.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A down cut off by a cancel; idling past the long-press timeout shows the cancel stopped
		// any recording dialog from appearing.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		assertNull(ShadowDialog.getLatestDialog());
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A down held past the long-press timeout opens the recording dialog.
		shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The host's MediaRecorder records nothing: these bytes stand for the recording.
		byte[] recording = "#!AMR\n voice".getBytes("UTF-8");
		// getMusic gives the recording's path under tyky_eledu/100001/100002/ on the sd card; the
		// bytes written there before the release are what gets uploaded.
		String path = chat.audioEngineer.getMusic();
		assertTrue(path.startsWith(phones.sdCard() + "/tyky_eledu/100001/100002/"));
		Files.write(new File(path).toPath(), recording);
		// Releasing at 900 ms ends the recording, sends it and closes the dialog.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Message got = (Message) phoneInbox.nextResult(10000);
		assertEquals("[语音]", got.getBody());
		// A voice message carries fileType 3 in its file JSON.
		assertEquals(3, fileOf(got).getInt("fileType"));
		assertArrayEquals(recording, fetch(fileOf(got)));

		// Gives the file a one-second duration, so the shadow player can play it to its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Keeps the shadow of the player the row creates, to check its state once playing is over.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player[0] = shadow;
			}
		});
		waitFor(rows(chat, 1));
		View row = row(chat, 0);
		row.findViewById(R.id.chat_item_content_rl).performClick();
		AnimationDrawable speaking = (AnimationDrawable) row.findViewById(R.id.chat_voice_iv).getBackground();
		assertTrue(speaking.isRunning());
		// Two seconds pass the one-second clip, so completion stops the animation; END is the
		// state a released MediaPlayer is in.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertFalse("played to its end", speaking.isRunning());
		assertEquals("and let go", ShadowMediaPlayer.State.END, player[0].getState());
	}

	@Test
	public void aTextThatFailedOfflineIsSentAgainFromItsResendButton() throws Exception {
		ChatActivity chat = openChat(FRIEND, "李华妈妈");
		XMPPConnection connection = CzingConnectionManager.getInstance().getConnection();
		// Cut before typing, so the send fails and the row shows its resend button.
		connection.disconnect(); // the network drops
		type(chat, "明天见");
		assertEquals("连接已断开，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertTrue(CzingConnectionManager.getInstance().login()); // back again: the message tab's relogin
		View resend = row(chat, 0).findViewById(R.id.chat_item_resend_iv);
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		// If the adapter changed without telling the list, the list's cached count would differ
		// from the adapter's.
		assertEquals("the list knows its row went", list(chat).getAdapter().getCount(), list(chat).getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("明天见", ((Message) phoneInbox.nextResult(10000)).getBody());
		waitFor(rows(chat, 1));
		assertEquals("明天见", text(row(chat, 0)).toString());
	}

	@Test
	public void photoFromTheCameraIsSentShownAndPreviewedOneFromTheGalleryGoesTheSameWay() throws Exception {
		// Declares a camera, so the photo tool starts ACTION_IMAGE_CAPTURE.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ChatActivity chat = openChat(FRIEND, "李华妈妈");
		chat.findViewById(R.id.chat_tools_photo_ll).performClick();
		IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The JPEG is written where the intent's EXTRA_OUTPUT asked the camera to save it.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// After RESULT_OK the chat opens TakePhotoActivity to confirm; its result and intent are
		// handed back to the chat as they are.
		IntentForResult confirm = shadowOf(chat).getNextStartedActivityForResult();
		TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, confirm.intent).setup().get();
		take.findViewById(R.id.takephoto_send_btn).performClick();
		shadowOf(chat).receiveResult(confirm.intent, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		Message got = (Message) phoneInbox.nextResult(10000);
		assertEquals("[图片]", got.getBody());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(fileOf(got)));
		waitFor(rows(chat, 1));
		View row = row(chat, 0);
		// The progress overlay is gone once the upload has finished.
		assertEquals(View.GONE, row.findViewById(R.id.chat_item_pic_pro_rl).getVisibility());
		assertNotNull(((ImageView) row.findViewById(R.id.chat_item_pic_iv)).getDrawable());
		row.findViewById(R.id.chat_item_pic_iv).performClick();
		PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		// The conversation holds one picture, so the preview shows position 1 of 1.
		assertEquals("1/1", ((TextView) preview.findViewById(R.id.cur_photo_pos_tv)).getText().toString());
		assertNotNull(((ImageView) preview.findViewById(R.id.zoom_image_view)).getDrawable());

		// The gallery's pick goes to the same confirm screen.
		chat.findViewById(R.id.chat_tools_picture_ll).performClick();
		IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		confirm = shadowOf(chat).getNextStartedActivityForResult();
		// photoPath is the folder with a trailing slash and photoName the bare file name.
		assertEquals(photo.getParent() + "/", confirm.intent.getStringExtra("photoPath"));
		assertEquals(photo.getName(), confirm.intent.getStringExtra("photoName"));

		// A gallery may answer with the media store's own URI of the picture.
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, "class.jpg");
		// A content URI from the media store has no file path of its own; the confirm screen still
		// gets a path and name, and the equal length shows the file there holds the picture's
		// bytes.
		Uri media = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		chat.getContentResolver().openOutputStream(media).write(Files.readAllBytes(photo.toPath()));
		chat.findViewById(R.id.chat_tools_picture_ll).performClick();
		gallery = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(media));
		confirm = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(photo.length(), new File(confirm.intent.getStringExtra("photoPath"),
				confirm.intent.getStringExtra("photoName")).length());
	}

	/** Picks the named file in the chat's file chooser, and hands the choice back to the chat. */
	static void chooseFile(ChatActivity chat, String name) {
		chat.findViewById(R.id.chat_tools_file_ll).performClick();
		IntentForResult choose = shadowOf(chat).getNextStartedActivityForResult();
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, choose.intent).setup().get();
		ListView files = chooser.getListView();
		for (int i = 0; i < files.getCount(); i++) {
			// Items are matched by a substring of their toString, and every match is clicked.
			if (files.getAdapter().getItem(i).toString().contains(name)) {
				files.performItemClick(null, i, i);
			}
		}
		// Picking a file finishes the chooser; its result is then handed back to the chat.
		assertTrue(chooser.isFinishing());
		shadowOf(chat).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chosenFileIsUploadedAndTheFriendsFileRowDownloadsAndOpensIt() throws Exception {
		byte[] content = "三年级二班 家长会通知".getBytes("UTF-8");
		// The name holds an ampersand and non-ASCII characters, which must survive the stanza and
		// the upload.
		Files.write(phones.newFile("Notice&回执.txt").toPath(), content);
		RandomAccessFile big = new RandomAccessFile(phones.newFile("班级相册.zip"), "rw");
		// 20971521 is 20 × 1024 × 1024 + 1, one byte over the limit: the chat refuses it with a
		// toast and nothing is sent, so the phone's one-second wait returns null.
		big.setLength(20971521L); // 20M and a byte
		big.close();
		ChatActivity chat = openChat(FRIEND, "李华妈妈");
		chooseFile(chat, "班级相册.zip");
		assertEquals("上传文件不可以超过20M....", ShadowToast.getTextOfLatestToast());
		assertNull(phoneInbox.nextResult(1000));
		chooseFile(chat, "Notice&回执.txt");

		Message got = (Message) phoneInbox.nextResult(10000); // the name's & goes escaped in the stanza
		assertEquals("[文件]", got.getBody());
		assertArrayEquals(content, fetch(fileOf(got)));
		// Her phone sends the same file back.
		Message back = new Message("100001@smartct.cn", Message.Type.chat);
		back.setBody(got.getBody());
		back.addExtension(got.getExtension(EleduFilePacketExtension.ELEMENT, EleduFilePacketExtension.NAMESPACE));
		phones.phone.sendPacket(back);
		waitFor(rows(chat, 2));
		// A received file is saved under tyky_eledu/100001/100002/ on the sd card with its
		// original name.
		final File received = new File(phones.sdCard(), "tyky_eledu/100001/100002/Notice&回执.txt");
		final ChatActivity shown = chat;
		// The row's status text changes to the finished text only once the download is done.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已完成".equals(((TextView) row(shown, 1).findViewById(R.id.chat_item_file_status_tv)).getText());
			}
		});
		assertArrayEquals(content, Files.readAllBytes(received.toPath()));
		// Tapping the finished row opens the saved file with ACTION_VIEW on its file URI.
		row(chat, 1).findViewById(R.id.chat_item_content_rl).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(received), open.getData());
	}

	@Test
	public void pullingTheListDownLoadsTheOlderPage() throws Exception {
		// Sixty stored messages from the friend, one minute apart, so msg1 is the oldest and msg60
		// the newest.
		for (int n = 1; n <= 60; n++) {
			ContentValues values = new ContentValues();
			values.put(DataBaseHelper.historyMsgCloums.msgId, "old" + n);
			values.put(DataBaseHelper.historyMsgCloums.fromId, FRIEND);
			values.put(DataBaseHelper.historyMsgCloums.type, "1");
			values.put(DataBaseHelper.historyMsgCloums.msgOwner, "100002");
			values.put(DataBaseHelper.historyMsgCloums.msgBody, "msg" + n);
			values.put(DataBaseHelper.historyMsgCloums.msgType, Message.Type.chat.name());
			values.put(DataBaseHelper.historyMsgCloums.extType, 0);
			values.put(DataBaseHelper.historyMsgCloums.cdate, String.format("2015-03-01 10:%02d:00", n - 1));
			CzingDBDAO.insert("singleHistoryMsg", values);
		}
		ChatActivity chat = openChat(FRIEND, "李华妈妈");
		// The chat opens with the newest 50, so the first shown is msg11 (60 − 50 + 1).
		assertTrue(rows(chat, 50).call());
		assertEquals("msg11", text(row(chat, 0)).toString());
		ListView lv = list(chat);
		// Scrolled to the top so the header shows; the drag from y 5 down to 1000 pulls it out and
		// the release asks for the older page.
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 5; y <= 1000; y += 100) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 50, 1000, 0));
		// The remaining ten are added above, so all 60 show from msg1 to msg60.
		waitFor(rows(chat, 60));
		assertEquals("msg1", text(row(chat, 0)).toString());
		assertEquals("msg60", text(row(chat, 59)).toString());
	}

	/** Waits until the app sits in its rooms, and lets the phone join the given one too. */
	MultiUserChat room(String xid) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The app has joined a room once its address is a key of mutiChatMap.
				return CzingChatManager.mutiChatMap.containsKey(CLASS_ROOM)
						&& CzingChatManager.mutiChatMap.containsKey(CIRCLE_ROOM);
			}
		});
		MultiUserChat room = new MultiUserChat(phones.phone, xid);
		// With zero history stanzas, nextMessage returns only messages sent after the phone joins.
		DiscussionHistory none = new DiscussionHistory();
		none.setMaxStanzas(0);
		// The phone joins with the nickname 100002 and waits up to ten seconds.
		room.join("100002", null, none, 10000);
		return room;
	}

	@Test
	public void classRoomIsJoinedAndItsMembersTalkBothWays() throws Exception {
		MultiUserChat room = room(CLASS_ROOM);
		final ChatActivity chat = openChat(CLASS_ROOM, "三年级二班");
		// The room may keep history from earlier runs, so counts and indexes are taken relative to
		// before.
		final int before = list(chat).getAdapter().getCount() - 1;
		type(chat, "大家好");
		Message got = room.nextMessage(10000);
		if (got.getBody() == null) {
			got = room.nextMessage(10000); // the first was the room's subject
		}
		assertEquals("大家好", got.getBody());
		room.sendMessage("欢迎");
		waitFor(rows(chat, before + 2));
		assertEquals("大家好", text(row(chat, before)).toString());
		// The app's own rows in a room show the sender name 我.
		assertEquals("我", ((TextView) row(chat, before).findViewById(R.id.chat_item_name_tv)).getText().toString());
		assertEquals("欢迎", text(row(chat, before + 1)).toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// At least, not equal: the stored history can hold more than this test sent.
				return CzingDBDAO.queryHistoryMsgCount(CLASS_ROOM, "9999") >= before + 2;
			}
		});
		room.leave();
	}

	@Test
	public void inANewCircleChatTheFirstRowKeepsItsTextAndSenderWhileTheMainScreenIsOpen() throws Exception {
		MultiUserChat room = room(CIRCLE_ROOM);
		// MainActivity stays open during the chat and is destroyed at the end.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ChatActivity chat = openChat(CIRCLE_ROOM, "二班家长圈");
		// Needs a room with no history, as the message states.
		assertEquals("the circle's room has no history (servers/prosody.sh setup)", 0, list(chat).getAdapter().getCount() - 1);
		type(chat, "周六亲子活动大家几点集合？");
		waitFor(rows(chat, 1)); // listed once the service has sent it
		room.sendMessage("九点半校门口见");
		waitFor(rows(chat, 2));
		assertEquals("周六亲子活动大家几点集合？", text(row(chat, 0)).toString());
		assertEquals("我", ((TextView) row(chat, 0).findViewById(R.id.chat_item_name_tv)).getText().toString());
		assertEquals("九点半校门口见", text(row(chat, 1)).toString());
		room.leave();
		main.destroy();
	}

	@Test
	public void homeworkNoticeInTheClassRoomOpensItsPageFromItsRow() throws Exception {
		MultiUserChat room = room(CLASS_ROOM);
		ChatActivity chat = openChat(CLASS_ROOM, "三年级二班");
		int before = list(chat).getAdapter().getCount() - 1;
		Message notice = room.createMessage();
		notice.setBody("新作业：口算练习");
		EleduPackExtension homework = new EleduPackExtension();
		// The extension's JSON has type homework and a data list with one id.
		homework.setContent("{\"type\":\"homework\",\"data\":[{\"id\":\"77\"}]}");
		notice.addExtension(homework);
		room.sendMessage(notice);
		waitFor(rows(chat, before + 1));
		TextView shown = (TextView) row(chat, before).findViewById(R.id.chat_item_text_tv);
		// The row adds a clickable text after the notice's body.
		assertEquals("新作业：口算练习点我可打开", shown.getText().toString());
		((Spanned) shown.getText()).getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(shown);
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImWebViewActivity.class.getName(), page.getComponent().getClassName());
		JSONObject json = new JSONObject(page.getStringExtra("json"));
		assertEquals("3001", json.getString("id"));
		assertEquals("homework", json.getString("type"));
		room.leave();
	}
}
