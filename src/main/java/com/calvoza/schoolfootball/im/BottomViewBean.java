/*
 * Manages a chat input bar that switches between typed text and hold-to-talk voice recording, plus
 * a panel for picking a picture, and reports each finished message to the hosting activity through
 * MsgResultNotify. The constructor finds the views and wires their listeners. After that, the host
 * must forward touch events to onTouchEvent and picker results to onActivityResult, since this
 * class is not itself an activity. Recording is a two-state cycle kept in mFlag: a press starts
 * SoundMeter, a once-per-second timer task and a 300 ms amplitude poll on one shared Handler, and
 * the release stops all three and either discards or sends the file.
 */
package com.calvoza.schoolfootball.im;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.util.Loger;
import com.calvoza.schoolfootball.util.mFileUtil;

import java.io.File;
import java.util.UUID;

public class BottomViewBean implements View.OnClickListener {

	private BaseActivity mBaseActivity;
	// 补充底部控件的按钮
	private Button mBtMore;
	// 底部控件的发送按钮
	private Button mBtSend;
	// 输入框
	private EditText mEtChatText;
	// 按住说话
	private LinearLayout mBtSay;
	/**
	 * Holds the send, more, text and hold-to-talk views; a press below its top edge and right of
	 * its left edge starts a recording.
	 */
	private LinearLayout mLinBottom;
	/**
	 * Popup shown while recording, holding the elapsed-time text, the cancel hint, the level image
	 * and the progress bar used as the cancel zone.
	 */
	private LinearLayout mLinDialog;

	// 补充框的gridview
	private GridView mGridView;
	private ImageView mImageView;
	private LinearLayout LinGridView;

	// 控制更多的选项
	private boolean mIsMore = false;
	private TextView mTopCannal;

	/**
	 * Its on-screen rectangle is the cancel target: releasing a recording inside it deletes the
	 * file instead of sending it.
	 */
	private ProgressBar mProgressBar;

	// 控制点击事件 1 表示初始状态 2表示按下录音后
	private int mFlag = 1;

	// 发送消息
	private String mMessageString;

	/**
	 * A single Handler runs both the seconds counter and the amplitude poll, so both repeat on the
	 * thread that created this object.
	 */
	private Handler mHandler = new Handler();
	// 将文件拿出，改变状态
	File file = null;

	/**
	 * Wall-clock milliseconds at press and release; their difference, in whole seconds, becomes
	 * the voice length.
	 */
	private long startVoiceT, endVoiceT;

	private ChatGridViewAdter mChatGridViewAdter;
	// 定义名字
	private String voiceName;
	/**
	 * The random UUID names the .amr file and is passed with it in voiceResult, so the receiver
	 * gets the same id used in the file name.
	 */
	private UUID uuid;
	// 当前的时间
	private TextView mTime;
	// 录音的时间
	private int mTimeLenth = 0;
	// 定时任务
	private Runnable mTimeTask = new Runnable() {

		@Override
		public void run() {
			// Counts whole seconds since the press; the task reposts itself every 1000 ms until
			// stopTime removes it and resets the count to 0.
			mTimeLenth++;
			mTime.setText(mTimeLenth + " ''");
			mHandler.postDelayed(mTimeTask, 1000);

		}
	};

	// 麦克风

	private SoundMeter mSensor;

	// 声音的状态
	private static final int POLL_INTERVAL = 300;

