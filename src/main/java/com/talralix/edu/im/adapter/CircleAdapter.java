/*
 * Shows one row per group with its name and logo. getView reuses recycled rows and keeps a
 * ViewHolder in the row's tag, so the two child views are looked up only when a row is first
 * inflated. Name and logo are set on every call, so a reused row shows the current group.
 */
package com.talralix.edu.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.cache.ImageCacheManager;
import com.talralix.edu.im.model.GroupsBean;

import java.util.List;

public class CircleAdapter extends BaseAdapter{

	private List<GroupsBean> data;
	private Context context;
	private LayoutInflater lInflater;
	private String groupXid;

	public CircleAdapter(Context context, List<GroupsBean> list){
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
		if(convertView == null){
			convertView = lInflater.inflate(R.layout.main_groups_list_item, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView)convertView.findViewById(R.id.group_item_iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.group_item_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		GroupsBean group = data.get(position);
		String name = group.getName();
		holder.tvName.setText(name);
		String path = group.getLogo();
		// A null logo gets the layout's default logo, not a recycled view's previous image.
		if(path != null){
			ImageCacheManager.getInstance().setBitmap2View(path, holder.ivHead);
		}else{
			holder.ivHead.setImageResource(R.drawable.icon_groupinfo_g);
		}
		return convertView;
	}

	/**
	 * Replaces the list without notifying the view. Call notifyDataSetChanged afterwards so the
	 * rows redraw.
	 */
	public void setData(List<GroupsBean> list){
		data = list;
	}
	
	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	private final class ViewHolder{
		public ImageView ivHead;//头像
		public TextView tvName;//群组名称
	}
}
