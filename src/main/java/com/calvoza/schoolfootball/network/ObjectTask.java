package com.calvoza.schoolfootball.network;

import android.os.AsyncTask;

/*
 * 主要作用：用于读取数据（没有任何返回东西），只是作一个操作任务。
 */
public class ObjectTask {
	private static ObjectTask instance;	  
	private ObjectTaskNotify mObjectTaskNotify;

	public ObjectTask(ObjectTaskNotify mObjectTaskNotify) {
		this.mObjectTaskNotify = mObjectTaskNotify;
	}

	public static ObjectTask getInstance(ObjectTaskNotify mObjectTaskNotify) {
		instance = new ObjectTask(mObjectTaskNotify);
		return instance;
	}

	public void execute() {
		new ObjectAsyTask().execute();
	}

	public interface ObjectTaskNotify{
		Object doInBackground();
		void Result(Object object);  
	}

	public class ObjectAsyTask extends AsyncTask<Void, Void, Object>{
		@Override
		protected Object doInBackground(Void... params) {
			// Hands on what the callback returns; null when there is none or it threw.
			try {
				if (mObjectTaskNotify != null)
					return mObjectTaskNotify.doInBackground();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object Object) {
			super.onPostExecute(Object);
			// Result receives that object, or null after a failure.
			mObjectTaskNotify.Result(Object);  
		}
	}
}
