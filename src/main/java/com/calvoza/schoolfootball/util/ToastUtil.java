package com.calvoza.schoolfootball.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showShortToast(Context context, String Text) {
		Toast.makeText(context, Text, Toast.LENGTH_SHORT).show();
	}
}
