/*
 * Shows the picture of the message held in the static cMessage field; if it is null, nothing is
 * loaded. If the message's BigPic field names an existing local file, that file is decoded at
 * once. Otherwise a URL is built from the service address, the message Id and the last four
 * characters of Content, the bytes are fetched in VoidTask's doInBackground, and Result hides the
 * progress bar and shows the decoded image or a failure toast.
 */
package com.calvoza.schoolfootball.im;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CMessageField;
import com.calvoza.schoolfootball.network.VoidTask;

import java.io.File;

/**
 * 功能:点击显示图片
 */
public class ImageActivity extends Activity {
	private ImageView mImageView;
	private ProgressBar mProgressBar;
	public static CMessage cMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.classmate_imageview);
		mImageView = (ImageView) findViewById(R.id.imageview_id);
		mProgressBar = (ProgressBar) findViewById(R.id.imageview_progressbar);
		if (cMessage != null) {
			
			CMessageField cField = cMessage.GetMessageFieldMgr().FindByName("BigPic");
			if(cField != null)
			{
				String bigPicPath = cField.Val;
				File file = new File(bigPicPath);
				if(file.exists())
				{
					mProgressBar.setVisibility(View.GONE);
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					mImageView.setImageBitmap(bitmap);
					return;
				}
			}
			// A Content shorter than four characters cannot supply an extension, so the activity
			// stays with no image.
			if (cMessage.Content.equals("") || cMessage.Content.length() < 4)
				return;
			// For example, a Content of "/sdcard/a.jpg" gives ".jpg", appended right after the
			// message Id in the URL.
			String pictureFormat = cMessage.Content.substring(
					cMessage.Content.length() - 4, cMessage.Content.length());
			final StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(CGlobal.SERVICE_ADDR);
			stringBuffer.append("/GPS/Service/UploadImg/");
			stringBuffer.append(cMessage.Id);
			stringBuffer.append(pictureFormat);
			mProgressBar.setVisibility(View.VISIBLE);
			VoidTask.getInstance(new VoidTask.VoidTaskNotify() {
				byte[] data = null;

				@Override
				public void doInBackground() {
					try {
						data = FileOperate.getImage(stringBuffer.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void Result() {
					mProgressBar.setVisibility(View.GONE);
					// data stays null if getImage threw in doInBackground, which leads to the
					// failure toast.
					if (data == null) {
						Toast.makeText(ImageActivity.this, "图片加载失败", 1500)
								.show();
					} else {
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						mImageView.setImageBitmap(bitmap);
					}
				}
			}).execute();
		}
	}
}
