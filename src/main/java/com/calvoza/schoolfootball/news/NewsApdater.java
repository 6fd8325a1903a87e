/*
 * Binds CNews items to rows of a news list and caps how many rows show using page sizes read from
 * NewsFragment. In ten-item mode the cap is get1PageNum; otherwise it is getAllPageNum, which
 * NewsFragment raises as more pages load. Rows reuse their views through ViewHolder tags, and each
 * row with a logo starts a VoidTask whose Result loads the image through ImageLoad on the UI
 * thread.
 */
package com.calvoza.schoolfootball.news;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CNews;
import com.calvoza.schoolfootball.network.VoidTask;
import com.calvoza.schoolfootball.util.DateUtils;
import com.calvoza.schoolfootball.util.ImageLoad;

import java.io.File;
import java.util.List;

public class NewsApdater extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	private Activity mActivity;
	private List<CBaseObject> lstNews;

	private NewsFragment mNewsFragment;

	private boolean Is10Item = true;

	private int PhotoWidth;
	private int PhotoHeight;


	public NewsApdater(Activity mActivity, List<CBaseObject> lstNews,
			File mFile, NewsFragment mNewsFragment, int PhotoWidth,
			int PhotoHeight) {
		super();
		this.PhotoHeight = PhotoHeight;
		this.PhotoWidth = PhotoWidth;
		this.mActivity = mActivity;
		this.mLayoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lstNews = lstNews;
		this.mNewsFragment = mNewsFragment;
	}

	@Override
	public int getCount() {
		// Example: with 25 items, a page size of 10 and mPostion at 20, ten-item mode shows 10
		// rows and the other mode shows 20. An empty or null list shows no rows.
		if (lstNews != null&& lstNews.size() != 0) {
			if (Is10Item) {
				if (lstNews.size() > mNewsFragment.get1PageNum()) {
					return mNewsFragment.get1PageNum();
				} else {
					return lstNews.size();
				}
			}else {
				if (lstNews.size() > mNewsFragment.getAllPageNum()) {
					return mNewsFragment.getAllPageNum();
				} else {
					return lstNews.size();
				}
			}	
		} else {
			return 0;
		}

	}
	public void setIs10Item(boolean Is10Item){
			  this.Is10Item = Is10Item;
	}

	@Override
	public Object getItem(int position) {
		return lstNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.classmate_news_item,
					null);
			holder = new ViewHolder();
			holder.mIvImage = (ImageView) convertView
					.findViewById(R.id.iv_news_imageview);
			holder.mTvTitle = (TextView) convertView
					.findViewById(R.id.tv_news_name);
			holder.mTvContent = (TextView) convertView
					.findViewById(R.id.tv_news_content);
			holder.mTvTime = (TextView) convertView
					.findViewById(R.id.tv_news_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every item is cast to CNews, so the list must hold only CNews objects.
		final CNews mCNews = (CNews)lstNews.get(position);

		holder.mTvTitle.setText(mCNews.Title);
		// Spaces are stripped from the content preview. Content must be non-null here.
		holder.mTvContent.setText(mCNews.Content.replace(" ", ""));

		holder.mTvTime.setText(DateUtils.getFormatTime(mCNews.Created));
		final ImageView mImageView = holder.mIvImage;
		// The view is tagged with this row's logo and reset to the default background before any
		// load, so a recycled row does not show the previous row's picture in the meantime.
		mImageView.setTag(mCNews.Logo);
		mImageView.setImageResource(R.drawable.deflue_news_background);
		if (mCNews != null && mCNews.Logo != null && !mCNews.Logo.equals("")) {
			setPhoto(mCNews, mImageView);
		}
		return convertView;
	}

	public void setPhoto(final CNews mCNews, final ImageView mImageView) {
		// The background step is empty. The task only defers the ImageLoad call to onPostExecute
		// on the UI thread.
		VoidTask.getInstance(new VoidTask.VoidTaskNotify() {
			@Override
			public void doInBackground() {

			}

			@Override
			public void Result() {
				new ImageLoad().imageLoad(mImageView, mCNews.Logo, mActivity,
						PhotoWidth, PhotoHeight);
			}
		}).execute();
	}
	class ViewHolder{
		ImageView mIvImage;
		TextView mTvTitle;
		TextView mTvContent;
		TextView mTvTime;
	}
}
