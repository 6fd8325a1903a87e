/*
 * Shows the settings menu as a list of six labelled rows and dispatches each tap by its position
 * to profile, password, alert mode, update check, exit or about. The update check is handed to
 * UpdateManger, which calls startUpdateNotify here to start and bind the download service. That
 * binding is kept so onDestroy can release it. Exiting offers either logging out, which also
 * clears the stored login data, or just closing all activities.
 */
package com.calvoza.schoolfootball.setting;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoza.schoolfootball.AboutActivity;
import com.calvoza.schoolfootball.BaseApplication;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.ListDialog;
import com.calvoza.schoolfootball.im.PushService;
import com.calvoza.schoolfootball.login.LoginActivity;
import com.calvoza.schoolfootball.model.ApplactionVersion;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView mLvListView;
	private ServiceConnection mUpdateConn; // bound by startUpdateNotify, unbound in onDestroy

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_set);
		BaseApplication.lstActivity.add(this);
		mTitleBar.setTitle("设置");

		((BaseApplication) getApplication()).addActivity(this);

	}

	protected void initViews() {
		mLvListView = (ListView) findViewById(R.id.lv_set_list);
		// The order of these rows fixes the positions that onItemClick switches on; adding or
		// moving a label means moving the matching case too.
		List<String> lists = new ArrayList<String>();
		lists.add(getResources().getString(R.string.whereset_personinfo));
		lists.add(getResources().getString(R.string.whereset_remarkspassward));
		lists.add("消息提醒");
		lists.add("检查更新");
		lists.add("退出应用");
		lists.add("关于我们");
		SettingListViewAdapter drawerlist = new SettingListViewAdapter(this, lists);
		mLvListView.setAdapter(drawerlist);
		mLvListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent mIntent = new Intent();
		switch (position) {
		case 0:
			mIntent.setClass(this, LognUserInformationActivity.class);
			startActivity(mIntent);
			break;
		case 1:
			mIntent.setClass(this, UpdatePwdActivity.class);
			startActivity(mIntent);
			break;

		case 2:
			// Clearing the static group makes the alert screen edit the personal setting rather
			// than a group left over from an earlier launch.
			NotifactionSelectActivity.mGroup = null;
			mIntent.setClass(this, NotifactionSelectActivity.class);
			startActivity(mIntent);
			break;
		case 3:
			// While the update service is running, a second check is refused; otherwise a new
			// UpdateManger runs the check against this activity.
			if (AppUpdateService.IsRuning) {
				Toast.makeText(this, "正在更新中,请查看！", 1500).show();
			} else {
				new UpdateManger(this).chekUpdate();
			}
			break;
		case 4:
			// 退出应用;
			ExitAppRestart();
			break;
		case 5:
			// 关于;
			mIntent.setClass(this, AboutActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 开始版本更新
	 */
	public void startUpdateNotify(final ApplactionVersion.VisionInfo visionInfo, ServiceConnection conn) {
		// If either argument is null, the method returns without starting anything.
		if (visionInfo == null || conn == null) {
			return;
		}
		// The service is started with the download URL as an extra, then bound with the caller's
		// connection, which is kept so it can be unbound later.
		startServiceAttachParam(AppUpdateService.class, AppUpdateService.ApkDowdnUrl, visionInfo.AndroidUrl);
		Intent mInten = new Intent(this, AppUpdateService.class);
		bindService(mInten, conn, Context.BIND_AUTO_CREATE);
		mUpdateConn = conn;
	}

	@Override
	public void onDestroy() {
		// Only the last connection passed in is unbound; if none was bound, unbindService is
		// skipped.
		if (mUpdateConn != null)
			unbindService(mUpdateConn);
		super.onDestroy();
	}

	/**
	 * 退出程序
	 */
	private void ExitAppRestart() {
		// The global context is cleared as soon as the choice dialog opens, before the user picks
		// either option.
		CGlobal.m_Contex = null;
		ListDialog lstDialog = new ListDialog(this);
		List<String> lst = new ArrayList<String>();
		lst.add("退出帐号");
		lst.add("断开连接");
		lstDialog.showListDialog(lst);
		lstDialog.setOnSimpleListItemClickListener(new ListDialog.onSimpleListItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// Logging out finishes all tracked activities, opens the login screen, stops the
				// push service and deletes the saved user id, name and password.
				if (position == 0) { // 0 为退出帐号
					CGlobal.m_Contex = null;
					getApl().RemoveAllActivity();
					Intent mIntent = new Intent();
					mIntent.setClass(SettingActivity.this, LoginActivity.class);
					startActivity(mIntent);
					finish();

					PushService.actionStop(SettingActivity.this);

					RemoveLognInfo();
				} else if (position == 1) {
					// Disconnecting also closes everything and stops push, but unlike option 0 it
					// keeps the stored login.
					getApl().RemoveAllActivity();
					finish();
					PushService.actionStop(SettingActivity.this);
				}
			}
		});
	}

	public class SettingListViewAdapter extends BaseAdapter {
		private List<String> strings;
		private LayoutInflater infater;
		private boolean HaveMsg = false;

		public SettingListViewAdapter(Context context, List<String> strings) {
			this.strings = strings;
			this.infater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return strings.size();
		}

		@Override
		public Object getItem(int position) {
			return strings.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call, without reusing convertView.
			View v = infater.inflate(R.layout.listview_item_drawer, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_item_drawer_name);
			tv.setText(strings.get(position));
			return v;
		}

		public boolean getMsgState() {
			return HaveMsg;
		}

		public void setMsgNotifation() {
			HaveMsg = true;
			notifyDataSetChanged();
		}

		public void setMsgUnNotifation() {
			HaveMsg = false;
			notifyDataSetChanged();
		}

	}

	/**
	 * 移除登陆的信息
	 */
	private void RemoveLognInfo() {
		// Each key is removed in its own edit on the "Where_One" preferences file and committed
		// synchronously.
		getSharedPreferences("Where_One",MODE_PRIVATE).edit().remove("mUserId").commit();
		getSharedPreferences("Where_One",MODE_PRIVATE).edit().remove("mUserName").commit();
		getSharedPreferences("Where_One",MODE_PRIVATE).edit().remove("mUserPwd").commit();
	}
	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void init() {
		
	}
}
