/*
 * Shows a user's profile from the static mCuser and picks an add-friend, delete-friend or kick
 * action from getInt() in init, running delete and kick as JsonTask requests. Kick is sent without
 * a confirmation dialog, and ApplyFriend gets no dismiss listener. Hints use a title-and-message
 * form. A successful delete removes the local record and broadcasts Action_MainMsg but does not
 * touch ChatActivity's message.
 */
package com.calvoza.schoolfootball.addressbook;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.common.Configure;
import com.calvoza.schoolfootball.ctrl.MyPopuWindow;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CFriend;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.network.JsonTask;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoMoreActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Must be set before launch, because it is read in onCreate, initEvents and init without null
	 * checks. mGroup is read only in kick mode.
	 */
	public static CUser mCuser;
	public static CGroup mGroup;
	private static int mDefluet = 0;
	public static int mAddFriend = 1;
	public static int mDeleteFriend = 2;
	public static int mKickOutGroup = 3;
	private TextView mTvName, mTvPospital, mTvTame, mTvPhone, mTvRemarks,
			mTvQQ;
	private Button mBtAddFriend;
	private PopupWindow mPopupWindow;
	private View mPwRootView;
	/**
	 * A value of 0 after init means no action: self-profiles and kick attempts by non-owners land
	 * here, and onClick then matches no branch.
	 */
	private int mFlag = mDefluet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.classmate_personinfo);
		mTitleBar.setTitle(mCuser.TName);
	}

	@Override
	protected void initViews() {
		mTvName = (TextView) Id(R.id.tv_personinfo_name);
		mTvPospital = (TextView) Id(R.id.tv_personinfo_hopsptil);
		mTvTame = (TextView) Id(R.id.tv_personinfo_address);
		mTvPhone = (TextView) Id(R.id.tv_personinfo_phone);
		mTvRemarks = (TextView) Id(R.id.tv_personinfo_info);
		mTvQQ = (TextView) Id(R.id.tv_personinfo_qqq);
		mPwRootView = Id(R.id.personinfo_linearlayout_parent);
		mBtAddFriend = (Button) Id(R.id.bt_personinfo_addfriends);
	}

	@Override
	protected void initEvents() {
		mTvName.setText(mCuser.Name);
		mTvPospital.setText(mCuser.Sex);
		mTvTame.setText(mCuser.TName);
		mTvPhone.setText(mCuser.Phone);
		mTvRemarks.setText(mCuser.Email);
		mTvQQ.setText(mCuser.QQ);
		mBtAddFriend.setOnClickListener(this);
	}

	@Override
	protected void init() {

		mFlag = getInt();
		// Example: mode 2 on another user's profile keeps mFlag at 2 and sets the delete label
		// with the warn_btn background; the same mode on your own profile gives mFlag 0 and a GONE
		// button.
		if (mFlag == mAddFriend) {
			if(mCuser.Id.equals(CGlobal.m_User.Id)){
				mFlag = mDefluet;
				mBtAddFriend.setVisibility(View.GONE);
			}else{
				mBtAddFriend.setText("加为好友");	
			}
			
		} else if (mFlag == mDeleteFriend) {			
			if(mCuser.Id.equals(CGlobal.m_User.Id)){
				mFlag = mDefluet;
				mBtAddFriend.setVisibility(View.GONE);
			}else{				
				mBtAddFriend.setText("删除好友");
				mBtAddFriend.setBackgroundResource(R.drawable.warn_btn);
			}
		}  else if(mFlag == mKickOutGroup){
			// The owner check compares the group's B_User_id with the signed-in user; a non-owner
			// or a self target loses the button.
			if(!mGroup.B_User_id.equals(CGlobal.m_User.Id) || mCuser.Id.equals(CGlobal.m_User.Id)){
				mFlag = mDefluet;
				mBtAddFriend.setVisibility(View.GONE);
			}else{				
				mBtAddFriend.setText("踢出群组");
				mBtAddFriend.setBackgroundResource(R.drawable.warn_btn);
			}	
		}
	}

	public void disMissPopuWindows() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Only position 0 of the popup triggers the delete, and only when isNetConnected() is true.
	 */
	private void showPwDeleteFriend(final UUID mFriendId) {
		mPopupWindow = new MyPopuWindow()
				.getPoPuWindow(new MyPopuWindow.PopuWindowAction() {

					@Override
					public void ClickAction(int postion) {
						disMissPopuWindows();
						if (postion == 0) {
							if (isNetConnected()) {
								DeleteFriend(mFriendId);
							}
						}
					}
				}, mPwRootView, this, "删除");
	}

	private void DeleteFriend(final UUID mFriendId) {
		setLoadingDialog("正在删除...");
		JsonTask(new JsonTask.JsonTaskNotify() {

			@Override
			public JSONObject doInBackground() throws Exception {
				return mCContext.GetFriendMgr().DelFriend(mFriendId);
			}

			@Override
			public void JsonResult(JSONObject json) throws JSONException {
				// Closed first, so a failed response also clears the loading state.
				closeLoadingDialog();
				if (setJsonRusult(json)) {
					setHintDialog("提示", "删除成功!");
					// The local friend record is dropped only after the server reports success,
					// and the return value is ignored.
					cleanFriend(mFriendId);
					sendBorastByAction(Configure.BroadcastAction.Action_MainMsg);
				}
			}
		});
	}
	
	private void KickOutGroup(final CGroup cGroup,final CUser mCuser) {
		setLoadingDialog("正在踢除...");
		JsonTask(new JsonTask.JsonTaskNotify() {

			@Override
			public JSONObject doInBackground() throws Exception {
				// Uses the method's parameters, which shadow the static mCuser, so the kicked user
				// is whatever onClick passed.
				return cGroup.GetUserInGroupMgr().KickOutGroup(cGroup.Id,mCuser.Id);
			}

			@Override
			public void JsonResult(JSONObject json) throws JSONException {
				closeLoadingDialog();
				if (setJsonRusult(json)) {
					setHintDialog("提示", "您已将" + mCuser.TName + "踢出本群!");
				}
			}
		});
	}

	/**
	 * Scans the list in order and compares each entry's Friend_id, but deletes by the record's own
	 * Id. Every entry is cast to CFriend.
	 */
	private boolean cleanFriend(UUID mFriendId) {
		List<CBaseObject> lstFriend = mCContext.GetFriendMgr().GetList();
		for (int i = 0; i < lstFriend.size(); i++) {
			CFriend mCfriend = (CFriend) lstFriend.get(i);
			if (mCfriend.Friend_id.equals(mFriendId)) {
				getCcontext().GetFriendMgr().Delete(mCfriend.Id);
				getCcontext().GetFriendMgr().Save();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_personinfo_addfriends:
			if (mFlag == mAddFriend) {
				// No dismiss listener: the button stays enabled and another request can be sent.
				ApplyFriend(mCuser.Id, null);
			} else if (mFlag == mDeleteFriend) {
				showPwDeleteFriend(mCuser.Id);
			} else if(mFlag == mKickOutGroup) {
				// The kick is sent at once, and a later tap sends it again because nothing here
				// disables the button.
				KickOutGroup(mGroup,mCuser);
			}
			break;
		}
	}
}
