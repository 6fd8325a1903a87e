/*
 * Horizontal year picker: a row of 180-px boxes, one per year from 1950 to the current year, set
 * between two spacers inside a HorizontalScrollView. SetCurYear clamps a year, recolours the old
 * and new boxes, scrolls to the new box and notifies the listener on a change. A 100 ms poll
 * watches the scroll offset and, once a user scroll settles, maps the offset back to a year and
 * calls SetCurYear, which snaps the row onto it.
 */
package com.calvoza.schoolfootball.ctrl;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScrollViewSelectYear extends LinearLayout {
	Context m_context;
	public HorizontalScrollView horizontalScrollView1;
	protected TextView textViewLeft;
	protected TextView textViewRight;
	/**
	 * Index i holds the box for year m_iStartYear + i; SetCurYear relies on this to find boxes.
	 */
	protected List<TextView> m_lstTextViewYear = new ArrayList<TextView>();
	public LinearLayout linearLayoutCtrl;
	int m_iBoxWidth = 180;
	int m_iStartYear = 1950;
	int m_iEndYear = 2014;
	int m_iCurSelYear = 0;
	int m_iScreenWidth;
	int m_iDis;
	Handler m_Handler = new Handler();
	Handler m_HandlerScroll = new Handler();
	/**
	 * True for the duration of SetCurYear; the poll skips reading the offset whenever it is true.
	 */
	Boolean m_bIsAutoScroll = false;
	int m_iOldScrollX = 0;
	/**
	 * True while the offset was unchanged on the last tick. A change sets it false, and the next
	 * unchanged tick triggers the snap.
	 */
	Boolean m_bIsProcessStop = true;
	Runnable m_ScrollPoll;
	ScrollViewSelectYearListener m_SelectYearListener;

	public ScrollViewSelectYear(Context context) {
		this(context, null);
	}

	public ScrollViewSelectYear(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		LayoutInflater.from(context).inflate(R.layout.view_selectyear, this, true);
		horizontalScrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		linearLayoutCtrl = (LinearLayout) findViewById(R.id.linearLayoutCtrl);

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		m_iScreenWidth = wm.getDefaultDisplay().getWidth();
		// Width of each end spacer: half the screen plus 15, e.g. 555 px on a 1080-px-wide screen.
		m_iDis = m_iScreenWidth / 2 + 15;
		init();
		// m_iCurSelYear is still 0 when this runs, so SetCurYear clamps it up to m_iStartYear and
		// selects 1950.
		horizontalScrollView1.post(new Runnable() {
			@Override
			public void run() {
				SetCurYear(m_iCurSelYear);
			}
		});
		// Poll the scroll position; once it stops changing, snap to the year under it. The poll
		// stops while the view is off its window.
		m_HandlerScroll.post(m_ScrollPoll = new Runnable() {
			@Override
			public void run() {
				if (!m_bIsAutoScroll) {
					int x = horizontalScrollView1.getScrollX();
					if (x == m_iOldScrollX) {
						if (!m_bIsProcessStop) {
							// Inverse of the offset used in SetCurYear: offset 9090 with 180-wide
							// boxes gives 9090 / 180 = 50, so 1950 + 50 = 2000.
							int iYear = x / m_iBoxWidth + m_iStartYear;
							SetCurYear(iYear);
						}
						m_bIsProcessStop = true;
					} else {
						m_bIsProcessStop = false;
					}
					m_iOldScrollX = x;
				}
				m_HandlerScroll.postDelayed(this, 100);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first leaves a single poll chain queued, since the constructor has already
		// posted one.
		m_HandlerScroll.removeCallbacks(m_ScrollPoll);
		m_HandlerScroll.post(m_ScrollPoll);
	}

	@Override
	protected void onDetachedFromWindow() {
		m_HandlerScroll.removeCallbacks(m_ScrollPoll);
		super.onDetachedFromWindow();
	}

	private void init() {

		textViewLeft = new TextView(m_context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_iDis, LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewLeft.setTextColor(Color.parseColor("#0D0D0D"));
		textViewLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		linearLayoutCtrl.addView(textViewLeft, params);

		Calendar c = Calendar.getInstance();
		// The end year becomes the current calendar year, replacing the field's initial value.
		m_iEndYear = c.get(Calendar.YEAR);

		for (int i = m_iStartYear; i <= m_iEndYear; i++) {
			final TextView tv = new TextView(m_context);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			tv.setText(String.format("%d", i));

			tv.setTextColor(Color.parseColor("#1196A7"));
			tv.setSingleLine(true);
			tv.setGravity(Gravity.CENTER);
			LayoutParams params2 = new LayoutParams(m_iBoxWidth, LayoutParams.WRAP_CONTENT);
			linearLayoutCtrl.addView(tv, params2);
			m_lstTextViewYear.add(tv);

		}

		textViewRight = new TextView(m_context);
		textViewRight.setTextColor(Color.parseColor("#0D0D0D"));
		linearLayoutCtrl.addView(textViewRight, params);
	}

	synchronized public void SetCurYear(int iYear) {

		m_bIsAutoScroll = true;
		if (iYear < m_iStartYear) {
			iYear = m_iStartYear;
		}
		if (iYear > m_iEndYear) {
			iYear = m_iEndYear;
		}
		// The index is negative while nothing is selected, for instance -1950, and the check skips
		// it; the clamping above keeps the new index inside the list.
		int idx = m_iCurSelYear - m_iStartYear;
		if (idx > -1) {
			TextView oldtv = m_lstTextViewYear.get(idx);
			oldtv.setTextColor(Color.parseColor("#1196A7"));
		}
		idx = iYear - m_iStartYear;
		if (idx > -1) {
			TextView tv = m_lstTextViewYear.get(idx);
			tv.setTextColor(Color.WHITE);
		}
		// Scrolls to the middle of the chosen box: for 2000, (2000 - 1950) * 180 + 90 = 9090.
		int x = (iYear - m_iStartYear) * m_iBoxWidth + m_iBoxWidth / 2;
		horizontalScrollView1.scrollTo(x, 0);
		// The listener fires only on an actual change, so a poll snap to the year already selected
		// stays silent.
		if (iYear == m_iCurSelYear) {
			m_bIsAutoScroll = false;
		} else {
			m_iCurSelYear = iYear;
			if (m_SelectYearListener != null) {
				m_SelectYearListener.onSelectYear(iYear);
			}
			m_bIsAutoScroll = false;
		}
	}

	public void SetSelectYearListener(ScrollViewSelectYearListener SelectYearListener) {
		m_SelectYearListener = SelectYearListener;
	}

	public interface ScrollViewSelectYearListener {
		public void onSelectYear(int iYear);
	}
}
