/*
 * Gives count, item and id for a list of CBaseObject that is shared with the caller; subclasses
 * supply getView.
 */
package com.calvoza.schoolfootball.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.calvoza.schoolfootball.model.CBaseObject;

import java.util.List;

/**
 * Adapter over the caller's own list of CBaseObject (not a copy), so changes show after
 * notifyDataSetChanged.
 */
public abstract class BaseObjectListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	private List<? extends CBaseObject> mDatas;

	public BaseObjectListAdapter(Context context, List<? extends CBaseObject> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// The reference is kept, not copied. The owner edits this same list and then calls
		// notifyDataSetChanged, as MsgFragment does when it clears and refills mLstObj.
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem would still throw on it.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<? extends CBaseObject> getDatas() {
		return mDatas;
	}
}
