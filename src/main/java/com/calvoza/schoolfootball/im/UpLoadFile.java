/*
 * Builds a multipart/form-data POST by hand. The body has a random UUID boundary, one text part
 * per params entry, and one part per files entry with the map key as the filename and the file's
 * bytes, then the closing delimiter. The whole reply is read back as UTF-8 text. I/O failures,
 * including an error status when the reply is read, are thrown as IOException.
 */
package com.calvoza.schoolfootball.im;

import com.calvoza.schoolfootball.util.StreamTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data方式上传文件，返回服务器的应答文本
 */
public class UpLoadFile {

	public static String post(String actionUrl, Map<String, String> params, Map<String, File> files)
			throws IOException {
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--", LINEND = "\r\n";

		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		// Only the read timeout is set; connecting uses the default timeout.
		conn.setReadTimeout(10 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

		// Opening the output stream starts the request, so every header must be set before this
		// line.
		DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
		// 文本参数
		for (Map.Entry<String, String> entry : params.entrySet()) {
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX).append(BOUNDARY).append(LINEND);
			sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
			sb.append("Content-Type: text/plain; charset=UTF-8" + LINEND);
			sb.append(LINEND);
			sb.append(entry.getValue());
			sb.append(LINEND);
			outStream.write(sb.toString().getBytes("UTF-8"));
		}
		// 文件
		for (Map.Entry<String, File> file : files.entrySet()) {
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX).append(BOUNDARY).append(LINEND);
			// Every file part uses the field name file; the map key becomes only the filename.
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getKey() + "\"" + LINEND);
			sb.append("Content-Type: application/octet-stream" + LINEND);
			sb.append(LINEND);
			outStream.write(sb.toString().getBytes("UTF-8"));
			InputStream is = new FileInputStream(file.getValue());
			// The file is copied in 1024-byte chunks rather than read whole into an array.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			is.close();
			// This CRLF ends the file data before the next boundary line.
			outStream.write(LINEND.getBytes());
		}
		// The final delimiter is --boundary-- followed by CRLF, which ends the body.
		outStream.write((PREFIX + BOUNDARY + PREFIX + LINEND).getBytes());
		outStream.flush();
		outStream.close();

		InputStream in = conn.getInputStream();
		String result = new String(StreamTool.read(in), "UTF-8");
		in.close();
		conn.disconnect();
		return result;
	}
}
