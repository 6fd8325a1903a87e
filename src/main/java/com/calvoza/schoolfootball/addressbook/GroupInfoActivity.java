/*
 * Shows a group's name and remark, then offers one action chosen by the caller's mode and by
 * whether the signed-in user owns the group: apply to join, disband, or leave. The group arrives
 * through the static mGroup, which must be set before the activity starts, because onCreate, init
 * and the title action all read it. init turns the mode into mFlag and the button text, and
 * onClick dispatches on mFlag. Disbanding and leaving ask for confirmation first, while joining is
 * sent at once. Each action runs a JsonTask, and on success disband and leave also remove the
 * group and its messages from local storage.
 */
package com.calvoza.schoolfootball.addressbook;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.BaseDialog;
import com.calvoza.schoolfootball.ctrl.TitleBar;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.network.JsonTask;
import com.calvoza.schoolfootball.setting.NotifactionSelectActivity;
import com.calvoza.schoolfootball.util.DialogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends BaseActivity implements View.OnClickListener,DialogUtil.DialogDismissListener{

	private TextView mTvName,//群组名称
	mTvRemarks,//群组简介
	mTvHostName,//群主姓名
	mTvUserInGroupNum;//群组人数
	private ViewGroup mViewGroup;
	/**
	 * Set by the opening screen before start and handed on unchanged to the notification-settings
	 * and member-list screens.
	 */
	public static CGroup mGroup;
	private Button mButton;
	private static final int DeFault = 1;//默认
	public static final int DeleteGroup = 2;//删除群组
	public static final int AddGroup = 3;//添加群组
	/**
	 * Decides what the button does; DeFault, or any value init does not match, makes clicks do
	 * nothing.
	 */
	private int mFlag = DeFault;
	private BaseDialog mBaseDialog;
	/**
	 * Assigned only in init, for a user who does not own the group while in DeleteGroup mode.
	 */
	private static final int ExitGroup = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads mGroup.Name here, so mGroup must be non-null before onCreate runs.
		mTitleBar.setTitle(mGroup.Name, "消息提醒");
		this.addView(R.layout.activity_groupinfo);
		mTitleBar.setTitleActionListener(new TitleBar.TitleBarAction() {
			
			@Override
			public void OnClickAction(int action) {
				if(action == TitleBar.mRight){
					NotifactionSelectActivity.mGroup = mGroup;
					startActivity(NotifactionSelectActivity.class);
				}
			}
		});
	}

	@Override
	protected void initViews() {
		mTvHostName = (TextView) findViewById(R.id.tv_groupinfo_hostname);
		mTvName = (TextView) findViewById(R.id.tv_groupinfo_name);
		mTvRemarks = (TextView) findViewById(R.id.tv_groupinfo_remarks);
		mViewGroup = (ViewGroup) findViewById(R.id.ll_groupinfo_grouchenyuan);
		mTvUserInGroupNum = (TextView) findViewById(R.id.tv_groupinfo_Num);
		mButton = (Button) findViewById(R.id.tv_groupinfo_btn);
	}

	@Override
	protected void initEvents() {
		mButton.setOnClickListener(this);
		mViewGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInGrouplstActivity.group = mGroup;
				startActivity(UserInGrouplstActivity.class);
			}
		});
	}

	@Override
	protected void init() {
		// init relies on the views found in initViews. mFlag starts as the mode read by getInt(),
		// and the branches below may replace it.
		mFlag = getInt();
		mTvName.setText("群组名称    " + mGroup.Name);
		mTvRemarks.setText("群组简介    " + mGroup.Remark);
		if(mFlag == GroupInfoActivity.AddGroup){//添加群组,显示加入群组
			// In join mode the notification-settings action is hidden, since the user is not yet a
			// member.
			mTitleBar.setRightVisible(View.INVISIBLE);
			// The owner's own group: the button is hidden and the mode falls back to DeFault, so
			// clicks do nothing.
			if(mGroup.B_User_id.equals(CGlobal.m_User.Id)){
				mFlag =GroupInfoActivity.DeFault;
				mButton.setVisibility(View.GONE);
				
			}else{
				mButton.setText("加入该群");
			}
		}else if(mFlag == GroupInfoActivity.DeleteGroup){//删除群组 , 显示删除群组  用户此时需要显示用户的姓名
			// Only the owner keeps DeleteGroup and may disband; anyone else is switched to
			// ExitGroup. For example, a B_User_id equal to the current user's Id gives the 解散该群
			// button, and any other id gives 退出该群.
			if(mGroup.B_User_id.equals(CGlobal.m_User.Id)){
				mTvHostName.setText("群组姓名:     " + CGlobal.m_User.TName);
				mFlag = GroupInfoActivity.DeleteGroup;
				mButton.setText("解散该群");
			}else{
				mFlag = GroupInfoActivity.ExitGroup;
				mButton.setText("退出该群");
				
			}
		}
	}
	/*
	 * 申请加入群组
	 */
	private void ApplyGroup(final CGroup cCgroup){
		setLoadingDialog("正在提交申请...");
		JsonTask(new JsonTask.JsonTaskNotify() {
			
			@Override
			public JSONObject doInBackground() throws Exception {
				return cCgroup.GetUserInGroupMgr().ApplyGroup(cCgroup.Id);
			}
			
			@Override
			public void JsonResult(JSONObject json) throws JSONException {
				closeLoadingDialog();
				// setJsonRusult decides success from the reply, and only then is the hint shown,
				// with this activity as its dismiss listener.
				if(setJsonRusult(json)){
					setHintDialog("申请成功!", GroupInfoActivity.this);
				}
			
			}
		});
		
	
	}
	/*
	 * 退出群租
	 */
	private void ExitGroup(final CGroup cCgroup){
		setLoadingDialog("正在退出...");
		JsonTask(new JsonTask.JsonTaskNotify() {
			
			@Override
			public JSONObject doInBackground() throws Exception {
				return cCgroup.GetUserInGroupMgr().ExitGroup(cCgroup.Id);
			}
			
			@Override
			public void JsonResult(JSONObject json) throws JSONException {
				closeLoadingDialog();
				// Local data is cleared only after the server reports success, so a failed request
				// leaves the group and its messages stored.
				if(setJsonRusult(json)){
					cleanGroup(cCgroup);
					setHintDialog("您已退出" + cCgroup.Name, GroupInfoActivity.this);
				}
			}
		});
	}
	/*
	 * 删除群组
	 */
	private void DeleteGroup(final CGroup cCgroup){
		setLoadingDialog("正在解散...");
		JsonTask(new JsonTask.JsonTaskNotify() {

			@Override
			public JSONObject doInBackground() throws Exception {
				
				return mCContext.GetGroupMgr().DelGroup(mGroup.Id);
			}

			@Override
			public void JsonResult(JSONObject json) throws JSONException {
				closeLoadingDialog();
				if(setJsonRusult(json)){
					cleanGroup(cCgroup);
					setHintDialog("您已将" + cCgroup.Name + "解散！", GroupInfoActivity.this);
				}
			}
		});
	}

	/**
	 * Removes every locally stored group with the same Id, saving after each removal, then the
	 * group's messages.
	 */
	private void cleanGroup(CGroup cGroup){
		// Matches by Id rather than by object, so every stored copy of the group is deleted, and
		// the manager is saved after each removal.
		List<CBaseObject> lst = mCContext.GetGroupMgr().GetList();
		for(CBaseObject obj:lst){
			if(((CGroup)obj).Id.equals(cGroup.Id)){
				mCContext.GetGroupMgr().Delete(obj);
				mCContext.GetGroupMgr().Save();
			}
		}
		// Messages are removed by the group's Id even when no stored group matched.
		getMgr().deleteGroupAllMessage(cGroup.Id);
		
	}
	@Override
	public void onClick(View v) {
		// The confirmation dialogs below start the request only from their confirm button; their
		// cancel buttons do nothing.
		if(mFlag == GroupInfoActivity.AddGroup){
			ApplyGroup(mGroup);
		}else if(mFlag == GroupInfoActivity.DeleteGroup){
			mBaseDialog = BaseDialog.getBaseDialog(GroupInfoActivity.this, "提示", "您确定解散"+ mGroup.Name + "吗？", "确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DeleteGroup(mGroup);//删除群组的方法
					// The local copy is removed once the server has agreed.
				}
			}, "取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			mBaseDialog.show();
		}else if(mFlag == GroupInfoActivity.ExitGroup){
			BaseDialog.getBaseDialog(GroupInfoActivity.this, "提示", "您确定退出"+ mGroup.Name + "吗？", "确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ExitGroup(mGroup);
				}
			}, "取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
			
		}
		
	}

	@Override
	public void beDismiss() {
		// Runs when the success hint closes; disabling the button stops the same request from
		// being sent a second time.
		mButton.setEnabled(false);
	}

	
}
