/*
 * Binds MemberBean entries to address-book rows and opens ChatActivity for the member that is
 * tapped. getView reuses row views through a ViewHolder kept in the view's tag. It loads the
 * avatar asynchronously through ImageCacheManager and picks a display name. On each bind it
 * installs a new click listener, which stores the member's xid in MainActivity.selectedId before
 * it starts the chat.
 */
package com.talralix.edu.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.ChatActivity;
import com.talralix.edu.im.MainActivity;
import com.talralix.edu.im.cache.ImageCacheManager;
import com.talralix.edu.im.model.MemberBean;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A member tab of the address book (classmates, home-school, class); a tap opens the chat with
 * that member.
 */
public class UserListAdapter extends BaseAdapter {

	/**
	 * The list passed to the constructor is used as it is, so changes to it appear in the rows
	 * after notifyDataSetChanged.
	 */
	private List<MemberBean> data;
	private Context context;
	private LayoutInflater lInflater;

	public UserListAdapter(Context context, List<MemberBean> list) {
		this.context = context;
		data = list;
		lInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.tab_friends_child_item, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.tab_friends_child_head_iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.tab_friends_child_name_tv);
			holder.tvAccount = (TextView) convertView.findViewById(R.id.tab_friends_child_account_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MemberBean mb = data.get(position);
		if (mb.getAvatar() != null) {
			ImageCacheManager.getInstance().setBitmap2View(mb.getAvatar(), holder.ivHead);
		}
		// Nickname, else real name, else the account's local part.
		String name = mb.getuName();
		if (name == null || name.equals("")) {
			name = mb.getRealName();
		}
		if (name == null || name.equals("")) {
			// parseName keeps the part of the account before '@', so "alice@example" is shown as
			// "alice".
			name = StringUtils.parseName(mb.getAccount());
		}
		holder.tvName.setText(name);
		holder.tvAccount.setText(StringUtils.parseName(mb.getAccount()));
		// A new listener is set on every bind so that the final mb it captures is the member now
		// at this position, not the one a recycled view showed before.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.selectedId = mb.getXid();
				Intent i = new Intent(context, ChatActivity.class);
				i.putExtra("type", 0);
				i.putExtra("memberBean", mb);
				// NEW_TASK is needed because context may not be an Activity, and starting an
				// activity from a non-Activity context requires this flag.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
		return convertView;
	}

	/**
	 * Holds the three child views so that recycled rows skip the findViewById lookups.
	 */
	private final class ViewHolder {
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvAccount;
	}
}
