/*
 * Fetches the latest app version record from the server on a background thread and delivers it to
 * a caller-supplied callback. getVersion stores the callback and starts an AsyncTask that calls
 * getVersionInfo (HTTP GET, then parseJSON). The result, or null on failure or a non-200 reply,
 * reaches Version.setVersion on the UI thread.
 */
package com.calvoza.schoolfootball.model;

import android.os.AsyncTask;

import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.util.StreamTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ApplactionVersion {
	
	/**
	 * Read in onPostExecute only when the task finishes, so a second getVersion call before the
	 * first completes sends both results to the newest callback.
	 */
	private Version datainte;
	
	public void getVersion(Version data){
		
		datainte = data;
		AsyncTask<Void, Void, VisionInfo> task = new AsyncTask<Void, Void, VisionInfo>() {

			@Override
			protected VisionInfo doInBackground(Void... params) {
				VisionInfo appVersion;
				try {
					// Any exception, such as a network error or a missing JSON key, is caught so
					// the callback still runs with null.
					appVersion = getVersionInfo();
				} catch (Exception e) {
					appVersion = null;
					e.printStackTrace();
				}
				return appVersion ;
			}

			protected void onPostExecute(VisionInfo result) {
				super.onPostExecute(result);
				// result can be null, so implementations must check it before reading fields.
				datainte.setVersion(result);
			}
		};
		task.execute();
	}
	
	
	/**
	 * 从服务器加载数据并反序列化
	 * @return
	 * @throws Exception 
	 */
	 private VisionInfo getVersionInfo() throws Exception{
		 
		 String Url = CGlobal.SERVICE_ADDR + "/classmate/Service/GetNewVersion.ashx";
			URL url = new URL(Url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			VisionInfo appVersion;
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				InputStream inputstream = conn.getInputStream();
				appVersion = parseJSON(inputstream);
			}else{
				appVersion = null;
			}
			return appVersion;
		}
	 
	public VisionInfo parseJSON(InputStream instream) throws Exception {
		VisionInfo mVisionInfo = new VisionInfo();
		byte[] json = StreamTool.read(instream);
		String string = new String(json);
		JSONObject dataJson = new JSONObject(string);
		// 获取Status
		mVisionInfo.Status = dataJson.getLong("Status");
		// 获取Err
		mVisionInfo.Err = dataJson.getString("Err");

		// The three Android fields are read only when Status is nonzero; for Status 0 they stay
		// null.
		if (mVisionInfo.Status != 0) {
			mVisionInfo.AndroidVer = dataJson.getString("AndroidVer");
			mVisionInfo.AndroidUrl = dataJson.getString("AndroidUrl");
			mVisionInfo.AndroidUpdate = dataJson.getString("AndroidUpdate");
		}
		return mVisionInfo;
	}
	
	 public class VisionInfo {
		 public Long Status;
		 public String Err;
		 public String AndroidVer;
		 public String AndroidUrl;
		 public String AndroidUpdate;
	}
	 
	public interface Version{
		 public void setVersion(VisionInfo datainte);
	}
}
