// A small stand-in for the pull-to-refresh widget the app carried: a ListView with one header row.
package com.example.sampledemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Touch events given to this view are watched: a pull down started at the top of the list shows
 * the header and calls the listener with type 1 (the header stays until onRefreshComplete), a pull
 * up started at the end calls it with type 2.
 */
public class PullToRefreshListView extends LinearLayout {

	private ListView mListView;
	private TextView mHeaderText;
	private PullToRefreshBase.OnRefreshListener mOnRefreshListener;
	private int mRefreshType = 0;
	private float mStartY;
	private boolean mTopAtDown, mEndAtDown, mRefreshing;
	private final float mDistance;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mDistance = 60 * context.getResources().getDisplayMetrics().density;

		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		int padding = (int) (mDistance / 4);
		mHeaderText.setPadding(0, padding, 0, padding);
		mHeaderText.setVisibility(View.GONE);
		header.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mListView = new ListView(context, attrs);
		mListView.setId(android.R.id.list);
		mListView.addHeaderView(header, null, false);
		mListView.setHeaderDividersEnabled(false);
		addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ListView getRefreshableView() {
		return mListView;
	}

	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** 1 after a pull down, 2 after a pull up, 0 before any. */
	public int getRefreshType() {
		return mRefreshType;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mStartY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mTopAtDown = isAtTop();
			mEndAtDown = isAtEnd();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && mTopAtDown && dy > 0) {
				mHeaderText.setText(dy > mDistance ? "松开刷新" : "下拉刷新");
				mHeaderText.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTopAtDown && dy > mDistance) {
				mRefreshing = true;
				mHeaderText.setText("正在刷新...");
				mHeaderText.setVisibility(View.VISIBLE);
				refresh(1);
			} else if (mEndAtDown && -dy > mDistance) {
				refresh(2);
			} else if (!mRefreshing) {
				mHeaderText.setVisibility(View.GONE);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!mRefreshing)
				mHeaderText.setVisibility(View.GONE);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void refresh(int type) {
		mRefreshType = type;
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh();
	}

	/** The header row has no height while hidden, so the list at its top may start at row 1. */
	private boolean isAtTop() {
		return mListView.getChildCount() == 0 || (mListView.getFirstVisiblePosition() <= mListView.getHeaderViewsCount()
				&& mListView.getChildAt(0).getTop() >= 0);
	}

	private boolean isAtEnd() {
		int last = mListView.getChildCount() - 1;
		return last < 0 || (mListView.getLastVisiblePosition() == mListView.getCount() - 1
				&& mListView.getChildAt(last).getBottom() <= mListView.getHeight());
	}
}
