/*
 * Builds the row view for one chat message. getInstance saves the display date in a static field,
 * creates the item and calls init, which chooses a left or right layout from the message Code
 * (Chat or GroupChat), who sent it and Type (0 text, 1 image, 2 voice). init then inflates that
 * layout, binds the widget fields through initViews and fills in name and content. Callers then
 * use fillContent to set the date and status widgets and run the fill_PhotoView hook, and
 * getRootView to get the inflated view.
 */
package com.calvoza.schoolfootball.im;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CMessageField;
import com.calvoza.schoolfootball.model.CUser;

import java.util.UUID;

/**
 * 功能:填充信息内容 说明:判断信息的类型，填充相应的信息
 */
public class MessageItem {

	/** 此条信息的内容 */
	protected CMessage mMsg;

	/** 上下文 */
	protected Context mContext;

	/** 加载layout的inflater */
	protected LayoutInflater mInflater;

	/** 信息的日期 */
	public static String mDate;

	/** 显示名称的控件 */
	protected TextView mName;

	/** 显示日期的控件 */
	protected TextView mTime;

	// 显示时长
	protected TextView mTimeLenth;

	/**
	 * Made visible only by setMsgStatus when status is 3.
	 */
	protected TextView mStatusText;

	// 根视图(因为话不同布局填充的是不同的根布局)
	protected View mRootView;

	protected int mBackground;

	/** 显示头像的控件 */
	protected ImageView mPhoto;

	// 状态进度条
	protected ProgressBar mStautsProgressBar;

	/** 文字内容控件 */
	protected View mContent;

	public static String mText = "mText";

	public static String mImage = "mImage";

