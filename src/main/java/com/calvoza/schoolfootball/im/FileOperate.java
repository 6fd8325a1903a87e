/*
 * Downloads the whole body of a URL with a GET. It waits at most 5 seconds to connect and returns
 * null for any status other than 200. Network and stream errors are thrown to the caller.
 */
package com.calvoza.schoolfootball.im;

import com.calvoza.schoolfootball.util.StreamTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络读取图片数据
 */
public class FileOperate {

	/** 读取URL的内容；应答不是200时返回null **/
	public static byte[] getImage(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		InputStream inStream = conn.getInputStream();
		byte[] data = StreamTool.read(inStream);
		inStream.close();
		return data;
	}
}
