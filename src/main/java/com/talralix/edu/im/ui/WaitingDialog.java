package com.talralix.edu.im.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;

/**
 * Bottom-anchored progress dialog whose message is set before showing.
 */
public class WaitingDialog extends AlertDialog implements DialogInterface {

	private String message;

	public WaitingDialog(Context paramContext) {
		super(paramContext, R.style.common_alert_dialog_theme);
	}

	public WaitingDialog(Context paramContext, boolean paramBoolean,
			OnCancelListener paramOnCancelListener) {
		this(paramContext);
		setCancelable(paramBoolean);
		setOnCancelListener(paramOnCancelListener);
	}

	public static WaitingDialog create(Context paramContext) {
		return create(paramContext, null, null);
	}

	public static WaitingDialog create(Context paramContext, int paramInt) {
		return create(paramContext, paramContext.getString(paramInt), null);
	}

	public static WaitingDialog create(Context paramContext, int paramInt,
			OnCancelListener paramOnCancelListener) {
		return create(paramContext, paramContext.getString(paramInt),
				paramOnCancelListener);
	}

	public static WaitingDialog create(Context paramContext, String paramString) {
		return create(paramContext, paramString, null);
	}

	public static WaitingDialog create(Context paramContext,
			String paramString, OnCancelListener paramOnCancelListener) {
		WaitingDialog localWaitingDialog = new WaitingDialog(paramContext);
		// The message is applied only in onCreate, so setMessage after the first show has no
		// visible effect.
		localWaitingDialog.message = paramString;
		localWaitingDialog.setOnCancelListener(paramOnCancelListener);
		return localWaitingDialog;
	}

	/**
	 * IllegalArgumentException from dismissing is swallowed so a dismiss after the window is gone
	 * does not crash.
	 */
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			// ignore
		}
	}

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.vw_waiting);
		((TextView) findViewById(R.id.waiting_message)).setText(message);
		getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	public void setMessage(int paramInt) {
		this.message = getContext().getString(paramInt);
	}

	public void setMessage(String paramString) {
		this.message = paramString;
	}
}
