/*
 * Builds the rows of a chat message list, picking one of ten layouts from who sent the message and
 * its extension type (text, picture, file, voice or video). getView asks getItemType for the
 * layout and inflates it. An init*Holder method then binds the content, and getView fills in the
 * time, avatar and name parts. The text, picture and file binders finish in reSendMsg, which gives
 * failed outgoing messages a resend tap; the tap sends through the owning ChatActivity and removes
 * the entry from the list this adapter shares with it. Whether the chat is one-to-one changes
 * avatar loading, name display and the type a resent message gets.
 */
package com.talralix.edu.im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.czinglbmobile.download.FileUtils;
import com.talralix.edu.im.AudioEngineer;
import com.talralix.edu.im.ChatActivity;
import com.talralix.edu.im.ImWebViewActivity;
import com.talralix.edu.im.PhotoPreviewActivity;
import com.talralix.edu.im.cache.ImageCacheManager;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.face.FaceConversionUtil;
import com.talralix.edu.im.model.CzingMessageBean;
import com.talralix.edu.im.model.FileBean;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.model.UserBean;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.jivesoftware.smack.packet.Message.Type;

/**
 * single总聊天界面消息类型：
 * 1.自己发送的文本消息；2.自己发送的图片消息；3自己发送的文件消息；4.自己发送的语音消息；5.自己发送的视频消息
 * 6.他人发送的文本消息；7.他人发送的图片消息；8.他人发送的文件消息；9.他人发送的语音消息；10.他人发送的视频消息
 */
@SuppressLint("NewApi")
public class ChatMsgAdapter extends BaseAdapter{

	private final static String TAG = "SingleChatMsgAdapter";
	
	/**
	 * The owning chat screen. It serves as the Context for inflating and for resources, and
	 * reSendMsg uses it to send a message again.
	 */
	private ChatActivity context;
	/**
	 * This is the list object the caller passed in, not a copy. reSendMsg removes entries from it,
	 * so the caller sees each removal.
	 */
	private List<CzingMessageBean> data;
	private LayoutInflater lInflater;
	/**
	 * In one-to-one chat (true) only avatars are loaded and names are hidden. When false, a name
	 * is shown above each message and a resent message goes out as group chat.
	 */
	private boolean iSingle = true;//是否为单聊消息
	/**
	 * Matches the ten values declared in IMsgViewType.
	 */
	private static final int VIEW_TYPE_COUNT = 10;
	/**
	 * Supplies the avatar for the local user's own messages in a one-to-one chat.
	 */
	private UserBean userBean;//我自己bean
	/**
	 * Used to look up the other member's avatar for received messages in a one-to-one chat.
	 */
	private String toXid;//对方xid

	public ChatMsgAdapter(ChatActivity context,
						  List<CzingMessageBean> list, boolean iSingle, UserBean userBean, String toXid){
		this.context = context;
		data = list;
		this.iSingle = iSingle;
		lInflater = LayoutInflater.from(context);
		this.userBean = userBean;
		this.toXid = toXid;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position){
		
		return 0;
	}
	
	@Override
	public int getViewTypeCount(){
		
		return VIEW_TYPE_COUNT;
	}
	