	/**
	 * Does not inflate anything; only getInstance calls init, so an item built directly keeps a
	 * null root view.
	 */
	public MessageItem(CMessage msg, Context context) {
		this.mMsg = msg;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * item 展示的内容
	 * 
	 * @param msg
	 *            信息内容
	 * @param context
	 *            上下文
	 * @param date
	 *            显示时间
	 */
	public static MessageItem getInstance(CMessage msg, Context context,
			String date) {
		// mDate is static and shared by every item, so each call replaces the date that fill_Time
		// shows for all items built earlier.
		mDate = date;
		MessageItem messageItem = new MessageItem(msg, context);
		messageItem.init(msg);
		return messageItem;
	}

	/**
	 * The branches are tried in order and only the first match runs; a Code other than Chat or
	 * GroupChat, or a Type outside 0 to 2, leaves mRootView null.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void init(CMessage msg) {
		// Read once here; only the GroupChat branches use it, comparing its value with the current
		// user's id to decide direction.
		CMessageField cMessageField = msg.GetMessageFieldMgr().FindByName(
				"FriendId");
		// 1、文件发送者为我
		if (msg.Code.equals("Chat") && !msg.B_User_id.equals(CGlobal.m_User.Id)
				&& msg.Type == 0) {
			// In a private chat, a B_User_id different from the current user means the current
			// user sent it: right-hand layout with the user's own name.
			mRootView = mInflater.inflate(R.layout.classmate_message_right,
					null);
			initViews(mRootView);
			mName.setText(CGlobal.m_User.TName);
			((TextView) mContent).setText(msg.Content);
		}
		// 2、文件接受者为我
		else if (msg.Code.equals("Chat") && msg.B_User_id.equals(CGlobal.m_User.Id)
				&& msg.Type == 0) {
			// Received text: the sender's name is looked up by the FriendId field, and the
			// layout's default name stays if no user is found.
			mRootView = mInflater.inflate(R.layout.classmate_message_left, null);
			initViews(mRootView);
			CMessageField MessageField = msg.GetMessageFieldMgr()
					.FindByName("FriendId");
			String FriendId = MessageField.Val;
			CUser mCuser=(CUser)CGlobal.GetCtx().GetUserMgr().Find(UUID.fromString(FriendId));
			if(mCuser != null)
			{
				mName.setText(mCuser.TName);
			}
			((TextView) mContent).setText(msg.Content);
		}
		//************** 3、图片类型****************
		else if (msg.Code.equals("Chat") && !msg.B_User_id.equals(CGlobal.m_User.Id)
				&& msg.Type == 1) {
			mRootView = mInflater.inflate(
					R.layout.classmate_message_right_image, null);
			initViews(mRootView);
			mName.setText(CGlobal.m_User.TName);
			// Content holds a local file path; if it does not decode, the image view keeps its
			// layout default.
			Bitmap bitmap = BitmapFactory.decodeFile(msg.Content);
			
			if(bitmap != null)
			{
				((ImageView) mContent).setImageBitmap(bitmap);
			}
		}
		// 3、文件接受者
		else if (msg.Code.equals("Chat") && msg.B_User_id.equals(CGlobal.m_User.Id)
				&& msg.Type == 1) {
			mRootView = mInflater.inflate(
					R.layout.classmate_message_left_image, null);
			initViews(mRootView);
			setSenderName(msg);
			// extractThumbnail scales and center-crops, so a 1000x500 picture becomes 250x250
			// showing its middle 500x500 part.
			Bitmap mBitmap = ThumbnailUtils.extractThumbnail(
					BitmapFactory.decodeFile(msg.Content), 250, 250);
			((ImageView) mContent).setImageBitmap(mBitmap);
		}
		// 4、文件接受者为我(音频)
		else if (msg.Code.equals("Chat") && msg.B_User_id.equals(CGlobal.m_User.Id)
				&& msg.Type == 2) {
			mRootView = mInflater.inflate(R.layout.classmate_message_left, null);
			initViews(mRootView);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContent
					.getLayoutParams(); // 取控件 mContent 当前的布局参数
			layoutParams.height = 65;// 控件的高强制设成65
			layoutParams.width = 85; // 控件的宽强制设成85

			mContent.setLayoutParams(layoutParams);
			mContent.setBackgroundResource(R.drawable.ic_chat_cover_audio);
			setSenderName(msg);
			String timeLenth = msg.GetMessageFieldMgr().FindByName("TimeLenth").Val;
			// The voice length appears, and the progress bar hides, only once IsRead is 1; before
			// that the layout's defaults stay.
			if (msg.IsRead == 1) {
				mTimeLenth.setVisibility(View.VISIBLE);
				mTimeLenth.setText(timeLenth);
				mStautsProgressBar.setVisibility(View.GONE);
			}

		}
		// 5、文件发送者为我(音频)
		else if (msg.Code.equals("Chat") && !msg.B_User_id.equals(CGlobal.m_User.Id)
				&& msg.Type == 2) {
			mRootView = mInflater.inflate(R.layout.classmate_message_right,
					null);
			initViews(mRootView);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContent
					.getLayoutParams(); // 取控件 mContent 当前的布局参数
			layoutParams.height = 65;// 控件的高强制设成65
			layoutParams.width = 85; // 控件的宽强制设成85

			mContent.setLayoutParams(layoutParams);
			mContent.setBackgroundResource(R.drawable.ic_chat_cover_audio);
			CMessageField MessageField = msg.GetMessageFieldMgr().FindByName("FriendId");
			String FriendId = MessageField.Val;
			CUser mCuser = (CUser)CGlobal.GetCtx().GetUserMgr().Find(UUID.fromString(FriendId));
			if(mCuser != null)
			{
				mName.setText(mCuser.TName);
			}
			String timeLenth = msg.GetMessageFieldMgr().FindByName("TimeLenth").Val;

			// A sent voice message always shows its length and hides the progress bar, unlike a
			// received one.
			mTimeLenth.setVisibility(View.VISIBLE);
			mTimeLenth.setText(timeLenth);
			mStautsProgressBar.setVisibility(View.GONE);
		}
		//***************** 群聊发送 *******************
		// 群聊，发送者为我, 发送消息为文本
		else if (msg.Code.equals("GroupChat")
				&& CGlobal.m_User.Id.toString().equals(cMessageField.Val)
				&& msg.Type == 0) {
			// In a group the direction comes from the FriendId field rather than B_User_id: a
			// value equal to the current user's id means the message is the user's own.
			mRootView = mInflater.inflate(R.layout.classmate_message_right,
					null);
			initViews(mRootView);
			mName.setText(CGlobal.m_User.TName);
			((TextView) mContent).setText(msg.Content);
		}
		// 群聊，发送者为其他用户 , 发送消息为文本
		else if (msg.Code.equals("GroupChat")
				&& !CGlobal.m_User.Id.toString().equals(cMessageField.Val)
				&& msg.Type == 0) {
			mRootView = mInflater.inflate(R.layout.classmate_message_left, null);
			initViews(mRootView);
			CMessageField MessageField = msg.GetMessageFieldMgr()
					.FindByName("FriendId");
			String FriendId = MessageField.Val;
			CUser mCuser=(CUser)CGlobal.GetCtx().GetUserMgr().Find(UUID.fromString(FriendId));
			if(mCuser != null)
			{
				mName.setText(mCuser.TName);
			}
			((TextView) mContent).setText(msg.Content);
		}
		// 群聊，发送者为我 , 发送图片类型消息
		else if (msg.Code.equals("GroupChat")
				&& CGlobal.m_User.Id.toString().equals(cMessageField.Val)
				&& msg.Type == 1) {
			mRootView = mInflater.inflate(
					R.layout.classmate_message_right_image, null);
			initViews(mRootView);
			mName.setText(CGlobal.m_User.TName);
			Bitmap mBitmap = ThumbnailUtils.extractThumbnail(
					BitmapFactory.decodeFile(msg.Content), 250, 250);
			((ImageView) mContent).setImageBitmap(mBitmap);
		}
		// 群聊，发送者其他用户 , 发送图片类型消息
				else if (msg.Code.equals("GroupChat")
						&& !CGlobal.m_User.Id.toString().equals(cMessageField.Val)
						&& msg.Type == 1) {
					mRootView = mInflater.inflate(R.layout.classmate_message_left_image, null);
					initViews(mRootView);
					CMessageField MessageField = msg.GetMessageFieldMgr()
							.FindByName("FriendId");
					String FriendId = MessageField.Val;
					CUser mCuser=(CUser)CGlobal.GetCtx().GetUserMgr().Find(UUID.fromString(FriendId));
					if(mCuser != null)
					{
						mName.setText(mCuser.TName);
					}
					((ImageView) mContent).setImageBitmap(ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeFile(msg.Content), 250, 250));
				}
		
		
		// 群聊，发送者为我 , 发送语音类型消息
		else if (msg.Code.equals("GroupChat")
				&& CGlobal.m_User.Id.toString().equals(cMessageField.Val)
				&& msg.Type == 2) {
			// Unlike the private voice branches, the group voice rows keep the layout's content
			// size and background and do not touch the progress bar.
			mRootView = mInflater.inflate(R.layout.classmate_message_right,
					null);
			initViews(mRootView);
			mName.setText(CGlobal.m_User.TName);
			String timeLenth = msg.GetMessageFieldMgr().FindByName("TimeLenth").Val;
			mTimeLenth.setVisibility(View.VISIBLE);
			mTimeLenth.setText(timeLenth);
		}
		else if (msg.Code.equals("GroupChat")
				&& !CGlobal.m_User.Id.toString().equals(cMessageField.Val)
				&& msg.Type == 2) {
			mRootView = mInflater.inflate(R.layout.classmate_message_left,
					null);
			initViews(mRootView);
			setSenderName(msg);
			String timeLenth = msg.GetMessageFieldMgr().FindByName("TimeLenth").Val;
			mTimeLenth.setVisibility(View.VISIBLE);
			mTimeLenth.setText(timeLenth);
		
		}
		if(mRootView != null)
			initViews(mRootView);
	}

	/** 发送者（字段FriendId）的名字 */
	private void setSenderName(CMessage msg) {
		// UUID.fromString throws IllegalArgumentException if the FriendId value is not a valid
		// UUID.
		CUser mCuser = (CUser) CGlobal.GetCtx().GetUserMgr()
				.Find(UUID.fromString(msg.GetMessageFieldMgr().FindByName("FriendId").Val));
		if (mCuser != null)
			mName.setText(mCuser.TName);
	}

	/**
	 * The same ids are looked up in whichever layout was inflated; an id missing from it leaves
	 * that field null, and init casts mContent to TextView or ImageView to match the layout it
	 * chose.
	 */
	protected void initViews(View view) {
		// 获取控件
		mName = (TextView) view.findViewById(R.id.tv_message_right_name);
		mPhoto = (ImageView) view.findViewById(R.id.iv_message_photo);
		mStautsProgressBar = (ProgressBar) view
				.findViewById(R.id.message_progressbar_progress);
		mStatusText = (TextView) view.findViewById(R.id.message_htv_status);
		mTime = (TextView) view.findViewById(R.id.tv_message_time);
		mTimeLenth = (TextView) view.findViewById(R.id.message_voice_time);
		mContent = view.findViewById(R.id.tv_classmate_msgcontent);
	}

	/**
	 * Needs init to have bound the views first, since setMsgStatus uses the progress bar and
	 * status text without null checks.
	 */
	public void fillContent(int status) {
		fill_Time();
		setMsgStatus(status);
		fill_PhotoView();
	}

	/**
	 * 填充时间
	 */
	public void fill_Time() {
		if (mTime != null) {
			// A null date hides the time view instead of showing empty text.
			if (mDate == null)
				mTime.setVisibility(View.GONE);
			else {
				mTime.setVisibility(View.VISIBLE);
				mTime.setText(mDate);
			}
		}
	}

	/**
	 * 填充当前状态
	 */
	public void setMsgStatus(int status) {
		// Status 2 shows the progress bar, 3 shows the status text, and any other value hides
		// both; for example, status 1 hides both.
		if (status == 2) {
			// Status 2 changes nothing when a voice length is already visible, so a finished voice
			// row does not show the progress bar.
			if(mTimeLenth == null || (mTimeLenth.getVisibility() == View.INVISIBLE ||
					mTimeLenth.getVisibility() == View.GONE))
			{
				mStautsProgressBar.setVisibility(View.VISIBLE);
				mStatusText.setVisibility(View.GONE);
			}
		} else if (status == 3) {
			mStautsProgressBar.setVisibility(View.GONE);
			mStatusText.setVisibility(View.VISIBLE);
		} else {
			mStautsProgressBar.setVisibility(View.GONE);
			mStatusText.setVisibility(View.GONE);
		}
	}
	/** 填充图片内容 */
	protected void fill_PhotoView() {

	}

	/**
	 * Null when init matched no branch.
	 */
	public View getRootView() {
		return mRootView;
	}
}
