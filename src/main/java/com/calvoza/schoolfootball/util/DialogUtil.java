package com.calvoza.schoolfootball.util;

import android.content.Context;
import android.content.DialogInterface;

import com.calvoza.schoolfootball.ctrl.BaseDialog;
import com.calvoza.schoolfootball.ctrl.LoadingDialog;

/**
 * The one loading dialog of the app (a new one replaces the one showing) and hint dialogs.
 */
public class DialogUtil {

	private static LoadingDialog mLoadingDialog;

	/** 提示框关闭时回调 **/
	public interface DialogDismissListener {
		void beDismiss();
	}

	/** 显示网络加载对话框 **/
	public static void setLoadingDialog(Context context, String Text) {
		setCloseLoadingDialog();
		mLoadingDialog = new LoadingDialog(context);
		mLoadingDialog.Init(Text);
	}

	/** 关闭网络加载对话框 **/
	public static void setCloseLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/** 提示对话框 **/
	public static void setHintDialog(Context context, String Title, String Text) {
		setHintDialog(context, Title, Text, null);
	}

	/** 提示对话框，关闭时调用listener.beDismiss() **/
	public static void setHintDialog(Context context, String Title, String Text,
			final DialogDismissListener listener) {
		BaseDialog dialog = BaseDialog.getDialog(context, Title, Text, "确定", null);
		if (listener != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					listener.beDismiss();
				}
			});
		}
		dialog.show();
	}
}
