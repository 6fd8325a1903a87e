/*
 * A cancelable full-screen loading dialog. Init sets the message and shows the dialog. Because
 * dismiss is guarded, calling it while the dialog is hidden does nothing.
 */
package com.calvoza.schoolfootball.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;

public class LoadingDialog extends Dialog {

	private TextView mHtvText;

	public LoadingDialog(Context context) {
		super(context,R.style.Theme_Light_FullScreenDialogActss);
		setView();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public void setView() {
		setContentView(R.layout.where_dialog_flipping_loading);
		mHtvText = (TextView) findViewById(R.id.loadingdialog_htv_text);

	}

	public void Init(String mText) {
		// The dialog is shown only if the layout held the text view.
		if (mHtvText != null) {
			mHtvText.setText(mText);
			show();
		}
	}

	@Override
	public void dismiss() {
		if (this.isShowing()) {
			super.dismiss();
		}
	}

}
