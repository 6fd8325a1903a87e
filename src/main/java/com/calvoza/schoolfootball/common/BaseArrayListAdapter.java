/*
 * Supplies count, item and id for a list of strings; subclasses still implement getView and build
 * rows with mInflater.
 */
package com.calvoza.schoolfootball.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter over a fixed list of strings.
 */
public abstract class BaseArrayListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	private List<String> mDatas;

	public BaseArrayListAdapter(Context context, String... datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The varargs are copied into a new ArrayList. Later edits through getDatas() therefore
		// leave the caller's array alone, and add or remove work, which a bare Arrays.asList would
		// reject.
		mDatas = new ArrayList<String>(Arrays.asList(datas));
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when rows are added or removed.
		return position;
	}

	public List<String> getDatas() {
		return mDatas;
	}
}
