/*
 * Builds and shows a popup at the bottom of the screen with two buttons. It labels the first
 * button with the given text and reports clicks as 0 for that button and 1 for cancel. Each
 * getPoPuWindow call inflates a new view and a new PopupWindow. The click handlers read the
 * callback from a field, so the callback from the latest call receives clicks from every popup
 * this instance created. Neither button closes the popup; the caller dismisses the returned
 * window.
 */
package com.calvoza.schoolfootball.ctrl;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.calvoza.schoolfootball.R;

public class MyPopuWindow {

	private PopuWindowAction mPopuWindowAction;

	public PopupWindow getPoPuWindow(PopuWindowAction PopuWindowAction,View mViewGroup,Context mContext,String Text) {
		PopupWindow mPopupWindow = null;
		mPopuWindowAction=PopuWindowAction;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.where_popuwindows_bottom, null);
		Button mBtDelete = (Button) view
				.findViewById(R.id.bt_popuwindows_deleteperson);
		mBtDelete.setText(Text);
		Button mBtCancel = (Button) view.findViewById(R.id.bt_popuwindows_cacel);
		mBtDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mPopuWindowAction!=null){
							mPopuWindowAction.ClickAction(0);
						}
					}
				});
		mBtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPopuWindowAction!=null){
					mPopuWindowAction.ClickAction(1);
				}
			}
		});
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mContext);
			// Together with the background drawable, setOutsideTouchable lets a tap outside the
			// popup close it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setContentView(view);
			mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			mPopupWindow.setAnimationStyle(R.style.popuwindowsStyle);
		}
		// Gravity.BOTTOM with zero offsets places the full-width popup at the bottom edge of the
		// window that holds mViewGroup.
		mPopupWindow.showAtLocation(mViewGroup,
				Gravity.BOTTOM, 0, 0);
		mPopupWindow.update();
		return mPopupWindow;
	}
	public interface PopuWindowAction {
		public void ClickAction(int i);
	}
}
