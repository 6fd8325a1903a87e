/*
 * Base for screens that host fragments. It declares hooks to set up the title bar, views and
 * events. Its helpers build explicit Intents to start an activity, with or without a result, or a
 * service with one extra, and register a receiver for one action. Both activity launchers share
 * getIntent, which picks the putExtra overload from the value's runtime type.
 */
package com.calvoza.schoolfootball.common;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

/**
 * Base for screens that hold fragments. The three init hooks are for the subclass to call.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/** 初始化TitleBar **/
	protected abstract void initTitleBar();

	/** 初始化View控件 **/
	protected abstract void initViews();

	/** 初始化View事件 **/
	protected abstract void initEvents();

	/** 打开一个Activity **/
	public void mStartActivity(Class<?> cls) {
		Intent mIntent = new Intent();
		mIntent.setClass(this, cls);
		startActivity(mIntent);
	}

	/** 启动一个带参数的Service **/
	public void mStartServiceAttachParam(Class<?> cls, String Key, String Value) {
		Intent mIntent = new Intent();
		mIntent.setClass(this, cls);
		mIntent.putExtra(Key, Value);
		startService(mIntent);
	}

	/** 添加动态广播 **/
	public void mRegisterReceiver(BroadcastReceiver broadReceiver, String Action) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Action);
		// Android requires a matching unregisterReceiver call before the activity is destroyed;
		// the subclass has to make it.
		registerReceiver(broadReceiver, myIntentFilter);
	}

	/** 打开一个带有一个参数的Activity **/
	public void startActivityAttachParam(Class<?> cls, String Key, Object Value) {
		startActivity(getIntent(cls, Key, Value));
	}

	/** 打开一个带有一个参数的Activity，可以返回数据 **/
	public void startActivityForResultAttachParam(Class<?> cls, String Key, Object Value, int Code) {
		startActivityForResult(getIntent(cls, Key, Value), Code);
	}

	/** 传输单值类型数据：Boolean、String、Integer **/
	private Intent getIntent(Class<?> cls, String Key, Object Value) {
		Intent mIntent = new Intent();
		mIntent.setClass(this, cls);
		// Only Boolean, String and Integer values are stored. Any other type, or null, yields an
		// Intent with no extra, so the target reads its default. For example, MsgFragment passes
		// true, which becomes a boolean extra under the given key.
		if (Value instanceof Boolean) {
			mIntent.putExtra(Key, (Boolean) Value);
		} else if (Value instanceof String) {
			mIntent.putExtra(Key, (String) Value);
		} else if (Value instanceof Integer) {
			mIntent.putExtra(Key, (Integer) Value);
		}
		return mIntent;
	}
}
