/*
 * Shows one group's chat. The static mGroup must be set before the activity starts, because
 * onCreate and init read mGroup.Id at once. Stored messages load into mLstObj twenty at a time,
 * and ChatListAdapter draws mLstObj directly; each pull-down prepends the page before the first
 * listed message's time. Text, picture and voice results come back from BottomViewBean through the
 * MsgResultNotify callbacks: each is saved locally, appended, then published as a byte payload on
 * the group's "GPS/" topic, with pictures and voice first uploading their file. A receiver appends
 * group messages broadcast while this group's id is stored, and tapping a voice message plays it,
 * downloading it first if the file is absent.
 */
package com.calvoza.schoolfootball.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.sampledemo.view.PullToRefreshBase;
import com.example.sampledemo.view.PullToRefreshListView;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.addressbook.GroupInfoActivity;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.common.Configure;
import com.calvoza.schoolfootball.ctrl.TitleBar;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.network.JsonTask;
import com.calvoza.schoolfootball.network.VoidTask;
import com.calvoza.schoolfootball.util.ByteUtil;
import com.calvoza.schoolfootball.util.JSONUtil;
import com.calvoza.schoolfootball.util.Loger;
import com.calvoza.schoolfootball.util.Share;
import com.calvoza.schoolfootball.util.Util;
import com.calvoza.schoolfootball.util.mFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupActivity extends BaseActivity implements BottomViewBean.MsgResultNotify {

	/**
	 * Set as this activity's result in onCreate and also passed as the request code when group
	 * info is opened.
	 */
	public static final int RestuCode = 2; // 跳转回来返回标志码
	/**
	 * The broadcast receiver reads the incoming message from this static field, not from the
	 * Intent it is given.
	 */
	public static CMessage mMessage;
	/**
	 * Dereferenced at once in onCreate and init, so it must be non-null before the activity
	 * starts.
	 */
	public static CGroup mGroup;
	public static CUser mCUser;
	private EditText mEditText;
	/**
	 * Page size for each getGroupMessage call, both on first load and on every pull-down.
	 */
	private final int mPageNum = 20;
	/**
	 * Milliseconds between frames of both voice animations.
	 */
	private final int BackgroundUpdateTime = 1000;
	/**
	 * Frames cycled by mTimeTask while a clip plays; the index runs 0, 1, 2 and wraps.
	 */
	private Integer[] mTab_Number = new Integer[] { R.drawable.skin_aio_ptt_action_l_1,
			R.drawable.skin_aio_ptt_action_l_2, R.drawable.skin_aio_ptt_action_l_3, };
	/**
	 * Frames cycled by mLoadTask while a voice file downloads.
	 */
	private Integer[] mTab_LoadIntegers = new Integer[] { R.drawable.ic_chat_audio_playing0,
			R.drawable.ic_chat_audio_playing1, R.drawable.ic_chat_audio_playing2 };
	/**
	 * Cut-off passed to getGroupMessage; it starts at creation time, and setAdapter then moves it
	 * to the Created time of mLstObj's first entry.
	 */
	private Date mLastTime = new Date(System.currentTimeMillis());
	protected ListView mListView;
	protected LinearLayout mLinBottom;
	protected LinearLayout mLinDialog;
	protected FrameLayout mLayout;
	protected LinearLayout mLinGridView;
	protected ChatListAdapter mChatAdatper;
	/**
	 * Shared by reference with ChatListAdapter, so changes made here need only
	 * notifyDataSetChanged.
	 */
	protected List<CBaseObject> mLstObj = new ArrayList<CBaseObject>();
	protected PullToRefreshListView mPullToRefreshListView;
	protected LinearLayout mLinGrid;
	/**
	 * Created with the activity on the main thread; both animation runnables post themselves to
	 * it.
	 */
	private Handler mHandler = new Handler();
	private BottomViewBean mBean;
	int mLoadFlag = 0;
	String FileName;
	/**
	 * Bubble of the last tapped voice message; both animation tasks draw on it and stop reposting
	 * while it is null.
	 */
	private View mVoiceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else, so the caller receives RestuCode however this screen closes.
		this.setResult(ChatGroupActivity.RestuCode);
		addView(R.layout.activity_chat_layout);

		getTitileBar().setTitle(mGroup.Name, "资料");

		// The broadcast receiver matches incoming messages against this stored id; onDestroy
		// removes it again.
		SharePut("GroupId", mGroup.Id.toString()); // 保存当前聊天群组的ID

		getMgr().setGroupMsgAlreadyRead(mGroup.Id); // 将角标设置为0

		// 跳转到资料界面
		getTitileBar().setTitleActionListener(new TitleBar.TitleBarAction() {

			@Override
			public void OnClickAction(int agr0) {
				// GroupInfoActivity takes its group from a static field, so it is set before the
				// start.
				GroupInfoActivity.mGroup = mGroup;
				startActivityByParam(GroupInfoActivity.class, ChatGroupActivity.RestuCode);
			}
		});
	}

	@Override
	protected void initViews() {
		mLayout = (FrameLayout) Id(R.id.framelayout_chat);
		mLinBottom = (LinearLayout) Id(R.id.ll_chat_layout_llbotton);
		mLinDialog = (LinearLayout) Id(R.id.center_dialog);
		mLinGridView = (LinearLayout) Id(R.id.ll_chat_layout_more);
		// The bean gets this activity as its MsgResultNotify, so its results arrive in textResult,
		// picResult and voiceResult.
		mBean = new BottomViewBean(this, mLinBottom, mLinDialog, mLinGridView);
		mPullToRefreshListView = (PullToRefreshListView) Id(R.id.lv_chat_layoup_lst);
		mLinGrid = (LinearLayout) Id(R.id.ll_chat_layout_more);
		mEditText = (EditText) Id(R.id.et_chat_edittext_text);

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one ahead of the mLstObj index: position 1 maps to index
				// 0.
				CMessage cMessage = (CMessage) mLstObj.get(position - 1);
				int msgType = cMessage.Type;
				// Types follow the insert calls below: 0 text, 1 picture, 2 voice; text taps do
				// nothing.
				if (msgType == 1) {
					ImageActivity.cMessage = cMessage;
					startActivity(ImageActivity.class);
				} else if (msgType == 2) { // 语音背景图(就是点击编号是2的类型的内容时，播放语音动画)
					mVoiceView = view.findViewById(R.id.tv_classmate_msgcontent);
					String contentString = cMessage.Content;
					// For voice, Content holds the local file path that voiceResult stored.
					File file = new File(contentString);
					if (file.exists()) {
						// The play animation starts before prepare and is ended by stopPlay when
						// playback completes.
						setPlayBackground();
						MediaPlayer mp = new MediaPlayer();
						try {
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									stopPlay(mp);
								}
							});
							mp.setDataSource(contentString);
							mp.prepare();
							mp.start();
						} catch (IllegalArgumentException e1) {
							e1.printStackTrace();
						} catch (IllegalStateException e2) {
							e2.printStackTrace();
						} catch (IOException e3) {
							e3.printStackTrace();
							stopPlay(mp);
						}
					} else {
						final StringBuffer url = new StringBuffer();
						// The file is fetched by name from the audio folder; a Content ending in
						// a.amr maps to SERVICE_ADDR + /GPS/Service/UploadAudio/a.amr.
						url.append(CGlobal.SERVICE_ADDR).append("/GPS/Service/UploadAudio/").append(file.getName());
						Loger.v("Msg里面存放的语音文件的路径_" + file.getAbsoluteFile());
						// Loading frames run while the download is under way; Result removes them.
						setLoadBackground();
						VoidTask(new VoidTask.VoidTaskNotify() {

							@Override
							public void doInBackground() {
								// Saves into the same directory and name as Content, so Result
								// finds the file at contentString.
								HTTPDownloader downloader = new HTTPDownloader();
								Loger.v("Msg里面存放的语音文件的'父'路径_" + file.getParentFile().getAbsolutePath());
								String path = file.getParentFile().getAbsolutePath();
								String fileName = file.getName();
								downloader.downFile(url.toString(), path, fileName);
							}

							@Override
							public void Result() {
								// Loading frames must stop before play frames start, since both
								// tasks draw on mVoiceView.
								mHandler.removeCallbacks(mLoadTask);
								setPlayBackground();
								MediaPlayer mp = new MediaPlayer();
								try {
									mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											stopPlay(mp);
										}
									});
									File file = new File(contentString);
									FileInputStream fis = new FileInputStream(file);
									mp.setDataSource(fis.getFD());
									fis.close();
									mp.prepare();
									mp.start();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
									stopPlay(mp);
								}
							}
						});
					}
				}
			}

		});
	}

	/**
	 * Reposts itself every BackgroundUpdateTime until removeCallbacks(mLoadTask) clears the
	 * pending post.
	 */
	private Runnable mLoadTask = new Runnable() {

		@Override
		public void run() {
			if (mVoiceView != null) {
				// Checked before use so the index stays within the three frames: after frame 2 the
				// flag is 3 and resets to 0.
				if (mLoadFlag > 2) {
					mLoadFlag = 0;
				}

				mVoiceView.setBackgroundResource(mTab_LoadIntegers[mLoadFlag]);
				mLoadFlag++;
				mHandler.postDelayed(mLoadTask, BackgroundUpdateTime);
			}
		}
	};

	private void setLoadBackground() {
		// Each call starts its own self-reposting chain; removeCallbacks clears every queued post
		// of the task.
		mHandler.post(mLoadTask);
	}

	int mFlag = 0;
	/**
	 * Same loop as mLoadTask with the playback frames, ended by stopPlay.
	 */
	private Runnable mTimeTask = new Runnable() {

		@Override
		public void run() {
			if (mVoiceView != null) {
				if (mFlag > 2) {
					mFlag = 0;
				}

				mVoiceView.setBackgroundResource(mTab_Number[mFlag]);
				mFlag = mFlag + 1;
				mHandler.postDelayed(mTimeTask, BackgroundUpdateTime);
			}
		}
	};

	private void setPlayBackground() {
		mHandler.post(mTimeTask);
	}

	/** Ends a clip that has played or could not play: the animation stops, the cover comes back and the player is freed. */
	private void stopPlay(MediaPlayer mp) {
		// Dropping the pending repost ends the loop after the frame already shown.
		mHandler.removeCallbacks(mTimeTask);
		mVoiceView.setBackgroundResource(R.drawable.ic_chat_cover_audio);
		mp.release();
	}

	@Override
	protected void initEvents() {
		mPullToRefreshListView.setOnRefreshListener(mOnrefreshListener);
	}

	@Override
	protected void init() {
		// The first page uses the creation-time cut-off; cleanAddAll replaces mLstObj's contents,
		// and selecting the last index scrolls to the end.
		List<CBaseObject> lst = getMgr().getGroupMessage(mGroup.Id, mPageNum, mLastTime.getTime());
		cleanAddAll(mLstObj, lst);
		setAdapter(mLstObj.size() - 1);
	}

	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Only refresh type 1 loads earlier messages; other types are ignored here.
			if (mPullToRefreshListView.getRefreshType() == 1)
				onMsgMoreInDateBase();
		}
	};

	protected void onMsgMoreInDateBase() {
		VoidTask(new VoidTask.VoidTaskNotify() {

			@Override
			public void doInBackground() {
				try {
					// The background step only waits 500 ms; the database read happens afterwards
					// in Result.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Result() {
				mPullToRefreshListView.onRefreshComplete();
				// mLastTime now holds the Created time of the current first message, which serves
				// as the cut-off.
				List<CBaseObject> lst = getMgr().getGroupMessage(mGroup.Id, mPageNum, mLastTime.getTime());
				int lstViewselection = 0;
				// Worked values: size 1 gives 1, size 2 gives 2, size 5 gives 5 - 3 = 2, and size
				// 0 gives 0 - (-2) = 2.
				if (lst.size() > 0 && lst.size() <= 2)
					lstViewselection = lst.size();
				else
					lstViewselection = lst.size() - (lst.size() - 2);
				// Prepended so the new page sits above; setAdapter then moves mLastTime to the new
				// first entry.
				mLstObj.addAll(0, lst);
				setAdapter(lstViewselection);
			}
		});
	}

	private void setAdapter(int selection) {
		if (mLstObj.size() != 0)
			mLastTime = mLstObj.get(0).Created;
		// The adapter wraps mLstObj itself, so it is built once and later calls only notify.
		if (mChatAdatper == null) {
			mChatAdatper = new ChatListAdapter(this, mLstObj);
			mListView.setAdapter(mChatAdatper);
		} else {
			mChatAdatper.notifyDataSetChanged();
		}
		mListView.setSelection(selection);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart for Action_MainMsg and unregistered only in onDestroy.
		mRegisterReceiver(mBroadcastReceiver, Configure.BroadcastAction.Action_MainMsg);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("TAG", "聊天界面收到一条广播");
			// The Intent is not read; messages whose Code is not GroupChat, or whose group differs
			// from the stored id, are dropped.
			if (mMessage != null) {
				String GroupId = getMgr().getGroupIdByMessage(mMessage);
				String ShareGroupId = Share.getString("GroupId", ChatGroupActivity.this);
				if (mMessage.Code.equals("GroupChat") && GroupId.equals(ShareGroupId)) {
					setAddToList();
				}
			}
		}

		/**
		 * 将广播信息显示
		 */
		private void setAddToList() {
			List<CBaseObject> lst = new ArrayList<CBaseObject>();
			lst.add(mMessage);
			AddAll(mLstObj, lst);
			// Selecting the last index scrolls the list to the appended message.
			setAdapter(mLstObj.size() - 1);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With the id gone, no stored GroupId matches until another chat stores one.
		shareRemoveValue("GroupId");
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity goes to the bottom bar bean.
		return mBean.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the bean unfiltered.
		mBean.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void textResult(String textString) {
		// The text message is stored locally as type 0 with a fresh random id before it is sent.
		CMessage cMessage = getMgr().NewInsertGroupChatMsg(0, UUID.randomUUID(), mGroup.Id, textString, "1",
				CGlobal.m_User.Id, CGlobal.m_User.Name, 1);
		AddAll(mLstObj, cMessage);
		setAdapter(mLstObj.size() - 1);
		// The payload carries the message id, the group id and the text.
		byte[] datas = ByteUtil.getGroupMsgByte(cMessage.Id, mGroup.Id, textString);
		sendMessage(cMessage.Id, datas);
		// IsRead doubles as send status: 1 when a network is present, Faild otherwise; the adapter
		// shows it through fillContent.
		cMessage.IsRead = isNetConnected() ? 1 : CMessage.Faild;
		mChatAdatper.notifyDataSetChanged();
		mEditText.setText("");
	}

	@Override
	public void picResult(File pcesFile) {
		UUID messageId = UUID.randomUUID();
		String Suffix = mFileUtil.getFileSuffix(pcesFile);
		// The picture is renamed to the message id plus its suffix, so the uploaded name matches
		// the message id.
		FileName = messageId.toString() + Suffix;
		String newPathstring = pcesFile.getParentFile().getAbsolutePath(); // 获取绝对路径
		String newPathString2 = newPathstring + "/" + FileName;
		boolean resutl = pcesFile.renameTo(new File(newPathString2).getAbsoluteFile());
		// pces points at the new path whatever the rename returned; the toasts report which way it
		// went.
		final File pces = new File(newPathString2);
		if (resutl) {
			Toast.makeText(this, "修改文件名称成功" + pces.getAbsolutePath(), 1500).show();
		} else {
			Toast.makeText(this, "修改文件名称失败", 1500).show();
		}

		// A thumbnail under the same name is saved, and the message stores the thumbnail path, not
		// the full image path.
		File ThumAbsolutePath = mFileUtil.getSuffixFiles(FileName);
		Bitmap ThumFileBitmap = mFileUtil.getBitmap(pces);
		mFileUtil.saveBitmap(ThumFileBitmap, ThumAbsolutePath, Suffix);

		final CMessage cMessage = getMgr().NewInsertGroupChatMsg(1, messageId, mGroup.Id,
				ThumAbsolutePath.getAbsolutePath(), "1", CGlobal.m_User.Id, CGlobal.m_User.Name, 1);
		AddAll(mLstObj, cMessage);
		setAdapter(mLstObj.size() - 1);
		JsonTask(new JsonTask.JsonTaskNotify() {

			@Override
			public JSONObject doInBackground() throws Exception {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(CGlobal.SERVICE_ADDR);
				stringBuffer.append("/GPS/Service/UploadImg.ashx");
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", pces.getName());
				Map<String, File> files = new HashMap<String, File>();
				files.put(pces.getName(), pces);

				String string = null;
				try {
					// On IOException string stays null and is still passed to JSONUtil.toObj.
					string = UpLoadFile.post(stringBuffer.toString(), params, files);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return JSONUtil.toObj(string);
			}

			@Override
			public void JsonResult(JSONObject json) throws JSONException {
				// setResult(json) decides success; only then is the payload, with the thumbnail
				// bitmap packed in, published.
				if (setResult(json)) {
					byte[] datas = ByteUtil.getPicMsgByte(cMessage.Id, Util.getEmptyUUID(), Suffix, ThumFileBitmap);
					sendMessage(cMessage.Id, datas);
					cMessage.IsRead = isNetConnected() ? 1 : CMessage.Faild;
					mChatAdatper.notifyDataSetChanged();
				} else {
					cMessage.IsRead = CMessage.Faild;
					mChatAdatper.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void voiceResult(final File VoiceFile, UUID uuid, final int TimeLenth) {
		// Stored as type 2 with its duration; Content keeps the local path that a tap later plays.
		final CMessage cMessage = getMgr().NewInsertGroupChatMsg_Voice(2, uuid, mGroup.Id,
				VoiceFile.getAbsolutePath(), "1", CGlobal.m_User.Id, CGlobal.m_User.Name, 1, TimeLenth);
		AddAll(mLstObj, cMessage);
		setAdapter(mLstObj.size() - 1);
		JsonTask(new JsonTask.JsonTaskNotify() {

			@Override
			public JSONObject doInBackground() throws Exception {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(CGlobal.SERVICE_ADDR);
				stringBuffer.append("/GPS/Service/UploadAudio.ashx");
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", VoiceFile.getName());
				Map<String, File> files = new HashMap<String, File>();
				files.put(VoiceFile.getName(), VoiceFile);

				String string = null;
				try {
					string = UpLoadFile.post(stringBuffer.toString(), params, files);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return JSONUtil.toObj(string);
			}

			@Override
			public void JsonResult(JSONObject json) throws JSONException {
				if (setResult(json)) {
					// The payload holds the id and length but no audio; the file is reached by
					// name under UploadAudio, as the tap handler does.
					byte[] datas = ByteUtil.getVoiceMsgByte(cMessage.Id, Util.getEmptyUUID(), TimeLenth);
					sendMessage(cMessage.Id, datas);
					cMessage.IsRead = isNetConnected() ? 1 : CMessage.Faild;
					mChatAdatper.notifyDataSetChanged();
				} else {
					cMessage.IsRead = CMessage.Faild;
					mChatAdatper.notifyDataSetChanged();
					mToast("发送录音失败!");
				}
			}
		});
	}

	/**
	 * Wraps the payload and the "GPS/" + mqttid topic in a Bundle for the application's send
	 * handler; with no network it only shows a toast and nothing is kept to retry.
	 */
	protected void sendMessage(UUID cMessageId, byte[] datas) {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putByteArray("Message", datas);
		String mttId = "GPS/" + mGroup.mqttid;
		data.putString("TopicName", mttId);

		message.setData(data);
		if (isNetConnected()) {
			getApl().getSendMsgHandler().sendMessage(message);
		} else {
			mToast("没有网络连接，请检查！");
		}
	}
}
