/*
 * Lists group names and turns a tap into a broadcast for whatever manages friends or groups.
 * getView chooses the mode for each row from meBean. With a member, the row click calls moveMember
 * and the operate button is hidden. Without one, the button asks to delete the group and the row
 * opens a rename dialog, and both end in sendTroopManage. The adapter never edits the list itself;
 * setData only swaps the reference, and the view refreshes once notifyDataSetChanged is called.
 */
package com.talralix.edu.im.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.model.MemberBean;

import java.util.List;

/**
 * The contact groups of TroopActivity. With a member (picker mode) a tap moves that member into
 * the group and closes the screen; without one a tap renames the group and the row's button
 * deletes it. Each change is a broadcast to the message center service.
 */
public class TroopAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	/**
	 * The member being moved; null selects manage mode.
	 */
	private MemberBean meBean;
	private LayoutInflater lInflater;

	public TroopAdapter(Context context, List<String> list, MemberBean meBean) {
		this.context = context;
		// The list is kept by reference, so changes the caller makes to it show on the next
		// redraw.
		this.data = list;
		this.meBean = meBean;
		lInflater = LayoutInflater.from(context);
	}

	public void setData(List<String> list) {
		data = list;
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
		if (convertView == null) {
			// Rows are recycled, so visibility and both listeners are set on every call; skipping
			// either would leave the mode or name of the previous row in place.
			convertView = lInflater.inflate(R.layout.troop_item, parent, false);
		}
		final String troopName = data.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.troop_item_name_tv);
		View vOperate = convertView.findViewById(R.id.troop_item_operate_ib);
		tvName.setText(troopName);
		if (meBean != null) {
			vOperate.setVisibility(View.GONE);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					moveMember(troopName);
				}
			});
		} else {
			vOperate.setVisibility(View.VISIBLE);
			vOperate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteTroop(troopName);
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					renameTroop(troopName);
				}
			});
		}
		return convertView;
	}

	/**
	 * friendManage 2 moves the member from its group to troopName; the result comes back on
	 * the friend ".result" action.
	 */
	private void moveMember(String troopName) {
		// Choosing the member's current group sends nothing but still closes the screen; the cast
		// means context must be an Activity.
		if (!troopName.equals(meBean.getTroopName())) {
			Intent intent = new Intent();
			intent.addCategory("com.talralix.edu.im.parent.category.friend");
			intent.setAction("com.talralix.edu.im.parent.action.friend.manage");
			intent.putExtra("friendManage", 2);
			intent.putExtra("account", meBean.getAccount());
			intent.putExtra("nickname", meBean.getuName());
			intent.putExtra("TROOP", meBean.getTroopName());
			intent.putExtra("TROOP_UPDATE", troopName);
			context.sendBroadcast(intent);
		}
		((Activity) context).finish();
	}

	private void deleteTroop(final String troopName) {
		new AlertDialog.Builder(context).setTitle("删除分组" + troopName)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A delete passes null as the new name, so the receiver gets a null
						// TROOP_UPDATE extra.
						sendTroopManage(-1, troopName, null);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void renameTroop(final String troopName) {
		final EditText editText = new EditText(context);
		editText.setText(troopName);
		new AlertDialog.Builder(context).setTitle("重命名分组").setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String newName = editText.getText().toString().trim();
						// A blank name or the unchanged name sends nothing and the dialog just
						// closes; the input is trimmed, so "  A " is sent as "A".
						if (!newName.equals("") && !newName.equals(troopName)) {
							sendTroopManage(1, troopName, newName);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * troopManage -1 deletes, 1 renames; TroopActivity hears the outcome on ".troop.result".
	 */
	private void sendTroopManage(int manage, String oldName, String newName) {
		Intent intent = new Intent();
		// The broadcast carries a category as well as an action, so a receiver's filter must list
		// both to match.
		intent.addCategory("com.talralix.edu.im.parent.category.troop");
		intent.setAction("com.talralix.edu.im.parent.action.troop.manage");
		intent.putExtra("troopManage", manage);
		intent.putExtra("TROOP", oldName);
		intent.putExtra("TROOP_UPDATE", newName);
		context.sendBroadcast(intent);
	}
}
