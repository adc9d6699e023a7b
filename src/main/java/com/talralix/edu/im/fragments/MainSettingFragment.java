/*
 * Settings tab that shows the signed-in user's name and account and offers profile, about and quit
 * actions. onCreateView inflates the layout, binds the views and attaches one shared click
 * listener. onActivityCreated runs later and reads the UserBean from the application object to
 * fill the name and account labels. The listener dispatches on the clicked view's id. Quitting
 * goes through a confirmation dialog before the application's exit is called.
 */
package com.talralix.edu.im.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.AboutActivity;
import com.talralix.edu.im.PersonInfoActivity;
import com.talralix.edu.im.model.UserBean;

/**
 * 设置
 */
public class MainSettingFragment extends BaseFragment {
	View rootView;

	private RelativeLayout rlLogo;
	private ImageView ivIcon;
	private TextView tvUserName;
	private TextView tvAccount;
	private Button btQuit;
    private RelativeLayout rlAbout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_tab_setting_fragment, container, false);
		initSettingView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any exception from the cast or the lookup is only printed, and a null user skips the
		// update. In both cases the labels keep whatever text the layout gives them.
		try {
			EleduApplication app = (EleduApplication) getActivity().getApplicationContext();
			UserBean userBean = app.getUserBean();
            Log.d("userBean",String.valueOf(userBean));
			if(userBean != null){
				String userName = userBean.getUserName();
				String account = userBean.getAccount();
				tvUserName.setText(userName);
				tvAccount.setText(account);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has to run from onCreateView, before onActivityCreated, because onActivityCreated writes to
	 * tvUserName and tvAccount. ivIcon is looked up here but is not otherwise used in this class.
	 */
	private void initSettingView(View rootView) {
		rlLogo = (RelativeLayout) rootView.findViewById(R.id.setting_user_rl);
		ivIcon = (ImageView) rootView.findViewById(R.id.setting_user_icon_iv);
		tvUserName = (TextView) rootView.findViewById(R.id.setting_username_tv);
		tvAccount = (TextView) rootView.findViewById(R.id.setting_account_tv);
		btQuit = (Button) rootView.findViewById(R.id.setting_quit_bt);
        rlAbout = (RelativeLayout)rootView.findViewById(R.id.setting_about_rl);
        
		rlLogo.setOnClickListener(onClickListener);
        rlAbout.setOnClickListener(onClickListener);
		btQuit.setOnClickListener(onClickListener);
	}

	/**
	 * A single listener serves the user row, the about row and the quit button, telling them apart
	 * by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens the profile screen only when a UserBean is stored; with no user the tap does
			// nothing. The user's id, account and platform are passed along, with isMember set to
			// the string "0".
			case R.id.setting_user_rl: {
				EleduApplication app = (EleduApplication) getActivity().getApplicationContext();
				UserBean userBean = app.getUserBean();
				if(userBean != null){
					String userId = userBean.getId();
					String account = userBean.getAccount();
					String platform = userBean.getPlatform();
					Intent i = new Intent(getActivity(),PersonInfoActivity.class);
					i.putExtra("account",account);  
					i.putExtra("userId",userId);
					i.putExtra("isMember","0");
					i.putExtra("platform",platform);
					startActivity(i);
				}
				break;
			}
            case R.id.setting_about_rl: {
                Intent i = new Intent(getActivity(),AboutActivity.class);
                startActivity(i);
                break;
            }
			case R.id.setting_quit_bt:
				createDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only the positive button calls EleduApplication.getInstance().exit(). The negative button
	 * has a null listener, so it just dismisses the dialog and leaves the app running.
	 */
	private void createDialog() {
		AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
		mDialog.setTitle("退出");
		mDialog.setMessage("确定要退出吗?");
		mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EleduApplication.getInstance().exit();
			}
		});
		mDialog.setNegativeButton("取消", null);
		mDialog.show();
	}
}
