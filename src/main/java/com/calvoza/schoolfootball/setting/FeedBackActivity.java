/*
 * Shows the feedback screen. onCreate adds activity_feedback to the base layout and sets the
 * title, initViews binds the text box, and onClick copies the box's current text into mString at
 * click time.
 */
package com.calvoza.schoolfootball.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;

public class FeedBackActivity extends BaseActivity {
	private EditText mEtContent;
	private String mString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_feedback);
		mTitleBar.setTitle("意见反馈");
	}
	@Override
	protected void initViews() {
		mEtContent = (EditText) findViewById(R.id.et_feedback_edittext);
	}
	@Override
	protected void initEvents() {

	}
	@Override
	protected void init() {

	}
	public void onClick(View v){
		mString = mEtContent.getText().toString();
	}
}
