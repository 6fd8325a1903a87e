/*
 * Builds a modal message dialog from a fixed layout. getDialog fills the title, the message and a
 * positive button, and hides the second button. getBaseDialog reuses getDialog, then shows the
 * second button as the negative one. setButton wires each button to call its listener with the
 * dialog and its which-constant, then dismiss.
 */
package com.calvoza.schoolfootball.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;

/**
 * Dialog with a title, a message and one or two buttons; it cannot be cancelled, only closed by
 * a button. A button calls its listener and then dismisses the dialog.
 */
public class BaseDialog extends Dialog {

	private TextView mHtvTitle, mHtvMessage;
	private Button mBtnButton1, mBtnButton2;

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.where_dialog_base);
		mHtvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mHtvMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);
		mBtnButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mBtnButton2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
		// The back key and touches outside are both ignored, so the dialog closes only through a
		// button.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	/** 两个按钮的对话框 **/
	public static BaseDialog getBaseDialog(Context context, String title, String message, String button1,
			DialogInterface.OnClickListener listener1, String button2, DialogInterface.OnClickListener listener2) {
		BaseDialog dialog = getDialog(context, title, message, button1, listener1);
		// BUTTON_NEGATIVE lets one listener shared by both buttons tell them apart through which.
		dialog.setButton(dialog.mBtnButton2, button2, listener2, DialogInterface.BUTTON_NEGATIVE);
		return dialog;
	}

	/** 一个按钮的对话框 **/
	public static BaseDialog getDialog(Context context, String title, String message, String button1,
			DialogInterface.OnClickListener listener1) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.mHtvTitle.setText(title);
		dialog.mHtvMessage.setText(message);
		dialog.setButton(dialog.mBtnButton1, button1, listener1, DialogInterface.BUTTON_POSITIVE);
		// Hidden here; getBaseDialog makes it visible again through setButton.
		dialog.mBtnButton2.setVisibility(View.GONE);
		return dialog;
	}

	private void setButton(Button button, String text, final DialogInterface.OnClickListener listener,
			final int which) {
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(BaseDialog.this, which);
				}
				// Dismissed after the listener runs, whether or not a listener was given.
				dismiss();
			}
		});
	}
}
