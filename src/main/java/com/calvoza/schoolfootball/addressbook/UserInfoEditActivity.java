/*
 * Edits a user's profile, looked up by the UUID string under the "userid" extra, and sends the
 * changes in two server calls. LoadData fills the form from the user record and, when one exists,
 * its first extended info record. The title bar's right button runs EditUserInfoTask. It sends the
 * basic fields through the user manager and, only if that call succeeds, copies them into the
 * local user record, saves it, and sends the extended fields. onPostExecute reports the outcome
 * and, on success, writes the extended fields into a local info record, creating one if the user
 * had none.
 */
package com.calvoza.schoolfootball.addressbook;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.TitleBar;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.model.CUserInfo;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEditActivity extends BaseActivity {
	private EditText txtTName, txtCompany, txtCity, txtPhone, txtDepartment,
			txtSpecialty, txtTitle, txtWorkAddr, txtHomeAddr, txtQQ, txtEmail;
	private RadioButton rdSex1, rdSex2;

	private CUser m_User;
	private CUserInfo m_UserInfo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_userinfoedit);
		mTitleBar.setTitle("编辑资料","完成");
		
		mTitleBar.setTitleActionListener(new TitleBar.TitleBarAction() {

			@Override
			public void OnClickAction(int action) {
				// The right button submits the edits.
				if (action == TitleBar.mRight) 
				{
					mEditUserInfoTask = new EditUserInfoTask();
					mEditUserInfoTask.execute(m_User.Id.toString());
				}			    
			}
		});

		
		txtTName = (EditText) findViewById(R.id.txtTName);
		rdSex1 = (RadioButton) findViewById(R.id.rdSex1);
		rdSex2 = (RadioButton) findViewById(R.id.rdSex2);
		txtCompany = (EditText) findViewById(R.id.txtCompany);
		txtCity = (EditText) findViewById(R.id.txtCity);
		txtPhone = (EditText) findViewById(R.id.txtPhone);
		txtDepartment = (EditText) findViewById(R.id.txtDepartment);
		txtSpecialty = (EditText) findViewById(R.id.txtSpecialty);
		txtTitle = (EditText) findViewById(R.id.txtTitle);
		txtWorkAddr = (EditText) findViewById(R.id.txtWorkAddr);
		txtHomeAddr = (EditText) findViewById(R.id.txtHomeAddr);
		txtQQ = (EditText) findViewById(R.id.txtQQ);
		txtEmail = (EditText) findViewById(R.id.txtEmail);

		
		String userid = getIntent().getStringExtra("userid");
		// A missing extra or a string that is not a UUID makes UUID.fromString throw.
		m_User = (CUser) CGlobal.GetCtx().GetUserMgr()
				.Find(UUID.fromString(userid));

		LoadData();

	}

	void LoadData() {
		if (m_User == null) {
			return;
		}
		m_UserInfo = (CUserInfo) m_User.GetUserInfoMgr().GetFirstObj();

		txtTName.setText(m_User.TName);
		// Only the exact value 男 checks rdSex1; any other value checks rdSex2, and saving then
		// writes 女 back.
		if(m_User.Sex.equals("男"))
		{
			rdSex1.setChecked(true);
		}
		else
		{
			rdSex2.setChecked(true);
		}

		
		txtPhone.setText(m_User.Phone);
		txtQQ.setText(m_User.QQ);
		txtEmail.setText(m_User.Email);

		// Without an extended record, the company and address fields stay as the layout leaves
		// them.
		if (m_UserInfo == null) {
			return;
		}
		txtCompany.setText(m_UserInfo.Company);
		txtCity.setText(m_UserInfo.City);
		
		txtDepartment.setText(m_UserInfo.Department);
		txtSpecialty.setText(m_UserInfo.Specialty);
		txtTitle.setText(m_UserInfo.Title);

		txtWorkAddr.setText(m_UserInfo.WorkAddr);
		txtHomeAddr.setText(m_UserInfo.HomeAddr);
	}

	// Escapes text for use inside a JSON string literal
	private static String jsonEscape(String value) {
		if (value == null) {
			return null;
		}
		// JSONObject.quote escapes quotes, backslashes and control characters and wraps the text
		// in double quotes, which are stripped because the format strings supply their own; for
		// example a"b becomes a\"b. A null value stays null, and String.format prints it as the
		// text null.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	private EditUserInfoTask mEditUserInfoTask;

	private class EditUserInfoTask extends AsyncTask<String, Integer, JSONObject> {

		String m_UserId;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonobj = null; 
			m_UserId= params[0];
			// The JSON is built by formatting text, so every free-text field goes through
			// jsonEscape; the id is a UUID string and the sex is one of two fixed values. Name is
			// sent from the stored record, not from the form.
			String UserInfo = String
					.format("{\"id\":\"%s\",\"Name\":\"%s\", \"TName\":\"%s\",\"Sex\":\"%s\",\"QQ\":\"%s\",\"Email\":\"%s\",\"Phone\":\"%s\" }",
							m_User.Id.toString(), jsonEscape(m_User.Name),
							jsonEscape(txtTName.getText().toString()), rdSex1.isChecked()?"男":"女",
									jsonEscape(txtQQ.getText().toString()), 
							jsonEscape(txtEmail.getText().toString()),jsonEscape(txtPhone.getText().toString()) );
		
			jsonobj = CGlobal.GetCtx().GetUserMgr().UpdateUserInfo(UserInfo);
			// A null reply is passed on as null, which onPostExecute shows as a lost connection.
			if (jsonobj == null) {
				jsonobj = null;
			} else {
				try {
					long Status = jsonobj.getLong("Status");
					// A refused first call is returned as it is, so onPostExecute shows the
					// server's Err.
					if (Status == 0) {
						
						return jsonobj;
					}
					else
					{
						// The basic fields are stored locally only after the server accepts them
						// and before the second call, so they stay saved even if the extended
						// update then fails.
						m_User.TName = txtTName.getText().toString();
						m_User.Sex = rdSex1.isChecked()?"男":"女";
						m_User.QQ = txtQQ.getText().toString();
						m_User.Email = txtEmail.getText().toString();
						m_User.Phone = txtPhone.getText().toString();
						CGlobal.GetCtx().GetUserMgr().Update(m_User);
						CGlobal.GetCtx().GetUserMgr().Save();
					
					}
				} catch (JSONException e) {
					// A reply without Status is logged and returned as null, so it also appears as
					// a lost connection.
					e.printStackTrace();
					return null;
				}

				String UserInfoEx = String
						.format("{\"Company\":\"%s\",\"City\":\"%s\", \"WorkAddr\":\"%s\", \"HomeAddr\":\"%s\", \"Department\":\"%s\", \"Specialty\":\"%s\", \"Title\":\"%s\"}",
								jsonEscape(txtCompany.getText().toString()), jsonEscape(txtCity.getText().toString()),
								jsonEscape(txtWorkAddr.getText().toString()), jsonEscape(txtHomeAddr.getText().toString()),
								jsonEscape(txtDepartment.getText().toString()), jsonEscape(txtSpecialty.getText().toString()),
								jsonEscape(txtTitle.getText().toString()));
				// This second reply replaces the first, so onPostExecute judges success by the
				// extended update alone, and a null here shows as a lost connection.
				jsonobj = m_User.GetUserInfoMgr().UpdateUserInfoEx(UserInfoEx);
			}
			return jsonobj;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			
			// Status 0 shows the server's Err from whichever reply came back; any other Status
			// counts as success.
			if (result == null) {
				
				new AlertDialog.Builder(UserInfoEditActivity.this)
				.setTitle("错误").setMessage("没有网络连接，请检查！")
				.setPositiveButton("确定", null).show();
			} else {
				try {
					long Status = result.getLong("Status");
					String Err = result.getString("Err");
					if (Status == 0) {
						
						new AlertDialog.Builder(UserInfoEditActivity.this)
						.setTitle("错误").setMessage(Err)
						.setPositiveButton("确定", null).show();
						
					} else {
						CUserInfo UserInfo = (CUserInfo)m_User.GetUserInfoMgr().GetFirstObj();
						Boolean bIsNew = false;
						// A user with no extended record gets a new one bound to the same context,
						// which is added rather than updated; Save follows either way.
						if(UserInfo == null)
						{
							UserInfo = new CUserInfo();
							UserInfo.Ctx = m_User.Ctx;
							bIsNew = true;
						}
						
						UserInfo.Company = txtCompany.getText().toString();
						UserInfo.City = txtCity.getText().toString();
						UserInfo.WorkAddr = txtWorkAddr.getText().toString();
						UserInfo.HomeAddr = txtHomeAddr.getText().toString();
						UserInfo.Department = txtDepartment.getText().toString();
						UserInfo.Specialty = txtSpecialty.getText().toString();
						UserInfo.Title = txtTitle.getText().toString();
						
					    if(bIsNew)
						m_User.GetUserInfoMgr().AddNew(UserInfo);
					    else
						m_User.GetUserInfoMgr().Update(UserInfo);
					   m_User.GetUserInfoMgr().Save();
						
						new AlertDialog.Builder(UserInfoEditActivity.this)
								.setTitle("提示").setMessage("修改成功！")
								.setPositiveButton("确定", null).show();
																
					}
				} catch (JSONException e) {
					// A reply missing Status or Err is only logged, so no dialog appears.
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	@Override
	protected void init() {
		
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}
}
