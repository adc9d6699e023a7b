/*
 * Runs a one-to-one or group chat screen: it takes the peer address and display name from the
 * launching intent, shows paged message history from the local database, and lets the user send
 * text, emoji, voice, photos and files. Outgoing messages are built as CzingMessageBean objects
 * and sent as package-scoped broadcasts. Incoming messages, file-transfer progress and
 * friend-management results arrive as broadcasts, which a receiver forwards to a main-thread
 * Handler that dispatches them by action. History paging state (curPage, totalCount, offset, date)
 * is shared by the first load, pull-to-refresh and history clearing. Photo and file picking go
 * through startActivityForResult, with takePhotoPath and takePhotoName carried from the launch to
 * the result callback.
 */
package com.talralix.edu.im;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvelio.mobile.EleduApplication;
import com.melvelio.mobile.file.FileChooserActivity;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.adapter.ChatMsgAdapter;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.face.EmotionBean;
import com.talralix.edu.im.face.FaceAdapter;
import com.talralix.edu.im.face.FaceConversionUtil;
import com.talralix.edu.im.face.ViewPagerAdapter;
import com.talralix.edu.im.model.CzingMessageBean;
import com.talralix.edu.im.model.FileBean;
import com.talralix.edu.im.model.MarqueeTextView;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.im.ui.LongPressButton;
import com.talralix.edu.im.ui.LongPressOperation;
import com.talralix.edu.im.ui.PressDialog;
import com.talralix.edu.im.ui.SimplePullToRefreshListView;
import com.talralix.edu.im.ui.SimplePullToRefreshListView.OnRefreshListener;
import com.talralix.edu.im.util.ScreenUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class ChatActivity extends BaseActivity {
	private static final String TAG = "ChatActivity";
	private final static String mPageName = "ChatActivity";

	private SimplePullToRefreshListView lvMessage;// 消息列表
	private List<CzingMessageBean> listMsg;// 消息列表数据
	private ChatMsgAdapter msgAdapter;// 消息列表适配器

	private Button btnEmotion, btnAdd;
	private EditText etWritebox;// 编辑内容
	private LongPressButton btnVoice;
	private Button btnVoiceSwipe;
	private Button btnKeybordSwipe; 
	
	private MarqueeTextView tvName;// 显示好友姓名
	private TextView tvBack;
	private  Button btnInfo;
	private Button btnMore;
	private Button btnSend;

	private View llToolsEmotion;
	private View rlToolsContainer;
	private View view;
	private ViewPager vpEmotion;
	private LinearLayout llPoint;
	/**
	 * Index into faceAdapters for the emoji page on screen; it is the pager position minus one,
	 * because pager page 0 is a blank padding view.
	 */
	private int current = 0;
	/**
	 * History page size. With totalCount stored messages, page n loads from offset totalCount -
	 * n*pageSize; for example, 120 messages give offset 70 for page 1 and 20 for page 2.
	 */
	private int pageSize = 50;
	/**
	 * Next page number to load; it starts at 1 and advances only after a page has been loaded.
	 */
	private int curPage = 1;
	private int totalCount = 0;
	private int offset = 0;
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> pointViews;
	private List<FaceAdapter> faceAdapters;
	private List<List<EmotionBean>> emojis;
	private View vPhoto;
	private View vPicture;
	private View vFile;
	private boolean iSingle = true;// 是否单聊
	private PopupWindow popup;
	private View rlTobBar;
	private String toXid = "100000@smartct.cn";
	private String toNick = "王小明";
	/**
	 * Filled from the database by QueryBeanRunner for one-to-one chats only; it stays null for
	 * groups, and a null value hides the popup's contact section.
	 */
	private MemberBean meBean;
	private UserBean userBean;
	private ChatCzingMessageBeanRecever messageReceiver;
	/**
	 * Upper time bound passed to both the history count and the page queries. It is fixed at first
	 * load and reset after clearing history, so rows stored later do not shift the paging offsets.
	 */
	private String date;
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static ChatActivity chatActivity;

	/**
	 * Request codes for startActivityForResult. NONE is also compared against the result code,
	 * where 0 is Activity.RESULT_CANCELED.
	 */
	public static final int NONE = 0;
	public static final int PHOTOGRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESULT = 3;// 结果
	public static final int PHOTOSELECT = 4;// 选择
	public static final int FILE_SELECT_CODE = 5;// 选择文件
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Created during field initialisation so that onCreate can already post work to it; every
	 * broadcast this screen receives is processed through it.
	 */
	private Handler handler = getHandler();
	/**
	 * Set by takePhoto/checkPhotoPath or by startTakePhotoActivity, and read back in
	 * onActivityResult, so they must keep their values until the camera or gallery returns.
	 */
	private String takePhotoName;
	private String takePhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A type of 1 means the screen was opened from a received message, whose sender is taken
		// as the peer; any other value reads a MemberBean. Empty or missing fields keep the field
		// defaults.
		int type = getIntent().getIntExtra("type", -1);
		if (type == 1) {
			CzingMessageBean msg = (CzingMessageBean) getIntent()
					.getSerializableExtra("messageBean");
			if (msg != null) {
				if (msg.getFrom() != null && !msg.getFrom().equals("")) {
					toXid = msg.getFrom();
				}
				if (msg.getFromNick() != null && !msg.getFromNick().equals("")) {
					toNick = msg.getFromNick();
				}
			}
		} else {
			MemberBean msg = (MemberBean) getIntent().getSerializableExtra(
					"memberBean");
			if (msg != null) {
				if (msg.getXid() != null && !msg.getXid().equals("")) {
					toXid = msg.getXid();
				}
				if (msg.getuName() != null && !msg.getuName().equals("")) {
					toNick = msg.getuName();
				}
			}
		}

		// Only one-to-one chats look up the contact record; a group address skips it.
		if (toXid.indexOf("@conference.") > -1) {
			iSingle = false;
		} else {
			iSingle = true;
			// Posted rather than run inline: it runs on the main looper after onCreate returns and
			// before InitDataRunner, which is posted below, so meBean is set before history loads.
			handler.post(new QueryBeanRunner());
		}

		Log.v(TAG, "type,toXid,toNick:" + type + "," + toXid + "," + toNick);
		// The emoji lists must be loaded before initView, because the pager setup builds one grid
		// per list.
		emojis = FaceConversionUtil.getInstace().emojiLists;
		initView();
		chatActivity = this;
		userBean = ((EleduApplication) getApplicationContext()).getUserBean();
		messageReceiver = new ChatCzingMessageBeanRecever();
		// onReceive also runs on the main thread, so any message it queues lands behind
		// InitDataRunner in the queue, and msgAdapter exists by the time the message is handled.
		registerSingleChatBroadcast();
		handler.post(new InitDataRunner());
		// Created after initView; the voice button's callbacks only use it when the button is
		// pressed, and by then it is set.
		audioEngineer = new AudioEngineer();
	}

	@Override
	protected void onDestroy() {
		// Clears the selection held in MainActivity and pairs this unregister with the single
		// registration made in onCreate.
		MainActivity.selectedId = null;
		unRegisterSingleChatBroadcast();
		super.onDestroy();
	}

	public String getFileInfo(String filePath) {
		String fileStr = "";
		File file = new File(filePath);
		String name = file.getName();
		return fileStr;
	}

	/**
	 * extType selects the message kind: 1 image, 2 file, 3 voice, 4 video. For these kinds, body
	 * is a local file path and the text becomes a bracketed placeholder. Any other value sends
	 * body as plain text; the send button uses 0.
	 */
	public void sendMessage(String body, int extType) {
		CzingMessageBean msg = new CzingMessageBean();
		// The millisecond clock serves as the message id; file-progress broadcasts later find the
		// list row by using this id as its view tag.
		msg.setMessageId(String.valueOf(System.currentTimeMillis()));
		FileBean fileBean = null;
		if (1 == extType) {
			fileBean = createFileBean(fileBean, body);
			fileBean.setFileType(1);
			msg.setMessage("[图片]");
		} else if (2 == extType) {
			fileBean = createFileBean(fileBean, body);
			fileBean.setFileType(2);
			msg.setMessage("[文件]");
		} else if (3 == extType) {
			fileBean = createFileBean(fileBean, body);
			msg.setMessage("[语音]");
			fileBean.setFileType(3);
		} else if (4 == extType) {
			fileBean = createFileBean(fileBean, body);
			msg.setMessage("[视频]");
			fileBean.setFileType(4);
		} else {
			msg.setMessage(body);
		}
		msg.setExtType(extType);
		if (iSingle) {
			msg.setType(org.jivesoftware.smack.packet.Message.Type.chat);
		} else {
			msg.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
		}
		// Stored messages keep the peer in from/fromNick and the local user in to/toNick; mySend
		// marks this copy as outgoing.
		msg.setFrom(toXid);
		msg.setFromNick(toNick);
		// The local user's address is the account name plus a fixed domain.
		msg.setTo(userBean.getAccount() + "@smartct.cn");
		msg.setToNick(userBean.getUserName());
		msg.setResouce("我");
		msg.setMySend(true);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		msg.setReceiveTime(dateFormat.format(new Date()));
		msg.setMessageNum(0);
		if (fileBean != null) {
			msg.setFileBean(fileBean);
		}

		// The message is only broadcast here; it is not appended to the list.
		sendCzingMessageBean(msg);
	}

	public void sendCzingMessageBean(final CzingMessageBean msg) {
		sendSingleChatBroadcast(msg);
	}

	public void receiveCzingMessageBean(CzingMessageBean msg) {
		msg.setUnReaded(true);
		// Appends to the adapter's own data list, which InitDataRunner set to listMsg, then
		// refreshes the list and scrolls down.
		msgAdapter.getData().add(msg);
		msgAdapter.notifyDataSetChanged();
		lvMessage.setSelection(lvMessage.getBottom());

		Log.i(TAG, "receiveCzingMessageBean " + "messageId:"
				+ msg.getMessageId() + ",fromId:" + msg.getFrom() + ",toId:"
				+ msg.getTo() + "body:" + msg.getMessage());
	}

	/**
	 * Chooses the single-chat or group-chat send action from iSingle; setPackage keeps the
	 * broadcast inside this app's package.
	 */
	public void sendSingleChatBroadcast(CzingMessageBean msg) {
		Intent i = new Intent();
		if (iSingle) {
			i.setAction("com.talralix.edu.im.parent.action.singleChat.Send");
		} else {
			i.setAction("com.talralix.edu.im.parent.action.mutiChat.Send");
		}
		msg.setToNick(userBean.getUserName());
		i.addCategory("com.talralix.edu.im.parent.category.message.send");
		i.putExtra("message", msg);
		i.setPackage(getPackageName());
		sendBroadcast(i);
	}

	/**
	 * Listens for both receive actions, friend-management results and upload progress; handler
	 * routes all of them by action.
	 */
	public void registerSingleChatBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talralix.edu.im.parent.action.singleChat.Recv");
		filter.addAction("com.talralix.edu.im.parent.action.mutiChat.Recv");
		filter.addCategory("com.talralix.edu.im.parent.category.message.recv");

		filter.addCategory("com.talralix.edu.im.parent.category.friend");
		filter.addAction("com.talralix.edu.im.parent.action.friend.result");

		filter.addCategory("com.talralix.edu.im.parent.category.filetransfer");
		filter.addAction("com.talralix.edu.im.parent.action.filetransfer.send.progress");
		// API 33 and later accept an export flag; RECEIVER_NOT_EXPORTED stops other apps from
		// delivering broadcasts to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter);
		}
	}

	public void unRegisterSingleChatBroadcast() {
		unregisterReceiver(messageReceiver);
	}

	/**
	 * Inflates the layout and wires the input bar. The bar has three modes, switched by
	 * visibility: keyboard text entry, hold-to-talk voice, and text with a send button.
	 */
	public void initView() {
		setContentView(R.layout.single_chat);
		lvMessage = (SimplePullToRefreshListView) findViewById(R.id.chat_msg_lv);
		rlTobBar = findViewById(R.id.top_bar_rl);
		btnEmotion = (Button) findViewById(R.id.chat_send_emotion_btn);
		btnAdd = (Button) findViewById(R.id.chat_send_add_btn);
		etWritebox = (EditText) findViewById(R.id.chat_send_writebox_tv);
		tvBack = (TextView) findViewById(R.id.chat_title_back);
		tvName = (MarqueeTextView) findViewById(R.id.chat_title_name);
		btnInfo = (Button) findViewById(R.id.chat_title_info);
		btnMore = (Button) findViewById(R.id.chat_title_more);
		btnSend = (Button) findViewById(R.id.chat_send_send_btn);
		
		btnVoice = (LongPressButton) findViewById(R.id.chat_send_presss_voice_btn);
		btnVoiceSwipe = (Button) findViewById(R.id.chat_send_voice_send_btn);
		btnKeybordSwipe = (Button) findViewById(R.id.chat_send_kb_send_btn); 
		
		// Switches to text entry; the send button stays hidden until the text watcher sees some
		// text.
		btnKeybordSwipe.setOnClickListener (new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnVoiceSwipe.setVisibility(View.VISIBLE);
				btnKeybordSwipe.setVisibility(View.GONE);
				
				btnVoice.setVisibility(View.GONE);
				etWritebox.setVisibility(View.VISIBLE);
				btnSend.setVisibility(View.GONE);
			}
			
		});
		
		// Switches to hold-to-talk and hides the text box.
		btnVoiceSwipe.setOnClickListener (new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnVoiceSwipe.setVisibility(View.GONE);
				btnKeybordSwipe.setVisibility(View.VISIBLE);
				
				btnVoice.setVisibility(View.VISIBLE);
				etWritebox.setVisibility(View.GONE);
				btnSend.setVisibility(View.GONE);
			}
			
		});

		rlToolsContainer = findViewById(R.id.chat_tools_container_rl);
		llToolsEmotion = findViewById(R.id.chat_tools_emotion_ll);
		vPhoto = findViewById(R.id.chat_tools_photo_ll);
		vPicture = findViewById(R.id.chat_tools_picture_ll);
		vFile = findViewById(R.id.chat_tools_file_ll);
		// Only one-to-one chats get voice mode and the more menu; groups always show the text box
		// and the send button.
		if (iSingle) {
			btnMore.setVisibility(View.VISIBLE);
			etWritebox.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Non-empty text shows the send button and hides both mode toggles; clearing
					// the text shows the toggle back to voice mode.
					if (null != etWritebox.getText().toString()
							&& !"".equals(etWritebox.getText().toString())) {
						btnVoiceSwipe.setVisibility(View.GONE);
						btnKeybordSwipe.setVisibility(View.GONE);
						
						btnVoice.setVisibility(View.GONE);
						btnSend.setVisibility(View.VISIBLE);
					} else {
						btnVoiceSwipe.setVisibility(View.VISIBLE);
						btnKeybordSwipe.setVisibility(View.GONE);
						
						btnVoice.setVisibility(View.GONE);
						btnSend.setVisibility(View.GONE);
					}
				}
			});
		} else {
			btnVoice.setVisibility(View.GONE);
			btnVoiceSwipe.setVisibility(View.GONE);
			btnKeybordSwipe.setVisibility(View.GONE);
			etWritebox.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.VISIBLE);
			btnInfo.setBackgroundResource(R.drawable.chat_title_ginfo_selector);
			btnMore.setVisibility(View.GONE);
		}
		tvName.setText(toNick);
		// One shared listener serves all these controls and the popup items, dispatching by view
		// id.
		btnEmotion.setOnClickListener(listener);
		btnAdd.setOnClickListener(listener);
		etWritebox.setOnClickListener(listener);
		tvBack.setOnClickListener(listener);
		btnInfo.setOnClickListener(listener);
		btnMore.setOnClickListener(listener);
		btnSend.setOnClickListener(listener);
		vPhoto.setOnClickListener(listener);
		vPicture.setOnClickListener(listener);
		vFile.setOnClickListener(listener);
 
		// The recording dialog is shown while the voice button is held; cancelling it does
		// nothing.
		final PressDialog pd = PressDialog.create(ChatActivity.this, "录音",
				new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		
		btnVoice.setLongPressOperation(new LongPressOperation() {
			@Override
			public void doStartLongPress() {
				Log.d("", "---------------doStartLongPress---------------");
				try {
					// Recordings go into a per-peer folder under the user root, named by the local
					// part of the address ("name@host" gives "name").
					String path = EleduApplication.getInstance()
							.getUserRootPath()
							+ StringUtils.parseName(toXid)  + "/";
					Log.d("-path-", "-----" + path);
					audioEngineer.createMusic(path); 
					if (!pd.isShowing()) {
						pd.show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void doEndLongPress() { 
				try {
					// Stops and saves the recording, closes the dialog, and sends the saved path
					// as a voice message (extType 3); a null path sends nothing.
					audioEngineer.saveMusic();
					String filePath = audioEngineer.getMusic();
					Log.d("", "---------------doEndLongPress---------------"
							+ filePath);
					if (pd.isShowing())
						pd.dismiss();
					if (filePath != null)
						sendMessage(filePath, 3);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});

		btnVoice.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.d("", "--------------long click--------------------");
				return false;
			}
			 
		});
		// Order matters: the pager views must exist before the dots, which are created from
		// pageViews, and both must exist before the pager adapter is attached.
		initEmotionView();
		initViewPage();
		initPoint();
		initViewPageData();
		
	}

	public void initEmotionView() {
		vpEmotion = (ViewPager) llToolsEmotion
				.findViewById(R.id.emotion_viewpager);
		llPoint = (LinearLayout) llToolsEmotion.findViewById(R.id.emotion_pot_ll);
	}

	/**
	 * Builds one GridView per emoji list, with a blank view at each end. pageViews therefore holds
	 * emojis.size() + 2 entries; for example, 3 lists give 5 pages.
	 */
	private void initViewPage() {
		pageViews = new ArrayList<View>();
		// 左侧添加空页
		View nullView1 = new View(this);

		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);

		faceAdapters = new ArrayList<FaceAdapter>();
		for (int i = 0; i < emojis.size(); i++) {

			GridView view = new GridView(getApplicationContext());
			FaceAdapter adapter = new FaceAdapter(getApplicationContext(),
					emojis.get(i));
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					btnVoice.setVisibility(View.GONE);
					etWritebox.setVisibility(View.VISIBLE);
					// current is kept up to date by the page-change listener, so the tapped item
					// is read from the adapter of the page on screen.
					EmotionBean emoji = (EmotionBean) faceAdapters.get(current)
							.getItem(position);
					if (emoji.getId() == R.drawable.face_del_icon) {
						int selection = etWritebox.getSelectionStart();
						String text = etWritebox.getText().toString();
						if (selection > 0) {
							// 光标前的一个字符
							String charBefore = text.substring(selection - 1, selection);
							// A face token ends in ']', so the whole run back to the previous '['
							// is removed. For example, "hi[smile]" with the cursor at 9 deletes
							// positions 2 to 9 and leaves "hi". Otherwise, one character is
							// removed.
							if ("]".equals(charBefore)) {
								int start = text.lastIndexOf("[", selection - 1);
								int end = selection;
								etWritebox.getText().delete(start, end);
								return;
							}
							etWritebox.getText().delete(selection - 1, selection);
						}
					}
					// Any item with a character code is appended as an image span built by
					// FaceConversionUtil.
					if (!TextUtils.isEmpty(emoji.getCharacter())) {
						SpannableString spannableString = FaceConversionUtil
								.getInstace().addFace(getApplicationContext(),
										emoji.getId(), emoji.getCharacter());
						etWritebox.append(spannableString);
					}

				}
			});
			// Seven emoji per row, with columns stretched to fill the width.
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}

		// 右侧添加空页面
		View nullView2 = new View(this);

		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}

	/**
	 * One dot per page, including the two padding pages, whose dots are hidden. Dot 1 starts
	 * highlighted to match the pager's first real page.
	 */
	private void initPoint() {
		pointViews = new ArrayList<ImageView>();
		ImageView imageView;
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.d1);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 12;
			layoutParams.height = 12;
			llPoint.addView(imageView, layoutParams);
			if (i == 0 || i == pageViews.size() - 1) {
				imageView.setVisibility(View.GONE);
			}
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);

		}
	}

	private void initViewPageData() {
		vpEmotion.setAdapter(new ViewPagerAdapter(pageViews));
		// Starts on position 1, the first emoji grid, which is faceAdapters index 0.
		vpEmotion.setCurrentItem(1);
		current = 0;
		vpEmotion.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Maps the pager position to an adapter index: position 1 is faceAdapters[0].
				current = position - 1;
				drawPoint(position);
				// Landing on a padding page moves back to the nearest real page. With 5 pages,
				// selecting 4 moves to 3 and selecting 0 moves to 1; each move fires this listener
				// again.
				if (position == pointViews.size() - 1 || position == 0) {
					if (position == 0) {
						vpEmotion.setCurrentItem(position + 1);
						pointViews.get(1).setBackgroundResource(R.drawable.d2);
					} else {
						vpEmotion.setCurrentItem(position - 1);
						pointViews.get(position - 1).setBackgroundResource(R.drawable.d2);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * Starts at 1 because dot 0 belongs to the hidden left padding page; only the dot at index is
	 * highlighted.
	 */
	public void drawPoint(int index) {
		for (int i = 1; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}

	public void showSingleChatPopup(View parent) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.single_chat_popup, null);
		View llpop = view.findViewById(R.id.sc_popup_ll);
		TextView tvRemark = (TextView) view
				.findViewById(R.id.sc_popup_remark_tv);
		TextView tvGroup = (TextView) view.findViewById(R.id.sc_popup_group_tv);
        TextView tvCleanRecord = (TextView) view.findViewById(R.id.sc_popup_clear_tv);
		tvRemark.setOnClickListener(listener);
		tvGroup.setOnClickListener(listener);
        tvCleanRecord.setOnClickListener(listener);

		// meBean is null for groups or when the database has no record, and in that case the
		// contact actions are hidden.
		if (meBean == null) {
			llpop.setVisibility(View.GONE);
		}

		// The popup window is built on first use and then kept in the field.
		if (popup == null) {
			popup = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			ColorDrawable cd = new ColorDrawable(0x000000);
			popup.setBackgroundDrawable(cd);
		}

		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.update();
		// Passed as the horizontal offset from the top bar, so the popup's left edge sits 202 px
		// from the right edge; for example, 518 px on a 720 px wide screen.
		int offsetY = ScreenUtil.getScreenWidth(this) - 202;
		popup.showAsDropDown(rlTobBar, offsetY, 0);
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chat_title_back:
				finish();
				break;
			case R.id.chat_title_info:
				if (iSingle) {
					Intent intent = new Intent(ChatActivity.this,
							MainEventActivity.class);
					intent.putExtra("ID", R.layout.friend_search_item);
					intent.putExtra("UACCOUNT",
							StringUtils.parseName(toXid));
					startActivity(intent);
				} else {
					Intent intent = new Intent(ChatActivity.this,
							GroupChatInfoActivity.class);
					intent.putExtra(toXid.startsWith("bj_") ? "cid" : "gid",
							StringUtils.parseName(toXid).substring(3));
					intent.putExtra("stuId", userBean.getAccount());
					startActivity(intent);
					Log.i(TAG, "getAccount:" + userBean.getAccount());
				}
				break;
			case R.id.chat_title_more:
				showSingleChatPopup(btnMore);
				break;
			case R.id.chat_send_emotion_btn:
				// The emoji panel and the tools panel are mutually exclusive: opening either one
				// closes the other and hides the soft keyboard.
				if (rlToolsContainer.getVisibility() == View.VISIBLE) {
					rlToolsContainer.setVisibility(View.GONE);
				}
				if (llToolsEmotion.getVisibility() == View.VISIBLE) {
					llToolsEmotion.setVisibility(View.GONE);
				} else {
					llToolsEmotion.setVisibility(View.VISIBLE);
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etWritebox.getWindowToken(), 0);
				break;
			case R.id.chat_send_add_btn:
				if (llToolsEmotion.getVisibility() == View.VISIBLE) {
					llToolsEmotion.setVisibility(View.GONE);
				}
				if (rlToolsContainer.getVisibility() == View.VISIBLE) {
					rlToolsContainer.setVisibility(View.GONE);
				} else {
					rlToolsContainer.setVisibility(View.VISIBLE);
				}
				InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(etWritebox.getWindowToken(), 0);
				break;
			// Tapping the text box closes both panels so the keyboard has room.
			case R.id.chat_send_writebox_tv:
				if (llToolsEmotion.getVisibility() == View.VISIBLE) {
					llToolsEmotion.setVisibility(View.GONE);
				}
				if (rlToolsContainer.getVisibility() == View.VISIBLE) {
					rlToolsContainer.setVisibility(View.GONE);
				}
				break;
			case R.id.chat_send_send_btn:
				String body = etWritebox.getText().toString();
				// Empty text is ignored; the box is cleared only after a send.
				if (body != null && !body.equals("")) {
					sendMessage(body, 0);
					etWritebox.setText("");
				}
				break;

			case R.id.chat_tools_photo_ll:
				takePhoto();
				break;

			case R.id.chat_tools_picture_ll:
				selectPhoto();
				break;
			case R.id.chat_tools_file_ll:
				showFileChooser();
				break;
			case R.id.sc_popup_remark_tv:
				if (popup != null) {
					popup.dismiss();
				}
				showRemarkDialog();
				break;
			case R.id.sc_popup_group_tv:
				if (popup != null) {
					popup.dismiss();
				}
				Intent tIntent = new Intent(ChatActivity.this,
						TroopActivity.class);
				tIntent.putExtra("memberBean", meBean);
				startActivity(tIntent);
				break;
			case R.id.sc_popup_clear_tv:
                if (popup != null) {
                    popup.dismiss();
                }
                clearHistoryMsg();
                break;
			}
		}
	};

	/**
	 * A blank or unchanged name only shows a hint. A new name is broadcast as friendManage 1, and
	 * the outcome returns as a friend result handled in handler.
	 */
	public void showRemarkDialog() {
		final EditText editText = new EditText(ChatActivity.this);
		editText.setText(toNick);
		Builder dialogBuilder = new AlertDialog.Builder(ChatActivity.this)
				.setTitle("请输入备注名称").setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String remark = editText.getText().toString().trim();
						if (remark.equals("")) {
							Toast.makeText(ChatActivity.this, "请输入修改昵称名称",
									Toast.LENGTH_SHORT).show();
						} else if (remark.equals(toNick)) {
							Toast.makeText(ChatActivity.this, "请输入其他昵称名称",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent();
							intent.addCategory("com.talralix.edu.im.parent.category.friend");
							intent.setAction("com.talralix.edu.im.parent.action.friend.manage");
							intent.putExtra("friendManage", 1);
							// The title and meBean change at once; the later result broadcast only
							// shows a toast.
							meBean.setuName(remark);
							intent.putExtra("account", StringUtils.parseName(meBean.getAccount()));
							intent.putExtra("nickname", meBean.getuName());
							intent.setPackage(getPackageName());
							sendBroadcast(intent);
							tvName.setText(remark);
							popup.dismiss();
						}
					}
				}).setNegativeButton("取消", null);
		dialogBuilder.show();
	}

	/**
	 * Hands each intent to handler as a message with what 0; all parsing happens in handleMessage
	 * on the main thread.
	 */
	public class ChatCzingMessageBeanRecever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = handler.obtainMessage(0, intent);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NONE equals RESULT_CANCELED, so a cancelled activity returns here without calling super.
		if (resultCode == NONE) {
			return;
		}

		// Camera flow: the shot has already been written to takePhotoPath + takePhotoName, and
		// TakePhotoActivity opens on it; its result comes back under PHOTORESULT.
		if (resultCode == RESULT_OK && requestCode == PHOTOGRAPH) {
			Intent photoIntent = new Intent(this, TakePhotoActivity.class);
			photoIntent.putExtra("photoPath", takePhotoPath);
			photoIntent.putExtra("photoName", takePhotoName);
			Log.v(TAG, "拍照photoPath:" + takePhotoPath + ",photoName:" + takePhotoName);
			startActivityForResult(photoIntent, PHOTORESULT);
		}
		// 读取相册图片
		else if (resultCode == RESULT_OK && requestCode == PHOTOSELECT) {
			// Gallery flow: the chosen uri is resolved to a path; a uri that cannot be resolved
			// yields null and only shows a toast.
			Uri uri = data.getData();
			Log.v(TAG, "选择相册uri:" + uri);
			String filePath = getFilePathFromContentUri(uri);
			if (null != filePath) {
				Log.v(TAG, "选择相册Path:" + filePath);
				startTakePhotoActivity(filePath);
			} else {
				Toast.makeText(getApplicationContext(), "请用系统自带的图库应用选择！", Toast.LENGTH_LONG).show();
			}
		} else if (resultCode == RESULT_OK && requestCode == PHOTORESULT) {
			// TakePhotoActivity returns the final image path in resultPath, which is sent as an
			// image message.
			String resultPath = data.getStringExtra("resultPath");
			sendMessage(resultPath, 1);
		} else if (resultCode == RESULT_OK && requestCode == FILE_SELECT_CODE) {
			Uri uri = data.getData();
			Log.v(TAG, "选择文件uri:" + uri);
			String filePath = getFilePathFromContentUri(uri);
			if (null != filePath) {
				// The size check uses the Uri-decoded path and refuses files over 20971520 bytes
				// (20 × 1024 × 1024). A file not found at that path skips the check and is still
				// sent.
				File file = new File(Uri.decode(filePath)); // the chooser's path is still escaped (%E7...)
				if (file.exists()) {
					long fileSize = file.length();
					if (fileSize > 20971520L) {
						Toast.makeText(this, "上传文件不可以超过20M....",
								Toast.LENGTH_LONG).show();
						return;
					}
				}
				try {
					// The sent path is URL-decoded separately. UTF-8 is always supported by the
					// Java platform, so the catch branch does not run.
					filePath = URLDecoder.decode(filePath, "UTF-8");
					sendMessage(filePath, 2);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.v(TAG, "选择文件Path:" + filePath);
			} else {
				Toast.makeText(getApplicationContext(), "请用系统自带的图库应用选择！", Toast.LENGTH_LONG).show();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Splits at the last '/': "/sdcard/DCIM/a.jpg" gives path "/sdcard/DCIM/" and name "a.jpg".
	 * With no '/', the path is empty and the name is the whole string. Also passes the sender
	 * account and the peer name.
	 */
	public void startTakePhotoActivity(String filePath) {
		int index = filePath.lastIndexOf("/");
		takePhotoPath = filePath.substring(0, index + 1);
		takePhotoName = filePath.substring(index + 1, filePath.length());
		Intent photoIntent = new Intent(this, TakePhotoActivity.class);
		photoIntent.putExtra("photoPath", takePhotoPath);
		photoIntent.putExtra("photoName", takePhotoName);
		Log.v(TAG, "选择photoPath:" + takePhotoPath + ",photoName:"
				+ takePhotoName);
		photoIntent.putExtra("from", userBean.getAccount());
		photoIntent.putExtra("to", StringUtils.parseName(toXid));
		Log.v(TAG, "选择photoPath:" + takePhotoPath + ",photoName:"
				+ takePhotoName);
		startActivityForResult(photoIntent, PHOTORESULT);
	}

	
	/**
	 * Requests a square crop scaled to 128 by 128, with the bitmap returned in the result data,
	 * under the PHOTORESULT request code.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT);
	}

	public String getFilePathFromContentUri(Uri uri) {
		String filePath = null;
		boolean isFileUri = uri.toString().startsWith("file://");
		if (isFileUri) {
			filePath = uri.toString().substring("file://".length());
		} else {
			try {
				boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
				if (isKitKat && DocumentsContract.isDocumentUri(this, uri)) {
					filePath = getDocumentImagePath(this, uri);
				} else {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					ContentResolver contentResolver = getContentResolver();
					Cursor cursor = contentResolver.query(uri, filePathColumn,
							null, null, null);
					Log.v(TAG, "getFilePathFromContentUri cursor count:"
							+ cursor.getCount());
					// An empty cursor leaves filePath null.
					if (cursor.getCount() >= 1) {
						cursor.moveToFirst();
						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						filePath = cursor.getString(columnIndex);
						Log.v(TAG, "getFilePathFromContentUri filePath:"
								+ filePath);
						cursor.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "e.printStackTrace():" + e.toString());
			}
		}
		return filePath;
	}

	/**
	 * Builds a new FileBean from the local path with status 1 and the peer as sender. File.length
	 * returns 0 for a missing file, so the size then becomes "0".
	 */
	public FileBean createFileBean(FileBean fileBean, String filePath) {
		FileBean result = new FileBean();
		File file = new File(filePath);
		result.setLocalPath(filePath);
		result.setFileName(file.getName());
		result.setFileSize(String.valueOf(file.length()));
		result.setFileStatus(1);
		result.setFromId(toXid);
		result.setFromNick(toNick);
		return result;
	}

	/**
	 * Marks every file message whose stored progress is below 100 as an error, so history shows
	 * interrupted transfers as failed; it runs after each page load.
	 */
	public void setFileErrorType() {
		for (CzingMessageBean cmb : listMsg) {
			if (cmb.getFileBean() != null) {
				Log.d("", "-------get history----------"
						+ cmb.getFileBean().getFileProgress());
				if (cmb.getFileBean().getFileProgress() < 100) {
					cmb.setType(org.jivesoftware.smack.packet.Message.Type.error);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	AudioEngineer audioEngineer;

	/**
	 * Runs on the main looper and loads the contact record for toXid.
	 */
	class QueryBeanRunner implements Runnable {
		@Override
		public void run() {
			meBean = CzingDBDAO.queryMemberById(toXid);
		}
	}

	/**
	 * Loads the first page on the main thread, then attaches the adapter and the pull-to-refresh
	 * handler that loads older pages. It relies on initView having created lvMessage.
	 */
	class InitDataRunner implements Runnable {
		@Override
		public void run() {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			date = dateFormat.format(new Date());
			totalCount = CzingDBDAO.queryHistoryMsgCount(toXid, date);
			// For example, 120 stored messages give offset 120 - 1*50 = 70; curPage then becomes
			// 2.
			offset = totalCount - (curPage * pageSize);
			listMsg = CzingDBDAO.loadMessageHistoryByPageDESC(toXid, pageSize,
					offset, date);
			curPage++;
			setFileErrorType();
			msgAdapter = new ChatMsgAdapter(ChatActivity.this, listMsg,
					iSingle, userBean, toXid);
			lvMessage.setAdapter(msgAdapter);
			lvMessage.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					new GetHistoryDataTask().execute();
				}
			});
			lvMessage.setSelection(lvMessage.getBottom());
			CzingDBDAO.updateRecentNewTipById(toXid);
		}
	}

	/**
	 * Requires a camera and mounted external storage. The photo name is built from the current
	 * time, and the camera writes directly to takePhotoPath + takePhotoName.
	 */
	public void takePhoto() {
		if (!checkCameraHardware()) {
			Toast.makeText(this, "未检测到摄像头", Toast.LENGTH_LONG).show();
		} else {
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "SD卡不可用", Toast.LENGTH_LONG).show();
				return;
			}
			checkPhotoPath();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMdd_hhmmss");
			String currDate = dateFormat.format(new Date());
			takePhotoName = currDate + ".jpg";
			File file = new File(takePhotoPath + takePhotoName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The output location goes in EXTRA_OUTPUT, so the PHOTOGRAPH branch reads the path
			// from fields rather than from the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, PHOTOGRAPH); // 采用ForResult打开
		}
	}

	/**
	 * Creates, if needed, a folder under external storage named by the account and then by the
	 * peer's local part, and stores its path with a trailing slash.
	 */
	public void checkPhotoPath() {
		File sdDir = Environment.getExternalStorageDirectory();
		File path = new File(sdDir.getAbsoluteFile() + "/tyky_eledu/"
				+ userBean.getAccount(), StringUtils.parseName(toXid));
		if (!path.exists()) {
			path.mkdirs();
		}
		takePhotoPath = path.getAbsolutePath() + "/";
		Log.v(TAG, "takePhotoPath:" + takePhotoPath);
	}

	private boolean checkCameraHardware() {
		if (this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Also sets takePhotoPath, but the gallery result branch overwrites both photo fields from the
	 * chosen path.
	 */
	public void selectPhoto() {
		checkPhotoPath();
		Intent intent = new Intent();
		intent.setType(IMAGE_UNSPECIFIED); 
		
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PHOTOSELECT);
		
	}

	/**
	 * Uses the app's own file chooser activity; the toast appears only if that activity cannot be
	 * started.
	 */
	private void showFileChooser() {
		Intent intent = new Intent(this, FileChooserActivity.class);
		try {
			startActivityForResult(intent, FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		}
	}

	public void clearHistoryMsg() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.clear_historymsg_title)
				.setMessage(R.string.clear_historymsg_content)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs only when rows were deleted. Paging restarts at
                                        // page 1 with a new time bound, and the list is emptied in
                                        // place so the adapter keeps the same list. A clearHistory
                                        // broadcast is then sent within the app package.
                                        if (0< CzingDBDAO.deleteHistoryById(toXid)) {
                                            curPage = 1;
                                            totalCount = 0;
                                            offset = 0;
                                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                    "yyyy-MM-dd HH:mm:ss");
                                            date = dateFormat.format(new Date());
                                            listMsg.clear();
                                            msgAdapter.notifyDataSetChanged();
                                            Intent i = new Intent();
                                            i.addCategory("com.talralix.edu.im.parent.category.clearHistory");
                                            i.setAction("com.talralix.edu.im.parent.action.clearHistory");
                                            i.setPackage(getPackageName());
                                            sendBroadcast(i);


                                            // Reached from the popup, so the popup has already
                                            // been built.
                                            popup.dismiss();
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
	}

	private class GetHistoryDataTask extends
			AsyncTask<Void, Void, List<CzingMessageBean>> {
		@Override
		protected List<CzingMessageBean> doInBackground(Void... params) {
			// The offset is recomputed from the shared counters; for example, with 120 messages,
			// page 2 gives 120 - 2*50 = 20.
			offset = totalCount - (curPage * pageSize);
			return CzingDBDAO.loadMessageHistoryByPageDESC(toXid, pageSize,
					offset, date);
		}

		@Override
		protected void onPostExecute(List<CzingMessageBean> result) {
			// Stops the refresh indicator whether or not any rows came back.
			lvMessage.onRefreshComplete();
			if (result != null && !result.isEmpty()) {
				// curPage advances only on a non-empty page, so an empty result leaves the same
				// page for the next pull.
				curPage++;
				// Older messages go to the front of listMsg, which is the adapter's list.
				listMsg.addAll(0, result);
				setFileErrorType();

				msgAdapter.notifyDataSetChanged();
				Log.v(TAG, "msgAdapter.getCount():" + msgAdapter.getCount());
				// Index pageSize is where the previous first row lands after a full page is
				// prepended, so the view stays near where the user was.
				lvMessage.setSelection(pageSize);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Takes the part after ':' in the document id ("image:42" gives "42") and looks up that _ID
	 * among external images to get its DATA path. No match returns null, and the cursor is closed
	 * on every path.
	 */
	@SuppressLint("NewApi")
	private String getDocumentImagePath(Context context, Uri uri) {
		
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String wholeID = DocumentsContract.getDocumentId(uri);

			String[] splits = wholeID.split(":");

			String id = splits[1];

			String[] column = { MediaStore.Images.Media.DATA };

			String sel = MediaStore.Images.Media._ID + "=?";

			Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			Cursor cursor = null;

			try {
				cursor = context.getContentResolver().query(contentUri, column,
						sel, new String[] { id }, null);

				if (cursor != null && cursor.moveToFirst()) {

					int columnIndex = cursor.getColumnIndexOrThrow(column[0]);

					return cursor.getString(columnIndex);

				}
			} finally {

				if (cursor != null)
					cursor.close();

			}

		}

		return null;
	}

	/**
	 * Dispatches the broadcast intents forwarded by the receiver, one branch per action.
	 */
	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent intent = (Intent) msg.obj;
				String action = intent.getAction();
				if (action.equals("com.talralix.edu.im.parent.action.singleChat.Recv")
						|| action.equals("com.talralix.edu.im.parent.action.mutiChat.Recv")) {
					Bundle bundle = intent.getExtras();
					CzingMessageBean received = (CzingMessageBean) bundle
							.getSerializable("message");

					// Only messages from the peer on screen are shown; others are ignored here.
					if (received.getFrom().equals(toXid)) {
						receiveCzingMessageBean(received);
						Log.i(TAG, "接到1条新的消息 msg:" + received.toString());
					}
				} else if (action.equals("com.talralix.edu.im.parent.action.filetransfer.send.progress")) {
					CzingMessageBean transfer = (CzingMessageBean) intent
							.getSerializableExtra("message");
					// Progress broadcasts for plain text (extType 0) are ignored.
					if (transfer.getExtType() != 0) {
						FileBean fileBean = transfer.getFileBean();
						int progress = fileBean.getFileProgress();
						Log.d("chat", "-----------------filename:::"
								+ fileBean.getFileName());
						// The row is found by its message-id tag, so only rows currently laid out
						// are updated; the matching bean in listMsg is also updated only when the
						// row is found.
						View contentView = lvMessage.findViewWithTag(transfer
								.getMessageId());
						if (contentView != null) {
							Log.d("chat", "-----------------contentView::"
									+ contentView);
							for (CzingMessageBean cmb : listMsg) {
								if (cmb.getMessageId().equals(
										transfer.getMessageId())) {
									cmb.setFileBean(fileBean);
								}
							}
							if (transfer.getExtType() == 1) {
								TextView tvProgress = (TextView) contentView
										.findViewById(R.id.chat_item_pic_pro_tv);
								Log.d("chat",
										"-----------------tvProgress:;:::"
												+ tvProgress);
								tvProgress.setText(progress + "%");
								if (progress >= 100) {
									contentView.findViewById(
											R.id.chat_item_pic_pro_rl)
											.setVisibility(View.GONE);
								}
								// Status -3 or 3 reloads the local image; a file that is missing
								// or fails to decode shows the default picture.
								if (fileBean.getFileStatus() == -3
										|| fileBean.getFileStatus() == 3) {
									ImageView imageView = (ImageView) contentView
											.findViewById(R.id.chat_item_pic_iv);
									File file = new File(fileBean.getLocalPath());
									if (file.exists()) {
										Bitmap bitmap = BitmapFactory
												.decodeFile(fileBean
														.getLocalPath());
										imageView.setImageBitmap(bitmap);
										if (bitmap == null) {
											imageView
													.setBackgroundResource(R.drawable.url_image_default);
										} else {
											imageView.setImageBitmap(bitmap);
										}
									} else {
										imageView
												.setBackgroundResource(R.drawable.url_image_default);
									}
								}
							} else if (transfer.getExtType() == 2) {
								ProgressBar progressBar = (ProgressBar) contentView
										.findViewById(R.id.chat_item_file_progress);
								progressBar.setProgress(progress);
								if (progress >= 100) {
									progressBar.setVisibility(View.GONE);
									((TextView) contentView
											.findViewById(R.id.chat_item_file_status_tv))
											.setText("已完成");
								}
							}
							// An error-typed transfer shows the resend icon on its row.
							if (transfer.getType() == org.jivesoftware.smack.packet.Message.Type.error) {
								contentView.findViewById(
										R.id.chat_item_resend_iv).setVisibility(
										View.VISIBLE);
							}
							Log.v(TAG, "progress:" + progress);
						} else {
							Log.d("chat",
									"-----------------contentView:: is null");
						}
					}
				} else if (action.equals("com.talralix.edu.im.parent.action.friend.result")) {
					String resultStr = "";
					int operate = intent
							.getIntExtra("friendManage", -2);
					int result = intent.getIntExtra("manageResult", -2);
					// friendManage 1 is a remark change and 2 is a group move; a manageResult of 0
					// means success.
					if (operate == 1) {
						if (result == 0) {
							resultStr = "修改备注成功";
						} else {
							resultStr = "修改备注失败，请重试";
						}
                    } else if (operate == 2) {
                        if (result == 0) {
                            resultStr = "移动分组成功";
                        } else {
                            resultStr = "移动分组失败，请重试";
                        }
                    }
					Toast.makeText(ChatActivity.this, resultStr,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
