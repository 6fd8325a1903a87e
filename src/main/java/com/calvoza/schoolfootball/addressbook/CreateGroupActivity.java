/*
 * Creates a group from a name and a remark typed by the user. On a button tap, both fields are
 * trimmed and checked. A JsonTask then sends the data built by getGroupInfo to the group manager
 * in the background. If the response is accepted, the fields are cleared and the server's id is
 * written into the same CGroup object. That object is then added and saved locally, and the push
 * service is restarted.
 */
package com.calvoza.schoolfootball.addressbook;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.im.PushService;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.network.JsonTask;
import com.calvoza.schoolfootball.util.BuildJsonData;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群组
 * 
 */
public class CreateGroupActivity extends BaseActivity {

	public static final int ResultCode = 4;

	private EditText mEtGroupName;

	private EditText mEtGroupRamiks;

	private Button mButton;

	private String mGroupName;

	private String mGroupRamiks;

	private CGroup mCGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_creategroup);

		mTitleBar.setTitle("创建群组");

		// The result code is set once here, so the caller receives 4 however this screen is left.
		setResult(ResultCode);
	}

	@Override
	protected void initViews() {

		mEtGroupName = (EditText) findViewById(R.id.et_creategroup_name);
		mEtGroupRamiks = (EditText) findViewById(R.id.et_creategroup_remark);
		mButton = (Button) findViewById(R.id.create_group_btn);

	}

	@Override
	protected void initEvents() {

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// These values are read later by checkText and, on the background thread, by
				// getGroupInfo.
				mGroupName = mEtGroupName.getText().toString().trim();

				mGroupRamiks = mEtGroupRamiks.getText().toString().trim();

				if (checkText()) {

					// The request is sent only when isNetConnected returns true.
					if (isNetConnected()) {

						setLoadingDialog("正在创建中...");

						JsonTask.JsonTaskNotify notify = new JsonTask.JsonTaskNotify() {

							@Override
							public JSONObject doInBackground() throws Exception {
								return getCcontext().GetGroupMgr().CreateGroup(getGroupInfo());
							}

							@Override
							public void JsonResult(JSONObject json) throws JSONException {

								closeLoadingDialog();

								// All the following steps run only when setJsonRusult accepts the
								// response.
								if (setJsonRusult(json)) {
									/** 创建成功 */
									setHintDialog("提示", "创建成功！");

									/** 清空界面的文字 */
									mEtGroupName.setText("");
									mEtGroupRamiks.setText("");

									// mCGroup was built by getGroupInfo inside doInBackground, so
									// it exists by the time this result arrives. The "id" value
									// must be in UUID form, or fromString throws.
									JSONObject entitys = json.getJSONObject("Ret");

									/** 设置创建成功后返回的id */
									mCGroup.Id = UUID.fromString(entitys.getString("id"));
									mCGroup.MsgTipType = 0;
									/** 保存群组，服务返回成功，则保存在本地 */
									getCcontext().GetGroupMgr().AddNew(mCGroup);

									getCcontext().GetGroupMgr().Save();

									PushService.actionReStart(CreateGroupActivity.this);
								}
							}

						};

						JsonTask task = JsonTask.getInstance(notify);
						task.execute();

					}
				}
			}
		});
	}

	@Override
	protected void init() {

	}

	/**
	 * 检测输入框信息是否输入完整
	 */
	private boolean checkText() {

		boolean ret = false;

		// The name is checked before the remark, so when both are empty only the name field gets
		// focus and its toast.
		if (mGroupName.equals("")) {
			mEtGroupName.requestFocus();
			mToast("群组名称不能为空。");
		} else if (mGroupRamiks.equals("")) {
			mEtGroupRamiks.requestFocus();
			mToast("群组简介不能为空。");
		} else {
			ret = true;
		}

		return ret;

	}

	/**
	 * 获取创建群组JSON格式数据
	 */
	private String getGroupInfo() {
		// Builds a new CGroup on each call and keeps it in mCGroup, which JsonResult later
		// completes with the server id before saving.
		BuildJsonData buildjsondata = new BuildJsonData();

		mCGroup = new CGroup();

		mCGroup.Name = mGroupName;

		mCGroup.Code = "Utf-8";

		mCGroup.Remark = mGroupRamiks;

		mCGroup.B_User_id = CGlobal.m_User.Id;

		return buildjsondata.getCreateGroupInfo(mCGroup);
	}

	/**
	 * 清空两个输入框的文字
	 */
	public void setEditTextNuLL() {
		mEtGroupName.setText("");
		mEtGroupRamiks.setText("");
	}
}
