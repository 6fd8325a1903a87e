// A small stand-in for the pull-to-refresh widget the app carried (see PullToRefreshListView).
package com.example.sampledemo.view;

public class PullToRefreshBase {

	/** Called after a pull down at the top (refresh type 1) or a pull up at the end (type 2). */
	public interface OnRefreshListener {
		void onRefresh();
	}
}
