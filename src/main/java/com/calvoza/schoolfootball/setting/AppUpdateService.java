/*
 * Downloads an app update package in the background and then opens the system installer for it.
 * onStartCommand registers mFileSizeRevcever for the Action broadcast, reads the URL extra, takes
 * the UI Handler from BaseApplication and starts a DownloadTask thread. The task reports the total
 * size and then each progress size to that Handler. It also broadcasts each size to the receiver,
 * which finishes the job once a size equals FileSize. IsRuning is set in onStartCommand and
 * cleared in onDestroy or after a failed download.
 */
package com.calvoza.schoolfootball.setting;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.calvoza.schoolfootball.BaseApplication;
import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseService;
import com.calvoza.schoolfootball.common.ContestValues;
import com.calvoza.schoolfootball.updatamgr.DownloadProgressListener;
import com.calvoza.schoolfootball.updatamgr.FileDownloader;

import java.io.File;

public class AppUpdateService extends BaseService {
	public static boolean IsRuning = false;
	public static String ApkDowdnUrl = "ApkDowdnUrl";
	public String Action = "android.intent.action.CALVOZAMdsfwewe";
	private DownloadTask task;
	private MyBinder myBinder = new MyBinder();
	private Handler Activityhandler;
	public boolean Isdoinbackground = false;
	private int FileSize;
	/**
	 * Runs on each progress broadcast, and only an exact match with FileSize counts as complete.
	 * For example, FileSize 2048000 triggers on a size of 2048000 and ignores 2047999.
	 */
	private BroadcastReceiver mFileSizeRevcever = new BroadcastReceiver() {
		public void onReceive(Context context, Intent data) {
			int Size = data.getExtras().getInt("size");
			if (FileSize == Size) {
				closeProgressDialog();
				Toast.makeText(AppUpdateService.this, "校园足球更新包下载完成!", 1500).show();
				ShowNotifaction(AppUpdateService.this,"校园足球下载完成!");
				Intent mIntent = new Intent();
				mIntent.setClass(AppUpdateService.this, AppUpdateService.class);
				stopService(mIntent);
				installApk();
			}
		}

	};

	/** Tells the activity's handler to close the progress dialog. */
	private void closeProgressDialog() {
		// The message's what stays at 0 here, while progress messages use 1.
		Message message = new Message();
		Bundle mBundle = new Bundle();
		mBundle.putBoolean(UpdateManger.ISCLOSEDIALOG, true);
		message.setData(mBundle);
		Activityhandler.sendMessage(message);
	}

	/**
	 * 安装新的应用
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
	    // Needed because the installer is started from a service context, not from an activity.
	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // Builds the package path from the external storage root, which is the same directory
	    // passed to the downloader as saveDir, plus ContestValues.Classmate.
	    String fileName = Environment.getExternalStorageDirectory()+ ContestValues.Classmate;
	    i.setDataAndType(Uri.fromFile(new File(fileName)),
	        "application/vnd.android.package-archive");
	    startActivity(i); 
	}

	public void setUpdatedoInbackground() {
		Isdoinbackground = true;
	}

	/**
	 * 显示通知栏
	 */
	private void ShowNotifaction(Context context, String mContentMsg) {
		NotificationManager noTify = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists leaves it as it is, so repeating this on every
		// call adds no channels.
		noTify.createNotificationChannel(new NotificationChannel("classmate_update", "更新", NotificationManager.IMPORTANCE_LOW));
		Intent openintent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context
				.getApplicationContext(), 0, openintent, PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, "classmate_update").setSmallIcon(R.drawable.titleicon)
				.setTicker(mContentMsg).setWhen(System.currentTimeMillis()).setContentTitle("标题")
				.setContentText(mContentMsg).setContentIntent(contentIntent).build();
		// Every notice uses id 0, so the downloading, finished and failed notices replace one
		// another instead of stacking.
		noTify.notify(0, notification);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		IsRuning = true;
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Action);
		registerReceiver(mFileSizeRevcever, mFilter);
		// The handler is read before download starts so that the worker thread can post to it.
		String Url = intent.getStringExtra(ApkDowdnUrl);
		File saveDir = Environment.getExternalStorageDirectory();
		Activityhandler = ((BaseApplication) this.getApplication())
				.getHandler();
		download(Url, saveDir);
		return super.onStartCommand(intent, flags, startId);
	}

	private void download(String path, File saveDir) {
		ShowNotifaction(AppUpdateService.this,"校园足球更新包正在下载中...");
		task = new DownloadTask(path, saveDir);
		new Thread(task).start();
	}

	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	private final class DownloadTask implements Runnable {
		private String path;
		private File saveDir;
		private FileDownloader loader;

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}

		public void exit() {
			if (loader != null)
				loader.exit();
		}

		/**
		 * Runs on its own thread. It connects through FileDownloader, posts the total size under
		 * Max, then stays in download while the listener reports progress.
		 */
		public void run() {
			try {
				loader = new FileDownloader(getApplicationContext(), path,
						saveDir, 3);
				// The receiver reads FileSize on the main thread to detect completion.
				FileSize = loader.getFileSize();
				Message message = new Message();
				Bundle mBundle = new Bundle();
				mBundle.putInt("Max", FileSize);
				message.setData(mBundle);
				Activityhandler.sendMessage(message);
				loader.download(new DownloadProgressListener() {

					// Each progress size goes two ways: as a broadcast for the completion check
					// and as a what 1 message for the progress display.
					public void onDownloadSize(int size) {
						Bundle mBundle = new Bundle(); // each message keeps its own size
						Intent mIntent = new Intent();
						mIntent.putExtra("size", size);
						mIntent.setAction(Action);
						sendBroadcast(mIntent);
						Message messages = Message.obtain();
						mBundle.putInt("size", size);
						messages.setData(mBundle);
						messages.what = 1;
						if(Activityhandler!=null)
						Activityhandler.sendMessage(messages);

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// The download failed: close the progress dialog, tell the user and allow a new try.
				if (Activityhandler != null)
					closeProgressDialog();
				ShowNotifaction(AppUpdateService.this,"校园足球更新包下载失败!");
				IsRuning = false;
				stopSelf();
			}
		}
	}

	public class MyBinder extends Binder {
		public AppUpdateService getService() {
			return AppUpdateService.this;
		}
	}

	/**
	 * Unregisters the receiver that onStartCommand registered and clears IsRuning.
	 */
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFileSizeRevcever);
		IsRuning = false;
	}
}
