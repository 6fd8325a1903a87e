/*
 * Lets the user edit sex, QQ, email and phone and saves them to the server. UpdateInfo reads the
 * fields into the ms strings and builds a CUser that keeps Id, Name and TName from CGlobal.m_User.
 * It checks the values with myValidate and, when online, sends the JSON from getUpdateUserInfoJson
 * through JsonTask. Only after the reply passes setJsonRusult are the new values copied into
 * CGlobal.m_User and shown again. Sex is picked from a two-item list dialog rather than typed.
 */
package com.calvoza.schoolfootball.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.ListDialog;
import com.calvoza.schoolfootball.ctrl.TitleBar;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.network.JsonTask;
import com.calvoza.schoolfootball.util.VerificationUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LognUserInformationUpdateActivity extends BaseActivity {
	private Button mBtExitLogn;
	private ImageView mImageView;
	private TextView mTvUserId, mTvName, mTvSex;
	private EditText mEtQQ, mEtEmail, mEtPhone;
	private String msEtQQ, msEtEmail, msEtPhone, msTvSex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_personremarks_update);
		mTitleBar.setTitle(CGlobal.m_User.TName, "完成");
		mTitleBar.setTitleActionListener(new TitleBar.TitleBarAction() {
			@Override
			public void OnClickAction(int agr0) {
				UpdateInfo();
			}
		});
		// The result stays RESULT_CANCELED, and the caller refreshes from CGlobal.m_User whatever
		// the result is.
		setResult(RESULT_CANCELED);
		setUserInfoInView(CGlobal.m_User);
	}
	private void UpdateInfo(){
        msTvSex = mTvSex.getText().toString().trim();
        msEtEmail = mEtEmail.getText().toString().trim();
        msEtPhone = mEtPhone.getText().toString().trim();	
        msEtQQ = mEtQQ.getText().toString().trim();	
        
        final CUser mCuser = new CUser();
        mCuser.Id = CGlobal.m_User.Id;
        mCuser.Name = CGlobal.m_User.Name;
        mCuser.TName = CGlobal.m_User.TName;
        mCuser.Sex = msTvSex;
        mCuser.Email = msEtEmail;
        mCuser.Phone = msEtPhone;
        mCuser.QQ = msEtQQ;


		// A failed check has already shown its own toast. When offline, no request is sent from
		// here.
		boolean validateRusult = myValidate();
		if (validateRusult) {
			if (isNetConnected()) {
		        setLoadingDialog("正在修改中...");	
		    	  JsonTask.getInstance(new JsonTask.JsonTaskNotify() {
			            public JSONObject doInBackground() throws Exception {
			                return mCContext.GetUserMgr().UpdateUserInfo(getUpdateUserInfoJson(mCuser));
			            }

			            // Runs with the server reply. The global user changes only on success, so
			            // a failed save leaves CGlobal.m_User unchanged.
			            public void JsonResult(JSONObject json) throws JSONException {
			            	closeLoadingDialog();
			            	if(setJsonRusult(json)){
			            		mToast("修改成功");
			            		CGlobal.m_User.Sex = mCuser.Sex;
			            		CGlobal.m_User.Email = mCuser.Email;
			            		CGlobal.m_User.Phone = mCuser.Phone;
			            		CGlobal.m_User.QQ = mCuser.QQ;
			            		setUserInfoInView(CGlobal.m_User);
			            	}
			            }
			        }).execute();
			}
		}
	}

	@Override
	protected void initViews() {
		mImageView = (ImageView)findViewById(R.id.iv_personremarks_image);

		mTvName = (TextView)findViewById(R.id.ll_personremarks_name);
		mTvUserId = (TextView) findViewById(R.id.ll_personremarks_userid);
		mBtExitLogn = (Button)findViewById(R.id.activity_personremarks_bottom);

		mTvSex = (TextView)findViewById(R.id.tv_personremarks_sex);
		mEtQQ = (EditText)findViewById(R.id.et_personremarks_qq);
		mEtEmail = (EditText)findViewById(R.id.et_personremarks_email);
		mEtPhone = (EditText)findViewById(R.id.et_personremarks_phone);
	}

	@Override
	protected void initEvents() {
		mBtExitLogn.setVisibility(View.GONE);
		mTvSex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CGlobal.m_Contex = null;
				ListDialog lstDialog = new ListDialog(
						LognUserInformationUpdateActivity.this);
				// The item order fixes the mapping used below: position 0 sets 男 and position 1
				// sets 女.
				List<String> lst = new ArrayList<String>();
				lst.add("男");
				lst.add("女");
				lstDialog.showListDialog(lst);
				lstDialog
						.setOnSimpleListItemClickListener(new ListDialog.onSimpleListItemClickListener() {
							@Override
							public void onItemClick(int position) {
								if (position == 0)
									mTvSex.setText("男");
								else if (position == 1)
									mTvSex.setText("女");
							}
						});
			}
		});
	}

	@Override
	protected void init() {

	}
	/**
	 * 修改个人信息的Json
	 */
	public String getUpdateUserInfoJson(CUser cUser) {
		// Returns null if building the JSON throws JSONException.
		String s = null;
		try {
			JSONArray array = new JSONArray();
			JSONObject stoneObject = new JSONObject();
			stoneObject.put("id", cUser.Id.toString());
			stoneObject.put("Name", cUser.Name);
			stoneObject.put("TName", cUser.TName);
			stoneObject.put("Sex", cUser.Sex);
			stoneObject.put("QQ", cUser.QQ);
			stoneObject.put("Email", cUser.Email);
			stoneObject.put("Phone", cUser.Phone);
			array.put(stoneObject);
			// Wrapping the object in a one-item array and then deleting the first and last
			// characters removes the brackets. For example, [{"id":"7","Sex":"男"}] becomes
			// {"id":"7","Sex":"男"}.
			StringBuffer stringbuffer = new StringBuffer(array.toString());
			stringbuffer.deleteCharAt(0);
			stringbuffer.deleteCharAt(stringbuffer.length() - 1);
			s = stringbuffer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	private void setUserInfoInView(CUser mCuser){
		// "女".equals tolerates a null Sex, which falls through to the boy image.
		if (mCuser != null&&"女".equals(mCuser.Sex)) {
			mImageView.setImageResource(R.drawable.defle_grile);
		} else {
			mImageView.setImageResource(R.drawable.defle_boy);
		}
		mTvName.setText(mCuser.TName);
		mTvUserId.setText(mCuser.Name);
		mTvSex.setText(mCuser.Sex);
		mEtQQ.setText(mCuser.QQ);
		mEtEmail.setText(mCuser.Email);
		mEtPhone.setText(mCuser.Phone);
	}
	public boolean myValidate() {
		boolean isOK = false;
		if (msEtQQ != null && !msEtQQ.equals("") && (msEtQQ.length() < 5 || msEtQQ.length() > 15)) {
			Toast.makeText(LognUserInformationUpdateActivity.this,"QQ号输入错误,请检查!", 3000).show();
		}
		else if (msEtEmail.length() >= 5 && msEtEmail.length() <= 15 || VerificationUtils.validateEmail(msEtEmail)) {
			if (msEtPhone.length() >= 5 && msEtPhone.length() <= 15 || VerificationUtils.validateEmail(msEtPhone)) {
				isOK = true;
			}
			else
			{
				Toast.makeText(LognUserInformationUpdateActivity.this,"电话号码错误,请检查!", 3000).show();
			}
		}
		else {
			Toast.makeText(LognUserInformationUpdateActivity.this,"Email错误,请检查!", 3000).show();
		}
		return isOK;
	}

}
