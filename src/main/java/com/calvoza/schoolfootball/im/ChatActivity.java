/*
 * Runs a one-to-one chat screen with the user held in the static mCUser, which must be set before
 * the activity starts. Stored messages are loaded 20 at a time into mLstObj, which backs
 * ChatListAdapter, and older pages are prepended on pull-down. BottomViewBean collects input and
 * calls back textResult, picResult or voiceResult. Each of these stores the message, appends it,
 * uploads any file, then publishes bytes through the application's send handler. A broadcast
 * receiver appends the static mMessage when its friend id matches the one saved in shared
 * preferences. Voice items play from a local file, downloading it first when absent, while two
 * Handler loops animate the tapped bubble.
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

import com.example.sampledemo.view.PullToRefreshBase;
import com.example.sampledemo.view.PullToRefreshListView;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.addressbook.FriendInfoMoreActivity;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.common.Configure;
import com.calvoza.schoolfootball.ctrl.TitleBar;
import com.calvoza.schoolfootball.model.CBaseObject;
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

/**
 * 聊天界面实现类
 */
public class ChatActivity extends BaseActivity implements BottomViewBean.MsgResultNotify{
	/**
	 * Name given to the last picked image: the new message UUID followed by the original file
	 * suffix, set in picResult.
	 */
	String FileName;
	private BottomViewBean mBean;
	/**
	 * Page size passed to getFriendMessage on the first load and on each pull-down.
	 */
	private final int mPageNum = 20;//一次加载多少条
public static final int RestuCode=2;//记录当前窗体ID.
	/**
	 * Both are static and assigned from outside: mCUser must be non-null before onCreate, and
	 * mMessage is read by the broadcast receiver when a broadcast arrives.
	 */
	public static CUser mCUser;
	public static CMessage mMessage;
	/**
	 * Delay in milliseconds between animation frames, so each of the three frames shows for one
	 * second.
	 */
	private final int BackgroundUpdateTime = 1000;// 时间ACTIVITY的
	/**
	 * Bubble currently animated; the runnables stop rescheduling once it is null, and a tap on
	 * another voice item retargets them to that item.
	 */
	private View mVoiceView;// 当前的有关时间的VIEW
	private Integer[] mTab_Number = { R.drawable.skin_aio_ptt_action_l_1,
			R.drawable.skin_aio_ptt_action_l_2,
			R.drawable.skin_aio_ptt_action_l_3 };
	private Integer[] mTab_LoadIntegers = {
			R.drawable.ic_chat_audio_playing0,
			R.drawable.ic_chat_audio_playing1,
			R.drawable.ic_chat_audio_playing2 };
	/**
	 * Time bound for the next page query; setAdapter replaces it with the Created value of the
	 * first list entry.
	 */
	private Date mLastTime = new Date(System.currentTimeMillis());
	protected List<CBaseObject> mLstObj = new ArrayList<CBaseObject>();
	protected PullToRefreshListView mPullToRefreshListView;
	protected ListView mListView;
	protected ChatListAdapter mChatAdatper;
	private EditText mEditText;
	protected LinearLayout mLinDialog;
	protected LinearLayout mLinGridView;
	protected LinearLayout mLinBottom;// 底部布局
	protected FrameLayout mLayout;
	private Handler mHandler = new Handler();
	int mLoadFlag = 0;
	/**
	 * Cycles the download frames 0, 1, 2, 0 and so on by re-posting itself every second, until
	 * removeCallbacks in the download Result stops it.
	 */
	private Runnable mLoadTask = new Runnable() {
		public void run() {
			if (mVoiceView != null) {
				// Wraps the index before it is used, so mLoadFlag stays within 0..2 for the
				// three-entry array.
				if (mLoadFlag > 2) {
					mLoadFlag = 0;
				}
				mVoiceView.setBackgroundResource(mTab_LoadIntegers[mLoadFlag]);
				mLoadFlag++;
				mHandler.postDelayed(mLoadTask, BackgroundUpdateTime);
			}
		}
	};

	int mFlag = 0;
	/**
	 * Same loop as mLoadTask but with the playback frames. The completion listener, or a play that
	 * fails, stops it and restores the cover image.
	 */
	private Runnable mTimeTask = new Runnable() {

		public void run() {

			if (mVoiceView != null) {
				if (mFlag > 2) {
					mFlag = 0;
				}
				mVoiceView.setBackgroundResource(mTab_Number[mFlag]);
				mFlag++;
				mHandler.postDelayed(mTimeTask, BackgroundUpdateTime);
			}
		}
	};

