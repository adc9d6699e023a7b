/*
 * Shows the discover tab: it inflates a layout of seven tappable rows, binds every row to one
 * shared click listener, and leaves it to that listener to decide what a tap does. Five rows open
 * MainEventActivity with the tapped row's view id passed as the "ID" extra, while the scan and
 * shake rows only show a coming-soon toast. The activity is kept in context during onCreate so the
 * listener's toasts have a Context later.
 */
package com.talralix.edu.im.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.MainEventActivity;

public class MainDiscoverFragment extends BaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set here, before any click, because the scan and shake branches pass it
		// to Toast.makeText.
		this.context = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(
				R.layout.main_tab_discover_frament, null);
		View v_rm_friendcircle = rootView
				.findViewById(R.id.rl_recommend_friends_circle);
		View v_same_grade = rootView.findViewById(R.id.rl_same_grade);
		View v_near_person = rootView.findViewById(R.id.rl_near_person);
		View v_near_action = rootView.findViewById(R.id.rl_near_action);
		View v_friend_circle = rootView.findViewById(R.id.rl_friends_circle);
		View v_yi_sao = rootView.findViewById(R.id.sao_yi_sao);
		View v_shake = rootView.findViewById(R.id.to_shake);

		v_rm_friendcircle.setOnClickListener(onClickListener);
		v_same_grade.setOnClickListener(onClickListener);
		v_near_person.setOnClickListener(onClickListener);
		v_near_action.setOnClickListener(onClickListener);
		v_friend_circle.setOnClickListener(onClickListener);
		v_yi_sao.setOnClickListener(onClickListener);
		v_shake.setOnClickListener(onClickListener);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * 各种点击监听事件的集合
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// isRealize starts true and is cleared only by the toast-only branches, so the single
			// startActivity at the end runs for every other id.
			boolean isRealize = true;
			Intent intent = new Intent();
			int id = v.getId();
			switch (id) {
			case R.id.sao_yi_sao:
				isRealize = false;
				Toast.makeText(context, "扫一扫功能即将开放，敬请期待！",
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.to_shake:
				isRealize = false;
				Toast.makeText(context, "摇一摇功能即将开放，敬请期待！",
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.rl_friends_circle:
				// The row's own view id is the only extra, so MainEventActivity receives the same
				// R.id value that selected this case; the five navigation cases differ only in
				// that value.
				intent.putExtra("ID", id);
				intent.setClass(getActivity(), MainEventActivity.class);
				break;
			case R.id.rl_recommend_friends_circle:
				intent.putExtra("ID", id);
				intent.setClass(getActivity(), MainEventActivity.class);
				break;
			case R.id.rl_same_grade:
				intent.putExtra("ID", id);
				intent.setClass(getActivity(), MainEventActivity.class);
				break;
			case R.id.rl_near_person:
				intent.putExtra("ID", id);
				intent.setClass(getActivity(), MainEventActivity.class);
				break;
			case R.id.rl_near_action:
				intent.putExtra("ID", id);
				intent.setClass(getActivity(), MainEventActivity.class);
				break;
			default:
				break;
			}
			if (isRealize) {
				startActivity(intent);
			}
		}
	};

}
