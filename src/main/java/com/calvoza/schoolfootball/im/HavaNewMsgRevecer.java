/*
 * Handles the new-message broadcast using the message stored by setMsg: onReceive copies it into
 * both chat screens' static mMessage, sends the main-message broadcast, then setNotifacion acts on
 * the message Code. Chat and group chat messages raise a notification unless their conversation is
 * the one open. The removal codes also delete the friend or group, save the manager and delete its
 * stored messages, while application, audit and kick-out codes only notify. setMsgNotifaction then
 * chooses status bar alone, vibration or sound from the tip value and the stored notify mode.
 */
package com.calvoza.schoolfootball.im;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseBrocast;
import com.calvoza.schoolfootball.common.Configure;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CMessageField;
import com.calvoza.schoolfootball.util.NotifactionUtil;
import com.calvoza.schoolfootball.util.Share;

import java.util.UUID;

/**
 * 功能:收到新消息处理类
 */
public class HavaNewMsgRevecer extends BaseBrocast {

	/**
	 * Static, so it persists across broadcasts: every onReceive reuses the last message passed to
	 * setMsg until it is replaced.
	 */
	private static CMessage mCMessage;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (mCMessage != null) {
			// The chat screens' message is set before the chat broadcast is sent, so the receivers
			// of that broadcast can read it.
			ChatActivity.mMessage = mCMessage;
			ChatGroupActivity.mMessage = mCMessage;
			sendBorastByAction(Configure.BroadcastAction.Action_MainMsg);
			setNotifacion();
		}
	}

	public static void setMsg(CMessage cMessage) {
		mCMessage = cMessage;
	}

	/**
	 * 根据情况修改状态栏
	 */
	private void setNotifacion() {

			// 获取当前通知类型
			int msgTipTypeSet = Share.getInt(Configure.NotifactionSet, getContext());
			// Private chats use the global tip setting read above, and notify only when that
			// conversation is not the one open.
			if (mCMessage.Code.equals("Chat")) {
				if (!isChating(mCMessage)) {
					setMsgNotifaction(msgTipTypeSet);
				}
			} else if (mCMessage.Code.equals("GroupChat")) {

				if (!isChating(mCMessage)) {
					// Group chats use the group's own MsgTipType instead; if no group matches the
					// message, nothing is shown.
					CGroup mGroup = this.getMgr().getGroupByMessage(mCMessage);
					if (mGroup != null) {
						int GroupTip = mGroup.MsgTipType;
						setMsgNotifaction(GroupTip);
					}
				}

			} else if (mCMessage.Code.equals("DelFriend")) {
				setMsgNotifaction(msgTipTypeSet);
				CMessageField msg = mCMessage.GetMessageFieldMgr().FindByName(
						"FriendId");
				if (msg != null) {
					// UUID.fromString throws IllegalArgumentException on a malformed FriendId
					// value.
					CBaseObject Friend = getCcontext().GetFriendMgr()
							.FindByFriendId(UUID.fromString(msg.Val));
					getCcontext().GetFriendMgr().Delete(Friend);
					getCcontext().GetFriendMgr().Save();
					getMgr().deleteFriendAllMessage(UUID.fromString(msg.Val));
				}
			} else if (mCMessage.Code.equals("DelGroup")
					|| mCMessage.Code.equals("ExitGroup")) {
				setMsgNotifaction(msgTipTypeSet);
				CMessageField msgF = mCMessage.GetMessageFieldMgr().FindByName(
						"GroupId");
				CBaseObject Group = getCcontext().GetGroupMgr().Find(
						UUID.fromString(msgF.Val));
				getCcontext().GetGroupMgr().Delete(Group);
				getCcontext().GetGroupMgr().Save();
				getMgr().deleteGroupAllMessage(UUID.fromString(msgF.Val));
			} else if (mCMessage.Code.equals("ApplyGroup")
					|| mCMessage.Code.equals("AuditGroup")
					|| mCMessage.Code.equals("ApplyFriend")
					|| mCMessage.Code.equals("AuditFriend")
					|| mCMessage.Code.equals("KickOutGroup")) {
				// These codes only notify; any Code not handled above neither notifies nor changes
				// data.
				setMsgNotifaction(msgTipTypeSet);
				
			}
	}

	/**
	 * 通知设置方式 0 声音1震动3都不设置
	 */
	private void setMsgNotifaction(int msgTip) {
		// A msgTip of 1 vibrates and 0 plays a sound; any other value shows only the status bar
		// notification. A MsgNotifyModel of 3 (the main screen in front) shows nothing.
		if (mCMessage != null && Share.getInt(Configure.MsgNotifyModel.MsgNotiction, getContext()) != Configure.MsgNotifyModel.MainUI) {
			String mContentMsg = mCMessage.Content;
			ShowNotifaction(getContext(), mContentMsg);

			if (msgTip == 1)// 震动
				setZhenDong(getContext());
			else if (msgTip == 0)// 声音
				setVoice(getContext());
		}
	}

	/**
	 * True when the message's friend or group id equals the id stored in shared preferences under
	 * FriendId or GroupId, so the conversation on screen gets no notification; a null id from the
	 * manager never matches.
	 */
	private boolean isChating(CMessage cMessage) {
		String ShareFriendId = Share.getString("FriendId", getContext());
		String FriendId = getMgr().getFriendId(cMessage);
		if ((FriendId != null) && ShareFriendId.equals(FriendId))
			return true;
		String ShareGroupId = Share.getString("GroupId", getContext());
		String GroupId = getMgr().getGroupIdByMessage(cMessage);
		if ((GroupId != null) && ShareGroupId.equals(GroupId))
			return true;
		return false;
	}

	/**
	 * 功能:显示通知栏信息
	 */
	private void ShowNotifaction(Context context, String mContentMsg) {
		NotifactionUtil.showNotifaction(context, MainActivity.class,
				R.drawable.titleicon, "标题", mContentMsg);
	}

	/**
	 * 功能:震动
	 */
	private void setZhenDong(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// 系统提供震动，作用:指定的振动模式。
		long[] pattern = { 100, 400, 100, 400 };
		// The pattern is in milliseconds, alternating wait and vibrate: wait 100, vibrate 400,
		// wait 100, vibrate 400. Repeat index -1 plays it once.
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * 功能:播放声音提示
	 */
	private void setVoice(Context context) {

		// create 返回的播放器已准备好，可直接开始
		MediaPlayer mediaplayer = MediaPlayer
				.create(context, R.raw.a);// 根据资源文件创建
		try {
			// MediaPlayer.create returns null when it cannot build the player; the exception from
			// start is then caught and no sound plays.
			mediaplayer.start();// 开始
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
