/*
 * Shows the about screen: onCreate registers the activity with the application, inflates the
 * layout, looks up its rows and attaches one shared click listener, which dispatches on view id to
 * close the screen or open the introduction, help or feedback screens.
 */
package com.talralix.edu.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;

/**
 * 设置-关于
 */
public class AboutActivity extends Activity {
	/*顶部返回按钮*/
	private TextView tvBack;
	/*版本更新*/
	private RelativeLayout rlUpdate;
	/*功能介绍*/
	private RelativeLayout rlIntro;
	/*帮助中心*/
	private RelativeLayout rlHelp;
	/*问题反馈*/
	private RelativeLayout rlProblem;
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View view) {
			// Ids not listed here fall through the switch and do nothing.
			switch(view.getId()){
			//顶部返回
			case R.id.about_back_tv:
				// finish() closes only this screen, returning to the previous activity in the back
				// stack.
				finish();
				break;
			//功能介绍
			case R.id.about_function_intro_rl:
				Intent intro=new Intent(AboutActivity.this,ProductIntroActivity.class);
				startActivity(intro);
				break;
			//帮助中心
			case R.id.about_help_center_rl:
				Intent help=new Intent(AboutActivity.this,HelpCenterActivity.class);
				startActivity(help);
				break;
			//问题反馈
			case R.id.about_problem_feedback_rl:
				Intent i = new Intent(AboutActivity.this, FeedbackActivity.class);
				startActivity(i);
				break;
			}
		}

	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EleduApplication.getInstance().addActivity(this);
		setContentView(R.layout.setting_about);

		// These lookups must come after setContentView; before it the views do not exist and
		// findViewById returns null, so the listener calls below would throw.
		tvBack=(TextView)findViewById(R.id.about_back_tv);
		rlUpdate=(RelativeLayout)findViewById(R.id.about_version_update_rl);
		rlIntro=(RelativeLayout)findViewById(R.id.about_function_intro_rl);
		rlHelp=(RelativeLayout)findViewById(R.id.about_help_center_rl);
		rlProblem=(RelativeLayout)findViewById(R.id.about_problem_feedback_rl);
		
		
		tvBack.setOnClickListener(onClickListener);
		rlIntro.setOnClickListener(onClickListener);
		rlHelp.setOnClickListener(onClickListener);
	    rlProblem.setOnClickListener(onClickListener);
		
	}
}
