/*
 * Holds state for the whole process. At startup it stores the application context in CGlobal. It
 * keeps a static list of opened activities, which RemoveAllActivity finishes in one pass. It also
 * keeps two Handlers that other parts of the app install and read back through the setters and
 * getters.
 */
package com.calvoza.schoolfootball;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CBaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序类：保存全局上下文、我的班级、已打开的界面，以及更新进度和消息发布的Handler。
 */
public class BaseApplication extends Application {

	/** 我的班级（COrg） **/
	public List<CBaseObject> lstCbject;

	/**
	 * Static, so one list is shared by every caller in the process; only RemoveAllActivity empties
	 * it.
	 */
	public static List<Activity> lstActivity = new ArrayList<Activity>();

	/** 接收下载进度的Handler **/
	private Handler mHandler;

	/** PushService 安装的消息发布Handler：Bundle 中 "Message" 的字节发布到 "TopicName" **/
	private Handler mSendMsgHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is stored, not an activity's, so this static reference keeps no
		// screen alive.
		CGlobal.mContext = getApplicationContext();
	}

	public void addActivity(Activity activity) {
		lstActivity.add(activity);
	}

	/** 关闭所有已记录的界面 **/
	public void RemoveAllActivity() {
		for (Activity activity : lstActivity) {
			activity.finish();
		}
		// The list is cleared after the loop rather than inside it, because removing entries while
		// iterating would throw ConcurrentModificationException.
		lstActivity.clear();
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setSendMsgHandler(Handler handler) {
		this.mSendMsgHandler = handler;
	}

	public Handler getSendMsgHandler() {
		return mSendMsgHandler;
	}
}
