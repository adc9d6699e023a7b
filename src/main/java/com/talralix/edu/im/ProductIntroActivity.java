/*
 * Shows the fixed function introduction layout and registers itself in EleduApplication's activity
 * list; the back text view closes the screen.
 */
package com.talralix.edu.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;

/**
 * 设置-关于-功能介绍
 */
public class ProductIntroActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EleduApplication.getInstance().addActivity(this);
		setContentView(R.layout.setting_function_intro);
		findViewById(R.id.function_intro_back_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
