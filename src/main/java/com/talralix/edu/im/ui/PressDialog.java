/*
 * Dialog that animates a pressure-level image. onCreate takes the ClipDrawable from the layout.
 * show resets step and schedules rbVoice, which re-posts itself every 100 ms until dismiss removes
 * it.
 */
package com.talralix.edu.im.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.eltelix.mianyang.eduparent.R;

public class PressDialog extends Dialog{
	private static final int MSG_PROMPT_START = 1000;
    /**
     * Clip levels within the drawable range 0 to 10000; the last entry shows the whole image.
     */
    private static final int[] PREASURE_LEVELS = {3766, 4675, 5584, 6493, 7402, 8311, 10000};
    private static final int LEVEL_OFFSET = PREASURE_LEVELS[1] - PREASURE_LEVELS[0];
    
    ClipDrawable cd;
    
    private static final int PROMPT_START_STATE = (PREASURE_LEVELS.length * 2) - 1;
    private static final int OFFSET_TO_PROMPT = -130;

    int step = 0;

    /**
     * Drives the periodic cycling of the pressure level image.
     */
    Handler handler = new Handler();
    
    /**
     * Steps the level every 100 ms, wrapping at 7 entries, e.g. step=9 gives index 2 and level 5584;
     * the finally block keeps the loop running even if cd is null.
     */
    Runnable rbVoice = new Runnable() {
        public void run() {
            try {
            	
                    int index = step % PREASURE_LEVELS.length;
                    Log.d("", "------------index-----------" + index);
                    cd.setLevel(PREASURE_LEVELS[index]);
            } finally {
            	step++;
                handler.postDelayed(this, 100);
            }
        }
    };
	public PressDialog(Context context) {
		super(context, R.style.press_dialog);
	}

	public PressDialog(Context context, int theme) {
		super(context, R.style.press_dialog);
	}

	protected PressDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public static PressDialog create(Context context, String message,
			OnCancelListener cancelListener) {
		PressDialog dialog = new PressDialog(context);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
	
	@Override
	public void dismiss() {
		try {
			// Removes the callback before super.dismiss, so the cycling stops even when dismiss
			// throws the IllegalArgumentException that is swallowed here.
			handler.removeCallbacks(rbVoice);

			super.dismiss();
		} catch (IllegalArgumentException e) {
			// ignore
		}
	}
	
	@Override
	public void show() {
		super.show();
		step = 0;
		// super.show runs onCreate on the first show, so cd is already assigned before this first
		// step runs 10 ms later. Resetting step restarts the cycle at the lowest level each time
		// the dialog is shown.
		handler.postDelayed(rbVoice, 10);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_record_dialog);
		ImageView iv = (ImageView)findViewById(R.id.voice_preasure_iv);
		cd = (ClipDrawable)iv.getDrawable();
		cd.setLevel(0);
	}
}