	private Runnable mPollTask = new Runnable() {

		public void run() {
			// Every POLL_INTERVAL ms the current microphone level is read and mapped to a level
			// image; the task keeps rescheduling itself until stop removes it.
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	// 监听回调回来的消息
	private MsgResultNotify mMsgResultNotify;

	private static final int BAG_BTN_VOICE = R.drawable.ic_chat_audio_normal;

	private static final int BAG_BTN_BAROK_KEY = R.drawable.ic_chat_keyboard_normal;
	/**
	 * Like an empty field, this text makes the text watcher show the send label.
	 */
	private static final String mVoice = "按住说话";
	// 发送
	private static final int BAG_BTN_SEND_MESSAGE = R.drawable.sele_btn_sendmessage;
	// 暂时的文件
	private File tempFile;

	// 是否是短语音
	private boolean mIsShosrt = false;
	// 是否是语音
	private boolean mIsVoice = false;

	public BottomViewBean(BaseActivity activity, LinearLayout linBottom,
			LinearLayout linDialog, LinearLayout linGridView) {
		this.mBaseActivity = activity;
		// The activity must implement MsgResultNotify; otherwise this cast throws
		// ClassCastException when the bar is built.
		mMsgResultNotify = (MsgResultNotify) mBaseActivity;
		this.mLinBottom = linBottom;
		this.mLinDialog = linDialog;
		this.LinGridView = linGridView;
		mSensor = new SoundMeter();
		// Views must be looked up before viewEvents attaches listeners to them.
		initViews();
		viewEvents();
	}

	// 加载控件
	public void initViews() {
		mBtSend = (Button) mLinBottom.findViewById(R.id.bt_chat_send);
		mBtMore = (Button) mLinBottom.findViewById(R.id.bt_chat_more);
		mEtChatText = (EditText) mLinBottom
				.findViewById(R.id.et_chat_edittext_text);
		mGridView = (GridView) LinGridView.findViewById(R.id.gv_groidsd);
		mBtSay = (LinearLayout) mLinBottom.findViewById(R.id.anzhushuohua);
		mTime = (TextView) mLinDialog.findViewById(R.id.tv_bottom_time);
		mTopCannal = (TextView) mLinDialog.findViewById(R.id.top_cannal);
		mImageView = (ImageView) mLinDialog.findViewById(R.id.imageview_voice);
		mProgressBar = (ProgressBar) mLinDialog.findViewById(R.id.chat_progressbar);
	}

	// 事件
	public void viewEvents() {
		// 发送消息
		mBtSend.setText("");
		mBtSend.setBackgroundResource(BAG_BTN_VOICE);
		mBtSend.setOnClickListener(this);
		mBtMore.setOnClickListener(this);
		// 底部EditeText框
		mEtChatText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String sKeyword = mEtChatText.getText().toString().trim();
				// While in voice mode the button shows the keyboard icon, and typing must not
				// replace it.
				if (!mIsVoice) {
					if (mBaseActivity.isEmpty(sKeyword)
							|| sKeyword.equals(mVoice)) {
						mBtSend.setText("发送");
						mBtSend.setBackgroundResource(BAG_BTN_SEND_MESSAGE);
					} else {
						mBtSend.setText("");
						mBtSend.setBackgroundResource(BAG_BTN_VOICE);
					}
				}
			}
		});
		// 补充框的点击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a grid item opens a system chooser for images; the pick returns through
				// onActivityResult with request code 1.
				Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
				innerIntent.putExtra("aspectX", 1);
				innerIntent.setType("image/*");
				innerIntent.putExtra("outputFormat", "JPEG");
				Intent wrapperIntent = Intent.createChooser(innerIntent, "先择图片");
				mBaseActivity.startActivityForResult(wrapperIntent, 1);
			}
		});
	}

	/**
	 * Runs only when the host passes on the result it received; codes 1 and 2 with RESULT_OK are
	 * treated as image picks.
	 */
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 图片
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == 2 || requestCode == 1)) {
			String pathString = null;
			Uri photoUri = data.getData();
			String[] pojo = { MediaStore.Images.Media.DATA };
			// Resolves the picked content Uri to a file path through the media DATA column; only
			// the first row is read.
			Cursor cursor = mBaseActivity.managedQuery(photoUri, pojo, null,
					null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				if (cursor.moveToFirst())
					pathString = cursor.getString(columnIndex);
				// On newer platform versions the managed cursor is left open here.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					cursor.close();
				}
			}
			Loger.i("原图片的路径——"+pathString);
			// If the query gave no cursor or no row, pathString is still null and nothing is sent.
			if (pathString != null) {
				File file = new File(pathString);
				// The host receives the image as a File built from that path.
				mMsgResultNotify.picResult(file);
			}
		}

	}

	@Override
	public void onClick(View v) {
		int Id = v.getId();
		switch (Id) {

		case R.id.bt_chat_more:
				// 补充框
				if (LinGridView.getVisibility() == View.GONE) {
					// The first opening of the panel also creates its adapter. While the panel is
					// open, mIsMore stays true and touch recording is ignored.
					LinGridView.setVisibility(View.VISIBLE);
					mIsMore = true;
					// 适配器只创建一次
					if (mChatGridViewAdter == null) {
						mChatGridViewAdter = new ChatGridViewAdter(mBaseActivity, "图片");
						mGridView.setAdapter(mChatGridViewAdter);
					}
				} else {
					LinGridView.setVisibility(View.GONE);
					mIsMore = false;
				}
			break;

		case R.id.bt_chat_send:
				// 获取消息
				mMessageString = mEtChatText.getText().toString().trim();
				// 底部
				if (mBaseActivity.isEmpty(mMessageString)) {
					// When isEmpty reports true for the trimmed text, the text is handed to the
					// host; otherwise the button toggles between text and voice mode.
					mMsgResultNotify.textResult(mMessageString);
				} else {
					if (mIsVoice) {
						mIsVoice = false;
					} else {
						mIsVoice = true;
					}
					setChatModel();
				}
			break;
		}
	}

	// 控制
	private void setChatModel() {
		// Voice mode hides the text field, shows the hold-to-talk area and puts the keyboard icon
		// on the button.
		if (mIsVoice) {
			// 底部框
			mEtChatText.clearFocus();
			mEtChatText.setVisibility(View.GONE);
			mBtSay.setVisibility(View.VISIBLE);
			// 语音框
			mBtSend.setText("");
			mBtSend.setBackgroundResource(BAG_BTN_BAROK_KEY);
		} else {
			// 底部框
			if (mBaseActivity.isEmpty(mMessageString)) {
				// Back in text mode, the button label depends on the same isEmpty check as the
				// text watcher.
				mEtChatText.setVisibility(View.VISIBLE);
				mBtSay.setVisibility(View.GONE);
				// 发送键事件
				mBtSend.setText("发送");
				mBtSend.setBackgroundResource(BAG_BTN_SEND_MESSAGE);
			} else {
				mEtChatText.setVisibility(View.VISIBLE);
				mBtSay.setVisibility(View.GONE);
				mBtSend.setText("");
				mBtSend.setBackgroundResource(BAG_BTN_VOICE);
			}

		}
	}

	// 触摸事件
	public boolean onTouchEvent(MotionEvent event) {
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(mBaseActivity, "没有sd卡,暂时不能语音。", 1500).show();
		} else {
			// Recording is handled only in voice mode with the extra panel closed.
			if (mIsVoice && !mIsMore) {
				// 按住说话的控件的位置
				int[] location = new int[2];
				// Both rectangles are read in window coordinates on every event, because
				// event.getY and getX are compared against them directly.
				mLinBottom.getLocationInWindow(location);
				int btn_rc_Y = location[1];
				int btn_rc_X = location[0];
				// 弹出的框的位置
				int[] del_location = new int[2];
				mProgressBar.getLocationInWindow(del_location);
				int del_Y = del_location[1];
				int del_x = del_location[0];

				// 按下，抬起
				if (event.getAction() == MotionEvent.ACTION_DOWN && mFlag == 1) {
					// 检测sd是否可用
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(mBaseActivity, "没有sd卡,暂时不能语音。",
								1500).show();
						return false;
					}
					// 点击位置区域

					if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
						// A press inside the bar opens the popup and names a new file in the cache
						// directory. It then starts the recorder and its poll, stamps the start
						// time and starts the counter. Finally it moves mFlag to 2 so the release
						// branch can run.
						mLinDialog.setVisibility(View.VISIBLE);
						uuid = UUID.randomUUID();
						// 录音文件名
						voiceName = uuid.toString() + ".amr";
						File cacheFile = mFileUtil
								.getCacheFile(mBaseActivity);
						file = new File(cacheFile, voiceName);
						// 开始录音
						start(file);
						startVoiceT = System.currentTimeMillis();
						// 开始计时
						startTime();

						mFlag = 2;
					}
				}
				// 判断松开
				else if (event.getAction() == MotionEvent.ACTION_UP
						&& mFlag == 2) {
					// 释放区域
					mLinDialog.setVisibility(View.GONE);
					// Popup text is reset before deciding whether to cancel or send.
					mTime.setText("0");
					mTopCannal.setText("上滑取消");
					if (event.getY() >= del_Y
							&& event.getY() <= del_Y
									+ mProgressBar.getHeight()
							&& event.getX() >= del_x
							&& event.getX() <= del_x
									+ mProgressBar.getWidth()) {
						// 停止录音
						stop();
						// Release over the progress bar cancels: recording and timers stop, mFlag
						// returns to 1, and the file rebuilt from the cache directory and
						// voiceName is deleted.
						stopTime();
						mFlag = 1;
						File cacheFile = mFileUtil.getCacheFile(mBaseActivity);
						file = new File(cacheFile + "/" + voiceName);
						if (file.exists()) {
							file.delete();
						}
					} else {
						// 停止录音
						stop();
						stopTime();
						endVoiceT = System.currentTimeMillis();
						mFlag = 1;
						// Duration uses integer division: pressing at 1000 ms and releasing at
						// 1900 ms gives 0 and is rejected as too short, while releasing at 3400 ms
						// gives 2 and is sent.
						int time = (int) ((endVoiceT - startVoiceT) / 1000);
						if (time < 1) {
							mIsShosrt = true;
							Toast.makeText(mBaseActivity, "时间太短", 1500).show();
							return false;
						}
						mMsgResultNotify.voiceResult(file, uuid, time);
					}
				}
				// 改变release取消
				if (event.getY() < btn_rc_Y) {
					// 上方
					if (event.getY() >= del_Y
							&& event.getY() <= del_Y
									+ mProgressBar.getHeight()
							&& event.getX() >= del_x
							&& event.getX() <= del_x
									+ mProgressBar.getWidth()) {
						// While the finger is above the bar and over the progress bar, the hint
						// changes to release-to-cancel; anywhere at or below the bar's top it
						// shows slide-up-to-cancel.
						mTopCannal.setText("松开取消");
					}
				} else {
					// 区域内
					mTopCannal.setText("上滑取消");
				}
			}
		}
		// The event is never reported as consumed, whatever branch ran.
		return false;
	}

	/**
	 * 开始计时
	 */
	private void startTime() {
		mHandler.postDelayed(mTimeTask, 1000);

	}

	// 停止计时
	private void stopTime() {
		mHandler.removeCallbacks(mTimeTask);
		// Resetting to 0 here makes the next recording's counter start from zero.
		mTimeLenth = 0;
	}

	// 开始录音
	private void start(File name) {
		mSensor.start(name);
		// The first level reading comes one POLL_INTERVAL after recording starts.
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	// 结束录音
	private void stop() {
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		// Restores the lowest level image so the next popup starts from it.
		mImageView.setImageResource(R.drawable.record_animate_01);
	}

	// 改变图标
	private void updateDisplay(double signalEMA) {

		// The amplitude is truncated to an int: 3.7 becomes 3 and shows record_animate_04, while
		// values outside 0 to 11 leave the current image unchanged.
		switch ((int) signalEMA) {
		case 0:
			mImageView.setImageResource(R.drawable.record_animate_01);
			break;
		case 1:
			mImageView.setImageResource(R.drawable.record_animate_02);
			break;
		case 2:
			mImageView.setImageResource(R.drawable.record_animate_03);
			break;
		case 3:
			mImageView.setImageResource(R.drawable.record_animate_04);
			break;
		case 4:
			mImageView.setImageResource(R.drawable.record_animate_05);
			break;
		case 5:
			mImageView.setImageResource(R.drawable.record_animate_06);
			break;
		case 6:
			mImageView.setImageResource(R.drawable.record_animate_07);
			break;
		case 7:
			mImageView.setImageResource(R.drawable.record_animate_08);
			break;
		case 8:
			mImageView.setImageResource(R.drawable.record_animate_09);
			break;
		case 9:
			mImageView.setImageResource(R.drawable.record_animate_10);
			break;
		case 10:
			mImageView.setImageResource(R.drawable.record_animate_11);
			break;
		case 11:
			mImageView.setImageResource(R.drawable.record_animate_12);
			break;
		}
	}

	/***
	 * 消息回调接口 语音，图片，文字
	 */
	public static interface MsgResultNotify {
		/**
		 * Called after a voice recording of at least one second, with the file, the UUID in its
		 * name and its length in seconds.
		 */
		public void voiceResult(File file, UUID uuid, int timelen);

		/**
		 * Called from the send button with the trimmed text of the input field.
		 */
		public void textResult(String result);

		/**
		 * Called with the file at the path read for a picked image.
		 */
		public void picResult(File file);

	}

}
