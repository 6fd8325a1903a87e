/*
 * Shows the signed-in user's profile from CGlobal.m_User and offers sign-out. The title bar's
 * right action opens LognUserInformationUpdateActivity for a result. onActivityResult then redraws
 * the profile from CGlobal.m_User, which the edit screen changes in place. The sign-out button
 * clears session state and returns to LoginActivity.
 */
package com.calvoza.schoolfootball.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.TitleBar;
import com.calvoza.schoolfootball.im.PushService;
import com.calvoza.schoolfootball.login.LoginActivity;

public class LognUserInformationActivity extends BaseActivity {
	private Button mBtExitLogn;
	private ImageView mImageView;
	private TextView mTvUserId, mTvName, mTvSex;
	private TextView mEtQQ, mEtEmail, mEtPhone;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_personremarks);
		mTitleBar.setTitle(CGlobal.m_User.TName, "编辑");
		mTitleBar.setTitleActionListener(new TitleBar.TitleBarAction() {
			public void OnClickAction(int action) {
				if (action == TitleBar.mRight) {
					startActivityForResult(LognUserInformationUpdateActivity.class,0);
				}
			}
		});
		// setInformation writes into the views, so initViews must already have bound them when it
		// runs here.
		setInformation();
	}

	// 初始化
	protected void initViews() {
		mImageView = (ImageView) findViewById(R.id.iv_personremarks_image);

		mTvName = (TextView) findViewById(R.id.ll_personremarks_name);
		mTvUserId = (TextView) findViewById(R.id.ll_personremarks_userid);
		mBtExitLogn = (Button) findViewById(R.id.activity_personremarks_bottom);

		mTvSex = (TextView) findViewById(R.id.tv_personremarks_sex);
		mEtQQ =  (TextView) findViewById(R.id.et_personremarks_qq);
		mEtEmail = (TextView) findViewById(R.id.et_personremarks_email);
		mEtPhone = (TextView) findViewById(R.id.et_personremarks_phone);

	}

	// 事件
	protected void initEvents() {
		mBtExitLogn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-out order: drop the global context, close all activities, open login,
				// finish this one, stop the push service, then delete the saved sign-in values.
				CGlobal.m_Contex = null;
				getApl().RemoveAllActivity();
				startActivity(LoginActivity.class);
				finish();
				PushService.actionStop(LognUserInformationActivity.this);
				RemoveLognInfo();
			}
		});

	}

	// 业务
	protected void init() {

	}

	private void setInformation() {
		// The null test comes first, so a missing Sex shows the boy image instead of throwing.
		if (CGlobal.m_User.Sex != null&&CGlobal.m_User.Sex.equals("女")) {
			mImageView.setImageResource(R.drawable.defle_grile);
		} else {
			mImageView.setImageResource(R.drawable.defle_boy);
		}
		mTvName.setText(CGlobal.m_User.TName);
		mTvUserId.setText(CGlobal.m_User.Name);
		mTvSex.setText(CGlobal.m_User.Sex);
		mEtQQ.setText(CGlobal.m_User.QQ);
		mEtEmail.setText(CGlobal.m_User.Email);
		mEtPhone.setText(CGlobal.m_User.Phone);

	}
	private void RemoveLognInfo() {
		// Removes the three saved sign-in values from the Where_One preferences, each in its own
		// committed edit.
		getSharedPreferences("Where_One", MODE_PRIVATE).edit().remove("mUserId").commit();
		getSharedPreferences("Where_One", MODE_PRIVATE).edit().remove("mUserName").commit();
		getSharedPreferences("Where_One", MODE_PRIVATE).edit().remove("mUserPwd").commit();
	}
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws on any result code. The edit screen never sets RESULT_OK, yet it changes
		// CGlobal.m_User directly on success.
		setInformation();
	}
}
