/*
 * Shows the static activity_law layout; the screen has no logic of its own beyond inflating it.
 */
package com.calvoza.schoolfootball.law;

import android.app.Activity;
import android.os.Bundle;

import com.calvoza.schoolfootball.R;

/**
 * 法律法规（待升级版本）
 */
public class LawActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law);
	}
}
