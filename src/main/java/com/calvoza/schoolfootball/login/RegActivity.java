/*
 * A registration form that checks the input and submits the new account on a background AsyncTask.
 * btnReg_onClick reads every field and rejects the first missing or mismatched value with a
 * dialog. Otherwise it passes seven strings to RegTask. RegTask builds a JSON string and sends it
 * through the user manager's Reg call. On success it builds a CUser from that same JSON plus the
 * id the server returns, stores it in CGlobal.m_User, and shows a dialog whose OK button opens
 * LoginActivity and closes this form.
 */
package com.calvoza.schoolfootball.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.model.CUserMgr;
import com.calvoza.schoolfootball.util.JSONUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends Activity {
	private TextView tvLogin;
	private TextView tvReg;
	private EditText txtUserName;
	private EditText txtPwd;
	private EditText txtPwd2;
	private EditText txtTName;
	private RadioButton rdSex1;
	private RadioButton rdSex2;
	private EditText txtPhone;
	private EditText txtQQ;
	private EditText txtEmail;
	private Button btnLogin;
	private Bitmap mBitmap;

	private RegTask mRegTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);

		tvLogin = (TextView) findViewById(R.id.tvLogin);
		tvReg = (TextView) findViewById(R.id.tvReg);
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtPwd = (EditText) findViewById(R.id.txtPwd);
		txtPwd2 = (EditText) findViewById(R.id.txtPwd2);
		txtTName = (EditText) findViewById(R.id.txtTName);
		rdSex1 = (RadioButton) findViewById(R.id.rdSex1);
		rdSex2 = (RadioButton) findViewById(R.id.rdSex2);
		txtPhone = (EditText) findViewById(R.id.tvPhone);
		txtQQ = (EditText) findViewById(R.id.txtQQ);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		btnLogin = (Button) findViewById(R.id.btnLogin);

		// These input types bring up the phone keypad for the phone field and the numeric keypad
		// for QQ.
		txtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		txtQQ.setInputType(InputType.TYPE_CLASS_NUMBER);

		// LoginActivity is opened without finishing this form, so Back returns to it.
		tvLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(RegActivity.this, LoginActivity.class);
				startActivity(intent);

			}
		});

	}

	public void btnReg_onClick(View arg0) {
		// Only the account name is trimmed, so spaces typed in a password count when the two
		// passwords are compared.
		String sUserName = txtUserName.getText().toString().trim();
		String sPwd = txtPwd.getText().toString();
		String sPwd2 = txtPwd2.getText().toString();
		String sTName = txtTName.getText().toString();
		// The first value is the default; only rdSex2 is read, so the state of rdSex1 does not
		// affect the result.
		String sSex = "男";
		if (rdSex2.isChecked())
			sSex = "女";
		String sPhone = txtPhone.getText().toString();
		String sQQ = txtQQ.getText().toString();
		String sEmail = txtEmail.getText().toString();

		// The checks run in this order, and the first failure shows a dialog and focuses its
		// field; phone, QQ and email may be left empty.
		if (sUserName.equals("")) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入账号！").setPositiveButton("确定", null).show();
			txtUserName.requestFocus();
		} else if (sPwd.equals("")) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入密码！").setPositiveButton("确定", null).show();
			txtPwd.requestFocus();
		} else if (!sPwd.equals(sPwd2)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("密码不一致！").setPositiveButton("确定", null).show();
			txtPwd2.requestFocus();
		} else if (sTName.equals("")) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请输入姓名！").setPositiveButton("确定", null).show();
			txtTName.requestFocus();
		} else {
			mRegTask = new RegTask();
			// The argument order must match the indexes 0 to 6 that doInBackground reads.
			mRegTask.execute(sUserName, sPwd, sTName, sSex, sPhone, sQQ, sEmail);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {

		}
	};

	private class RegTask extends AsyncTask<String, Integer, JSONObject> {
		String m_sUserName;
		String m_sPwd;
		String m_sTName;
		String m_sSex;
		String m_sPhone;
		String m_sQQ;
		String m_sEmail;
		String m_UserInfo;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			m_sUserName = params[0];
			m_sPwd = params[1];
			m_sTName = params[2];
			m_sSex = params[3];
			m_sPhone = params[4];
			m_sQQ = params[5];
			m_sEmail = params[6];

			// Reg is called on the user manager instance taken from the global context, unlike the
			// static CUserMgr.Login.
			CUserMgr UserMgr = CGlobal.GetCtx().GetUserMgr();
			// values are quoted and escaped so user input cannot alter the JSON structure
			m_UserInfo = String.format(
					"{\"Name\":%s,\"Pwd\":%s,\"TName\":%s,\"Sex\":%s,\"QQ\":%s,\"Email\":%s,\"Phone\":%s}",
					JSONObject.quote(m_sUserName), JSONObject.quote(m_sPwd), JSONObject.quote(m_sTName),
					JSONObject.quote(m_sSex), JSONObject.quote(m_sQQ), JSONObject.quote(m_sEmail),
					JSONObject.quote(m_sPhone));
			// m_UserInfo stays in a field so that onPostExecute can rebuild the user from the same
			// submitted values.
			JSONObject jsonobj = UserMgr.Reg(m_UserInfo, "");

			return jsonobj;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null response is reported as no network, and the method returns before any
			// parsing.
			if (result == null) {

				new AlertDialog.Builder(RegActivity.this).setTitle("错误").setMessage("没有网络连接，请检查！")
						.setPositiveButton("确定", null).show();

				return;
			}
			try {
				// A missing Status or Err key throws JSONException, which the catch below only
				// logs, so no dialog appears.
				long Status = result.getLong("Status");
				String Err = result.getString("Err");
				if (Status == 0) {

					new AlertDialog.Builder(RegActivity.this).setTitle("错误").setMessage(Err)
							.setPositiveButton("确定", null).show();

				} else {

					// The local user is built from the submitted JSON rather than from the
					// response; only the id comes from Ret, and it must be in standard UUID text
					// form.
					JSONObject jsonobj = JSONUtil.toObj(m_UserInfo);
					JSONObject entity = result.getJSONObject("Ret");
					CUser obj = new CUser(jsonobj);
					obj.Id = UUID.fromString(entity.getString("id"));
					CGlobal.m_User = obj;

					AlertDialog.Builder builder = new AlertDialog.Builder(RegActivity.this);
					builder.setTitle("提示");
					builder.setMessage("注册成功！");
					// The OK handler dismisses the dialog, opens LoginActivity and finishes this
					// form, so Back does not return to the filled-in form.
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							Intent intent = new Intent(RegActivity.this, LoginActivity.class);
							startActivity(intent);
							RegActivity.this.finish();
						}

					});

					AlertDialog alert = builder.create();

					alert.show();
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

		@Override
		protected void onCancelled() {

		}
	}
}
