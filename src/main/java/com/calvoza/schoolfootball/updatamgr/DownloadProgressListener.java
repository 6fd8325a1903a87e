package com.calvoza.schoolfootball.updatamgr;

/**
 * 下载进度：size 为已下载的字节总数
 */
public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
