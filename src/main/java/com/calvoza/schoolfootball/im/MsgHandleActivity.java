/*
 * Shows one validation message, which must be set in the static Message before launch, and lets
 * the user answer it. init reads the FriendId and GroupId message fields, fills in the friend's
 * name and shows buttons only for requests not yet handled. onClick sends the audit call on a
 * background JsonTask. When setResult accepts the reply, the message is marked handled, saved, and
 * the screen closes.
 */
package com.calvoza.schoolfootball.im;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CMessageField;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.network.JsonTask;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理验证消息：好友申请（同意、拒绝、拉黑），入群申请（同意、拒绝）；处理后标记为已处理(IsRead 2)
 */
public class MsgHandleActivity extends BaseActivity implements View.OnClickListener {

	/** 由ValidateMsgActivity在启动前设置 **/
	public static CMessage Message;

	private TextView mTvName, mTvMsg;
	private Button mBtAgree, mBtRefuse, mBtBlack;
	private UUID mFriendId, mGroupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_msghandle);
		mTitleBar.setTitle("验证消息");
	}

	@Override
	protected void initViews() {
		mTvName = (TextView) Id(R.id.tv_msghandle_name);
		mTvMsg = (TextView) Id(R.id.tv_msghandle_msg);
		mBtAgree = (Button) Id(R.id.btn_msghandle_tongyi);
		mBtRefuse = (Button) Id(R.id.btn_msghandle_jujue);
		mBtBlack = (Button) Id(R.id.btn_msghandle_lahei);
	}

	@Override
	protected void initEvents() {
		mBtAgree.setOnClickListener(this);
		mBtRefuse.setOnClickListener(this);
		mBtBlack.setOnClickListener(this);
	}

	@Override
	protected void init() {
		mTvMsg.setText(Message.Content);
		// The field holds a UUID string; a malformed value makes UUID.fromString throw
		// IllegalArgumentException.
		CMessageField field = Message.GetMessageFieldMgr().FindByName("FriendId");
		if (field != null) {
			mFriendId = UUID.fromString(field.Val);
			// The name is filled in only if the user is known locally; otherwise the name view
			// keeps the text from the layout.
			CUser user = (CUser) getCcontext().GetUserMgr().Find(mFriendId);
			if (user != null)
				mTvName.setText(user.TName);
		}
		field = Message.GetMessageFieldMgr().FindByName("GroupId");
		if (field != null)
			mGroupId = UUID.fromString(field.Val);

		// 只有未处理的申请可以处理；入群申请不能拉黑
		boolean isApplyFriend = Message.Code.equals("ApplyFriend") && Message.IsRead != 2;
		boolean isApplyGroup = Message.Code.equals("ApplyGroup") && Message.IsRead != 2;
		int visible = (isApplyFriend || isApplyGroup) ? View.VISIBLE : View.GONE;
		mBtAgree.setVisibility(visible);
		mBtRefuse.setVisibility(visible);
		mBtBlack.setVisibility(isApplyFriend ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Made final so the background callback can tell which button was pressed.
		final int Id = v.getId();
		setLoadingDialog("正在处理...");
		JsonTask(new JsonTask.JsonTaskNotify() {
			@Override
			public JSONObject doInBackground() throws Exception {
				// Group requests go through the group's member manager with a text verdict. The
				// blacklist button is hidden for them, so only agree or refuse can arrive here.
				if (Message.Code.equals("ApplyGroup")) {
					CGroup group = (CGroup) getCcontext().GetGroupMgr().Find(mGroupId);
					return group.GetUserInGroupMgr().AuditGroup(mGroupId, mFriendId,
							Id == R.id.btn_msghandle_tongyi ? "批准" : "拒绝");
				}
				// Audit: 1 同意, 0 拒绝, 2 黑名单
				int audit = Id == R.id.btn_msghandle_tongyi ? 1 : Id == R.id.btn_msghandle_lahei ? 2 : 0;
				JSONObject json = getCcontext().GetFriendMgr().AuditFriend(mFriendId, audit);
				// Only an accepted request whose reply has Status 1 downloads the friend list
				// again, so the new friend appears.
				if (audit == 1 && json != null && json.getInt("Status") == 1)
					getCcontext().GetFriendMgr().Download();
				return json;
			}

			@Override
			public void JsonResult(JSONObject json) throws JSONException {
				// The dialog closes whatever the outcome. Only a reply that setResult accepts
				// marks the message handled, saves it through getMgr().mUpdate and finishes the
				// screen. After a failure the screen stays open and the user can try again.
				closeLoadingDialog();
				if (setResult(json)) {
					Message.IsRead = 2;
					getMgr().mUpdate(Message);
					finish();
				}
			}
		});
	}
}
