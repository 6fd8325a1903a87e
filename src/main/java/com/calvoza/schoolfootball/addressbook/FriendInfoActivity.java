/*
 * Shows another user's profile from the static mCuser and turns one button into an add-friend,
 * delete-friend or kick-from-group action. The action is chosen in init from the mode int that
 * getInt() returns. Callers set mCuser, and mGroup for kick mode, before the screen starts, since
 * onCreate and init read them directly. Delete goes through a popup and kick through a
 * confirmation dialog, and each runs its server call in a JsonTask whose JsonResult closes the
 * loading dialog before checking success. After a successful delete the local friend record is
 * removed, ChatActivity's static message is cleared and a main-message broadcast is sent.
 */
package com.calvoza.schoolfootball.addressbook;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.common.Configure;
import com.calvoza.schoolfootball.ctrl.BaseDialog;
import com.calvoza.schoolfootball.ctrl.MyPopuWindow;
import com.calvoza.schoolfootball.im.ChatActivity;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CFriend;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.network.JsonTask;
import com.calvoza.schoolfootball.util.DialogUtil;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoActivity extends BaseActivity implements View.OnClickListener,DialogUtil.DialogDismissListener{
	/**
	 * Must be non-null before the activity starts, because onCreate, initEvents and init
	 * dereference it without checks.
	 */
	public static CUser mCuser;
	public static CGroup mGroup;
	/**
	 * Mode codes that are compared with getInt(). mDefluet (0) means the button has no action, so
	 * onClick matches none of its branches.
	 */
	public static int mAddFriend = 1;
	public static int mDeleteFriend = 2;
	public static int mKickOutGroup = 3;
	private static int mDefluet = 0;
	private LinearLayout mLinearLayout;
	private TextView mTvName, mTvPospital, mTvTame, mTvPhone, mTvRemarks,
			mTvQQ;
	private Button mBtAddFriend;
	private PopupWindow mPopupWindow;
	private View mPwRootView;
	/**
	 * Current mode: init sets it and may reset it to mDefluet, and onClick dispatches on it.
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
		mLinearLayout = (LinearLayout) findViewById(R.id.personinfo_content);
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
		mBtAddFriend.setVisibility(View.VISIBLE);
	}

	@Override
	protected void init() {
		// The personinfo_content block is hidden whatever the mode.
		mLinearLayout.setVisibility(View.GONE);
		mFlag = getInt();
		
		// Example: opening your own profile in mode 1 resets mFlag to 0 and makes the button
		// INVISIBLE, which keeps its layout space, unlike the GONE used in the other self cases.
		if (mFlag == mAddFriend) {
			if(mCuser.Id.equals(CGlobal.m_User.Id)){
				mFlag = mDefluet;
				mBtAddFriend.setVisibility(View.INVISIBLE);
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
		} else if(mFlag == mKickOutGroup){
			// Kicking is offered only when the signed-in user is the group's B_User_id and the
			// target is someone else; any other case drops to mode 0 and hides the button.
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
	 * Popup position 0 is the single 删除 entry, and any other position only dismisses the popup.
	 * Without a network connection the delete is not sent.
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
				// Runs as the task's background step, and the JSON it returns is what JsonResult
				// receives.
				return mCContext.GetFriendMgr().DelFriend(mFriendId);
			}

			@Override
			public void JsonResult(JSONObject json) throws JSONException {
				// Closed before the success check, so the loading dialog also goes away when the
				// request fails.
				closeLoadingDialog();
				if (setJsonRusult(json)) {
					
					setHintDialog("删除成功!", FriendInfoActivity.this);
					// The local record is removed only after the server reports success.
					// cleanFriend's boolean is ignored, so a missing local record is not treated
					// as an error.
					cleanFriend(mFriendId);				
					// Resets ChatActivity's static mMessage, then broadcasts Action_MainMsg to
					// receivers of that action.
					ChatActivity.mMessage = null;
					sendBorastByAction(Configure.BroadcastAction.Action_MainMsg);
				}
			}
		});
	}
	
	/**
	 * The parameter mCuser hides the static field of the same name, so the task uses the user
	 * passed in. Success only shows a hint and leaves local data unchanged.
	 */
	private void KickOutGroup(final CGroup cGroup,final CUser mCuser) {
		setLoadingDialog("正在踢除...");
		JsonTask(new JsonTask.JsonTaskNotify() {

			@Override
			public JSONObject doInBackground() throws Exception {
				return cGroup.GetUserInGroupMgr().KickOutGroup(cGroup.Id,mCuser.Id);
			}

			@Override
			public void JsonResult(JSONObject json) throws JSONException {
				closeLoadingDialog();
				if (setJsonRusult(json)) {
					
					setHintDialog("您已将" + mCuser.TName + "踢出本群!", FriendInfoActivity.this);
				}
			}
		});
	}

	/**
	 * Matches on Friend_id and deletes only the first match, then saves. Returns false and saves
	 * nothing when no record matches or the list is empty.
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
				// this as the listener: beDismiss() runs when the hint closes and disables the button
				ApplyFriend(mCuser.Id, this);
			} else if (mFlag == mDeleteFriend) {				
				showPwDeleteFriend(mCuser.Id);
			} else if(mFlag == mKickOutGroup){				
				 // Kick mode asks for confirmation first. Only the positive button calls
				 // KickOutGroup, and the negative listener has an empty body.
				 BaseDialog.getBaseDialog(FriendInfoActivity.this, "提示", "您确定退出" + FriendInfoActivity.mGroup.Name + "吗？", "确定", 						
                         new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog,
                             int which) {
                    	   KickOutGroup(mGroup,mCuser);
                     }
                 }, "取消",					
                  new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {                       
              }
          }).show();
			}
			break;
		}
	}

	@Override
	public void beDismiss() {
		// Nothing in this class re-enables the button, so it stays disabled for the rest of this
		// screen's life.
		mBtAddFriend.setEnabled(false);
	}
}
