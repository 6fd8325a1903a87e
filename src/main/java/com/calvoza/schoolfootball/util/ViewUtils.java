/*
 * Builds the empty-list placeholder view with a caller-supplied message, inflating a new view on
 * every call for the caller to attach.
 */
package com.calvoza.schoolfootball.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;

public class ViewUtils {

	
	public static View getNodata(Context context,String Text)
	{
		
		LayoutInflater  inflater= (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the root's layout parameters are not applied until the view is added
		// somewhere.
		View mView=inflater.inflate(R.layout.classmate_no_date, null);
		mView.setVisibility(View.VISIBLE);
		TextView mTextView=(TextView) mView.findViewById(R.id.no_date_text);
		mTextView.setText(Text);
		return mView;
		
	}
	
	
}
