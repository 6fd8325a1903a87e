/*
 * Lets the user pick one of three message alert modes, 0, 1 or 2, shown as three rows, each paired
 * with a check box in list order. When the static mGroup is set, the mode is read from and written
 * to that group through the global group manager. When mGroup is null, the mode is kept as a
 * shared preference instead. Tapping a row ticks its box, stores the mode and, for mode 0 or 1,
 * plays a sample sound or a short vibration.
 */
package com.calvoza.schoolfootball.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.common.Configure;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.util.Share;

import java.util.ArrayList;
import java.util.List;

/** 
 * 消息提醒模式选择
 */
public class NotifactionSelectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set by the launching screen before this activity starts; null selects the personal setting
	 * rather than a group's.
	 */
	public static CGroup mGroup;
	private LinearLayout mLlOpenNotion;// 开启消息
	private LinearLayout mLlIsCloseLocation;//开启震动
	private LinearLayout mLlNoLocation;
	/**
	 * Mode values that setStatus compares against; each value equals its index, so they also match
	 * the check box positions.
	 */
	private Integer[] mTab_Number = { 0, 1, 2 };

	/**
	 * Filled in initViews in the same order as the rows, so a list index equals its mode number.
	 */
	private List<CheckBox> mLstCheckBox = new ArrayList<CheckBox>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_notifaction_select);
		mTitleBar.setTitle("消息提醒设置");


	}
	@Override
	protected void initViews() {
		mLlOpenNotion = (LinearLayout) findViewById(R.id.ll_notifation_open_notifation);
		mLlIsCloseLocation = (LinearLayout) findViewById(R.id.ll_notifation_closenotifaction);
		mLlNoLocation = (LinearLayout) findViewById(R.id.ll_notifation_novoice);
		mLstCheckBox.add((CheckBox) findViewById(R.id.ck_notifaction_1));
		mLstCheckBox.add((CheckBox) findViewById(R.id.ck_notifaction_2));
		mLstCheckBox.add((CheckBox) findViewById(R.id.ck_notifaction_3));
		
	}

	@SuppressLint("NewApi")
	protected void initEvents() {
		mLlOpenNotion.setOnClickListener(this);
		mLlIsCloseLocation.setOnClickListener(this);
		mLlNoLocation.setOnClickListener(this);
		if (mGroup != null){
			// 如果是群设置,使用群的提醒模式;
			selectCheckBox(mGroup.MsgTipType);
		} else {
			// Without a group, the initial tick comes from the saved preference value.
			selectCheckBox(getFriendStatus());
		}
		

	}
	@Override
	protected void init() {
	}

	/**
	 * 设置群消息提醒模式;
	 */
	private void setStatus(int Num) {
		// With no group, the mode goes only to shared preferences.
		if (mGroup == null) {
			setFriendStatus(Num);
		} else {
			// The group is fetched afresh from the manager by Id and its MsgTipType replaced, then
			// updated and saved; the three branches do the same thing for their own value.
			CGroup mCgroup = null;
			if (Num == mTab_Number[0]) {
				mCgroup = (CGroup) CGlobal.GetCtx().GetGroupMgr().Find(mGroup.Id);
				mCgroup.MsgTipType = Num;
			} else if (Num == mTab_Number[1]) {
				mCgroup = (CGroup) CGlobal.GetCtx().GetGroupMgr().Find(mGroup.Id);
				mCgroup.MsgTipType=Num ;
			
			} else if (Num == mTab_Number[2]) {
				mCgroup = (CGroup) CGlobal.GetCtx().GetGroupMgr().Find(mGroup.Id);
				mCgroup.MsgTipType=Num ;
			}
			CGlobal.GetCtx().GetGroupMgr().Update(mCgroup);
			CGlobal.GetCtx().GetGroupMgr().Save();
		}

	}

	/** 设置消息提醒模式 */
	private void setFriendStatus(int Model) {
		// SharePut stores the mode under Configure.NotifactionSet, the same key getFriendStatus
		// reads.
		SharePut(Configure.NotifactionSet, Model);

	}

	/** 获取消息提醒模式 */
	private int getFriendStatus() {
		return Share.getInt(Configure.NotifactionSet, this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_notifation_open_notifation:
			setStatus(0);
			// 播放提示音
			setVoice();
			// Here the mode is saved before the box is ticked, while the other rows save it after;
			// the end state is the same.
			selectCheckBox(0);
			break;
		case R.id.ll_notifation_closenotifaction:
			selectCheckBox(1);
			setStatus(1);
			// 开启手机震动;
			setZhenDong();
			break;
		case R.id.ll_notifation_novoice:
			selectCheckBox(2);
			setStatus(2);

			break;

		default:
			break;
		}
	}

	/**
	 * 改变钩的选择;
	 */
	private void selectCheckBox(int Postion) {
		// Leaves exactly one box ticked for a position from 0 to 2; any other value, such as a
		// stored 5, clears all three.
		for (int i = 0; i < mLstCheckBox.size(); i++) {
			if (Postion == i) {
				mLstCheckBox.get(i).setChecked(true);
			} else {
				mLstCheckBox.get(i).setChecked(false);
			}
		}
	}

	/**
	 * 播放震动。
	 */
	private void setZhenDong() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 100, 100, 0, 0 }; // OFF/ON/OFF/ON...
		// The pattern starts with an off period: wait 100 ms, vibrate 100 ms, then two zero-length
		// steps. Repeat index -1 plays it once.
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * 播放声音
	 */
	private void setVoice() {
		MediaPlayer mediaplayer = MediaPlayer.create(this, R.raw.a);
		// each tap makes its own player; it is released once the sample has played
		mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			// If start fails with IllegalStateException, the error is only logged, and the tap has
			// already saved the mode and ticked the box.
			mediaplayer.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

}
