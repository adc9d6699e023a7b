/*
 * Shows an image and lets the user draw red strokes on it with a finger. onCreate loads the image
 * through loadImage into a mutable bitmap, binds a Canvas to that bitmap and builds the layout in
 * code. The touch listener draws straight into the bitmap, so the ImageView only needs
 * invalidating. If loading fails, the screen shows a toast and closes without setting a result.
 */
package com.talralix.edu.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 问一问：在图片上用手指圈画。完成时图片以 data:image/png;base64 文本存入 VEV_SP 的 EDIT_IMAGE，
 * 结果码为 1（VEVActivity 再交给页面的 setImageUrl）。
 */
public class EditPhotoActivity extends Activity {

	/**
	 * The longest side in pixels kept after loading; for example, 3000x2000 becomes 1024x682.
	 */
	private static final int MAX_SIZE = 1024;

	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint;
	private ImageView ivPhoto;
	/**
	 * The last touch point in bitmap coordinates, used as the start of the next line segment.
	 */
	private float lastX, lastY;

	/**
	 * imageUrl：图片文件路径、file:// 或 content:// 地址，或 data: 地址；title 为空时用默认标题
	 */
	public static Intent createIntent(Context context, String imageUrl, String title) {
		Intent intent = new Intent(context, EditPhotoActivity.class);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("title", title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		setTitle(title != null ? title : "编辑图片");
		try {
			// A null imageUrl throws inside loadImage and is caught here as well, which leaves
			// bitmap null.
			bitmap = loadImage(getIntent().getStringExtra("imageUrl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			Toast.makeText(this, "图片打开失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		canvas = new Canvas(bitmap);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Stroke width scales with the image at 1% of the long side plus 1; a 1024 px side gives
		// 11.24.
		paint.setStrokeWidth(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 100f + 1);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ivPhoto = new ImageView(this);
		ivPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ivPhoto.setImageBitmap(bitmap);
		root.addView(ivPhoto, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		Button btnCancel = new Button(this);
		btnCancel.setText("取消");
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button btnSave = new Button(this);
		btnSave.setText("完成");
		buttons.addView(btnSave, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);

		ivPhoto.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 从屏幕坐标换算到图片坐标
				Matrix inverse = new Matrix();
				ivPhoto.getImageMatrix().invert(inverse);
				// Touch coordinates include the view's padding while the image matrix starts
				// inside it, so the padding is subtracted before mapping.
				float[] point = { event.getX() - ivPhoto.getPaddingLeft(), event.getY() - ivPhoto.getPaddingTop() };
				inverse.mapPoints(point);
				// ACTION_DOWN only sets the start point; each later move or up event draws from
				// the previous point, which joins the samples into one stroke.
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					canvas.drawLine(lastX, lastY, point[0], point[1], paint);
					ivPhoto.invalidate();
				}
				lastX = point[0];
				lastY = point[1];
				return true;
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				// NO_WRAP keeps the Base64 text on one line, so the data URL contains no line
				// breaks.
				String image = "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
				getSharedPreferences("VEV_SP", MODE_PRIVATE).edit().putString("EDIT_IMAGE", image).commit();
				setResult(1); // VEVActivity 只认结果码 1
				finish();
			}
		});
	}

	/**
	 * 读出图片，长边超过 MAX_SIZE 时缩小，返回可在上面画的副本
	 */
	private Bitmap loadImage(String imageUrl) throws IOException {
		Bitmap source;
		// For a data URL only the part after the first comma is decoded; the header before it is
		// not checked.
		if (imageUrl.startsWith("data:")) {
			byte[] bytes = Base64.decode(imageUrl.substring(imageUrl.indexOf(',') + 1), Base64.DEFAULT);
			source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} else {
			Uri uri = Uri.parse(imageUrl);
			InputStream in = uri.getScheme() == null ? new FileInputStream(imageUrl)
					: getContentResolver().openInputStream(uri);
			try {
				source = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		}
		// Decoding returns null for data that is not an image, and onCreate treats that as a
		// failed load.
		if (source == null) {
			return null;
		}
		int longSide = Math.max(source.getWidth(), source.getHeight());
		if (longSide > MAX_SIZE) {
			// Both sides are scaled by MAX_SIZE/longSide in integer math, with the multiplication
			// done first so the ratio is not truncated to 0.
			source = Bitmap.createScaledBitmap(source, source.getWidth() * MAX_SIZE / longSide,
					source.getHeight() * MAX_SIZE / longSide, true);
		}
		// Canvas needs a mutable bitmap, and decoded bitmaps are generally immutable, so a mutable
		// ARGB_8888 copy is returned.
		return source.copy(Bitmap.Config.ARGB_8888, true);
	}
}
