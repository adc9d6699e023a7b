/*
 * Shows a welcome screen that closes when the govev_tv view is tapped or after ten seconds.
 */
package com.talralix.edu.im;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.eltelix.mianyang.eduparent.R;

public class WelcomeVevActivity extends Activity {

	View btnGo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_vev);
		Handler handler = new Handler();
		btnGo = findViewById(R.id.govev_tv);
		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 10 * 1000);

	}

}
