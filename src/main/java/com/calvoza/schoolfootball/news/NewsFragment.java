/*
 * Shows the news list in a pull-to-refresh ListView, starting from the news manager's cached list.
 * A pull-down refresh (type 1) downloads news on a LstTask and puts it at the front of the list. A
 * pull-up (type 2) raises the visible cap by Num after a 500 ms pause. NewsApdater reads Num and
 * mPostion back through get1PageNum and getAllPageNum to decide how many rows to show. mActivity
 * is set in onAttach and must be a MainActivity before onCreateView runs.
 */
package com.calvoza.schoolfootball.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CNews;
import com.calvoza.schoolfootball.network.LstTask;
import com.calvoza.schoolfootball.network.VoidTask;
import com.calvoza.schoolfootball.util.ImageUtil;
import com.calvoza.schoolfootball.util.Util;
import com.calvoza.schoolfootball.util.mFileUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment{

	private MainActivity mActivity;
	private View mView;

	private PullToRefreshListView mPullRefreshListView;

	private ListView mListView;
	private NewsApdater newsApdater;
	public int Num = 10;//每页显示的数量
	/**
	 * Sets the total number of rows allowed in load-more mode. It starts at one page and grows by
	 * Num on each load-more that has enough items.
	 */
	public int mPostion = Num;

	private List<CBaseObject> lstCbaseObject = new ArrayList<CBaseObject>();
	private ViewGroup mViewGroup;
	private TextView NodataText;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_one, container, false);
		mViewGroup = (ViewGroup) mView.findViewById(R.id.nodata);
		NodataText = (TextView) mView.findViewById(R.id.no_date_text);
		mPullRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.lv_fragment_one_lstview);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		mListView = mPullRefreshListView.getRefreshableView();//新闻列表
		lstCbaseObject.clear();
		// The adapter holds this same list object, so later changes to it appear after
		// notifyDataSetChanged.
		lstCbaseObject.addAll(CGlobal.GetCtx().GetNewsMgr().GetList());
		
		//设置图片的大小，(imageview设置后的大小)
		BitmapFactory.Options options = ImageUtil.getImageViewSize(
				mActivity.getResources(), R.drawable.deflue_news_background);
		newsApdater = new NewsApdater(mActivity, lstCbaseObject,mFileUtil.getCacheFile(mActivity), this,options.outWidth,options.outHeight);
		// When there is no cached news, this shows the loading message and starts a refresh at
		// once.
		if(lstCbaseObject == null ||lstCbaseObject.size() == 0){
			mViewGroup.setVisibility(View.VISIBLE);
			NodataText.setText("新闻正在加载中...");
			mActivity.setTitleProgressBarVisivly(View.VISIBLE);
			setRefreeNews();
		}
		
		mListView.setAdapter(newsApdater);
		mListView.setFooterDividersEnabled(false);	
		
		//点击列表发生的动作
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
				 Intent mIntent = new Intent();
				// Positions are shifted by one against lstCbaseObject, so position 1 opens item 0.
				if (lstCbaseObject.get(position-1) != null) {
					NewsDetailActivity.cNews = (CNews)lstCbaseObject.get(position-1);
					mIntent.setClass(mActivity, NewsDetailActivity.class);
					startActivity(mIntent);
				}
			}
		});

		return mView;	
	}


	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {

			if (mPullRefreshListView.getRefreshType() == 1) {// 刷新
				setRefreeNews();
			}
			if (mPullRefreshListView.getRefreshType() == 2) {// 加载更多	
			
				LoadMore();
			}
		}
	};

	/**
	 * 刷新新闻
	 */
	private void setRefreeNews() {
		// A refresh returns the adapter to ten-item mode and resets the cap to one page.
		mPostion = Num;
		newsApdater.setIs10Item(true);
		if (!Util.IsNetConnected(mActivity)) {//失败的操作
			mViewGroup.setVisibility(View.GONE);
			mActivity.setTitleProgressBarVisivly(View.GONE);
			mPullRefreshListView.onRefreshComplete();
			Toast.makeText(mActivity, "没有网络连接，请检查！", 3000).show();
			
		} else {//成功下载的操作
			LstTask.getInstance(new LstTask.LstTaskNotify() {

				@Override
				public List<CBaseObject> doInBackground() throws Exception {
					return CGlobal.GetCtx().GetNewsMgr().Download();
				}

				@Override
				public void LstResult(List<CBaseObject> lstResult) {	
					mViewGroup.setVisibility(View.GONE);
					mActivity.setTitleProgressBarVisivly(View.GONE);
					mPullRefreshListView.onRefreshComplete();
					// A null list means the download threw or returned null. In that case the
					// existing items stay as they are.
					if (lstResult == null) {
						Toast.makeText(mActivity, "网络出现异常，请检查！", 3000).show();
					} else {
						// Downloaded items are inserted at the front, ahead of the items already
						// in the list.
						lstCbaseObject.addAll(0, lstResult);
						// The empty message appears only when both the download and the existing
						// list are empty.
						if(lstCbaseObject.size() == 0){
							mViewGroup.setVisibility(View.VISIBLE);
							NodataText.setText("抱歉，暂时没有新闻。");
						}
						newsApdater.notifyDataSetChanged();
					}
				}
			}).execute();
			
			
		}
	}

	/**
	 * 加载更多新闻
	 */
	private void LoadMore() {
		newsApdater.setIs10Item(false);	
		if(lstCbaseObject != null && lstCbaseObject.size() != 0){
			// Example: with Num at 10, mPostion at 20 and 15 items, there are fewer items than the
			// cap, so nothing more is shown. With 25 items, the cap becomes 30.
			if(lstCbaseObject.size()<mPostion){
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(mActivity, "抱歉，没有更多新闻！", 3000).show();
				return ;
			}else{
				mPostion += Num;
			}
		}
		// The worker only sleeps for 500 ms. Then Result ends the refresh spinner and redraws the
		// list with the raised cap.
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
				if(newsApdater != null){
					newsApdater.notifyDataSetChanged();
				}
			}
		}).execute();
		
	}
	
	//返回每页显示的新闻数量
	public int get1PageNum(){
		return Num;
	}
	//返回一共要显示的数量
	public int getAllPageNum(){
		return mPostion;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be a MainActivity, whose
		// setTitleProgressBarVisivly this fragment calls.
		mActivity = (MainActivity)activity;
	}
}
