/*
 * Binds bullets to list rows, showing title, content and formatted creation time. It reads the
 * same list object the fragment edits, so the fragment's notifyDataSetChanged calls pick up its
 * changes. The number of visible rows comes from the fragment's page getters, picked by the
 * Is10Item flag that the fragment sets on refresh and on load-more.
 */
package com.calvoza.schoolfootball.bullet;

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
import com.calvoza.schoolfootball.model.CBullet;
import com.calvoza.schoolfootball.util.DateUtils;

import java.io.File;
import java.util.List;

public class BulletsApdater extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<CBaseObject> lstBullets;
	private BulletFragment mBulletFragment;
	/**
	 * True selects the one-page limit (get1PageNum), false selects the load-more limit
	 * (getAllPageNum).
	 */
	private boolean Is10Item = true;

	public BulletsApdater(Activity mActivity, List<CBaseObject> lstBullets,
			BulletFragment mBulletFragment, File mFile) {
		this.mBulletFragment = mBulletFragment;
		mLayoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lstBullets = lstBullets;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list; otherwise the list size, capped by the limit that
		// Is10Item selects. Example: with 25 bullets, first-page mode gives min(25, 10) = 10, and
		// load-more mode with mPostion 20 gives 20.
		return lstBullets != null && lstBullets.size() != 0 ? (Is10Item ? (lstBullets
				.size() > mBulletFragment.get1PageNum() ? mBulletFragment
				.get1PageNum() : lstBullets.size())
				: (lstBullets.size() > mBulletFragment.getAllPageNum() ? mBulletFragment
						.getAllPageNum() : lstBullets.size())) : 0;
	}

	public void setIs10Item(boolean is10Item) {
		Is10Item = is10Item;
	}

	@Override
	public Object getItem(int position) {
		return lstBullets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows keep their looked-up views in a tag, so inflation and findViewById run
		// only for new rows.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.classmate_bullet_item, null);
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

		// Every list element must be a CBullet, or this cast throws a ClassCastException.
		CBullet mCBullet = (CBullet) lstBullets.get(position);
		holder.mTvTitle.setText(mCBullet.Title);
		holder.mTvContent.setText(mCBullet.Content);
		holder.mTvTime.setText(DateUtils.getFormatTime(mCBullet.Created));
		return convertView;
	}

	class ViewHolder {
		ImageView mIvImage;
		TextView mTvTitle;
		TextView mTvContent;
		TextView mTvTime;
	}
}
