/*
 * A launch screen that decides between the first-run guide, the login screen and an automatic
 * login. A boolean flag in the "Where_One" preferences sends the first launch to GuidActivity and
 * is then cleared. Later launches read the saved name, password and id. Depending on
 * VerificationUtils.isEmpty, they either open LoginActivity or log in directly. The direct login
 * goes through LognBean with either null (no network) or a fresh CUserMgr.Login response.
 */
package com.calvoza.schoolfootball.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.model.CUserMgr;
import com.calvoza.schoolfootball.network.JsonTask;
import com.calvoza.schoolfootball.util.Util;
import com.calvoza.schoolfootball.util.VerificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WelecomActivity extends BaseActivity {
	private SharedPreferences mSharePreferences = null;

	private String mUserName;
	private String mUserPwd;
	private String mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addView(R.layout.activity_welecom);
		this.setTitleVisibley(View.GONE);
		mSharePreferences = getSharedPreferences("Where_One", Context.MODE_PRIVATE);
		boolean misFirstRun = isFirstRun();
		if (misFirstRun) {
			startActivity(GuidActivity.class);
			// The flag is written after the guide starts, so later launches go to FirstExcute;
			// this activity is not finished on the first run.
			mSharePreferences.edit().putBoolean("IsFirstRun", false).commit();
		} else {
			FirstExcute();
		}
	}

	private boolean isFirstRun() {
		boolean isFirstRun = mSharePreferences.getBoolean("IsFirstRun", true);
		return isFirstRun;
	}

	private void FirstExcute() {
		mUserName = mSharePreferences.getString("mUserName", "").trim();
		mUserPwd = mSharePreferences.getString("mUserPwd", "").trim();
		mUserId = mSharePreferences.getString("mUserId", "").trim();
		// When isEmpty reports false for the three saved values, LoginActivity opens and this
		// screen finishes.
		if (!VerificationUtils.isEmpty(mUserName, mUserPwd, mUserId)) {
			startActivity(LoginActivity.class);
			finish();
		} else {
			if (!Util.IsNetConnected(WelecomActivity.this)) {
				
				try {
					// Passing null takes LognBean's no-network path, which rebuilds the user from
					// saved values because this is not LoginActivity.
					LognBean.LognToMainActivity(WelecomActivity.this, null, mUserPwd);
				} catch (Exception e) {
				
					e.printStackTrace();
				}
				return;
			} else {
				JsonTask(new JsonTask.JsonTaskNotify() {

					@Override
					public JSONObject doInBackground() throws Exception {
						// The last argument is null here, whereas LoginActivity passes an empty
						// string.
						JSONObject jsonObject = CUserMgr.Login(mUserName, mUserPwd, 0, null);
						return jsonObject;
					}

					@Override
					public void JsonResult(JSONObject json) throws JSONException {

						try {
							LognBean.LognToMainActivity(WelecomActivity.this, json, mUserPwd);
						} catch (Exception e) {
							// An exception is only logged, so this screen stays open with no
							// message.
							e.printStackTrace();
						}

					}
				});
			}

		}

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
