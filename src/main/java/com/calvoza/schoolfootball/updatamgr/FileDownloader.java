package com.calvoza.schoolfootball.updatamgr;

import android.content.Context;

import com.calvoza.schoolfootball.common.ContestValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包到 saveDir/Classmate.apk，边下载边报告已下载的字节数，最后一次等于 getFileSize()
 */
public class FileDownloader {

	private HttpURLConnection mConn;
	private File mSaveFile;
	private int mFileSize;
	private volatile boolean mExit = false;

	/** 连接并取得文件大小；threadNum 保留，下载在调用线程中完成 **/
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) throws Exception {
		mConn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		mConn.setConnectTimeout(5 * 1000);
		mConn.setRequestMethod("GET");
		if (mConn.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new RuntimeException("server no response ");
		mFileSize = mConn.getContentLength();
		mSaveFile = new File(saveDir.getAbsolutePath() + ContestValues.Classmate);
	}

	public int getFileSize() {
		return mFileSize;
	}

	/** 停止下载 **/
	public void exit() {
		mExit = true;
	}

	/** 下载文件，返回已下载的字节数 **/
	public int download(DownloadProgressListener listener) throws Exception {
		int downloadSize = 0;
		InputStream in = mConn.getInputStream();
		FileOutputStream out = new FileOutputStream(mSaveFile);
		byte[] buffer = new byte[8 * 1024];
		int len;
		while (!mExit && (len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			downloadSize += len;
			if (listener != null)
				listener.onDownloadSize(downloadSize);
		}
		out.close();
		in.close();
		mConn.disconnect();
		return downloadSize;
	}
}
