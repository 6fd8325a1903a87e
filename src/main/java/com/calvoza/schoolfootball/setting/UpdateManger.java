/*
 * Checks the server for a newer app version and, when one exists, asks the user to update with
 * either a cancellable prompt or a forced one. Accepting goes back to the owning activity to start
 * and bind the download service, then shows a full-screen progress dialog. Progress reaches that
 * dialog through a handler registered on the application, which reads max, size and close flags
 * from each message. The dialog is static so that the handler and DismissUpdateProgressDialog can
 * reach it.
 */
package com.calvoza.schoolfootball.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.calvoza.schoolfootball.BaseApplication;
import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.ctrl.AppUpdateDialog;
import com.calvoza.schoolfootball.ctrl.BaseDialog;
import com.calvoza.schoolfootball.model.ApplactionVersion;
import com.calvoza.schoolfootball.util.DialogUtil;
import com.calvoza.schoolfootball.util.ToastUtil;
import com.calvoza.schoolfootball.util.Util;

/**
 * 软件升级管理
 */
public class UpdateManger {
	/**
	 * Bundle key for the boolean that tells the handler to close the progress dialog.
	 */
	public static final String ISCLOSEDIALOG="IsCloseDialog";
	
	private Activity mActivity;
	private ApplactionVersion checkVerson;
	public  boolean isUpdate = false;
	private BaseDialog mIsUpdateDialog;
	private boolean isShowDialog = true;
	private Handler mHandler = null;

	public static AppUpdateDialog mAppUpdateDialog;// 正在升级的Dialog;
	private AppUpdateService updateService;// 更新服务

	public UpdateManger(Activity mBaseActivity) {
		mActivity = mBaseActivity;
		// The no-argument Handler binds to the looper of the thread that constructs it, so this
		// manager must be created on a thread that has one, such as the UI thread. The application
		// keeps the handler so progress messages can be posted to it.
		mHandler = new UpdateNotifyHanler();
		((BaseApplication) mActivity.getApplication()).setHandler(mHandler);
		checkVerson = new ApplactionVersion();
	}

	public void setIsShowDialog(boolean isShowDialog) {
		this.isShowDialog = isShowDialog;
	}


