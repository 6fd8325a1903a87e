/*
 * Runs a callback's doInBackground on an AsyncTask worker thread, then calls its Result on the UI
 * thread. No data is passed between the two steps.
 */
package com.calvoza.schoolfootball.network;

import android.os.AsyncTask;

/*
 * 主要作用：用于读取数据（没有任何返回东西），只是作一个操作任务。
 */
public class VoidTask {
	private static VoidTask instance;	  
	private VoidTaskNotify mVoidTaskNotify;

	public VoidTask(VoidTaskNotify mVoidTaskNotify) {
		this.mVoidTaskNotify = mVoidTaskNotify;
	}

	public static VoidTask getInstance(VoidTaskNotify mVoidTaskNotify) {
		instance = new VoidTask(mVoidTaskNotify);
		return instance;
	}

	public void execute() {
		new VoidAsyTask().execute();
	}

	public interface VoidTaskNotify{
		void doInBackground();
		void Result();  
	}

	private class VoidAsyTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (mVoidTaskNotify != null)
					mVoidTaskNotify.doInBackground();
			} catch (Exception e) {
				// An exception in the work is printed and swallowed, so Result still runs
				// afterwards and cannot tell success from failure.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void jsonObject) {
			super.onPostExecute(jsonObject);
			mVoidTaskNotify.Result();  
		}
	}
}
