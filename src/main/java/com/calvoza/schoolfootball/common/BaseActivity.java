/*
 * Abstract base activity that builds a shared screen shell of a title bar over a content area, and
 * gives subclasses shortcuts for intents, dialogs, toasts, preferences and background tasks.
 * onCreate registers the activity with the shared ActivityTack, inflates the shell and caches the
 * global context, message manager, input manager and screen size. Subclasses then call addView
 * with their own layout, which fills the content area and runs initViews, initEvents and init in
 * that order. Connections stored with putHttpURLConnection are disconnected in onDestroy, just
 * before the activity leaves the tack. Several helpers put one Boolean, String or Integer value
 * into an Intent, Bundle or preferences under a key.
 */
package com.calvoza.schoolfootball.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calvoza.schoolfootball.BaseApplication;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.ctrl.TitleBar;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CContext;
import com.calvoza.schoolfootball.model.CMessageMgr;
import com.calvoza.schoolfootball.network.JsonTask;
import com.calvoza.schoolfootball.network.LstTask;
import com.calvoza.schoolfootball.network.VoidTask;
import com.calvoza.schoolfootball.util.ActivityTack;
import com.calvoza.schoolfootball.util.DialogUtil;
import com.calvoza.schoolfootball.util.NetWorkResultUtil;
import com.calvoza.schoolfootball.util.Share;
import com.calvoza.schoolfootball.util.ToastUtil;
import com.calvoza.schoolfootball.util.Util;
import com.calvoza.schoolfootball.util.VerificationUtils;
import com.calvoza.schoolfootball.util.ViewUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {

	public BaseApplication mBaseApplication;
	public static final String KEY = "KEY";

	public CContext mCContext;
	public LayoutInflater mInflate;
	public CMessageMgr mMessageMgr;

	public LinearLayout mRootView;
	public LinearLayout mContentView;
	/**
	 * Shared instance: onCreate adds this activity and onDestroy removes it.
	 */
	public ActivityTack tack = ActivityTack.getInstanse();

	public int mScreenWidth;
	public int mScreenHeight;
	/**
	 * Holds the application context, not this activity.
	 */
	public Context mContext;
	public InputMethodManager imm;
	/**
	 * 顶部标题栏区域
	 */
	public TitleBar mTitleBar;
	public final static String Hint = "提示";
	public final static String UnNet = "没有网络连接，请检查！";
	/**
	 * Tracked connections so that onDestroy can disconnect any that are still open.
	 */
	protected List<HttpURLConnection> mHttpURLConnections = new ArrayList<HttpURLConnection>();

	/** 初始化View控件 **/
	protected abstract void initViews();

	/** 初始化View事件 **/
	protected abstract void initEvents();

	/** 初始化View **/
	protected abstract void init();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tack.addActivity(this);
		mContext = this.getApplicationContext();
		mInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The shell layout provides the title bar and the ll_content container that addView and
		// setNoDataText fill.
		View View = mInflate.inflate(R.layout.activity_abase_main, null);
		mRootView = (LinearLayout) View.findViewById(R.id.abase_main);
		mContentView = (LinearLayout) View.findViewById(R.id.ll_content);
		// requestWindowFeature must come before setContentView; Android throws if a window feature
		// is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(View);

		// Goes through Id, which needs mRootView, so this must stay after the shell is inflated.
		mTitleBar = (TitleBar) Id(R.id.myTitleBar);
		mTitleBar.initViews(this);

		mCContext = CGlobal.GetCtx();
		mMessageMgr = CGlobal.GetCtx().GetMessageMgr();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		mBaseApplication = (BaseApplication) getApplication();
	}

	/** 获取TitleBar控件 **/
	public TitleBar getTitileBar() {
		return mTitleBar;
	}

	/** 获取 BaseApplication 数据 **/
	public BaseApplication getApl() {
		return mBaseApplication;
	}

	/** 获取mInflate布局 **/
	public LayoutInflater getInflater() {
		return mInflate;
	}

	/** 设置TitleBar的可见性 **/
	protected void setTitleVisibley(int visibility) {
		mTitleBar.setVisibility(visibility);
	}

	@Override
	public View findViewById(int id) {
		// View lookups search only inside the shell's root view, so they return null for views
		// outside it and fail before onCreate has assigned mRootView.
		return mRootView.findViewById(id);
	}

	/** 简化获取View的方法，让子类可以更加简洁。 **/
	public View Id(int id) {
		return mRootView.findViewById(id);
	}

	/** 添加View到View容器类中 **/
	protected void addView(int id) {
		// Fills both width and height. The three hooks run only after the layout
		// is added, so initViews can find the subclass views.
		mContentView.addView(mInflate.inflate(id, null),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Each call to addView runs all three hooks again.
		initViews();
		initEvents();
		init();
	}

	/** 当无数据时，可设置无数据文字字样 **/
	protected void setNoDataText(String Hint) {
		// Replaces whatever addView put in the content area with a single no-data view; the
		// parameter hides the static Hint field here.
		mContentView.removeAllViews();
		mContentView.addView(ViewUtils.getNodata(this, Hint), 0,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/** 添加HttpURLConnection **/
	public void putHttpURLConnection(HttpURLConnection mHttpURLConnection) {
		// Nothing is added if the activity is never destroyed; the list grows until onDestroy or
		// clearHttpURLConnection.
		mHttpURLConnections.add(mHttpURLConnection);
	}

	/** 获取CContext **/
	public CContext getCcontext() {
		return mCContext;
	}

	/** 获取CMessageMgr **/
	public CMessageMgr getMgr() {
		return mMessageMgr;
	}

	/** 断开并清除所有HttpURLConnection **/
	public void clearHttpURLConnection() {
		// Null entries are skipped; the list is emptied afterwards, so a second call does nothing.
		for (HttpURLConnection HttpUrlConnection : mHttpURLConnections) {
			if (HttpUrlConnection != null) {
				HttpUrlConnection.disconnect();
			}
		}
		mHttpURLConnections.clear();
	}

	/** 设置网络加载对话框 **/
	public void setLoadingDialog(String Note) {
		// A null note shows no dialog.
		if (Note != null)
			DialogUtil.setLoadingDialog(this, Note);
	}

	/** 设置关闭网络加载对话框 **/
	public void closeLoadingDialog() {
		DialogUtil.setCloseLoadingDialog();
	}

	/** 设置提示对话框 **/
	public void setHintDialog(String Title, String Text) {
		DialogUtil.setHintDialog(this, Title, Text);
	}

	/** 设置提示对话框，使用默认标题 **/
	public void setHintDialog(String Text) {
		DialogUtil.setHintDialog(this, Hint, Text);
	}

	/** 设置提示对话框，设置DialogDismissListener。手动创建对话框 **/
	public void setHintDialog(String Text,
			DialogUtil.DialogDismissListener DialogDismissLsetener) {
		DialogUtil.setHintDialog(this, Hint, Text, DialogDismissLsetener);
	}

	/** 打开一个某类型数据的Activity **/
	public void startActivityByParam(Class<?> cls, String key, Object Object) {
		// A null value starts nothing.
		if (Object != null) {
			startActivity(getIntent(cls, key, Object));
		}
	}

	/** 打开一个某类型数据的Activity **/
	public void startActivityByParam(Class<?> cls, Object Object) {
		// Uses the KEY constant, so the started activity can read the value back with getBoolean,
		// getString or getInt.
		if (Object != null) {
			startActivity(getIntent(cls, KEY, Object));
		}
	}

	/** 启动一个带参数的Service **/
	public void startServiceAttachParam(Class<?> cls, String Key, Object Object) {
		// Nothing is sent when either the key or the value is null.
		if (Key != null && Object != null) {
			startService(getIntent(cls, Key, Object));
		}
	}

	/** 打开一个某类型数据的 BroadBroadcast **/
	public void senBroadcastAttachParam(Class<?> cls, String Key, Object Object) {
		if (Key != null && Object != null) {
			sendBroadcast(getIntent(cls, Key, Object));
		}
	}

	/** 传输单值类型数据 **/
	private Intent getIntent(Class<?> cls, String Key, Object Object) {
		// Only a Boolean, String or Integer value is stored; any other type gives an intent whose
		// extras bundle is empty. The getBoolean, getString and getInt helpers call the
		// framework's no-argument getIntent, not this method.
		Intent mIntent = new Intent();
		mIntent.setClass(this, cls);
		Bundle mBundle = new Bundle();
		if (Object instanceof Boolean) {
			mBundle.putBoolean(Key, (Boolean) Object);
		} else if (Object instanceof String) {
			mBundle.putString(Key, (String) Object);
		} else if (Object instanceof Integer) {
			mBundle.putInt(Key, (Integer) Object);
		}
		return mIntent.putExtras(mBundle);
	}

	/** 打开一个某BundleActivity **/
	public void StartActivityAttachBundle(Class<?> cls, Bundle bundle) {
		Intent mIntent = new Intent();
		mIntent.setClass(this, cls);
		if (bundle != null) {
			mIntent.putExtras(bundle);
		}
		startActivity(mIntent);
	}

	/** 打开一个某Activity **/
	public void startActivity(Class<?> cls) {
		Intent mIntent = new Intent();
		mIntent.setClass(this, cls);
		startActivity(mIntent);
	}

	/** 打开一个某Activity，可以返回数据 **/
	public void startActivityForResult(Class<?> cls, int mInt) {
		Intent mIntent = new Intent();
		mIntent.setClass(this, cls);
		startActivityForResult(mIntent, mInt);
	}

	/** 打开一个某带有一个参数Activity，可以返回一个数据 **/
	public void startActivityForResultAttachParam(Class<?> cls, String Key,
			Object obj, int Code) {
		if (Key != null && obj != null) {
			startActivityForResult(getIntent(cls, Key, obj), Code);
		}
	}

	/** 打开一Service **/
	public void startService(Class<?> cls) {
		Intent mIntent = new Intent();
		mIntent.setClass(this, cls);
		startService(mIntent);
	}

	/** 打开一BroadCastReceiver **/
	public void sendBorast(Class<?> cls) {
		Intent mIntent = new Intent();
		mIntent.setClass(this, cls);
		sendBroadcast(mIntent);
	}

	/** sendBorastByAction方式 **/
	public void sendBorastByAction(String Action) {
		Intent mIntent = new Intent();
		mIntent.setAction(Action);
		sendBroadcast(mIntent);
	}

	/** 自定义Toast **/
	public void mToast(String Text) {
		if (Text != null)
			ToastUtil.showShortToast(this, Text);
	}

	/** 添加单值给SharedPreferences **/
	public void SharePut(String Key, Object Object) {
		// Values that are not Boolean, String or Integer are ignored without saving anything.
		if (Object instanceof Boolean) {
			Share.putBoolean(Key, (Boolean) Object, this);
		} else if (Object instanceof String) {
			Share.putString(Key, (String) Object, this);
		} else if (Object instanceof Integer) {
			Share.putInt(Key, (Integer) Object, this);
		}
	}

	/** 添加单值给Bundle **/
	public Message getMessage(String Key, Object Object) {
		Bundle mBundle = new Bundle();
		if (Object instanceof Boolean) {
			mBundle.putBoolean(Key, (Boolean) Object);
		} else if (Object instanceof String) {
			mBundle.putString(Key, (String) Object);
		} else if (Object instanceof Integer) {
			mBundle.putInt(Key, (Integer) Object);
		}
		// The message comes from Android's shared Message pool, with the single-value bundle as
		// its data.
		Message message = Message.obtain();
		message.setData(mBundle);
		return message;
	}

	/** 移除SharePut的值 **/
	public void shareRemoveValue(String Key) {
		Share.RemoveValue(Key, this);
	}

	/** VoidTask后台执行代码 **/
	public void VoidTask(VoidTask.VoidTaskNotify VoidTastNotify) {
		VoidTask.getInstance(VoidTastNotify).execute();
	}

	/** JsonTask后台执行代码 **/
	public void JsonTask(JsonTask.JsonTaskNotify JsonTastNotify) {
		JsonTask.getInstance(JsonTastNotify).execute();
	}

	/** Sends a friend request; the hint "申请成功!" calls listener.beDismiss() when it closes (null: nothing). */
	public void ApplyFriend(final UUID mFriendId, final DialogUtil.DialogDismissListener listener) {
		// The loading dialog opens before the task starts and closes first in the result callback,
		// whether or not the request succeeded.
		setLoadingDialog("正在提交申请...");
		JsonTask(new JsonTask.JsonTaskNotify() {

			@Override
			public JSONObject doInBackground() throws Exception {
				return mCContext.GetFriendMgr().ApplyFriend(mFriendId);
			}

			@Override
			public void JsonResult(JSONObject json) throws JSONException {
				closeLoadingDialog();
				// The result check decides success; on failure no success hint is shown.
				if (setJsonRusult(json)) {
					setHintDialog("申请成功!", listener);
				}
			}
		});
	}

	/** LstTask后台执行代码 **/
	public void LstTask(LstTask.LstTaskNotify LstTastNotify) {
		LstTask.getInstance(LstTastNotify).execute();
	}

	/** 添加动态广播 **/
	public void mRegisterReceiver(BroadcastReceiver broadReceiver, String Action) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Action);
		registerReceiver(broadReceiver, myIntentFilter);
	}

	/** 删除动态广播 **/
	public void mUnregisterReceiver(BroadcastReceiver broadReceiver) {
		unregisterReceiver(broadReceiver);
	}

	/** 设置joson返回的结果 **/
	public boolean setJsonRusult(JSONObject json) {
		return NetWorkResultUtil.getResult(this, json);
	}

	/** 判断网络 **/
	public boolean isNetConnected() {
		return Util.IsNetConnected(this);
	}

	/** 判断网络 **/
	public boolean checkInternet() {
		// When offline, this also shows the standard no-network toast before returning false.
		boolean Net = true;
		if (!Util.IsNetConnected(this)) {
			mToast(UnNet);
			Net = false;
		}
		return Net;
	}

	/** Edittext的中getString **/
	public String getText(EditText mEdittext) {
		return mEdittext.getText().toString().trim();
	}

	/** 获取传输直 **/
	protected boolean getBoolean() {
		// Reads the KEY extra of the launching intent; an intent with no extras makes getExtras
		// return null, and the call throws.
		return getIntent().getExtras().getBoolean(KEY);
	}

	/** 获取传输直 **/
	protected String getString() {
		return getIntent().getExtras().getString(KEY);
	}

	/** 获取传输直 **/
	protected int getInt() {
		return getIntent().getExtras().getInt(KEY);
	}

	/** 判断数据是否为空 **/
	public boolean isEmpty(@SuppressWarnings("unchecked") List<? extends CBaseObject>... lst) {
		// Returns false as soon as any list has an element; null lists, empty lists and a call
		// with no lists all give true.
		for (int i = 0; i < lst.length; i++) {
			if (lst[i] != null && lst[i].size() != 0) {
				return false;
			}
		}
		return true;
	}

	/** 判断数据是否为空 **/
	public boolean isEmpty(String... texts) {
		return VerificationUtils.isEmpty(texts);
	}

	/** 设置Json返回的值 **/
	public boolean setResult(JSONObject json) {
		return NetWorkResultUtil.getResult(this, json);
	}

	public void cleanAddAll(List<CBaseObject> clb,
			List<CBaseObject> lst) {
		clb = clb == null ? new ArrayList<CBaseObject>() : clb;
		// A null lst leaves clb untouched instead of clearing it.
		if (lst != null) {
			// The old contents are replaced with lst's elements.
			clb.clear();
			clb.addAll(lst);
		}
	}

	public void AddAll(List<CBaseObject> clb, CBaseObject obj) {
		clb = clb == null ? new ArrayList<CBaseObject>() : clb;
		if (obj != null) {
			clb.add(obj);
		}
	}

	public void AddAll(List<CBaseObject> clb,
			List<CBaseObject> lst) {
		// Appends to whatever clb already holds, unlike cleanAddAll, which clears it first.
		clb = clb == null ? new ArrayList<CBaseObject>() : clb;
		if (lst != null) {
			clb.addAll(lst);
		}
	}

	/** 判断数据是否为空 **/
	public boolean isEmpty(List<? extends CBaseObject> lst) {
		return (lst == null || lst.isEmpty()) ? true : false;
	}

	/** 判断数据是否为空 **/
	public boolean isEmpty(List<? extends CBaseObject> lst, int Postion) {
		// Not empty only if an element exists at Postion and is non-null. Example: for a 3-item
		// list and Postion 5, get throws, the exception is caught and true is returned.
		boolean empty = true;
		if (lst != null && !lst.isEmpty()) {
			try {
				if (lst.get(Postion) != null) {
					empty = false;
				}
			} catch (Exception e) {
				empty = true;
			}
		}
		return empty;
	}

	@Override
	public void onDestroy() {
		// Open connections are closed and the activity leaves the tack before the framework tears
		// it down.
		clearHttpURLConnection();
		tack.removeActivity(this);
		super.onDestroy();
	}
}
