/*
 * Adapts a list of file paths for a list or gallery view, with one image_preview row per path.
 * getView reuses convertView when it is given and decodes the file again each time a row is shown;
 * nothing is cached.
 */
package com.talralix.edu.im.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltelix.mianyang.eduparent.R;

import java.util.List;

/**
 * The photos of a folder for the preview flow, each decoded at about the screen's size.
 */
public class ImageAdapter extends BaseAdapter {

	private List<String> filePathList;
	private LayoutInflater lInflater;
	private DisplayMetrics metrics;

	public ImageAdapter(Context context, List<String> filePathList) {
		this.filePathList = filePathList;
		lInflater = LayoutInflater.from(context);
		metrics = context.getResources().getDisplayMetrics();
	}

	@Override
	public int getCount() {
		return filePathList.size();
	}

	@Override
	public Object getItem(int position) {
		return filePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = lInflater.inflate(R.layout.image_preview, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.zoom_image_view);
		String path = filePathList.get(position);

		// A photo larger than the screen is read at a power-of-two fraction of its size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode loads no pixels and fills only outWidth and outHeight.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Both sides are checked. For 4000x3000 on a 1080x1920 screen, the first step gives 2000 >
		// 1080 and sample becomes 2; the next step gives 1000 and 750, neither over the limit, so
		// the photo decodes at 2000x1500.
		while (options.outWidth / (sample * 2) > metrics.widthPixels
				|| options.outHeight / (sample * 2) > metrics.heightPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
		return convertView;
	}
}
