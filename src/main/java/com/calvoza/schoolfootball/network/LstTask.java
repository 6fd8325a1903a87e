/*
 * Runs a list loader as a worker-then-UI-thread pair: LstTaskNotify.doInBackground builds a list
 * of CBaseObject off the UI thread, and LstResult receives it in onPostExecute. Any exception in
 * the loader turns the result into null, so LstResult has to treat null as failure.
 */
package com.calvoza.schoolfootball.network;

import android.os.AsyncTask;

import com.calvoza.schoolfootball.model.CBaseObject;

import java.util.List;

public class LstTask {
	private static LstTask instance;	  
	private LstTaskNotify mLstTaskNotify;

	public LstTask(LstTaskNotify mLstTaskNotify) {
		this.mLstTaskNotify = mLstTaskNotify;
	}

	public static LstTask getInstance(LstTaskNotify mLstTaskNotify) {
		instance = new LstTask(mLstTaskNotify);
		return instance;
	}

	public void execute() {
		// Each call starts a new AsyncTask, because one AsyncTask instance can be executed only
		// once.
		new JsonAsyTask().execute();
	}

	public interface LstTaskNotify{
		List<CBaseObject> doInBackground() throws Exception;
		void LstResult(List<CBaseObject> lstResult);  
	}

	public class JsonAsyTask extends AsyncTask<Void, Void, List<CBaseObject>>{
		@Override
		protected List<CBaseObject> doInBackground(Void... params) {
			List<CBaseObject> mJsonObject = null;
			try {
				if (mLstTaskNotify != null)
					mJsonObject = mLstTaskNotify.doInBackground();
			} catch (Exception e) {
				e.printStackTrace();
				mJsonObject = null;
			}
			return mJsonObject;
		}
		@Override
		protected void onPostExecute(List<CBaseObject> jsonObject) {
			super.onPostExecute(jsonObject);
			mLstTaskNotify.LstResult(jsonObject);  
		}
	}
}