	/**
	 * Maps a message to a number from 0 to 9. Messages sent by the local user take 0–4 and
	 * received ones take 5–9, in the order text, picture, file, voice, video for extType 0–4. For
	 * example, a received message with extType 3 becomes IMVT_COM_VOICE_MSG, which is 8. An
	 * extType outside 0–4 leaves type at 0, so that message is drawn with the sent-text layout
	 * whichever side sent it.
	 */
	public int getItemType(int position) {
		
		CzingMessageBean msg = data.get(position);
		
		int type = 0;
		if (msg.isMySend()) {
			if (msg.getExtType()==0) {// 文本消息
				type = IMsgViewType.IMVT_TO_TEXT_MSG;
			}else if(msg.getExtType()==1){// 图片消息
				type = IMsgViewType.IMVT_TO_IMG_MSG;
			}else if(msg.getExtType()==2){//文件消息
				type = IMsgViewType.IMVT_TO_FILE_MSG;
			}else if(msg.getExtType()==3){//声音消息
				type = IMsgViewType.IMVT_TO_VOICE_MSG;
			}else if(msg.getExtType()==4){//视频消息
				type = IMsgViewType.IMVT_TO_VIDEO_MSG;
			}
		}else{
			if (msg.getExtType()==0) {// 文本消息
				type = IMsgViewType.IMVT_COM_TEXT_MSG;
			}else if(msg.getExtType()==1){// 图片消息
				type = IMsgViewType.IMVT_COM_IMG_MSG;
			}else if(msg.getExtType()==2){//文件消息
				type = IMsgViewType.IMVT_COM_FILE_MSG;
			}else if(msg.getExtType()==3){//声音消息
				type = IMsgViewType.IMVT_COM_VOICE_MSG;
			}else if(msg.getExtType()==4){//视频消息
				type = IMsgViewType.IMVT_COM_VIDEO_MSG;
			}
		}

		// The IMsgViewType constants already equal 0–9, so each case returns the same number it
		// receives. The default branch is reached only if those constants change.
		switch (type) {
			case IMsgViewType.IMVT_TO_TEXT_MSG:
				type = 0;
				break;
			case IMsgViewType.IMVT_TO_IMG_MSG:
				type = 1;
				break;
			case IMsgViewType.IMVT_TO_FILE_MSG:
				type = 2;
				break;
			case IMsgViewType.IMVT_TO_VOICE_MSG:
				type = 3;
				break;
			case IMsgViewType.IMVT_TO_VIDEO_MSG:
				type = 4;
				break;
			case IMsgViewType.IMVT_COM_TEXT_MSG:
				type = 5;
				break;
			case IMsgViewType.IMVT_COM_IMG_MSG:
				type = 6;
				break;
			case IMsgViewType.IMVT_COM_FILE_MSG:
				type = 7;
				break;
			case IMsgViewType.IMVT_COM_VOICE_MSG:
				type = 8;
				break;
			case IMsgViewType.IMVT_COM_VIDEO_MSG:
				type = 9;
				break;
			default:
				type = 0;
				break;
		}
		return type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CzingMessageBean msg = data.get(position);
		
		View view;
		// A new holder is made on each call. It only carries view references between the binders
		// and this method, and it is not stored on the row.
		ViewHolder holder = new ViewHolder();
		int type = getItemType(position);
		Log.v(TAG,"======================itemType:"+type);
		switch (type) {
		case IMsgViewType.IMVT_TO_TEXT_MSG:
			view = lInflater.inflate(R.layout.chat_item_right_text, null);
			initTextHolder(holder, view, msg);
			break;
		case IMsgViewType.IMVT_TO_IMG_MSG:
			view = lInflater.inflate(R.layout.chat_item_right_pic, null);
			initPicHolder(holder, view, msg);
			break;
		case IMsgViewType.IMVT_TO_FILE_MSG:
			view = lInflater.inflate(R.layout.chat_item_right_file, null);
			initFileHolder(holder, view, msg);
			break;
		case IMsgViewType.IMVT_TO_VOICE_MSG:
			view = lInflater.inflate(R.layout.chat_item_right_voice, null);
			initVoiceHolder(holder, view, msg, false);
			break;
		case IMsgViewType.IMVT_TO_VIDEO_MSG:
			view = lInflater.inflate(R.layout.chat_item_right_video, null);
			break;
		case IMsgViewType.IMVT_COM_TEXT_MSG:
			view = lInflater.inflate(R.layout.chat_item_left_text, null);
			initTextHolder(holder, view, msg);
			break;
		case IMsgViewType.IMVT_COM_IMG_MSG:
			view = lInflater.inflate(R.layout.chat_item_left_pic, null);
			initPicHolder(holder, view, msg);
			break;
		case IMsgViewType.IMVT_COM_FILE_MSG:
			view = lInflater.inflate(R.layout.chat_item_left_file, null);
			initFileHolder(holder, view, msg);
			break;
		case IMsgViewType.IMVT_COM_VOICE_MSG:
			view = lInflater.inflate(R.layout.chat_item_left_voice, null);
			initVoiceHolder(holder, view, msg, true);
			break;
		case IMsgViewType.IMVT_COM_VIDEO_MSG:
			view = lInflater.inflate(R.layout.chat_item_left_video, null);
			break;

		default:
			view = lInflater.inflate(R.layout.chat_item_right_text, null);
			initTextHolder(holder, view, msg);
			break;
		}
		// These views are looked up after the type-specific binding. The setText on tvTime below
		// needs the inflated layout to contain chat_item_time_tv.
		holder.tvTime = (TextView) view.findViewById(R.id.chat_item_time_tv);
		holder.ivHead = (ImageView)view.findViewById(R.id.chat_item_head_iv);
		holder.tvName = (TextView) view.findViewById(R.id.chat_item_name_tv);
		// Avatars are set only in one-to-one chat. For each received message the member is queried
		// by toXid on every call, and a missing or empty photo or avatar leaves the layout's own
		// image in place.
		if(iSingle){//单聊
			if(msg.isMySend()){//是我自己发送的
				if(userBean.getPhoto()!=null&&!userBean.getPhoto().equals("")){
					ImageCacheManager.getInstance().setBitmap2View(userBean.getPhoto(), holder.ivHead);
				}
			}else{
				MemberBean memberBean = CzingDBDAO.queryMemberById(toXid);//单聊，toXid就是对方xid
				if(memberBean!=null&&memberBean.getAvatar()!=null&&!memberBean.getAvatar().equals("")){
					ImageCacheManager.getInstance().setBitmap2View(memberBean.getAvatar(), holder.ivHead);
				}
			}
		}
		// The row's tag holds the message id, not the holder.
		view.setTag(msg.getMessageId());
		holder.tvTime.setText(msg.getReceiveTime());
		if(iSingle){//单聊不显示昵称
			holder.tvName.setVisibility(View.GONE);
		}else{
			// In group chat the local user's messages are labelled 我, and other messages show the
			// value of getResouce.
			if(msg.isMySend()){
				holder.tvName.setText("我");
			}else{
				holder.tvName.setText(msg.getResouce());
			}
			holder.tvName.setVisibility(View.VISIBLE);
		}
		return view;
	}

