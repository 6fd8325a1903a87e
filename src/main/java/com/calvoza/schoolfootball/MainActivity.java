package com.calvoza.schoolfootball;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvoza.schoolfootball.addressbook.AddressBookFragment;
import com.calvoza.schoolfootball.common.BaseFragmentActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.common.Configure;
import com.calvoza.schoolfootball.ctrl.TitleBar;
import com.calvoza.schoolfootball.find.FindFriendActivity;
import com.calvoza.schoolfootball.im.ChatActivity;
import com.calvoza.schoolfootball.im.MsgFragment;
import com.calvoza.schoolfootball.im.PushService;
import com.calvoza.schoolfootball.im.ValidateMsgActivity;
import com.calvoza.schoolfootball.model.ApplactionVersion;
import com.calvoza.schoolfootball.network.VoidTask;
import com.calvoza.schoolfootball.setting.AppUpdateService;
import com.calvoza.schoolfootball.setting.LognUserInformationActivity;
import com.calvoza.schoolfootball.setting.UpdateManger;
import com.calvoza.schoolfootball.util.Share;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MainActivity extends BaseFragmentActivity {

	private TitleBar mTitleBar;
	private Fragment[] mFragmentLst;
	private TextView mTv_Number;
	private TextView mTv_AdrressBookNum;
	private UpdateManger mUpdateManger; // 版本更新帮助类
	private ServiceConnection mUpdateConn; // bound by startUpdateNotify, unbound in onDestroy

	/**
	 * Tab indexes 0 to 4 must line up with lstRadioButton, mFragmentLst and mTitle_Text, which are
	 * all filled in the same order.
	 */
	private Integer[] mTab_Number = { 0, 1, 2, 3, 4 };
	private String[] mTitle_Text = { "视频", "消息", "公告", "通讯录", "服务" };
	private List<RadioButton> lstRadioButton = new ArrayList<RadioButton>();

	/**
	 * startActivityForResult程序员识别ID
	 */
	public static final int MsgFramentRequestCode = 10;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("TAG", "主界面接收到一条广播");
			setMsg();
			HandAddressBook();
			seMainAdressVadidateMsgNum();
		}

	};

	public void setMsg() {
		setMainMsgNum();
		HandleMsg();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// initViews must run before initEvents and the badge and fragment calls, because those
		// read lstRadioButton and mFragmentLst.
		initTitleBar();
		initViews();
		initEvents();
		startPushService();
		DownloadUpdataFriendAndGroup(); // 下载更新好友和分组
		HandAddressBook();
		seMainAdressVadidateMsgNum();
		// Starts on tab 0 with every other fragment hidden.
		setFragment(0);

		((BaseApplication) this.getApplication()).addActivity(this);

		mUpdateManger = new UpdateManger(this);
		// Checks for updates without showing a dialog up front.
		mUpdateManger.setIsShowDialog(false);
		mUpdateManger.chekUpdate();
	}

	public void DownloadUpdataFriendAndGroup() {

		VoidTask.getInstance(new VoidTask.VoidTaskNotify() {

			@Override
			public void doInBackground() {
				CGlobal.GetCtx().GetFriendMgr().Download();
				CGlobal.GetCtx().GetGroupMgr().Download();

			}

			@Override
			public void Result() {
				// Runs once both downloads finish, so the message badge and tab reflect the new
				// friend and group data.
				setMsg();

			}
		}).execute();

	}

	private void startPushService() {
		String mDeviceID = android.provider.Settings.Secure.getString(
				getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// commit writes synchronously, so the device ID is stored before the push service is
		// started below.
		SharedPreferences preferences = getSharedPreferences(
				"ClassmatePushService", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("deviceID", mDeviceID);
		editor.commit();

		// BuildConfig.DEBUG is true here, so these policies always apply. A leaked SQLite object
		// kills the process through penaltyDeath; the other violations are only logged.
		if (BuildConfig.DEBUG) {
			StrictMode
					.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
							.detectDiskReads().detectDiskWrites()
							.detectNetwork() // or .detectAll() for all
												// detectable problems
							.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}

		PushService.actionStart(getApplicationContext());
	}

	@Override
	protected void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		mTitleBar.initViews(MainActivity.this);
		mTitleBar.setbackInVisibility();
		mTitleBar.setTitle("视频");
	};

	public void setTitleProgressBarVisivly(int Visible) {
		if (mTitleBar != null) {
			mTitleBar.setProgressVisible(Visible);
		}
	}

	@Override
	protected void initViews() {
		lstRadioButton.add((RadioButton) this
				.findViewById(R.id.rb_main_shouye));
		lstRadioButton.add((RadioButton) this.findViewById(R.id.rb_main_xiaoxi));
		lstRadioButton
				.add((RadioButton) this.findViewById(R.id.rb_main_huodong));
		lstRadioButton.add((RadioButton) this
				.findViewById(R.id.rb_main_tongxunlou));
		lstRadioButton.add((RadioButton) this.findViewById(R.id.rb_main_fuwu));

		mTv_Number = (TextView) findViewById(R.id.main_tab_new_message);
		mTv_AdrressBookNum = (TextView) findViewById(R.id.main_tab_new_message_addressbook);

		mFragmentLst = new Fragment[5];
		mFragmentLst[0] = getSupportFragmentManager().findFragmentById(
				R.id.main_news);
		mFragmentLst[1] = getSupportFragmentManager().findFragmentById(
				R.id.main_msg);
		mFragmentLst[2] = getSupportFragmentManager().findFragmentById(
				R.id.main_bullet);
		mFragmentLst[3] = getSupportFragmentManager().findFragmentById(
				R.id.main_addressbook);
		mFragmentLst[4] = getSupportFragmentManager().findFragmentById(
				R.id.main_service);
	}

	@Override
	protected void initEvents() {
		lstRadioButton.get(mTab_Number[0]).setOnCheckedChangeListener(
				new CheckedChange(mTab_Number[0]));
		lstRadioButton.get(mTab_Number[1]).setOnCheckedChangeListener(
				new CheckedChange(mTab_Number[1]));
		lstRadioButton.get(mTab_Number[2]).setOnCheckedChangeListener(
				new CheckedChange(mTab_Number[2]));
		lstRadioButton.get(mTab_Number[3]).setOnCheckedChangeListener(
				new CheckedChange(mTab_Number[3]));
		lstRadioButton.get(mTab_Number[4]).setOnCheckedChangeListener(
				new CheckedChange(mTab_Number[4]));
	}

	private class CheckedChange implements CompoundButton.OnCheckedChangeListener {

		private int Radiobtn;

		public CheckedChange(int Radiobtn) {
			this.Radiobtn = Radiobtn;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			setChangetTextColor(buttonView, isChecked);

			if (isChecked) {
				setTitleBar(Radiobtn);

				// The buttons are unchecked by hand here. Each setChecked(false) re-enters this
				// listener with isChecked false, which only resets that button's text color.
				for (int i = 0; i < lstRadioButton.size(); i++) {
					if (i != Radiobtn) {
						lstRadioButton.get(i).setChecked(false);
					} else {
						setFragment(Radiobtn);
					}
				}

			}

		}
	}

	private void setChangetTextColor(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			buttonView.setTextColor(Color.parseColor("#FFFFFFFF"));
		} else {
			buttonView.setTextColor(Color.parseColor("#A6A6A6"));
		}
	}

	/**
	 * Shows the fragment whose tab index equals Postion and hides the others, each in its own
	 * transaction. commitAllowingStateLoss lets this run after state is saved, for example from a
	 * broadcast or an async result. The loop stops at the first null fragment, so tabs after a
	 * missing one are neither shown nor hidden.
	 */
	private void setFragment(int Postion) {

		for (int i = 0; i < mTab_Number.length; i++) {
			if (mFragmentLst[i] != null) {
				if (mTab_Number[i] == Postion) {

					getSupportFragmentManager().beginTransaction()
							.show(mFragmentLst[i]).commitAllowingStateLoss();

				} else {
					getSupportFragmentManager().beginTransaction()
							.hide(mFragmentLst[i]).commitAllowingStateLoss();
				}
			} else {
				break;
			}
		}

	}

	private void setTitleBar(int Which) {
		mTitleBar.setTitle(mTitle_Text[Which]);
		
		if(Which!=3){
			if(mFragmentLst[Which]!=null){
				((AddressBookFragment)mFragmentLst[3]).setReductionAddressBookFragment();
			}
		} else if (Which == 3) {

			if (mFragmentLst[Which] != null) {

				((AddressBookFragment) mFragmentLst[Which])
						.RefreeFriendListView();

				// The address book tab adds an action button that opens FindFriendActivity.
				mTitleBar.setTitle(mTitle_Text[Which], "添加");
				mTitleBar
						.setTitleActionListener(new TitleBar.TitleBarAction() {

							@Override
							public void OnClickAction(int agr0) {
								mStartActivity(FindFriendActivity.class);
							}
						});
			}

		}
		if (Which == 4) {
			// The service tab adds an action button that opens LognUserInformationActivity.
			mTitleBar.setTitle(mTitle_Text[Which], "资料");
			mTitleBar.setTitleActionListener(new TitleBar.TitleBarAction() {
				@Override
				public void OnClickAction(int agr0) {
					mStartActivity(LognUserInformationActivity.class);

				}
			});
		}
	}

	private void setMainMsgNum() {
		int Num = 0;
		Num = CGlobal.GetCtx().GetMessageMgr().getUnReadNum();
		setMainMsgNum(Num);
	}

	private void seMainAdressVadidateMsgNum() {
		int VadidateUnReadNum = 0;
		VadidateUnReadNum = CGlobal.GetCtx().GetMessageMgr()
				.getVadidateMsgNum();
		setMainVadidateMsgNum(VadidateUnReadNum);

	}

	private void setMainMsgNum(int mNum) {
		// A zero or negative count hides the badge instead of showing a number.
		if (mNum <= 0) {
			mTv_Number.setVisibility(View.GONE);
		} else {
			mTv_Number.setVisibility(View.VISIBLE);
			mTv_Number.setText(String.valueOf(mNum));

		}
	}

	private void setMainVadidateMsgNum(int mNum) {
		if (mNum <= 0) {
			mTv_AdrressBookNum.setVisibility(View.GONE);
		} else {
			mTv_AdrressBookNum.setVisibility(View.VISIBLE);
			mTv_AdrressBookNum.setText(String.valueOf(mNum));
		}
	}

	/**
	 * 处理Fragment未读消息
	 */
	private void HandleMsg() {
		// The fragment is null when the layout has no main_msg fragment.
		if (mFragmentLst[1] != null) {
			((MsgFragment) mFragmentLst[1]).setCheckUnReadMsg();
		}
	}

	private void HandAddressBook() {
		if (mFragmentLst[3] != null) {
			((AddressBookFragment) mFragmentLst[3])
					.CheckIsUnReadMsg();
			((AddressBookFragment) mFragmentLst[3])
					.RefreeFriendListView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Acts on resultCode whatever the requestCode. A chat's code refreshes the message tab and
		// badge; the validation screen's refreshes the validation badge and the address book.
		if (resultCode == ChatActivity.RestuCode) {
			HandleMsg();
			setMainMsgNum();
		} else if (resultCode == ValidateMsgActivity.ResutCode) {

			seMainAdressVadidateMsgNum();
			HandAddressBook();
		}
	}

	/**
	 * 取消通知栏消息提示
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Paired with onStop: MsgNotifyModel holds MainUI from start to stop and Normal after stop.
		Share.putInt(Configure.MsgNotifyModel.MsgNotiction, Configure.MsgNotifyModel.MainUI, this);
		clearNotifaction();

		mRegisterReceiver(mBroadcastReceiver, Configure.BroadcastAction.Action_MainMsg);

	}

	@Override
	protected void onStop() {
		super.onStop();
		Share.putInt(Configure.MsgNotifyModel.MsgNotiction, Configure.MsgNotifyModel.Normal, this);
	}

	public void clearNotifaction() {
		// 第一个参数Id的作用：把相同的Id的消息覆盖。
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.cancel(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		if (mUpdateConn != null)
			unbindService(mUpdateConn);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as handled, so no key reaches the default handling. Back always
		// finishes the activity, and first dismisses a showing update dialog when isUpdate is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(UpdateManger.mAppUpdateDialog!=null){
				if(UpdateManger.mAppUpdateDialog.isShowing()){
					if (mUpdateManger.isUpdate) {
						UpdateManger.mAppUpdateDialog.dismiss();
						finish();
						
					}
				}
			}
			finish();
		}
		return true;
	}

	/**
	 * 下载APK文件
	 * 
	 * @param visionInfo
	 *            版本信息
	 * @param conn
	 *            回调
	 */
	public void startUpdateNotify(ApplactionVersion.VisionInfo visionInfo, ServiceConnection conn) {
		// Returns without starting or binding anything if either argument is null.
		if (visionInfo == null || conn == null) {
			return;
		}

		// The service is started with the download URL so it runs on its own, then bound so conn
		// receives its callbacks.
		mStartServiceAttachParam(AppUpdateService.class,
				AppUpdateService.ApkDowdnUrl, visionInfo.AndroidUrl);

		Intent mInten = new Intent(MainActivity.this, AppUpdateService.class);
		bindService(mInten, conn, Context.BIND_AUTO_CREATE);
		mUpdateConn = conn;
	}

}
