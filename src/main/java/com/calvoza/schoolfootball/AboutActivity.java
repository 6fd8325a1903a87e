/*
 * Shows a fixed "about" screen: onCreate puts the about layout into the base activity's content
 * area and sets the title, and the three init hooks do nothing.
 */
package com.calvoza.schoolfootball;

import android.os.Bundle;

import com.calvoza.schoolfootball.common.BaseActivity;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_about);
		mTitleBar.setTitle("关于我们");
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void init() {
	}
}