	/**
	 * Act初始化控件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Result code 2 is set up front, so the caller receives it however this screen closes.
		setResult(RestuCode);
		addView(R.layout.activity_chat_layout);
		// mCUser is dereferenced here, so it must be assigned before the activity is launched.
		getTitileBar().setTitle(mCUser.TName, "资料");
		// Saved so the broadcast receiver can match incoming messages to this friend; onDestroy
		// removes it.
		SharePut("FriendId", mCUser.Id.toString());// 存储用户ID
		getMgr().setFriendMsgAlreadyRead(mCUser.Id);// 修改当前用户消息为已读.

		getTitileBar().setTitleActionListener(new TitleBar.TitleBarAction() {
			@Override
			public void OnClickAction(int arg0) {
				// Hands the friend over through the static field before starting the profile
				// screen with its delete-friend parameter.
				FriendInfoMoreActivity.mCuser = mCUser;
				startActivityByParam(FriendInfoMoreActivity.class,FriendInfoMoreActivity.mDeleteFriend);
			}
		});
	}

	private void setLoadBackground() {
		mHandler.post(mLoadTask);
	}

	private void setPlayBackground() {
		mHandler.post(mTimeTask);
	}

	/** Ends a clip that has played or could not play: the animation stops, the cover comes back and the player is freed. */
	private void stopPlay(MediaPlayer mp) {
		// Removing mTimeTask before resetting the background keeps a pending tick from overwriting
		// the cover image.
		mHandler.removeCallbacks(mTimeTask);
		mVoiceView.setBackgroundResource(R.drawable.ic_chat_cover_audio);
		mp.release();
	}

