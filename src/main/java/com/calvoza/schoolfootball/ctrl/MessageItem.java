/*
 * Builds the view for one chat message. getInstance stores the date in a static field, creates a
 * TextMessageItem, and picks a left or right layout from the message Code and its user ids.
 * initViews finds the shared views and then calls the subclass hook, and fillContent fills them in
 * later. Because mDate is static, each getInstance call changes the date that every existing item
 * shows the next time it is filled.
 */
package com.calvoza.schoolfootball.ctrl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CMessageField;

public abstract class MessageItem {
	/**
	 * Shared by all items and overwritten on each getInstance call. A null value hides the time
	 * view.
	 */
	public static String mDate;
	protected CMessage mMsg;

	protected Context mContext;
	protected View mRootView;

	protected ImageView mPhoto;
	protected TextView mStatusText;
	protected TextView mTime;
	protected TextView mContent;
	protected TextView mName;
	protected ProgressBar mStautsProgressBar;
	protected LayoutInflater mInflater;
	protected int mBackground;
	public static String mText = "mText";
	public static String mImage = "mImage";

	public MessageItem(CMessage msg, Context context) {
		mMsg = msg;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public static MessageItem getInstance(CMessage msg, Context context,
			String date) {
		mDate = date;
		MessageItem ms = new TextMessageItem(msg, context);
		ms.init(msg);
		return ms;
	}

	private void init(CMessage msg) {
		// For "Chat", the left layout is used when B_User_id equals the current user's Id. For
		// "GroupChat", the right layout is used when the message's FriendId field equals the
		// user's Id as a string. Any other Code leaves mRootView null.
		if (msg.Code.equals("Chat")) {
			if (msg.B_User_id.equals(CGlobal.m_User.Id)) {
				mRootView = mInflater.inflate(R.layout.classmate_message_left,
						null);
			} else {
				mRootView = mInflater.inflate(R.layout.classmate_message_right,
						null);
			}
		} else if (msg.Code.equals("GroupChat")) {
			// Group chat messages must carry a FriendId field, because its Val is read without a
			// check.
			CMessageField cMessageField = msg.GetMessageFieldMgr().FindByName(
					"FriendId");
			String FriendId = cMessageField.Val;
			if (CGlobal.m_User.Id.toString().equals(FriendId)) {
				mRootView = mInflater.inflate(R.layout.classmate_message_right,
						null);
			} else {
				mRootView = mInflater.inflate(R.layout.classmate_message_left,
						null);
			}

		}
		if (mRootView != null) {
			initViews(mRootView);
		}
	}

	protected void initViews(View view) {
		mName = (TextView) view.findViewById(R.id.tv_message_right_name);
		mPhoto = (ImageView) view.findViewById(R.id.iv_message_photo);
		mStautsProgressBar = (ProgressBar) view
				.findViewById(R.id.message_progressbar_progress);
		mStatusText = (TextView) view.findViewById(R.id.message_htv_status);
		mTime = (TextView) view.findViewById(R.id.tv_message_time);
		mContent = (TextView) view.findViewById(R.id.tv_classmate_msgcontent);

		// The hook runs after the shared views have been found, so subclasses can use them.
		onInitViews();
	}

	protected abstract void onInitViews();

	protected abstract void fillMessage();

	/**
	 * Order: time, then status, then the subclass content, then the photo. A message of no chat
	 * kind has no layout, so nothing is filled.
	 */
	public void fillContent(int status) {
		if (mRootView == null) {
			return;
		}
		fill_Time();
		setMsgStatus(status);
		fillMessage();
		fill_PhotoView();
	}

	public void fill_Time() {
		if (mTime != null) {
			if (mDate == null) {
				mTime.setVisibility(View.GONE);
			} else {
				mTime.setVisibility(View.VISIBLE);
				mTime.setText(mDate);
			}
		}
	}

	/**
	 * Empty by default; subclasses override it to fill the photo.
	 */
	protected void fill_PhotoView() {

	}

	public View getRootView() {
		return mRootView;
	}

	public void setMsgStatus(int status) {
		// Status 2 shows only the progress bar, status 3 shows only the status text, and any other
		// value hides both.
		if (status == 2) {
			mStautsProgressBar.setVisibility(View.VISIBLE);
			mStatusText.setVisibility(View.GONE);
		} else if (status == 3) {
			mStautsProgressBar.setVisibility(View.GONE);
			mStatusText.setVisibility(View.VISIBLE);
		} else {
			mStautsProgressBar.setVisibility(View.GONE);
			mStatusText.setVisibility(View.GONE);
		}
	}

}
