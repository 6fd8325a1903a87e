/*
 * Reports whether the device has a connected mobile or Wi-Fi network, using the
 * ConnectivityManager from the context given to the constructor.
 */
package com.calvoza.schoolfootball.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
 * 主要作用：用于判断网络是否可使用
 */
public class NetworkStateUtil {
	private static final String TAG = "NetworkStateUtil";

	// 系统上下文
	private Context context;

	/**
	 * NetworkStateUtil Constructor
	 * 
	 * @param ctx
	 *            系统上下文
	 */
	public NetworkStateUtil(Context ctx) {
		this.context = ctx;
	}

	// 以下用于检测网络连接情况
	public boolean checkNetworkInfo() {
		boolean available = false;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile 3G Data Network
		NetworkInfo mobile = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// wifi
		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Mobile is checked first. Either network being connected makes the result true, and a
		// null NetworkInfo counts as not connected.
		if (mobile != null && mobile.isConnected()) {
			available = true;
		} else if (wifi != null && wifi.isConnected()) {
			available = true;
		}
		return available;
	}
}
