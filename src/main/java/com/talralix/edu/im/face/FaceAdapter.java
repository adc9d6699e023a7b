/*
 * Grid adapter for the cells of one face page. Each cell is an ImageView inflated from
 * emotion_item_face and stored as its row's tag, so recycled cells skip findViewById. Blank cells
 * (id 0) clear the image, and every other cell shows the drawable with that resource id.
 */
package com.talralix.edu.im.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltelix.mianyang.eduparent.R;

import java.util.List;

/**
 * The faces of one page of the face panel; a blank cell (id 0) shows nothing.
 */
public class FaceAdapter extends BaseAdapter {

	/**
	 * Holds one page's cells, delete cell included, in display order.
	 */
	private List<EmotionBean> data;
	private LayoutInflater lInflater;

	public FaceAdapter(Context context, List<EmotionBean> list) {
		data = list;
		lInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView ivFace;
		if (convertView == null) {
			// Inflating against parent without attaching lets the cell take its layout params from
			// the grid.
			convertView = lInflater.inflate(R.layout.emotion_item_face, parent, false);
			ivFace = (ImageView) convertView.findViewById(R.id.emotion_item_face_iv);
			convertView.setTag(ivFace);
		} else {
			ivFace = (ImageView) convertView.getTag();
		}
		EmotionBean emoji = data.get(position);
		if (emoji.getId() == 0) {
			// The image must be cleared explicitly because a recycled cell may still show a face
			// from another position.
			ivFace.setImageDrawable(null);
		} else {
			ivFace.setImageResource(emoji.getId());
		}
		return convertView;
	}
}
