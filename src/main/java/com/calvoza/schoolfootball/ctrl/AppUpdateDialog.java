/*
 * Shows an update dialog with a progress bar, a text line and one button, and passes a click on
 * that button to the callback given through InitDialog. The view fields are looked up in onCreate,
 * which runs when the dialog is first shown, so the progress and text setters need the dialog to
 * have been shown before they are called.
 */
package com.calvoza.schoolfootball.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;

public class AppUpdateDialog extends Dialog {

	private TextView updataText;
	private ProgressBar progressBar;
	private Context context;
	private Button Version;

	public AppUpdateDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_versionupdate);
		Version = (Button) findViewById(R.id.versionupdate_doinbackground);
		progressBar = (ProgressBar) findViewById(R.id.ll_progressbar);
		updataText = (TextView) findViewById(R.id.version_updatetext);
		// The button is optional in the layout; if it is not found, nothing can reach the
		// callback.
		if (Version != null) {
			Version.setOnClickListener(new BtnListener());
		}
	}

	public AppUpdateDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private UpdateDialogInterface upDateDialog;

	/**
	 * Call this before the button can be clicked, because the click handler calls the stored
	 * callback directly. It returns the same instance, so it can be chained with show().
	 */
	public Dialog InitDialog(UpdateDialogInterface updateDialog) {
		upDateDialog = updateDialog;
		return this;
	}

	public class BtnListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The dialog is closed first, so the callback runs with the dialog already off screen.
			dismiss();
			upDateDialog.ActionNotify();
		}
	}

	public void setProgressBarMax(int Max) {
		progressBar.setMax(Max);
	}

	public void setProgressBarUpdate(int Size) {
		progressBar.setProgress(Size);
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setTextUpdateText(String text)
	{
		updataText.setText(text);
	}
	public interface UpdateDialogInterface {
		void ActionNotify();
	}

}