	public void chekUpdate() {
		// With isShowDialog false, the check runs quietly: no loading dialog and no "already up to
		// date" notice.
		if (isShowDialog) {
			DialogUtil.setLoadingDialog(mActivity, "正在检查更新...");
		}
		checkVerson.getVersion(new ApplactionVersion.Version() {
			@Override
			public void setVersion(final ApplactionVersion.VisionInfo visionInfo) {
				DialogUtil.setCloseLoadingDialog();
				// Null info is treated as having no network; Status 0 shows the server's Err text
				// instead.
				if (visionInfo == null) {
					ToastUtil.showShortToast(mActivity, "暂时没有网络连接,请检查！");
					return;
				}
				if (visionInfo.Status == 0) {
					Toast.makeText(mActivity, visionInfo.Err, 1500).show();
					return;
				}
				try {
					// Both versions are parsed as decimals. For example, installed "1.2" against
					// server "1.3" gives 1.2 < 1.3, so the new-version prompt appears. A name that
					// is not a number throws, and the error is only logged.
					Double OldVersion = Double.valueOf(Util.getVersionName(mActivity));
					Double NewVersion = Double.valueOf(visionInfo.AndroidVer);
					if (OldVersion >= NewVersion) {
						if (isShowDialog) {
							DialogUtil.setHintDialog(mActivity, "提示", "您已是最新版本,无需更新！");
							return;
						}
					} else {
						// 有新版本
						HaveNewVersion(visionInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发现新版本时提示更新
	 */
	private void HaveNewVersion(final ApplactionVersion.VisionInfo visionInfo) {
		String Msg;
		// getIsUpdate is true for any non-null info, so the choice rests on isUpdate: an
		// AndroidUpdate value other than 1 gives the cancellable prompt, while 1 gives the forced
		// one with only an update button.
		if (getIsUpdate(visionInfo) && !isUpdate) {
			Msg = "检测到有新版本。是否更新?";
			mIsUpdateDialog = BaseDialog.getBaseDialog(mActivity, "提示", Msg, "更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mIsUpdateDialog != null && mIsUpdateDialog.isShowing()) {
									mIsUpdateDialog.dismiss();
								}
								startUpdate(visionInfo); // 开始跟新
							}
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mIsUpdateDialog != null && mIsUpdateDialog.isShowing()) {
									mIsUpdateDialog.dismiss();
								}
							}
						});
			mIsUpdateDialog.show();
		} else {
			// 强制升级
			Msg = "检测到有新版本。此版本已不可用！是否开始下载？";
			mIsUpdateDialog = BaseDialog.getDialog(mActivity, "提示", Msg, "更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mIsUpdateDialog != null && mIsUpdateDialog.isShowing()) {
								mIsUpdateDialog.dismiss();
							}
							startUpdate(visionInfo);
						}
					});
			mIsUpdateDialog.show();
		}
	}

	private void startUpdate(ApplactionVersion.VisionInfo visionInfo) {
		// The activity must be MainActivity or SettingActivity; both provide startUpdateNotify,
		// which starts the service and binds it with conn.
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).startUpdateNotify(visionInfo, conn);
		} else {
			((SettingActivity) mActivity).startUpdateNotify(visionInfo, conn);
		}
		showProgressDialog();
	}

	/**
	 * 绑定服务链接
	 */
	public ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Storing the service here lets the progress dialog's action move the download to the
			// background; until this runs, updateService is null.
			AppUpdateService.MyBinder binder = (AppUpdateService.MyBinder) service;
			updateService = binder.getService();
		}
	};

	/**
	 * 有版本信息时返回 true,强制更新时置 isUpdate
	 */
	private boolean getIsUpdate(ApplactionVersion.VisionInfo visioninfo) {
		if (visioninfo != null) {
			// AndroidUpdate is parsed as an integer, so a non-numeric value throws up to the catch
			// in chekUpdate.
			if (Integer.valueOf(visioninfo.AndroidUpdate) == 1) {
				// 强制性更新
				isUpdate = true;
			}
			return true;
		}
		isUpdate = false;
		return false;
	}

	
	
	/**
	 * 显示进度条对话框;
	 */
	private void showProgressDialog() {
		mAppUpdateDialog = new AppUpdateDialog(mActivity, R.style.Theme_Light_FullScreenDialogActss);
		mAppUpdateDialog.setContentView(R.layout.activity_versionupdate);
		mAppUpdateDialog.InitDialog(new AppUpdateDialog.UpdateDialogInterface() {
			
			@Override
			public void ActionNotify() {
				// A tap before the service is bound does nothing, and the dialog stays open.
				if (updateService != null) {
					updateService.setUpdatedoInbackground();
					DismissUpdateProgressDialog();
				}
			}
		});
		mAppUpdateDialog.show();

	}

	/** 关闭更新进度的Dialog */
	public static void DismissUpdateProgressDialog() {
		if (mAppUpdateDialog != null && mAppUpdateDialog.isShowing()) {
			mAppUpdateDialog.dismiss();
		}
	}

	private static class UpdateNotifyHanler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Missing keys fall back to 0 and -1, which skip the max and progress steps.
			int mMax = msg.getData().getInt("Max", 0);
			int mSize = msg.getData().getInt("size", -1);
			boolean isCloseDialog = msg.getData().getBoolean(ISCLOSEDIALOG, false);
			if (mMax != 0)
				mAppUpdateDialog.setProgressBarMax(mMax);
			// 有进度更新;
			if (mSize != -1) {
				mAppUpdateDialog.setProgressBarUpdate(mSize);
				// The percentage is read from the bar after the update; for example, progress 500
				// of max 2000 is 0.25, shown as 25%.
				float num = (float) mAppUpdateDialog.getProgressBar().getProgress() / (float) mAppUpdateDialog.getProgressBar().getMax();
				int result = (int) (num * 100);
				mAppUpdateDialog.setTextUpdateText(result + "%");
			}
			if (isCloseDialog) {
				DismissUpdateProgressDialog();
			}
		}
	}
}
