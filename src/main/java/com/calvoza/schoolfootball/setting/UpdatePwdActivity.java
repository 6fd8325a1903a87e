/*
 * Changes the signed-in user's password. On each text change, the submit button is enabled or
 * disabled according to VerificationUtils.isEmpty over the three fields. On submit, the entries
 * are checked locally against the cached user password and against each other before the new
 * password is sent to the server in a background task.
 */
package com.calvoza.schoolfootball.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.network.JsonTask;
import com.calvoza.schoolfootball.util.DialogUtil;
import com.calvoza.schoolfootball.util.NetWorkResultUtil;
import com.calvoza.schoolfootball.util.Util;
import com.calvoza.schoolfootball.util.VerificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BaseActivity implements TextWatcher {

	private EditText mEtOldPassWard; // 旧密码
	private EditText mEtNewPassWard; // 新密码
	private EditText mEtNewPassWardTryAgin;// 重新输入密码
	private Button mBtSumbitPwd;// 确定修改
	private String mOldPassWard;
	private String mNewPassWard;
	private String mNewPassWardTryAgin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_revisepassward);
		mTitleBar.setTitle("修改密码");
	}

	@Override
	protected void initViews() {
		mEtOldPassWard = (EditText) findViewById(R.id.lv_revisepassward_oldpassward);
		mEtNewPassWard = (EditText) findViewById(R.id.lv_revisepassward_newpassward);
		mEtNewPassWardTryAgin = (EditText) findViewById(R.id.lv_revisepassward_newpasswardtryagin);
		mBtSumbitPwd = (Button) findViewById(R.id.bt_revisepassward_define);
	}

	/**
	 * Called from initEvents; this activity is the one watcher shared by all three fields.
	 */
	protected void initEnent() {
		mEtOldPassWard.addTextChangedListener(this);
		mEtNewPassWard.addTextChangedListener(this);
		mEtNewPassWardTryAgin.addTextChangedListener(this);
	}

	public void doClick(View view) {
		// Input is trimmed, so a field holding only spaces counts as empty.
		mOldPassWard = mEtOldPassWard.getText().toString().trim();
		mNewPassWard = mEtNewPassWard.getText().toString().trim();
		mNewPassWardTryAgin = mEtNewPassWardTryAgin.getText().toString().trim();
		if (mOldPassWard.equals("")) {
			Toast.makeText(this, "请输入旧密码!", 1500).show();
		} else if (mNewPassWard.equals("")) {
			Toast.makeText(this, "请输入新密码!", 1500).show();

		} else if (mNewPassWardTryAgin.equals("")) {
			Toast.makeText(this, "请输入确认密码!", 1500).show();
		} else if (!mOldPassWard.equals(CGlobal.m_User.Pwd)) {
			Toast.makeText(this, "旧密码输入错误！", 1500).show();
		} else if (mNewPassWard.equals(mNewPassWardTryAgin)) {
			// Without a network connection, nothing is sent and no message is shown.
			if(Util.IsNetConnected(this)){
				DialogUtil.setLoadingDialog(this,"正在修改中，请稍候...");
				JsonTask.getInstance(new JsonTask.JsonTaskNotify() {
					@Override
					public JSONObject doInBackground() throws Exception {
						// The confirm value is sent; at this point it equals the new password.
						return CGlobal.GetCtx().GetUserMgr().ModPwd(mNewPassWardTryAgin);
					}

					@Override
					public void JsonResult(JSONObject json) throws JSONException {
						DialogUtil.setCloseLoadingDialog();
						// The success hint appears only when NetWorkResultUtil accepts the
						// response; the cached password in CGlobal.m_User is not changed here.
						if (NetWorkResultUtil.getResult(UpdatePwdActivity.this, json)) {
							DialogUtil.setHintDialog(UpdatePwdActivity.this, "提示！", "修改成功,请牢记您的密码！");
						}
					}
				}).execute();
			}

		} else {
			// Reached when all fields are filled and the old password matches but the two new
			// entries differ, such as "x1" and "x2".
			Toast.makeText(this, "两次输入密码不一到致！", 1500).show();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every keystroke in any of the three fields, so the button state always reflects
		// all of them together.
		if (VerificationUtils.isEmpty(mEtOldPassWard, mEtNewPassWard, mEtNewPassWardTryAgin)) {
			mBtSumbitPwd.setEnabled(false);
		} else {
			mBtSumbitPwd.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	protected void initEvents() {
		initEnent();
	}
	@Override
	protected void init() {
		
	}
}