	public List<CzingMessageBean> getData() {
		return data;
	}

	/**
	 * Converts emoticons in the message at the chat_emotion_size dimension and turns web addresses
	 * into green, tappable links. When the message has an extension, it also appends a 点我可打开 link
	 * that opens ImWebViewActivity with the extension as its "json" extra.
	 */
	public void initTextHolder(ViewHolder holder, View convertView, final CzingMessageBean msg){
		holder.rlContent = (RelativeLayout)convertView.findViewById(R.id.chat_item_content_rl);
		holder.tvText = (TextView) convertView.findViewById(R.id.chat_item_text_tv);
		// getDimension returns pixels as a float, and the cast drops the fraction.
		int emotionSize = (int) context.getResources().getDimension(R.dimen.chat_emotion_size);
		holder.tvText.setLinkTextColor(Color.GREEN);
		holder.tvText.setAutoLinkMask(Linkify.WEB_URLS);
		// This movement method is what lets both the auto-links and the IntentSpan react to taps.
		holder.tvText.setMovementMethod(LinkMovementMethod.getInstance());
		
		SpannableStringBuilder style=new SpannableStringBuilder();
		String text = msg.getMessage();
		SpannableString spannableString = FaceConversionUtil.getInstace().
				getExpressionString(context, text,emotionSize,60);
		style.append(spannableString);
		if(msg.getExtension()!=null){
			SpannableString addSpannableString=new SpannableString("点我可打开");
			Intent intent=new Intent(context, ImWebViewActivity.class);
			intent.putExtra("json", msg.getExtension());//web url's json
			IntentSpan intentSpan=new IntentSpan(intent);
			// The span runs from 0 to 5, which covers all five characters of the appended text.
			addSpannableString.setSpan(intentSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.append(addSpannableString);
		}
		
		holder.tvText.setText(style);
		reSendMsg(holder, convertView, msg);
	}
	
	/**
	 * Shows the image at localPath when that file exists and decodes; otherwise it shows the
	 * default image as a background. A progress overlay appears unless the file status is 3 or -3.
	 */
	public void initPicHolder(ViewHolder holder, View convertView, CzingMessageBean msg){
		holder.rlContent = (RelativeLayout)convertView.findViewById(R.id.chat_item_content_rl);
		holder.ivPic = (ImageView) convertView.findViewById(R.id.chat_item_pic_iv);
		holder.rlPicPro = convertView.findViewById(R.id.chat_item_pic_pro_rl);
		holder.tvPicProgress = (TextView) convertView.findViewById(R.id.chat_item_pic_pro_tv);
		final FileBean fileBean = msg.getFileBean();
		if(fileBean.getLocalPath()!=null){
			File file = new File(fileBean.getLocalPath());
			if(file.exists()){
				// decodeFile returns null when the file cannot be decoded, and that case falls
				// back to the default background.
				Bitmap bpic = BitmapFactory.decodeFile(fileBean.getLocalPath());
				holder.ivPic.setImageBitmap(bpic);
				if(bpic == null){
					holder.ivPic.setBackgroundResource(R.drawable.url_image_default);
				}else{
					holder.ivPic.setImageBitmap(bpic);
				}
			}else{
				holder.ivPic.setBackgroundResource(R.drawable.url_image_default);
			}
		}else{
			holder.ivPic.setBackgroundResource(R.drawable.url_image_default);
		}
		// Status 3 and -3 hide the overlay. Any other status shows fileProgress as a bare number.
		if(fileBean.getFileStatus() == 3 || fileBean.getFileStatus() == -3){
			holder.rlPicPro.setVisibility(View.GONE);
		}else{
			holder.tvPicProgress.setText(String.valueOf(fileBean.getFileProgress()));
			holder.rlPicPro.setVisibility(View.VISIBLE);
		}
		
		reSendMsg(holder, convertView, msg);
		// Tapping splits localPath at its last "/" into a directory and passes it with the bean's
		// file name. Without a localPath the tap does nothing.
		holder.ivPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fileBean.getLocalPath() == null)
					return;
				Intent preIntent = new Intent(context, PhotoPreviewActivity.class);
				// For a localPath of /a/b/c.jpg the directory passed is /a/b. The name passed
				// comes from getFileName, not from the path.
				int lastSeparator = fileBean.getLocalPath().lastIndexOf("/");// 截取路径和图片名称
				String photoPath = fileBean.getLocalPath().substring(0,lastSeparator);
				String photoName = fileBean.getFileName();
				preIntent.putExtra("PHOTO_PATH", photoPath);// 代表路径
				preIntent.putExtra("PHOTO_NAME", photoName);// 代表图片名称
				context.startActivity(preIntent);
			}
		});
	}
	
	/**
	 * Binds a voice row and shows the unread marker when the message is unread. A tap on the
	 * content hides the marker, starts the frame animation for the row's side (l_voice on the
	 * left, r_voice on the right) and plays the file at localPath.
	 */
	public void initVoiceHolder(final ViewHolder holder, View convertView, final CzingMessageBean msg, final boolean isLeft){
		holder.rlContent = convertView.findViewById(R.id.chat_item_content_rl);
		holder.ivFileIcon = (ImageView) convertView.findViewById(R.id.chat_voice_iv);
		holder.tvText = (TextView) convertView.findViewById(R.id.chat_item_text_tv);
		holder.ivPic = (ImageView) convertView.findViewById(R.id.chat_void_unread_iv);
		if(msg.isUnReaded()){
			holder.ivPic.setVisibility(View.VISIBLE);
		}
		final FileBean fileBean = msg.getFileBean();
		
		holder.rlContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A voice message with no localPath ignores taps.
				if (fileBean.getLocalPath() == null)
					return;
				try {
					holder.ivPic.setVisibility(View.GONE);//未读消息红点
					int id;
					if(isLeft){
						id = R.anim.l_voice;
					}else{
						id = R.anim.r_voice;
					}
					final AnimationDrawable anim =
		                    (AnimationDrawable) context.getResources().getDrawable(id);
		            holder.ivFileIcon.setBackground(anim);
		            anim.start();
		            
					// If the player cannot be created from localPath, the IOException is printed
					// and the animation just started is stopped.
					MediaPlayer mp = AudioEngineer.createAudioPlayer(new File(fileBean.getLocalPath()));
					// On completion the animation stops and the player is released, so each tap
					// creates and frees its own player.
					mp.setOnCompletionListener(new OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							anim.stop();
							mp.release();
						}
					});
					mp.start();
				} catch (IOException e) {
					e.printStackTrace();
					((AnimationDrawable) holder.ivFileIcon.getBackground()).stop();
				}
			}
		});
	}
	
	/**
	 * Binds a file row with its name and formatted size. Status 3 or -3 shows 已完成 and hides the
	 * bar; any other status shows 未完成 and puts fileProgress on the progress bar.
	 */
	public void initFileHolder(ViewHolder holder, View convertView, CzingMessageBean msg){
		holder.rlContent = convertView.findViewById(R.id.chat_item_content_rl);
		holder.ivFileIcon = (ImageView) convertView.findViewById(R.id.chat_item_file_icon_iv);
		holder.tvFileName = (TextView) convertView.findViewById(R.id.chat_item_file_name_tv);
		holder.tvFileSize = (TextView) convertView.findViewById(R.id.chat_item_file_size_tv);
		holder.tvFileStatus = (TextView) convertView.findViewById(R.id.chat_item_file_status_tv);
		holder.proFileProgress = (ProgressBar) convertView.findViewById(R.id.chat_item_file_progress);
		final FileBean fileBean = msg.getFileBean();
		holder.tvFileName.setText(fileBean.getFileName());
		holder.tvFileSize.setText(formatFileSize(fileBean.getFileSize()));
		if(fileBean.getFileStatus() == 3 || fileBean.getFileStatus() == -3){
			holder.tvFileStatus.setText("已完成");
			holder.proFileProgress.setVisibility(View.GONE);
		}else{
			holder.tvFileStatus.setText("未完成");
			holder.proFileProgress.setProgress(fileBean.getFileProgress());
			holder.proFileProgress.setVisibility(View.VISIBLE);
		}
		reSendMsg(holder, convertView, msg);
		
		// The suffix is everything after the last dot, so "report.PDF" gives "PDF", which matches
		// the pdf icon because case is ignored. A name with no dot gives lastIndexOf -1, so the
		// whole name becomes the suffix.
		String suffix = fileBean.getFileName().substring(fileBean.getFileName().lastIndexOf(".")+1);
		Log.v(TAG,"=======================suffix:"+suffix);
		setFileBackground(holder, suffix);
		holder.rlContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// FileUtils.openFile builds the intent for viewing the file. A null result means
				// nothing is started.
				Intent i = FileUtils.openFile(fileBean.getLocalPath());
				if (i != null)
					context.startActivity(i);
			}
		});
	}
	
	/**
	 * Reads the string as a byte count and scales it by 1024 per unit, with two decimals. For
	 * example, 1536 gives 1536 / 1024 = 1.5, printed as 1.50K. A null or non-numeric string is
	 * logged and treated as 0, which prints .00B because the # pattern drops a zero integer part.
	 * The decimal separator follows the default locale.
	 */
	public String formatFileSize(String sizeString) {

		long size = 0;

		try {

			size = Long.valueOf(sizeString);

		} catch (NumberFormatException e) {

			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();

		}

		DecimalFormat df = new DecimalFormat("#.00");

		String fileSizeString = "";

		// The thresholds are 1024, 1048576 (1024²) and 1073741824 (1024³). Anything larger stays
		// in G, however big it is.
		if (size < 1024) {

			fileSizeString = df.format((double) size) + "B";

		} else if (size < 1048576) {

			fileSizeString = df.format((double) size / 1024) + "K";

		} else if (size < 1073741824) {

			fileSizeString = df.format((double) size / 1048576) + "M";

		} else {

			fileSizeString = df.format((double) size / 1073741824) + "G";

		}

		return fileSizeString;

	}
	
	/**
	 * Picks the file icon from the suffix, compared without regard to case. A suffix in none of
	 * the lists gets the unknown icon.
	 */
	public void setFileBackground(ViewHolder holder, String suffix){
		if ("doc".equalsIgnoreCase(suffix) || "docx".equalsIgnoreCase(suffix)) {
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_doc);
		} else if ("ppt".equalsIgnoreCase(suffix) || "pptx".equalsIgnoreCase(suffix)) {
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_ppt);
		} else if ("xls".equalsIgnoreCase(suffix) || "xlsx".equalsIgnoreCase(suffix)) {
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_xls);
		} else if ("rar".equalsIgnoreCase(suffix) || "zip".equalsIgnoreCase(suffix) || "jar".equalsIgnoreCase(suffix)
				|| "tar".equalsIgnoreCase(suffix) || "7z".equalsIgnoreCase(suffix)) {
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_zip);
		} else if ("txt".equalsIgnoreCase(suffix) || "java".equalsIgnoreCase(suffix) || "c".equalsIgnoreCase(suffix)
				|| "cpp".equalsIgnoreCase(suffix)) {
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_txt);
		} else if ("jpg".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix) 
				|| "png".equalsIgnoreCase(suffix)|| "gif".equalsIgnoreCase(suffix)) {
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_jpg);
		} else if ("pdf".equalsIgnoreCase(suffix)){
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_pdf);
		} else if ("mp3".equalsIgnoreCase(suffix) || "amr".equalsIgnoreCase(suffix)) {
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_mp3);
		} else if ("apk".equalsIgnoreCase(suffix)){
			holder.ivFileIcon.setImageResource(R.drawable.tyky_file_apk);
		} else if ("mp4".equalsIgnoreCase(suffix) || "avi".equalsIgnoreCase(suffix) || "mov".equalsIgnoreCase(suffix) 
				|| "wmv".equalsIgnoreCase(suffix) || "asf".equalsIgnoreCase(suffix) || "flv".equalsIgnoreCase(suffix) 
				|| "rmvb".equalsIgnoreCase(suffix) ){
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_video);
		}else {
			holder.ivFileIcon.setImageResource(R.drawable.tykyfile_file_unknow);
		}
	}
	
	/**
	 * Only messages sent by the local user whose type is error show a resend icon, and only when
	 * the layout contains chat_item_resend_iv. A tap sets the type back to chat or groupchat
	 * according to iSingle, then sends the same bean through ChatActivity.sendCzingMessageBean.
	 */
	public void reSendMsg(ViewHolder holder, View convertView, final CzingMessageBean msg){
		if(msg.isMySend()){//是我自己发送的消息
			if(msg.getType()==Type.error){
				holder.ivResend = (ImageView) convertView.findViewById(R.id.chat_item_resend_iv);
				if(holder.ivResend!=null){
					holder.ivResend.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(iSingle){
								msg.setType(Type.chat);
							}else{
								msg.setType(Type.groupchat);
							}
							context.sendCzingMessageBean(msg);
							// The old entry is removed from the shared list after sending, and the
							// list is told at once.
							data.remove(msg);//将此消息从消息集合中移除
							notifyDataSetChanged();
							Log.v(TAG,"重发了消息："+msg.getMessage());
						}
					});
					holder.ivResend.setVisibility(View.VISIBLE);
				}
			}else{
				if(holder.ivResend!=null){
					holder.ivResend.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Row kinds returned by getItemType and switched on in getView. Sent kinds are 0–4 and
	 * received kinds are 5–9, in the same content order.
	 */
	public interface IMsgViewType {
		//我自己发送
		int IMVT_TO_TEXT_MSG = 0;// 文本消息
		int IMVT_TO_IMG_MSG = 1;// 图片消息
		int IMVT_TO_FILE_MSG = 2;// 文件消息
		int IMVT_TO_VOICE_MSG = 3;// 声音消息
		int IMVT_TO_VIDEO_MSG = 4;// 视频消息
		//对方发送
		int IMVT_COM_TEXT_MSG = 5;// 文本消息
		int IMVT_COM_IMG_MSG = 6;// 图片消息
		int IMVT_COM_FILE_MSG = 7;// 文件消息
		int IMVT_COM_VOICE_MSG = 8;// 声音消息
		int IMVT_COM_VIDEO_MSG = 9;// 视频消息
	}

	/**
	 * Views used by one row. Fields that a row's binder never looks up stay null.
	 */
	private final class ViewHolder{
		public TextView tvTime;//时间
		public ImageView ivHead;//头像
		public TextView tvName;//用户名
		public View rlContent;//聊天消息全部内容
	    public TextView tvText; // 聊天消息的文字内容
	    
	    public ImageView ivFileIcon; // 聊天消息的文件的ICON
	    public TextView tvFileName; // 聊天消息的文件的名称
	    public TextView tvFileSize; // 聊天消息的文件的大小
	    public TextView tvFileStatus; // 聊天消息的文件发送接收状态
	    public ProgressBar proFileProgress;// 聊天消息的文件发送接收进度
	    
	    public ImageView ivPic; // 聊天消息的大图片
	    public TextView tvPicProgress; // 聊天消息的大图片加载的进度
	    public View rlPicPro; // 聊天消息的大图片加载的进度状态
	    public ImageView ivResend; // 重新发送
	}
	
	/**
	 * A clickable span that starts a fixed Intent, using the context of the view that was tapped.
	 */
	class IntentSpan extends ClickableSpan{
	    
	    private Intent mIntent;
	   
	    public IntentSpan(Intent toActivity){
	        mIntent = toActivity;
	    }
	 
	    @Override
	    public void onClick(View textView){
	        // The context comes from the tapped TextView rather than from the adapter.
	        Context context = textView.getContext();
	        context.startActivity(mIntent);
	    }
	 
	    public Intent getIntent() {
	        return mIntent;
	    }
	}
}
