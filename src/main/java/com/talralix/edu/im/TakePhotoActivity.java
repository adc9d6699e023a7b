/*
 * Previews a photo whose path is built from the photoPath and photoName extras, then hands that
 * path back. Send returns RESULT_OK with the path in the resultPath extra, while back and cancel
 * both return RESULT_CANCELED.
 */
package com.talralix.edu.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eltelix.mianyang.eduparent.R;

/**
 * 拍照或选图后的确认界面：显示图片，发送时把图片路径（resultPath）交回聊天界面
 */
public class TakePhotoActivity extends Activity {

	private String resultPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takephoto);
		Intent intent = getIntent();
		// The two extras are joined as they are, so photoPath must end with a separator.
		resultPath = intent.getStringExtra("photoPath") + intent.getStringExtra("photoName");

		// 按屏幕宽度缩小解码，避免大图占满内存
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(resultPath, options);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		options.inSampleSize = 1;
		// The sample size doubles while the halved width still reaches the screen width; a 4000 px
		// photo on a 1080 px screen stops at 2 and decodes at 2000 px.
		while (options.outWidth / (options.inSampleSize * 2) >= screenWidth) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		ImageView ivPhoto = (ImageView) findViewById(R.id.takephoto_photo_iv);
		ivPhoto.setImageBitmap(BitmapFactory.decodeFile(resultPath, options));

		View.OnClickListener cancel = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		};
		findViewById(R.id.takephoto_back_tv).setOnClickListener(cancel);
		findViewById(R.id.takephoto_cancel_btn).setOnClickListener(cancel);
		findViewById(R.id.takephoto_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("resultPath", resultPath);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
