/*
 * Lists friend search results as MemberBean rows showing an avatar, a name and the account. The
 * name shown is the real name when EleduApplication.isRealName is set; otherwise it is the user
 * name after checkNick's fallback has been written into the bean. Tapping a row opens
 * MainEventActivity in a new task, passing the layout id as "ID" and the row's account as
 * "UACCOUNT".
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

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.MainEventActivity;
import com.talralix.edu.im.cache.ImageCacheManager;
import com.talralix.edu.im.model.MemberBean;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class SearchFriendsAdapter extends BaseAdapter {

	private List<MemberBean> data;
	private Context context;
	private LayoutInflater lInflater;

	public SearchFriendsAdapter(Context context, List<MemberBean> list) {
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

	@SuppressWarnings("deprecation")
  @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder cHolder;
		if (convertView == null) {
			// The holder on the plain tag lets recycled rows skip the findViewById lookups.
			convertView = lInflater.inflate(R.layout.friend_search_item, null);
			cHolder = new ViewHolder();
			cHolder.ivHead = (ImageView) convertView.findViewById(R.id.friend_search_avatar_iv);
			cHolder.tvName = (TextView) convertView.findViewById(R.id.friend_search_name_tv);
			cHolder.tvAccount = (TextView) convertView.findViewById(R.id.friend_search_id_tv);
			convertView.setTag(cHolder);
		} else {
			cHolder = (ViewHolder) convertView.getTag();
		}
		MemberBean mb = data.get(position);
		// The fallback is stored into the bean even when the real name is what gets shown.
		mb.setuName(checkNick(mb));
		if (mb.getAvatar() != null) {
			ImageCacheManager.getInstance().setBitmap2View(mb.getAvatar(), cHolder.ivHead);
		} else {
			// Clearing the image stops a recycled row from keeping the previous result's avatar.
			cHolder.ivHead.setImageDrawable(null);
		}
		// With isRealName set, the stored real name is shown as it is, even when it is null or
		// empty.
		if (EleduApplication.isRealName) {
			cHolder.tvName.setText(mb.getRealName());
		} else {
			cHolder.tvName.setText(mb.getuName());
		}
		// The full account is shown, not its local part.
		cHolder.tvAccount.setText(mb.getAccount());

		// The layout resource id serves both as the tag key and as the "ID" extra that the
		// listener sends.
		convertView.setTag(R.layout.friend_search_item, mb);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MemberBean mb = (MemberBean) v
						.getTag(R.layout.friend_search_item);
				Intent intent = new Intent(context,
						MainEventActivity.class);
				intent.putExtra("ID", R.layout.friend_search_item);
				intent.putExtra("UACCOUNT", mb.getAccount());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Fallback order is user name, real name, the account's local part, then ""; for example uName
	 * null, realName "Li" gives "Li".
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
	 * Caches a result row's views between binds.
	 */
	private final class ViewHolder {
		public ImageView ivHead;
		public TextView tvName;
		public TextView tvAccount;
	}
}
