/*
 * Runs a caller-supplied JSONObject producer on an AsyncTask worker thread, then passes its result
 * to the same callback's JsonResult on the UI thread. An exception in the producer yields null,
 * and a JSONException thrown by JsonResult is printed and dropped.
 */
package com.calvoza.schoolfootball.network;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 主要作用：用于Jsonobject数据的读取转换
 */
public class JsonTask {
	private static JsonTask instance;	  
	private JsonTaskNotify mJsonTaskNotify;

	private JsonTask(JsonTaskNotify mJsonTaskNotify) {
		this.mJsonTaskNotify = mJsonTaskNotify;
	}

	public static JsonTask getInstance(JsonTaskNotify mJsonTaskNotify) {
		// Builds a new object on every call and overwrites the static field, so callers share
		// nothing and the field holds only the latest callback.
		instance = new JsonTask(mJsonTaskNotify);
		return instance;
	}

	public void execute() {
		new JsonAsyTask().execute();
	}

	public interface JsonTaskNotify{
		JSONObject doInBackground() throws Exception;
		void JsonResult(JSONObject jsonObject) throws JSONException;  
	}

	public class JsonAsyTask extends AsyncTask<Void, Void, JSONObject>{
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject mJsonObject = null;
			try {
				if (mJsonTaskNotify != null)
					mJsonObject = mJsonTaskNotify.doInBackground();
			} catch (Exception e) {
				e.printStackTrace();
				mJsonObject = null;
			}
			return mJsonObject;
		}
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			try {
				mJsonTaskNotify.JsonResult(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
