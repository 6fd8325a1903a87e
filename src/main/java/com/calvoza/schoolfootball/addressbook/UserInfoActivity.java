/*
 * Shows a user's profile, looked up by the UUID string passed under the "userid" extra, and lets
 * the viewer send that user a friend request. onCreate fills the views from the user record and,
 * when one exists, its first extended info record, plus the names of the user's organisations. The
 * add-friend button shows only when the user differs from CGlobal.m_User. The title bar's right
 * button opens UserInfoEditActivity for the same id. The request runs in AddFriendTask, and its
 * result is reported in a dialog.
 */
package com.calvoza.schoolfootball.addressbook;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.TitleBar;
import com.calvoza.schoolfootball.model.COrg;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.model.CUserInfo;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
	private TextView tvName, tvCompany, tvCity, tvPhone, tvOrg, tvDepartment,
			tvSpecialty, tvTitle, tvWorkAddr, tvHomeAddr, tvQQ, tvEmail;
	private Button btnAddFriend;
	private CUser m_User;
	private CUserInfo m_UserInfo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_userinfo);
		mTitleBar.setTitle("详细资料", "编辑");

		mTitleBar.setTitleActionListener(new TitleBar.TitleBarAction() {

			@Override
			public void OnClickAction(int action) {
				// The right button opens the editor for this same user, passing the id under the same
				// "userid" key.
				if (action == TitleBar.mRight) 
					startActivityByParam(UserInfoEditActivity.class, "userid", m_User.Id.toString());
			}
		});

		tvName = (TextView) findViewById(R.id.tvName);
		tvCompany = (TextView) findViewById(R.id.tvCompany);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvOrg = (TextView) findViewById(R.id.tvOrg);
		tvDepartment = (TextView) findViewById(R.id.tvDepartment);
		tvSpecialty = (TextView) findViewById(R.id.tvSpecialty);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvWorkAddr = (TextView) findViewById(R.id.tvWorkAddr);
		tvHomeAddr = (TextView) findViewById(R.id.tvHomeAddr);
		tvQQ = (TextView) findViewById(R.id.tvQQ);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		btnAddFriend = (Button) findViewById(R.id.btnAddFriend);

		// A missing extra or a string that is not a UUID makes UUID.fromString throw.
		String userid = getIntent().getStringExtra("userid");
		m_User = (CUser) CGlobal.GetCtx().GetUserMgr()
				.Find(UUID.fromString(userid));

		// INVISIBLE hides the button but keeps its space in the layout.
		if (!m_User.Id.equals(CGlobal.m_User.Id)) {
			mTitleBar.setTitle("详细资料");
			btnAddFriend.setVisibility(View.VISIBLE);
		} else {
			mTitleBar.setTitle("修改", "编辑");
			btnAddFriend.setVisibility(View.INVISIBLE);
		}
		LoadData();

	}

	void LoadData() {
		if (m_User == null) {
			return;
		}
		m_UserInfo = (CUserInfo) m_User.GetUserInfoMgr().GetFirstObj();
		// For example a TName of Wang with Sex 男 shows as Wang(男).
		String sName = String.format("%s(%s)", m_User.TName, m_User.Sex);
		tvName.setText(sName);
		tvPhone.setText(m_User.Phone);
		tvQQ.setText(m_User.QQ);
		tvEmail.setText(m_User.Email);

		// Without an extended record, only the basic fields are filled; company, city,
		// organisations and the rest keep their layout text.
		if (m_UserInfo == null) {
			return;
		}
		tvCompany.setText(m_UserInfo.Company);
		tvCity.setText(m_UserInfo.City);

		List<COrg> lstOrg = CGlobal.GetCtx().GetOrgMgr().FindByUser(m_User.Id);
		String sOrgName = "";
		// Each name is followed by a semicolon, so orgs A and B give "A;B;", and no orgs give an
		// empty string.
		for (int i = 0; i < lstOrg.size(); i++) {
			sOrgName += lstOrg.get(i).Name + ";";
		}
		tvOrg.setText(sOrgName);

		tvDepartment.setText(m_UserInfo.Department);
		tvSpecialty.setText(m_UserInfo.Specialty);
		tvTitle.setText(m_UserInfo.Title);

		tvWorkAddr.setText(m_UserInfo.WorkAddr);
		tvHomeAddr.setText(m_UserInfo.HomeAddr);
	}

	public void btnAddFriend_onClick(View v) {

		// The already-a-friend check runs before the self check, and neither one sends a request.
		if (CGlobal.GetCtx().GetFriendMgr()
				.FindByFriendId(m_User.Id) != null) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("对方已经是好友！")
					.setPositiveButton("确定", null).show();
			return;
		}

		if (m_User.Id.equals(CGlobal.m_User.Id)) {
			Toast.makeText(this, "不能添加自已为好友", 3000).show();
			return;
		}

		mAddFriendTask = new AddFriendTask();
		mAddFriendTask.execute(m_User.Id.toString());
	}

	private AddFriendTask mAddFriendTask;

	private class AddFriendTask extends AsyncTask<String, Integer, JSONObject> {
		String m_UserId;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			m_UserId = params[0];
			// AsyncTask runs this on a background thread, so the network call stays off the UI
			// thread.
			JSONObject jsonobj = CGlobal.GetCtx().GetFriendMgr()
					.ApplyFriend(m_User.Id);
			return jsonobj;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			// A null reply is shown as a lost connection. A Status of 0 means refusal and shows
			// the server's Err; any other Status counts as success. A reply lacking Status or Err
			// throws JSONException, which is only logged, so no dialog appears.
			if (result == null) {
				mToast("没有网络连接，请检查！");
			} else {
				try {
					long Status = result.getLong("Status");
					String Err = result.getString("Err");
					if (Status == 0) {
						setHintDialog("提示", Err);

					} else {
						setHintDialog("提示", "请求发送成功！");
					}
				} catch (JSONException e) {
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
