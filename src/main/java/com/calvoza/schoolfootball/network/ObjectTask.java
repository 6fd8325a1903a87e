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
			// Whatever the callback returns is discarded; this method always returns null.
			try {
				if (mObjectTaskNotify != null)
					mObjectTaskNotify.doInBackground();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object Object) {
			super.onPostExecute(Object);
			// Result therefore always receives null, whether the callback succeeded or threw.
			mObjectTaskNotify.Result(Object);  
		}
	}
}
