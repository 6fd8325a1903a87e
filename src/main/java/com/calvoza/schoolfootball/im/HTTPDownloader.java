/*
 * Fetches data over HTTP: download reads a URL's whole body into one string, and downFile copies
 * it to a local file through FileCreate. Both open their stream with getInputStreamFromUrl, which
 * stores the parsed URL in the url field on each call.
 */
package com.calvoza.schoolfootball.im;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.auth.MalformedChallengeException;

public class HTTPDownloader {

	private URL url = null;

	/**
	 * 根据URL下载文本信息
	 * */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;

		BufferedReader buffer = null;
		try {

			// 将获取到的数据保存到buffer中
			buffer = new BufferedReader(new InputStreamReader(
					getInputStreamFromUrl(urlStr)));
			// 用循环将读取到的所有数据保存到sb对象中

			while ((line = buffer.readLine()) != null) {
				// readLine strips line endings, so a body of "a\nb" is returned as "ab".
				sb.append(line);
			}

		} catch (Exception e) {
			// 在LogCat中显示异常

			e.printStackTrace();
		} finally {
			// finally,不管执不执行，都要执行子句
			try {
				// If the stream never opened, buffer is still null and closing it throws; that is
				// caught below, so the method returns what was read so far, possibly an empty
				// string.
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 将数据返回
		return sb.toString();
	}

	/**
	 * 下载文件并保存在本地
	 * 
	 * path 保存在SD卡的路径 return 0下载成功，-1失败，sd卡中已有此文件1
	 */
	public int downFile(String urlStr, String path, String fileName) {
		InputStream inputStream = null;
		try {
			// 创建一个用于读写文件的对象
			FileCreate create = new FileCreate();
			// 判断文件是否存在

			if (create.isFileExist(path + fileName)) {
				// An existing file returns 1 at once, before any connection is made.
				return 1;
			}
			// 将数据转化为inputStream的形式
			inputStream = getInputStreamFromUrl(urlStr);

			// 把inputStream保存到指定位置
			File resultFile = create.writeToSDFromInput(path, fileName,
					inputStream);

			if (resultFile == null) {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				// 关闭inputStream
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;

	}

	/**
	 * 根据URL得到inputStream
	 * */
	public InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedChallengeException, IOException {
		// 创建一个url对象
		url = new URL(urlStr);

		// 创建一个http连接
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

		// 使用IO流读取数据
		InputStream inputStream = urlConn.getInputStream();

		return inputStream;
	}
}
