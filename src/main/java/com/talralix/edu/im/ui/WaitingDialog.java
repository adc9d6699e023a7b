/*
 * Waiting AlertDialog that shows a message near the bottom centre of the screen. Every create
 * overload ends in the String version, which stores the message and the cancel listener. The
 * message reaches the text view only in onCreate, so calling setMessage after the dialog has been
 * created does not change the text already shown.
 */
package com.talralix.edu.im.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;

public class WaitingDialog extends AlertDialog implements DialogInterface {

	private String message;

	public WaitingDialog(Context context) {
		super(context, R.style.common_alert_dialog_theme);
	}

	/**
	 * Goes through this(context), so this constructor also uses the common alert theme.
	 */
	public WaitingDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		this(context);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
	}

	public static WaitingDialog create(Context context) {
		return create(context, null, null);
	}

	public static WaitingDialog create(Context context, int messageId) {
		// The resource id is resolved into a string immediately, using the given context.
		return create(context, context.getString(messageId), null);
	}

	public static WaitingDialog create(Context context, int messageId,
			OnCancelListener cancelListener) {
		return create(context, context.getString(messageId),
				cancelListener);
	}

	public static WaitingDialog create(Context context, String message) {
		return create(context, message, null);
	}

	public static WaitingDialog create(Context context,
			String message, OnCancelListener cancelListener) {
		WaitingDialog dialog = new WaitingDialog(context);
		dialog.message = message;
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	/**
	 * Swallows the IllegalArgumentException that super.dismiss may throw; all other exceptions
	 * still propagate.
	 */
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			// ignore
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vw_waiting);
		((TextView) findViewById(R.id.waiting_message)).setText(message);
		getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	public void setMessage(int messageId) {
		this.message = getContext().getString(messageId);
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
