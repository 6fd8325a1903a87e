/*
 * Stacks a full-size ListView and a 20dp column of 26 letters in a FrameLayout, with the column
 * drawn over the list's right edge. A touch on the column maps the finger's y position to a
 * letter. selectSection then asks the adapter, if it is a SectionIndexer, for that letter's row
 * and scrolls there.
 */
package com.calvoza.schoolfootball.ctrl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calvoza.schoolfootball.util.Util;

/**
 * A ListView with an A-Z bar on its right. Touching a letter scrolls the list to the row that the
 * list's adapter (a SectionIndexer) gives for that letter's character code.
 */
public class AlphabetListView extends FrameLayout {

	private ListView mListView;
	private LinearLayout mLetterBar;

	public AlphabetListView(Context context) {
		this(context, null);
	}

	public AlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context);
		addView(mListView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mLetterBar = new LinearLayout(context);
		mLetterBar.setOrientation(LinearLayout.VERTICAL);
		for (char c = 'A'; c <= 'Z'; c++) {
			TextView letter = new TextView(context);
			letter.setText(String.valueOf(c));
			letter.setTextSize(11);
			letter.setTextColor(Color.parseColor("#666666"));
			letter.setGravity(Gravity.CENTER);
			// A height of zero with weight 1 gives each letter an equal 1/26 share of the column's
			// height.
			mLetterBar.addView(letter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		addView(mLetterBar, new FrameLayout.LayoutParams(Util.dip2px(context, 20), LayoutParams.MATCH_PARENT,
				Gravity.RIGHT));
		mLetterBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = v.getHeight();
				if (height > 0) {
					// For example, a column 520px high touched at y=130 gives 130*26/520 = 6.5,
					// which truncates to 6, i.e. 'G'. Dragging past either end is clamped to 0..25
					// on the next line.
					int index = (int) (event.getY() * 26 / height);
					// The section passed is the letter's char code ('A' = 65), not 0..25, so the
					// adapter's getPositionForSection has to work with char codes.
					selectSection('A' + Math.max(0, Math.min(25, index)));
				}
				// Returning true claims the whole gesture, so move events keep arriving while the
				// finger drags along the column.
				return true;
			}
		});
	}

	private void selectSection(int section) {
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof SectionIndexer) {
			int position = ((SectionIndexer) adapter).getPositionForSection(section);
			// A negative position, meaning no row for that letter, leaves the list where it is.
			if (position >= 0) {
				mListView.setSelection(position);
			}
		}
	}

	public ListView getListView() {
		return mListView;
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}
}
