/*
 * Shows the bulletin list in a pull-to-refresh list, starting from the bullets already held by the
 * global bullet manager and downloading from it in the background when that list is empty or the
 * user pulls to refresh. The fragment and BulletsApdater share one list and one page window:
 * refresh resets the window to one page of Num items, and load-more widens it by Num over items
 * already in memory. onAttach must run before onCreateView, because the view setup and the task
 * callbacks use the stored MainActivity. Tapping a row passes the chosen bullet to
 * BulletDetailActivity through a static field, not through the intent.
 */
package com.calvoza.schoolfootball.bullet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sampledemo.view.PullToRefreshBase;
import com.example.sampledemo.view.PullToRefreshListView;
import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseFragment;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CBullet;
import com.calvoza.schoolfootball.network.LstTask;
import com.calvoza.schoolfootball.network.VoidTask;
import com.calvoza.schoolfootball.util.Util;
import com.calvoza.schoolfootball.util.mFileUtil;

import java.util.ArrayList;
import java.util.List;

public class BulletFragment extends BaseFragment {
	private BulletsApdater mBulletsAdapter;
	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	private MainActivity mActivity;
	private ViewGroup mViewGroup;
	private TextView NodataText;
	/**
	 * Number of rows the adapter may show in load-more mode; refresh resets it to Num and each
	 * accepted load-more adds Num.
	 */
	private int mPostion = 0;
	/**
	 * Page size: the row limit after a refresh and the step added by each load-more.
	 */
	private int Num = 10;
	private List<CBaseObject> mLstCbaseObject = new ArrayList<CBaseObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_bullet, container,
				false);
		mPullRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.lv_fragment_one_lstview);
		mViewGroup = (ViewGroup) mView.findViewById(R.id.nodata);
		NodataText = (TextView) mView.findViewById(R.id.no_date_text);

		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		mListView = mPullRefreshListView.getRefreshableView();

		// Copies the manager's current list into the list the adapter shares, so later prepends
		// and notifies act on this fragment's copy.
		mLstCbaseObject.clear();
		mLstCbaseObject.addAll(CGlobal.GetCtx().GetBulletMgr().GetList());
		mBulletsAdapter = new BulletsApdater(mActivity, mLstCbaseObject, this,
				mFileUtil.getCacheFile(mActivity));
		// An empty cached list switches the screen to a loading state and starts the first
		// download at once.
		if (mLstCbaseObject == null || mLstCbaseObject.size() == 0) {
			mViewGroup.setVisibility(View.VISIBLE);
			NodataText.setText("公告正在加载中...");
			mActivity.setTitleProgressBarVisivly(View.VISIBLE);
			RefreeListView();
		}
		mListView.setAdapter(mBulletsAdapter);
		mListView.setFooterDividersEnabled(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent mIntent = new Intent();
				// The data list is read at position - 1, so clicked position 1 maps to the first
				// bullet.
				if (mLstCbaseObject.get(position - 1) != null) {
					BulletDetailActivity.cBullet = (CBullet) mLstCbaseObject
							.get(position - 1);
					mIntent.setClass(mActivity, BulletDetailActivity.class);
					startActivity(mIntent);
				}
			}
		});
		return mView;
	}

	/**
	 * 获取每页条数
	 * 
	 */
	public int get1PageNum() {
		return Num;
	}

	/**
	 * Read by the adapter's getCount when it is not in first-page mode.
	 */
	public int getAllPageNum() {
		return mPostion;
	}

	/**
	 * 刷新数据监听事件
	 * 
	 */
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Type 1 reloads from the network and type 2 reveals more rows; any other value does
			// nothing.
			if (mPullRefreshListView.getRefreshType() == 1) {
				RefreeListView();
			}
			if (mPullRefreshListView.getRefreshType() == 2) {
				LoadMore();
			}
		}
	};

	/**
	 * 刷新ListView
	 * 
	 */
	private void RefreeListView() {
		mPostion = Num;
		// Puts the adapter back into first-page mode, so at most Num rows show whatever the list
		// size.
		mBulletsAdapter.setIs10Item(true);
		// Offline, the refresh indicator and title progress are stopped at once, since no task
		// will run to stop them.
		if (!Util.IsNetConnected(mActivity)) {
			mViewGroup.setVisibility(View.GONE);
			mActivity.setTitleProgressBarVisivly(View.GONE);
			mPullRefreshListView.onRefreshComplete();
			mToast("没有网络连接，请检查！");
		} else {
			LstTask.getInstance(new LstTask.LstTaskNotify() {
				@Override
				public List<CBaseObject> doInBackground() throws Exception {
					return CGlobal.GetCtx().GetBulletMgr().Download();
				}

				@Override
				public void LstResult(List<CBaseObject> lstResult) {
					mActivity.setTitleProgressBarVisivly(View.GONE);
					mPullRefreshListView.onRefreshComplete();
					// A null download result is reported as a network failure; the list and the
					// no-data panel are left as they were.
					if (lstResult == null) {
						mToast("没有网络连接，请检查！");
					} else {
						// Downloaded bullets are put at the front of the existing list, and the
						// no-data text shows only if the combined list is still empty.
						mLstCbaseObject.addAll(0, lstResult);
						if (mLstCbaseObject.size() == 0) {
							mViewGroup.setVisibility(View.VISIBLE);
							NodataText.setText("抱歉，暂时没有公告!");
						} else {
							mViewGroup.setVisibility(View.GONE);
						}
						mBulletsAdapter.notifyDataSetChanged();
					}
				}
			}).execute();
		}
	}

	/**
	 * LoadMore ListView
	 * 
	 */
	private void LoadMore() {
		// Makes getCount use mPostion as the row limit.
		mBulletsAdapter.setIs10Item(false);
		if (mLstCbaseObject != null && mLstCbaseObject.size() != 0) {
			// Worked example with 25 items: after a refresh mPostion is 10; load-more gives 20,
			// then 30 (25 rows shown), and the next load-more sees 25 < 30 and reports no more
			// bulletins.
			if (mLstCbaseObject.size() < mPostion) {
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(mActivity, "抱歉，没有更多公告！", 3000).show();
				return;
			}
			mPostion = mPostion + Num;
		}
		// Nothing is downloaded here: the task waits about half a second and then redraws the list
		// with the wider window.
		VoidTask.getInstance(new VoidTask.VoidTaskNotify() {
			@Override
			public void doInBackground() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Result() {
				mPullRefreshListView.onRefreshComplete();
				if (mBulletsAdapter != null) {
					mBulletsAdapter.notifyDataSetChanged();
				}
			}
		}).execute();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a MainActivity makes this cast throw a ClassCastException.
		mActivity = (MainActivity) activity;
	}
}
