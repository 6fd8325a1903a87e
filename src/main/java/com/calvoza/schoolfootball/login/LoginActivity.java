/*
 * A login screen that reads a user name and password and submits them on a background AsyncTask.
 * btnLogin_onClick checks the input, calls checkInternet, shows a loading dialog and runs
 * LoginTask. LoginTask calls CUserMgr.Login off the UI thread and hands the JSON response to
 * LognBean.LognToMainActivity, which decides where to navigate. If that routing throws, the
 * loading dialog is closed and a failure toast is shown. The register label opens RegActivity.
 */
package com.calvoza.schoolfootball.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.model.CUserMgr;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private TextView tvLogin;
	private TextView tvReg;
	private EditText txtUserName;
	private EditText txtPwd;
	private Button btnLogin;

	/**
	 * Trimmed input from the last click; onPostExecute reads sPwd again to pass the password to
	 * LognBean.
	 */
	private String sUserName;
	private String sPwd;

	private LoginTask mLoginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_login);
		mTitleBar.setTitle("登录");
	}

	@Override
	protected void initViews() {
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		tvReg = (TextView) findViewById(R.id.tvReg);
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtPwd = (EditText) findViewById(R.id.txtPwd);
		btnLogin = (Button) findViewById(R.id.btnLogin);
	}

	@Override
	protected void initEvents() {
		// RegActivity is started without finishing this screen, so Back returns here.
		tvReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegActivity.class);
				startActivity(intent);

			}
		});

	}

	@Override
	protected void init() {

	}

	public void btnLogin_onClick(View arg0) {
		// Both values are trimmed, and only an empty name is rejected, so an empty password is
		// still submitted.
		sUserName = txtUserName.getText().toString().trim();
		sPwd = txtPwd.getText().toString().trim();
		if (sUserName.equals("")) {
			setHintDialog("请输入用户名!");
			txtUserName.requestFocus();
		} else {
			// When checkInternet returns false, no task is started and no loading dialog is shown.
			if (checkInternet()) {

				this.setLoadingDialog("正在登录中...");
				mLoginTask = new LoginTask();
				// The argument order matters: doInBackground reads params[0] as the name and
				// params[1] as the password.
				mLoginTask.execute(sUserName, sPwd);
			}
		}
	}

	private class LoginTask extends AsyncTask<String, Integer, JSONObject> {
		String m_sUserName;
		String m_sPwd;

		@Override
		protected JSONObject doInBackground(String... params) {
			m_sUserName = params[0];
			m_sPwd = params[1];

			// The result may be null, and LognBean treats null as having no network connection.
			return CUserMgr.Login(m_sUserName, m_sPwd, 0, "");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				LognBean.LognToMainActivity(LoginActivity.this, result, sPwd);
			} catch (Exception e) {

				e.printStackTrace();
				// The dialog is closed here because LognBean may throw before it reaches its own
				// close call.
				closeLoadingDialog();
				mToast("登录失败!");
			}
		}

		@Override
		protected void onCancelled() {

		}
	}
}
