/*
 * Shows the image files of one directory in a swipeable ViewFlow, with an "n/total" counter. The
 * directory comes from the "PHOTO_PATH" extra, or the camera folder on external storage when the
 * extra is absent. checkPhotoPath fills filePathList and sets index to the file whose path
 * contains "PHOTO_NAME". It must run before the adapter is built and setAdapter is called, since
 * both read the list and the start index. The switch listener then keeps the counter in step with
 * swiping.
 */
package com.talralix.edu.im;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.adapter.ImageAdapter;
import com.talralix.edu.im.ui.ViewFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览界面
 */
public class PhotoPreviewActivity extends Activity {

	private String photoPath;

	private String photoName;

	private List<String> filePathList = new ArrayList<String>();

	private View vbtnBack;

	private TextView vcurPos;

	private ViewFlow viewFlow;

	private ImageAdapter imageAdapter;

	/**
	 * Start position in filePathList, set by checkPhotoPath; it stays 0 when no name is given or
	 * no path matches.
	 */
	int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview);
		Intent intent = getIntent();
		photoPath = intent.getStringExtra("PHOTO_PATH");
		if (photoPath == null) {
			photoPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
		}
		if (intent.hasExtra("PHOTO_NAME")) {
			photoName = intent.getStringExtra("PHOTO_NAME");
		}
		vbtnBack = findViewById(R.id.photo_preview_back_tv);
		vcurPos = (TextView) findViewById(R.id.cur_photo_pos_tv);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		checkPhotoPath();
		imageAdapter = new ImageAdapter(this, filePathList);
		viewFlow.setAdapter(imageAdapter, index);

		vbtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PhotoPreviewActivity.this.finish();
			}
		});

		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				// position is 0-based and shown 1-based, so the third of five images reads "3/5".
				vcurPos.setText((position + 1) + "/" + filePathList.size());
			}
		});
	}

	/**
	 * 检查图片路径
	 */
	private boolean checkPhotoPath() {
		boolean flag = false;
		// An empty path shows a toast and leaves the list empty.
		if ((photoPath == null || "".equals(photoPath)) && !flag) {
			Toast.makeText(this, "图片路径不存在!!", 200).show();
		} else {
			File file = new File(photoPath);
			if (file.isDirectory()) {
				File[] fs = file.listFiles();
				// listFiles returns null on an I/O error; treating that as an empty array keeps
				// the loop from failing.
				if (fs == null) {
					fs = new File[0];
				}
				for (File f : fs) {
					// The suffix test is case-sensitive and has no dot, so "a.JPG" is skipped;
					// listFiles gives no ordering guarantee, so list order can vary.
					if (f.isFile() && (f.getName().endsWith("jpg") || f.getName().endsWith("png") || f.getName().endsWith("jpeg") || f.getName().endsWith("bmp") || f.getName().endsWith("gif"))) {
						filePathList.add(f.getAbsolutePath());
					}
				}
				// 寻找索引
				if (photoName != null && !photoName.equals("")) {
					// A linear search where the first path containing photoName as a substring
					// wins.
					for (; index < filePathList.size(); index++) {
						Log.v("filePathList", "photoName:" + photoName + ",index:" + index);
						if (filePathList.get(index).indexOf(photoName) > 0) {
							Log.v("filePathList break", "photoName:" + photoName + ",index:" + index);
							break;
						}
					}
					// A name with no match falls back to the first image.
					if (index == filePathList.size()) {
						index = 0;
					}
				}
				vcurPos.setText((index + 1) + "/" + filePathList.size());
				flag = true;
			} else {
				// A path that exists but is not a directory, or does not exist at all, gives only
				// a toast and an empty list.
				Toast.makeText(this, "预览图片路径错误!!", Toast.LENGTH_SHORT).show();
			}
		}
		return flag;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the configuration change to ViewFlow so it can lay out its pages again.
		viewFlow.onConfigurationChanged(newConfig);
	}

}
