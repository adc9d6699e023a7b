/*
 * Shows the group (troop) names stored by CzingDBDAO.queryTroop and, when started with a
 * "memberBean" extra, lets the user create a new group to move that member into. The add dialog
 * checks the typed name, then sends a manage broadcast with troopManage 0. The outcome arrives as
 * a result broadcast handled by TroopReceive, which refreshes the list, shows a toast and closes
 * the screen. tempTroopName carries the typed name from the dialog to the receiver, and meBean
 * decides which mode the screen is in.
 */
package com.talralix.edu.im;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.adapter.TroopAdapter;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.model.MemberBean;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class TroopActivity extends BaseActivity {
	private static final String TAG = "TroopActivity";
	private TextView tvBack, tvTName, tvDone;
	private View rlAdd;
	private TroopAdapter troopAdapter;
	private ListView lvTroop;
	private TroopReceive troopReceive;
	private List<String> troopList;
	private MemberBean meBean = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// meBean must be read before initView, which branches on it; a null value means list-only
		// mode with no add row.
		meBean = (MemberBean)getIntent().getSerializableExtra("memberBean");
		
		initView();
		initData();
		registerTroopReceiver();			
	}
	
	@Override
	protected void onDestroy() {
		// Balances the registration made in onCreate by registerTroopReceiver.
		unregisterReceiver(troopReceive);
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		setContentView(R.layout.troop);
		tvBack = (TextView) findViewById(R.id.troop_title_back_tv);
		tvTName = (TextView) findViewById(R.id.troop_title_name_tv);
		tvDone = (TextView) findViewById(R.id.troop_title_done);
		lvTroop = (ListView) findViewById(R.id.troop_lv);
		
		tvBack.setOnClickListener(onClickListener);
		tvDone.setOnClickListener(onClickListener);

		// Only in member mode is the done button hidden and the add row shown, so addTroop is
		// reachable only when meBean is set.
		if (meBean != null) {
			tvTName.setText("选择分组");
			tvDone.setVisibility(View.GONE);

			rlAdd = findViewById(R.id.troop_add_rl);
			rlAdd.setOnClickListener(onClickListener);
			rlAdd.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 填充数据
	 */
	public void initData(){
		// Kept in a field because addTroop checks for duplicates against it and the receiver
		// replaces it after a successful change.
		troopList = CzingDBDAO.queryTroop();
		troopAdapter = new TroopAdapter(this, troopList, meBean);
		lvTroop.setAdapter(troopAdapter);
	}

	/**
	 * 添加分组
	 */
	public void addTroop() {
		final EditText editText = new EditText(this);
		// Prefilled with the member's current group name, so pressing OK without editing is
		// rejected as a duplicate whenever that name is already in troopList.
		editText.setText(meBean.getTroopName());
		new AlertDialog.Builder(this).setTitle("把好友移动到新建组")
				.setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stored in a field so the receiver can copy it into meBean after a
						// successful add; trimming turns "  " into "", which is rejected.
						tempTroopName = editText.getText().toString().trim();
						if (tempTroopName.equals("")) {
							Toast.makeText(TroopActivity.this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
						} else {
							boolean iSame = false;
							// The comparison is exact and case-sensitive, so "Class A" and "class
							// a" count as different names.
							for (String troopName : troopList) {
								if (tempTroopName.equals(troopName)) {
									iSame = true;
									break;
								}
							}
							if (iSame) {
								Toast.makeText(TroopActivity.this, "已存在同名分组", Toast.LENGTH_SHORT).show();	
							} else {
								Intent intent = new Intent();
								intent.addCategory("com.talralix.edu.im.parent.category.troop");
								intent.setAction("com.talralix.edu.im.parent.action.troop.manage");
								// troopManage 0 marks an add request; TROOP carries the old group
								// name, TROOP_UPDATE the new one, and ACCOUNT the part of the
								// account before '@' as returned by StringUtils.parseName.
								intent.putExtra("troopManage", 0);
								intent.putExtra("TROOP", meBean.getTroopName());
								intent.putExtra("TROOP_UPDATE", tempTroopName);
								intent.putExtra("ACCOUNT", StringUtils.parseName(meBean.getAccount()));								
								sendBroadcast(intent);
								Log.v(TAG, "send action:com.talralix.edu.im.parent.action.troop.manage" + "type:" + "troopAdd_type");
							}	
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	public void registerTroopReceiver() {
		troopReceive = new TroopReceive();
		IntentFilter filter = new IntentFilter();
		filter.addCategory("com.talralix.edu.im.parent.category.troop");
		filter.addAction("com.talralix.edu.im.parent.action.troop.result");
		// From API 33 a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
		// limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(troopReceive, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(troopReceive, filter);
		}
	}

	class TroopReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.talralix.edu.im.parent.action.troop.result")) {		
				// Both extras default to -2 when absent; a result other than 0 or -1 leaves
				// resultStr empty, so the toast shows only the action name.
				int result = intent.getIntExtra("manageResult", -2);
				int manage = intent.getIntExtra("troopManage", -2);
				String resultStr = "";
				
				// result: 0 成功, -1 失败; manage: 0 添加, -1 删除, 1 重命名
				if (result == 0) {
					resultStr = "成功";
					// Only an add changes the member's group, so only then is meBean updated from
					// tempTroopName.
					if (manage == 0) {
						meBean.setTroopName(tempTroopName);
					}
					// The list is read again from the database rather than edited in place, so it
					// shows what the manage step stored.
					troopList = CzingDBDAO.queryTroop();
					troopAdapter.setData(troopList);
					troopAdapter.notifyDataSetChanged();
				} else if (result == -1) {
					resultStr = "失败";
				}
				
				// For example, result 0 with manage 0 gives "添加分组成功", and result -1 with manage 1
				// gives "重命名分组失败".
				if (manage == 0) {
					resultStr = "添加分组" + resultStr;
				} else if (manage == -1) {
					resultStr = "删除分组" + resultStr;
				} else if (manage == 1){
					resultStr = "重命名分组" + resultStr;
				}
				Toast.makeText(TroopActivity.this, resultStr, Toast.LENGTH_LONG).show();
				// Every result broadcast closes the screen, whether it reports success or failure.
				finish();				
			}				
		}		
	}
	
	/**
	 * 控件点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both the back and done buttons simply close the screen; only the add row opens the
			// dialog.
			switch (v.getId()) {
			case R.id.troop_title_back_tv:
				finish();
				break;
			case R.id.troop_title_done:
				finish();
				break;
			case R.id.troop_add_rl:
				addTroop();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Written by the dialog's OK handler and read by TroopReceive; it stays null until a name
	 * passes both checks.
	 */
	private String tempTroopName;
}
