/*
 * Shows the three guide images as pages of a ViewPager built in code, without a title bar. Each
 * page view is inflated once in onCreate and kept in mViews; the adapter only adds and removes
 * those same views, and a tap on the last page opens LoginActivity.
 */
package com.calvoza.schoolfootball.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.calvoza.schoolfootball.R;

/**
 * 第一次运行的引导页，最后一页点击进入登录
 */
public class GuidActivity extends Activity {

	private int[] mImages = { R.drawable.landing_page1, R.drawable.landing_page2, R.drawable.landing_page3 };
	/**
	 * Sized from mImages, so mImages must stay declared above it.
	 */
	private View[] mViews = new View[mImages.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		for (int i = 0; i < mImages.length; i++) {
			mViews[i] = getLayoutInflater().inflate(R.layout.classmate_guide_imageview, null);
			((ImageView) mViews[i].findViewById(R.id.guide_imageview_imageview)).setImageResource(mImages[i]);
		}
		mViews[mImages.length - 1].findViewById(R.id.guide_imageview_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuidActivity.this, LoginActivity.class));
				// Finishing keeps Back from returning to the guide.
				finish();
			}
		});
		ViewPager mViewPager = new ViewPager(this);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so identity is the
				// match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mViews[position]);
				return mViews[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mViews[position]);
			}
		});
		setContentView(mViewPager);
	}
}
