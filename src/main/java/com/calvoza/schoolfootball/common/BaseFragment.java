/*
 * Gives fragments shortcuts to the BaseApplication, to the shared CContext held by CGlobal, to a
 * short toast, and to an activity launch that passes one string under KEY.
 */
package com.calvoza.schoolfootball.common;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calvoza.schoolfootball.BaseApplication;
import com.calvoza.schoolfootball.model.CContext;
import com.calvoza.schoolfootball.util.ToastUtil;

/**
 * Base for the main screen's fragments.
 */
public class BaseFragment extends Fragment {

	public static final String KEY = "KEY";

	/** 获取 BaseApplication 数据 **/
	public BaseApplication getApl() {
		// Only valid while the fragment is attached; otherwise getActivity() returns null and this
		// line throws.
		return (BaseApplication) getActivity().getApplication();
	}

	/** 获取CContext **/
	public CContext getCcontext() {
		return CGlobal.GetCtx();
	}

	/** 自定义Toast **/
	public void mToast(String Text) {
		if (Text != null)
			ToastUtil.showShortToast(getActivity(), Text);
	}

	/** 打开一个Activity，值放在KEY下（BaseActivity.getString()读取） **/
	public void startActivityByParam(Class<?> cls, String Value) {
		// With a null Value nothing is started at all.
		if (Value != null) {
			Intent mIntent = new Intent();
			mIntent.setClass(getActivity(), cls);
			mIntent.putExtra(KEY, Value);
			startActivity(mIntent);
		}
	}
}
