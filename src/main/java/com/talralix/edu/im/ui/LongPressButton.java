/*
 * Button that detects a long press by itself. ACTION_DOWN posts a runnable after the system
 * long-press timeout; when it runs, it notifies the optional LongPressOperation and calls
 * performLongClick. Moving past the slop, lifting the finger, or a cancel removes the pending
 * runnable. Every touch event is still passed on to Button's own handling. The key overrides only
 * log.
 */
package com.talralix.edu.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

public class LongPressButton extends Button {

	private int mLastMotionX;
	private int mLastMotionY;
	private boolean isMoved;
	/**
	 * Distance in pixels, checked on each axis. For example, a press at (100,100) that moves to
	 * (115,125) has dy 25, which exceeds 20, so the long press is cancelled.
	 */
	private static final int TOUCH_SLOP = 20;
	/**
	 * May be null; it is set through setLongPressOperation, and both call sites check for null.
	 */
	LongPressOperation longPressOperation;

	public LongPressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LongPressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LongPressButton(Context context) {
		super(context);
	}

	Runnable mLongPressRunnable = new Runnable() {
		public void run() {
			Log.i("LongPressButton", "mLongPressRunnable excuted");
			if (longPressOperation != null) {
				longPressOperation.doStartLongPress();
			}
			performLongClick();
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		Log.i("LongPressButton", "mLongPressRunnable excuted");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i("LongPressButton", "-------------ACTION_DOWN-----------");
			mLastMotionX = x;
			mLastMotionY = y;
			isMoved = false;
			postDelayed(mLongPressRunnable,
					ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i("LongPressButton", "-------------ACTION_MOVE-----------");
			// Once the slop has been exceeded, moving back inside it does not re-arm the long
			// press until the next ACTION_DOWN.
			if (isMoved)
				break;
			if (Math.abs(mLastMotionX - x) > TOUCH_SLOP
					|| Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
				isMoved = true;
				removeCallbacks(mLongPressRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.i("LongPressButton", "-------------ACTION_UP-----------");
			// doEndLongPress is called on every release, even when no long press started.
			removeCallbacks(mLongPressRunnable);
			if (longPressOperation != null) {
				longPressOperation.doEndLongPress();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPressRunnable);
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("", "------------onKeyDown------------------");
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Log.d("", "------------onKeyLongPress------------------");
		return super.onKeyLongPress(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("", "------------onKeyUp------------------");
		return super.onKeyUp(keyCode, event);
	}
	
	public void setLongPressOperation(LongPressOperation longPressOperation){
		this.longPressOperation = longPressOperation;
	}

}
