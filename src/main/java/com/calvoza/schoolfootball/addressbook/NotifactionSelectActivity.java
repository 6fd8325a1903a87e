/*
 * Lets the user pick one of three message-reminder modes for the group held in the static mGroup
 * field, and saves the choice on each tap. Each of the three rows calls setStatus with 0, 1 or 2.
 * setStatus looks the group up again in the global group manager by mGroup.Id, writes that number
 * to MsgTipType, then updates and saves the manager. It then checks only the matching box.
 */
package com.calvoza.schoolfootball.addressbook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CGroup;

import java.util.ArrayList;
import java.util.List;

public class NotifactionSelectActivity extends BaseActivity implements View.OnClickListener
{
	/** Set before launch, as for the settings' screen of the same name. */
	public static CGroup mGroup;

	private LinearLayout mLlOpenNotion;

	private LinearLayout mLlIsCloseLocation;

	private LinearLayout mLlNoLocation;
	// 三个单选按钮
	private List<CheckBox> mLstCheckBox = new ArrayList<CheckBox>();

	// 对应的value值对应下面数组
	private Integer[] mTab_Number =
	{ 0, 1, 2 };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_notifaction_select);
		mTitleBar.setTitle("消息提醒设置");

	}

	@Override
	protected void initViews()
	{
		mLlOpenNotion = (LinearLayout) findViewById(R.id.ll_notifation_open_notifation);
		mLlIsCloseLocation = (LinearLayout) findViewById(R.id.ll_notifation_closenotifaction);
		mLlNoLocation = (LinearLayout) findViewById(R.id.ll_notifation_novoice);
		// The order of these adds fixes the indexes: box i matches setStatus(i), so
		// ck_notifaction_1 to 3 must stay in this order.
		mLstCheckBox.add((CheckBox) findViewById(R.id.ck_notifaction_1));
		mLstCheckBox.add((CheckBox) findViewById(R.id.ck_notifaction_2));
		mLstCheckBox.add((CheckBox) findViewById(R.id.ck_notifaction_3));
	}

	@SuppressLint("NewApi")
	@Override
	protected void initEvents()
	{
		mLlOpenNotion.setOnClickListener(this);
		mLlIsCloseLocation.setOnClickListener(this);
		mLlNoLocation.setOnClickListener(this);
	}

	@Override
	protected void init()
	{

	}

	/**
	 * Num 0, 1 and 2 (sound, vibration, neither) are the MsgTipType. mGroup must be non-null here,
	 * and any other Num leaves mCgroup null.
	 */
	private void setStatus(int Num)
	{
		CGroup mCgroup = null;
		// 打开消息提醒
		if (Num == mTab_Number[0])
		{
			// The object returned by Find is the one modified, and it is written back through
			// Update and Save below.
			mCgroup = (CGroup) CGlobal.GetCtx().GetGroupMgr().Find(mGroup.Id);
			mCgroup.MsgTipType = 0;
		}
		// 关闭消息提醒
		else if (Num == mTab_Number[1])
		{
			mCgroup = (CGroup) CGlobal.GetCtx().GetGroupMgr().Find(mGroup.Id);
			mCgroup.MsgTipType = 1;
		}
		// 设置无声
		else if (Num == mTab_Number[2])
		{
			mCgroup = (CGroup) CGlobal.GetCtx().GetGroupMgr().Find(mGroup.Id);
			mCgroup.MsgTipType = 2;
		}
		// 变更提醒类型
		CGlobal.GetCtx().GetGroupMgr().Update(mCgroup);
		CGlobal.GetCtx().GetGroupMgr().Save();

		// For example, setStatus(1) stores MsgTipType 1 and saves it, then checks box 1 and
		// unchecks boxes 0 and 2, so the boxes act as a single choice.
		for (int i = 0; i < mLstCheckBox.size(); i++)
		{
			if(i == Num)
			{
				mLstCheckBox.get(i).setChecked(true);
			}else
			{
				mLstCheckBox.get(i).setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Each registered row id maps to a fixed mode number.
		switch (v.getId())
		{
		// 打开消息提醒
			case R.id.ll_notifation_open_notifation:
				setStatus(0);
				break;
			// 关闭消息提醒
			case R.id.ll_notifation_closenotifaction:
				setStatus(1);
				break;
			case R.id.ll_notifation_novoice:
			// 设置无声
				setStatus(2);
				break;
		}
	}

}