	@Override
	protected void initViews() {
		mLayout = (FrameLayout) Id(R.id.framelayout_chat);
		mLinBottom = (LinearLayout) Id(R.id.ll_chat_layout_llbotton);
		mLinDialog = (LinearLayout) Id(R.id.center_dialog);// 对话框布局
		mLinGridView = (LinearLayout) Id(R.id.ll_chat_layout_more);// 富图层
		// BottomViewBean takes this activity as its MsgResultNotify and drives the bottom bar, the
		// dialog and the more-panel layouts.
		mBean = new BottomViewBean(this, mLinBottom, mLinDialog, mLinGridView);

		mPullToRefreshListView = (PullToRefreshListView) Id(R.id.lv_chat_layoup_lst);
		mEditText = (EditText) Id(R.id.et_chat_edittext_text);

		// Item clicks, the adapter and the selection are all set on the inner ListView returned
		// here.
		mListView = mPullToRefreshListView.getRefreshableView();

		/**
		 * 当播放语音的时间
		 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The click position runs one ahead of mLstObj, so position 1 maps to index 0.
				final CMessage cMessage = (CMessage) mLstObj.get(position - 1);
				int msgType = cMessage.Type;
				// Type 1 opens the image viewer; type 2 plays a voice clip whose Content is a
				// local file path.
				if (msgType == 1) {
					ImageActivity.cMessage = cMessage;
					startActivity(ImageActivity.class);
				} else if (msgType == 2) {
					mVoiceView = view.findViewById(R.id.tv_classmate_msgcontent);
					final String contentString = cMessage.Content;
					//将字符串转换成FILE对象.
					final File file = new File(contentString);
					// A file already on disk plays at once; otherwise it is fetched from the
					// server first.
					if (file.exists()) {
						setPlayBackground();
						// A new player is made for each tap; stopPlay releases it when playback
						// ends or an IOException occurs.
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
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							stopPlay(mp);
						}
					} else {

						//服务器上面保存的音频文件地址.
						final StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append(CGlobal.SERVICE_ADDR);
						// 把音频文件的路径记录一下，没有就下载啊.
						stringBuffer.append("/GPS/Service/UploadAudio/");
						// The server URL reuses only the file name, e.g. a Content of
						// /x/ChatAudio/a.amr requests SERVICE_ADDR followed by
						// /GPS/Service/UploadAudio/a.amr.
						stringBuffer.append(file.getName());
						
						Loger.v("Msg里面存放的语音文件的路径_"+file.getAbsoluteFile());
						
						// The download frames keep running until Result removes them.
						setLoadBackground();
						VoidTask(new VoidTask.VoidTaskNotify() {
							@Override
							public void doInBackground() {
								HTTPDownloader downloader = new HTTPDownloader();
								Loger.v("Msg里面存放的语音文件的'父'路径_"+file.getParentFile().getAbsolutePath());
								String path = file.getParentFile().getAbsolutePath(); //path/ChatAudio
								String fileName=file.getName();  //02.mp3
								// Saves the download under the same directory and name as Content,
								// so the path reopened in Result is the file just written.
								downloader.downFile(stringBuffer.toString(),path,fileName);
							}

							@Override
							public void Result() {
								// Stops the download animation before the playback animation
								// starts on the same view.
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
	 * 初始化事件
	 */
	@Override
	protected void initEvents() {
		mLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the frame are forwarded to BottomViewBean; returning false leaves
				// them unconsumed for the views below.
				mBean.onTouchEvent(event);
				return false;
			}
		});
		mPullToRefreshListView.setOnRefreshListener(mOnrefreshListener);
	}

	@Override
	protected void init() {
		// First page: up to 20 messages bounded by the time the screen was created, after which
		// the selection jumps to the last row.
		List<CBaseObject> lst = getMgr().getFriendMessage(mCUser.Id, mPageNum, mLastTime.getTime());
		cleanAddAll(mLstObj, lst);
		setAdapter(mLstObj.size() - 1);

	}

	/**
	 * 当下拉的时候
	 */
	protected void onLoadInDateBase_ByTime() {

		VoidTask(new VoidTask.VoidTaskNotify() {

			@Override
			public void doInBackground() {
				try {
					// The half-second pause runs in doInBackground, before Result does the query
					// and updates the list.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Result() {
				mPullToRefreshListView.onRefreshComplete();
				// Queries the next page bounded by mLastTime, which setAdapter last set from the
				// first list entry.
				List<CBaseObject> lst = getMgr().getFriendMessage(mCUser.Id, mPageNum, mLastTime.getTime());
				int size = lst.size();
				int i = 0;
				// Row to select after prepending: 1 or 2 new rows select that count, and any other
				// size gives size - (size - 2), which is 2. For example, 20 rows select index 2,
				// and 0 rows also select 2.
				if (size > 0 && size <= 2) {
					i = size;
				} else {
					i = size - (size - 2);
				}
				// Prepending keeps the newly loaded page above the messages already shown.
				mLstObj.addAll(0, lst);
				setAdapter(i);

			}
		});

	}

	/**
	 * Creates the adapter once and afterwards only notifies it, so mLstObj must remain the same
	 * list object.
	 */
	private void setAdapter(int i) {
		if(mLstObj.size()!=0){
			mLastTime = mLstObj.get(0).Created;
		}
		if (mChatAdatper == null) {
			mChatAdatper = new ChatListAdapter(this, mLstObj);
			mListView.setAdapter(mChatAdatper);
		} else {
			mChatAdatper.notifyDataSetChanged();
		}
		mListView.setSelection(i);
	}

	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// 刷新状态
			if (mPullToRefreshListView.getRefreshType() == 1) {
				onLoadInDateBase_ByTime();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();// 注册广播
		// Receives Action_MainMsg broadcasts, which the receiver checks against the static
		// mMessage.
		mRegisterReceiver(mBroadcastReceiver, Configure.BroadcastAction.Action_MainMsg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing FriendId stops the receiver's matching against this friend.
		shareRemoveValue("FriendId");
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mBean.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mBean.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void textResult(String textString) {
		/*
		 * 1、往数据库中写入
		 */
		CMessage cMessage = getMgr().newInsertChatMsg(0, UUID.randomUUID(), mCUser.Id, textString, 2, true);
		AddAll(mLstObj, cMessage);
		setAdapter(mLstObj.size() - 1);
		
		/*
		 * 2、将消息发送出去
		 */
		byte[] datas = ByteUtil.getFriendMsgByte(cMessage.Id, textString);
		sendMessage(cMessage.Id, datas);
		// IsRead becomes 1 when connected and Faild otherwise, matching whether sendMessage handed
		// the data on.
		cMessage.IsRead=isNetConnected() ? 1 : CMessage.Faild;//    已读
		mChatAdatper.notifyDataSetChanged();
		mEditText.setText("");
	}

	//往上层界面传递图片文件
	@Override
	public void picResult(File pcesFile) {

		/*
		 * 1、往数据库中写入
		 */
		final UUID messageId = UUID.randomUUID();
		final String Suffix = mFileUtil.getFileSuffix(pcesFile);// 获取到后缀名

		FileName = messageId.toString() + Suffix;
		
		String newPathstring=pcesFile.getParentFile().getAbsolutePath(); //newPathstring    /mnt/sdcard/ChatImagespicture/Content11
		String newPathString2=newPathstring+"/"+FileName;                //String2    /mnt/sdcard/ChatImagespicture/Content
		pcesFile.renameTo(new File(newPathString2).getAbsoluteFile());   //重命名文件,加上后台     /mnt/sdcard/ChatImagespicture/50B69DC2-6986-4ED5-80D0-54A38781233A.jpg
		
		final File pces=new File(newPathString2);		
		// A thumbnail with the same name is written to a separate location, and its path is stored
		// beside the full image path.
		File ThumAbsolutePath=mFileUtil.getSuffixFiles(FileName);//File类型的Suffixfile=当前image folder下的ChatImg文件夹下的FILENAME文件
		Bitmap ThumFileBitmap=mFileUtil.getBitmap(pces);                          //获取本地文件的bitmap
		mFileUtil.saveBitmap(ThumFileBitmap, ThumAbsolutePath, Suffix);
		
		//写入图片消息：缩略图路径和大图路径
		final CMessage cMessage = getMgr().newInsertChatMsgByBigPic(1, messageId, mCUser.Id, ThumAbsolutePath.getAbsolutePath(), pces.getAbsolutePath(), 2, true);
		AddAll(mLstObj, cMessage);
		setAdapter(mLstObj.size() - 1);
		
		// Uploads the full image as multipart with its name; a successful result sends the message
		// bytes, otherwise the row is marked Faild.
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
					string = UpLoadFile.post(stringBuffer.toString(), params, files);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A failed post leaves string null, which is passed to JSONUtil.toObj as it is.
				return JSONUtil.toObj(string);

			}

			@Override
			public void JsonResult(JSONObject json) throws JSONException {
				if (setResult(json)) {
					// The sent bytes carry the message Id, an empty UUID, the suffix and the
					// thumbnail bitmap, not the full image.
					byte[] datas = ByteUtil.getPicMsgByte(cMessage.Id, Util.getEmptyUUID(), Suffix, ThumFileBitmap);
					sendMessage(cMessage.Id, datas);
					cMessage.IsRead=isNetConnected() ? 1 : CMessage.Faild;//    已读
					mChatAdatper.notifyDataSetChanged();
				} else {
					cMessage.IsRead=CMessage.Faild;
					mChatAdatper.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void voiceResult(final File voiceFile, final UUID uuid,final int TimeLenth) {
		// Stores the local recording path and its recorded length before any upload starts.
		final CMessage cMessage = getMgr().newInsertChatMsg_Voice(2, uuid, mCUser.Id, voiceFile.getAbsolutePath(), "", 2, TimeLenth, true);
		Loger.v("时长呢__ "+TimeLenth);
		AddAll(mLstObj, cMessage);
		setAdapter(mLstObj.size() - 1);
		// Follows the same upload-then-send flow as picResult, against UploadAudio.ashx.
		JsonTask(new JsonTask.JsonTaskNotify() {
			@Override
			public JSONObject doInBackground() throws Exception {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(CGlobal.SERVICE_ADDR);
				stringBuffer.append("/GPS/Service/UploadAudio.ashx");

				Map<String, String> params = new HashMap<String, String>();
				params.put("name", voiceFile.getName());

				Map<String, File> files = new HashMap<String, File>();
				files.put(voiceFile.getName(), voiceFile);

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
					// Voice bytes carry the message Id, an empty UUID and the duration.
					byte[] datas = ByteUtil.getVoiceMsgByte(cMessage.Id, Util.getEmptyUUID(), TimeLenth);
					sendMessage(cMessage.Id, datas);
					cMessage.IsRead=isNetConnected() ? 1 : CMessage.Faild;
					mChatAdatper.notifyDataSetChanged();
				} else {
					cMessage.IsRead=CMessage.Faild;
					mChatAdatper.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * 发送消息
	 * 
	 * @param cMessageId
	 *            消息ID
	 * @param datas
	 *            发过去的数据
	 */
	protected void sendMessage(UUID cMessageId, byte[] datas) {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putByteArray("Message", datas);
		// The topic is GPS/ followed by the friend's mqttid.
		String mttId = "GPS/" + mCUser.mqttid;
		data.putString("TopicName", mttId);
		message.setData(data);
		// When offline, the data is dropped after a toast; callers mark the row Faild by checking
		// the connection again.
		if (isNetConnected()) {
			getApl().getSendMsgHandler().sendMessage(message);
		} else {
			mToast("没有网络连接，请检查！");
		}
	}

	/*
	 * 剧中显示上层RECIVE数据
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("TAG", "聊天界面收到一条广播");

			// Only Chat messages whose friend id equals the stored FriendId are appended; all
			// others are ignored here.
			if (null != mMessage) {
				String FriendId=getMgr().getFriendId(mMessage);
				String shareFriendId = Share.getString("FriendId", ChatActivity.this);//取出存进去的ID
				if (mMessage.Code.equals("Chat")) {
					if (FriendId.equals(shareFriendId)) {
						setAddToList();
					}
				}
			}
		}
		
		private void setAddToList() {
			// Appends the shared static message and scrolls to it.
			AddAll(mLstObj, mMessage);
			setAdapter(mLstObj.size() - 1);
		}
	};
}
