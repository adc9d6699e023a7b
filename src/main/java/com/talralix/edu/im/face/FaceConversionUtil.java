package com.talralix.edu.im.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import com.eltelix.mianyang.eduparent.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Faces in chat text: a face travels as its text code (e.g. "[smile]") and is drawn as an image
 * span. The faces are read from assets/emotion.txt, one "drawable_name,[code]" a line.
 */
public class FaceConversionUtil {

	private static final String TAG = "FaceConversionUtil";
	/** Faces on a page; the page's last cell is the delete face. */
	private static final int PAGE_SIZE = 20;
	/**
	 * A bracketed run with no bracket inside, so in "[[smile]]" only "[smile]" matches.
	 */
	private static final Pattern FACE_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil instance;

	/** text code -> drawable id */
	private Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	/** The face panel's pages. */
	public List<List<EmotionBean>> emojiLists = new ArrayList<List<EmotionBean>>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * Loads the face list once and builds the pages: PAGE_SIZE cells, blanks filling the last
	 * page, then the delete face.
	 */
	public synchronized void getFileText(Context context) {
		// Loaded only once; if no face loads, the file is read again on every call.
		if (!emojiMap.isEmpty()) {
			return;
		}
		List<EmotionBean> faces = new ArrayList<EmotionBean>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(
					"emotion.txt"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// A line that does not split into exactly two parts is skipped.
				String[] parts = line.trim().split(",");
				if (parts.length != 2) {
					continue;
				}
				int resId = context.getResources().getIdentifier(parts[0], "drawable",
						context.getPackageName());
				// getIdentifier returns 0 for an unknown drawable name; such lines are skipped.
				if (resId != 0) {
					emojiMap.put(parts[1], resId);
					faces.add(new EmotionBean(resId, parts[1]));
				}
			}
			br.close();
		} catch (Exception e) {
			Log.e(TAG, "emotion.txt", e);
		}
		List<List<EmotionBean>> pages = new ArrayList<List<EmotionBean>>();
		// Each page has PAGE_SIZE + 1 cells. For example, 45 faces give 3 pages, and the last one
		// holds 5 faces, 15 blanks and the delete cell.
		for (int i = 0; i < faces.size(); i += PAGE_SIZE) {
			List<EmotionBean> page = new ArrayList<EmotionBean>(faces.subList(i,
					Math.min(i + PAGE_SIZE, faces.size())));
			while (page.size() < PAGE_SIZE) {
				page.add(new EmotionBean(0, ""));
			}
			page.add(new EmotionBean(R.drawable.face_del_icon, ""));
			pages.add(page);
		}
		// Refilled in place, so holders of emojiLists see the new pages.
		emojiLists.clear();
		emojiLists.addAll(pages);
	}

	/**
	 * Shows the first maxFaces known codes in text as images of size x size pixels; other text,
	 * unknown codes included, stays as it is.
	 */
	public SpannableString getExpressionString(Context context, String text, int size, int maxFaces) {
		getFileText(context);
		SpannableString spannableString = new SpannableString(text);
		Matcher matcher = FACE_CODE.matcher(text);
		int count = 0;
		// Only known codes count toward maxFaces; unknown codes neither count nor change.
		while (count < maxFaces && matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				spannableString.setSpan(new ImageSpan(context, faceBitmap(context, resId, size)),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				count++;
			}
		}
		return spannableString;
	}

	/**
	 * The chosen face as text to append to the message being written: its code, shown as the
	 * image.
	 */
	public SpannableString addFace(Context context, int imgId, String character) {
		int size = (int) context.getResources().getDimension(R.dimen.chat_emotion_size);
		SpannableString spannableString = new SpannableString(character);
		spannableString.setSpan(new ImageSpan(context, faceBitmap(context, imgId, size)), 0,
				character.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	private Bitmap faceBitmap(Context context, int resId, int size) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		// Scaled to a square whatever the drawable's aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}
}
