/*
 * Feeds an expandable friends list in which each map key is a group header and that key's
 * MemberBean list supplies the child rows, showing display name, avatar and the account's local
 * part. The constructor and setMap copy the map's keys into an array, and positions index that
 * array. Binding a child writes checkNick's fallback name back into the bean, so anything that
 * later reads getuName sees that name too. Tapping a child row, or a view wired through
 * setChildViewListener, stores the member's xid in MainActivity.selectedId and opens ChatActivity
 * with the bean.
 */
package com.talralix.edu.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.ChatActivity;
import com.talralix.edu.im.MainActivity;
import com.talralix.edu.im.cache.ImageCacheManager;
import com.talralix.edu.im.model.MemberBean;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class MainFriendsTabAdapter extends BaseExpandableListAdapter {

	private Map<String, List<MemberBean>> map;
	/**
	 * Keys in iteration order at the time the map was set; getGroup indexes this array.
	 */
	private Object[] group;
	private Context context;
	private LayoutInflater lInflater;
	private Handler handler = new Handler();

	public MainFriendsTabAdapter(Context mcontext, Map<String, List<MemberBean>> mmap) {
		context = mcontext;
		lInflater = LayoutInflater.from(mcontext);
		map = mmap;
		group = mmap.keySet().toArray();
	}

	public void setMap(Map<String, List<MemberBean>> map) {
		this.map = map;
		group = map.keySet().toArray();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return map.get(getGroup(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressWarnings("deprecation")
  @Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewChildHolder cHolder;
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.tab_friends_child_item, null);
			cHolder = new ViewChildHolder();
			cHolder.ivHead = (ImageView) convertView.findViewById(R.id.tab_friends_child_head_iv);
			cHolder.tvName = (TextView) convertView.findViewById(R.id.tab_friends_child_name_tv);
			cHolder.tvAccount = (TextView) convertView.findViewById(R.id.tab_friends_child_account_tv);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ViewChildHolder) convertView.getTag();
		}
		MemberBean mb = (MemberBean) getChild(groupPosition, childPosition);
		// The fallback name is saved into the bean as well as shown, so on later binds checkNick
		// returns it unchanged.
		mb.setuName(checkNick(mb));
		// Without an avatar the row gets the layout's default head, not a recycled row's image.
		if (mb.getAvatar() != null) {
			ImageCacheManager.getInstance().setBitmap2View(mb.getAvatar(), cHolder.ivHead);
		} else {
			cHolder.ivHead.setImageResource(R.drawable.icon_personinfo_g);
		}
		cHolder.tvName.setText(mb.getuName());
		// parseName keeps the part of the address before the @, so "tom@host" is shown as "tom".
		cHolder.tvAccount.setText(StringUtils.parseName(mb.getAccount()));
		// Keyed tag, because the plain tag holds the holder; the listener reads the bean bound
		// now, not one from the view's earlier use.
		convertView.setTag(R.id.tab_friends_child_item_rl, mb);
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MemberBean mb = (MemberBean) v.getTag(
        R.id.tab_friends_child_item_rl);
        // selectedId takes the bean's own xid before the chat is started.
        MainActivity.selectedId = mb.getXid();
        Intent i = new Intent(context, ChatActivity.class);
        i.putExtra("type", 0);
        i.putExtra("memberBean", mb);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return map.get(getGroup(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return map.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressWarnings("deprecation")
  @Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewGroupHolder gHolder;
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.tab_friends_group_item, null);
			gHolder = new ViewGroupHolder();
			gHolder.tvName = (TextView) convertView.findViewById(R.id.tab_friends_group_name_tv);
			convertView.setTag(gHolder);
		} else {
			gHolder = (ViewGroupHolder) convertView.getTag();
		}
		gHolder.tvName.setText(getGroup(groupPosition).toString());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Gives any view the same chat-opening click as a child row, but with the bean fixed when this
	 * is called instead of read from a tag.
	 */
	public void setChildViewListener(View itemView, final MemberBean mb) {
		itemView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.selectedId = mb.getXid();
				Intent i = new Intent(context, ChatActivity.class);
				i.putExtra("type", 0);
				i.putExtra("memberBean", mb);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
	}

	/**
	 * Returns the first non-empty value of user name, then real name, then the account's local
	 * part, and "" if none exist; for example uName "", realName null and account "amy@host" give
	 * "amy".
	 */
	public String checkNick(MemberBean mb) {
		if (mb.getuName() != null && !mb.getuName().equals("")) {
			return mb.getuName();
		} else {
			if (mb.getRealName() != null && !mb.getRealName().equals("")) {
				return mb.getRealName();
			} else {
				if (mb.getAccount() != null && !mb.getAccount().equals("")) {
					return StringUtils.parseName(mb.getAccount());
				} else {
					return "";
				}
			}
		}
	}
	
	/**
	 * Holds a child row's views so rebinding a recycled row skips the lookups.
	 */
	private final class ViewChildHolder {
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvAccount;
	}
	
	private final class ViewGroupHolder {
		public TextView tvName;
	}
}
