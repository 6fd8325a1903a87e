/*
 * Adapter for a grid of labelled cells that inflates gridview_item for each position and shows the
 * string passed to the constructor at that position.
 */
package com.calvoza.schoolfootball.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseArrayListAdapter;

public class ChatGridViewAdter extends BaseArrayListAdapter {
	public ChatGridViewAdter(Context context, String... datas) {
		super(context, datas);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, so convertView is never reused.
		convertView = mInflater.inflate(R.layout.gridview_item, null);
		ImageView view1 = (ImageView) convertView.findViewById(R.id.imageview1);
		TextView mTextView=(TextView) convertView.findViewById(R.id.textview1);
		mTextView.setText(getDatas().get(position));
		return convertView;
	}
}
