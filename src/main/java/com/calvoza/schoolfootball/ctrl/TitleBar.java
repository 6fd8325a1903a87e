/*
 * Builds a title bar from the where_titlebar layout: a left area that finishes the host activity
 * when tapped, a title, an optional right button with an image, and a progress view that starts
 * hidden. The constructors store only the context. initViews must be called first, because it
 * creates every view that the setters and the click handler use. Right-button taps reach the host
 * through TitleBarAction.
 */
package com.calvoza.schoolfootball.ctrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.util.Util;

public class TitleBar extends LinearLayout implements View.OnClickListener {
	private Context context;
	/**
	 * Position codes for TitleBarAction.OnClickAction; onClick sends mRight (1) for the right
	 * button.
	 */
	public static int mLeft = 0;
	public static int mRight = 1;
	private LinearLayout mLlTitleBarLeft;
	private LinearLayout mLlTitleBarRight;
	private Button mBtLeftAction;
	private TextView mTvLeftText;
	private ImageView mIvLeftImageView;
	private TextView mTvTitleText;
	private Button mBtRightAction;
	private ImageView mIvRightImageView;
	private View mProgressBarView;
	private LinearLayout mLlProgressContent;
	private View mView;
	/**
	 * Set by initViews and finished when the left area is tapped.
	 */
	private Activity mActivity;
	private TitleBarAction mTitleBarAction;

	public TitleBar(Context context) {
		super(context);
		this.context = context;
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@SuppressLint("NewApi")
	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Fixes the bar at full width and a height of Util.dip2px(mActivity, 50). It removes old
	 * children so a second call does not add another bar, then inflates the layout, looks up the
	 * views and routes the left area and the right button to onClick.
	 */
	public void initViews(Activity mActivity) {
		this.mActivity = mActivity;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Util.dip2px(mActivity, 50));
		setLayoutParams(layoutParams);
		removeAllViews();
		mView = ((LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.where_titlebar, null);
		addView(mView);
		mLlTitleBarLeft = (LinearLayout) mView.findViewById(R.id.ll_titlebar_left);
		mLlTitleBarRight = (LinearLayout) mView.findViewById(R.id.ll_titlebar_right);

		mBtLeftAction = (Button) mView.findViewById(R.id.ll_titlebar_back);
		mIvLeftImageView = (ImageView) mView.findViewById(R.id.im_titlebar_imageview);
		mIvRightImageView = (ImageView) mView.findViewById(R.id.iv_titlebar_rightimageview);
		mTvTitleText = (TextView) mView.findViewById(R.id.tv_title_logn_titles);
		mTvLeftText = (TextView) mView.findViewById(R.id.tv_titlebar_backtext);
		mBtRightAction = (Button) mView.findViewById(R.id.bt_titlebar_right);
		mLlProgressContent = (LinearLayout) mView.findViewById(R.id.ll_titlebar_progressbar);
		mLlTitleBarLeft.setOnClickListener(this);
		mBtRightAction.setOnClickListener(this);
		// Has to come after the lookups, since it adds into mLlProgressContent.
		setProgressInTitleBar();

	}

	private void setProgressInTitleBar() {
		// Uses the constructor context, not the activity; the view stays GONE until
		// setProgressVisible changes it.
		mProgressBarView = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.where_progressbar, null);
		mProgressBarView.setVisibility(View.GONE);
		mLlProgressContent.addView(mProgressBarView);
	}

	/**
	 * 设置标题栏文字
	 * 
	 * @param titleText
	 *            要设置的文字
	 */
	public void setTitle(String titleText) {

		mTvTitleText.setText(titleText);
		// Hides the whole right area, so a right button set by an earlier call is removed too.
		mLlTitleBarRight.setVisibility(View.GONE);
	}

	public void setTitle(String titleText, String RightText) {
		mLlTitleBarRight.setVisibility(View.VISIBLE);
		mTvTitleText.setText(titleText);
		mBtRightAction.setText(RightText);
		// Shows the text button but hides the right image, giving a text-only right action.
		mIvRightImageView.setVisibility(View.GONE);
	}

	/**
	 * 设置标题，带右侧按钮图片和文字
	 * 
	 * @param titleText
	 *            标题文字
	 * @param RightText
	 *            右侧按钮文字
	 * @param rightImage
	 *            右侧按钮图片资源ID
	 */
	public void setTitle(String titleText, String RightText, int rightImage) {
		mLlTitleBarRight.setVisibility(View.VISIBLE);
		mTvTitleText.setText(titleText);
		mBtRightAction.setText(RightText);
		mBtRightAction.setVisibility(View.VISIBLE);
		mIvRightImageView.setVisibility(View.VISIBLE);
		mIvRightImageView.setImageResource(rightImage);

	}

	/**
	 * 隐藏返回按钮和右侧按钮
	 */
	public void setbackInVisibility() {
		mLlTitleBarLeft.setVisibility(View.GONE);
		mLlTitleBarRight.setVisibility(View.GONE);
	}

	/**
	 * 设置标题栏的监听事件
	 * 
	 * @param titleBarActon
	 */
	public void setTitleActionListener(TitleBarAction titleBarActon) {
		this.mTitleBarAction = titleBarActon;
	}

	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE and applies it to the whole right area.
	 */
	public void setRightVisible(int visibility) {
		mLlTitleBarRight.setVisibility(visibility);
	}

	public void setProgressVisible(int visibility) {
		// Before initViews the progress view is null and the call does nothing.
		if (mProgressBarView != null) {
			mProgressBarView.setVisibility(visibility);
		}
	}

	public static interface TitleBarAction {
		public void OnClickAction(int postition);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_titlebar_left:
			// Tapping the left area closes the stored activity rather than calling the listener.
			mActivity.finish();
			break;
		case R.id.bt_titlebar_right:
			// Right-button taps are dropped while no listener is set.
			if (mTitleBarAction != null) {
				mTitleBarAction.OnClickAction(mRight);
			}
			break;
		}
	}
}
