/*
 * A Parcelable holder for a widget's text and optional bitmap, so both can be passed in a Parcel.
 */
package com.calvoza.schoolfootball.util;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class WeiBoWidget implements Parcelable {

	// 微件中的文本
	private String contentText;
	// 微件中的图片
	private Bitmap contentPicture;

	@Override
	public int describeContents() {
		// Zero means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contentText);
		// The 1 or 0 flag tells the reader whether a bitmap follows; createFromParcel must read
		// text, flag and bitmap in this same order.
		if (contentPicture != null) {
			dest.writeInt(1);
			contentPicture.writeToParcel(dest, flags);
		} else {
			dest.writeInt(0);
		}
	}
	
	public static final Parcelable.Creator<WeiBoWidget> CREATOR = new Parcelable.Creator<WeiBoWidget>() {

		@Override
		public WeiBoWidget createFromParcel(Parcel source) {
			WeiBoWidget weiBoWidget = new WeiBoWidget();
			weiBoWidget.contentText = source.readString();
			if (source.readInt() != 0) {
				weiBoWidget.contentPicture = Bitmap.CREATOR
						.createFromParcel(source);
			}
			return weiBoWidget;
		}

		@Override
		public WeiBoWidget[] newArray(int size) {
			return new WeiBoWidget[size];
		}

	};
}
