/*
 * Sends URL-encoded forms by HTTP POST to a base address fixed per instance and returns the reply
 * body as UTF-8 text; getInstance builds a new instance on every call, so no state is shared.
 */
package com.calvoza.schoolfootball.network;

import com.calvoza.schoolfootball.util.StreamTool;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POSTs (UTF-8) to a server address, e.g. CGlobal.SERVICE_ADDR.
 */
public class Network {

	private String mBase;

	private Network(String base) {
		this.mBase = base;
	}

	public static Network getInstance(String base) {
		return new Network(base);
	}

	/**
	 * POSTs the form to base + path and returns the reply body; throws on a connection failure or
	 * an HTTP status other than 200.
	 */
	public String post(String path, Map<String, String> form) throws IOException, MyException {
		StringBuilder body = new StringBuilder();
		if (form != null) {
			for (Map.Entry<String, String> entry : form.entrySet()) {
				// Pairs are joined with & in the map's iteration order; e.g. Key "a b" and Ids
				// "1,2" give Key=a+b&Ids=1%2C2.
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				// A null value is sent as an empty field, Key=; a null form sends an empty body.
				if (entry.getValue() != null)
					body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(mBase + path).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixes the body length in advance so it is streamed, not buffered; it must match the
			// bytes written.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new MyException("HTTP " + code + ": " + path);
			}
			return new String(StreamTool.read(conn.getInputStream()), "UTF-8");
		} finally {
			// Runs on success and on every throw, the non-200 case included.
			conn.disconnect();
		}
	}
}
