/*
 * A seconds stopwatch that shows its count as minutes and seconds in an optional TextView. A
 * background thread running the TimerTask posts a tick message to the Handler about once a second.
 * The Handler counts and redraws only while push is true, so pausing just clears the flag while
 * the thread keeps ticking. StopTimes asks the Handler to interrupt the thread, and cliear zeroes
 * the count and resets the text.
 */
package com.calvoza.schoolfootball.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import java.util.TimerTask;

public class TimeTaskBase {

	private Context context;
	private TextView textView;// 计时的时间
	private int time = 0;
	private String time_string;
	private boolean push = true;

	public TimeTaskBase(Context ct) {
		this.context = ct;
	}

	public TimeTaskBase(Context ct, TextView textviews) {
		this.context = ct;
		this.textView = textviews;
	}

	/**
	 * Pads minutes and seconds to two digits, e.g. 125 gives 2 and 5, so "02分05"; minutes above 99
	 * are not wrapped, so 6000 gives "100分00".
	 */
	public String getTime(int time) {
		int fen = time / 60;
		int miao = time % 60;
		String mtime;
		if (fen / 10 == 0) {
			mtime = "0" + fen;
		} else {
			mtime = fen + "";
		}
		String stime;
		if (miao / 10 == 0) {
			stime = "0" + miao;
		} else {
			stime = miao + "";
		}
		time_string = mtime + "分" + stime;

		return time_string;
	}

	public void PushTime() {
		if (isPush() == true) {
			push = false;
		}
	}

	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Ticks that arrive while paused are dropped, so paused time is never counted.
				if (push == true) {
					time = time + 1;
					time_string = getTime(time);
					if (textView != null)
						textView.setText(getTime_string());
				}
				break;
			case 2:
				// The interrupt makes the sleep in run throw, and run then returns, ending the
				// thread.
				thread.interrupt();
				break;
			case 3://手动初始化UI
				if (textView != null)
					textView.setText("00分00");
				break;
			}
			super.handleMessage(msg);
		}
	};
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			// Sends one tick about every second until StopTimes interrupts it.
			while (true) {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	};

	private Thread thread = new Thread(task);

	public void StartTimes() {
		push = true;
		// A Thread can be started only once, so an already running timer is only resumed and a
		// stopped one gets a new thread.
		if (thread.getState() == Thread.State.TERMINATED)
			thread = new Thread(task);
		if (thread.isAlive()) {
			Toast.makeText(context, "计时已启动", Toast.LENGTH_SHORT).show();
		} else {
			thread.start();
		}
	}

	/**
	 * Only resumes counting on a thread that is already running; it never starts one.
	 */
	public void ReStartTime() {
		push = true;
	}

	public void StopTimes() {
		if (thread.isAlive()) {
			try {
				// Clearing push first means ticks queued ahead of the stop message add no time.
				push = false;
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getTime_string() {
		return time_string;
	}

	public void setTime_string(String time_string) {
		this.time_string = time_string;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public void cliear() {
		// The thread is not stopped here, so the timer stays paused at zero until push is set true
		// again.
		push = false;
		time = 0;
		Message message = new Message();
		message.what = 3;
		handler.sendMessage(message);

	}

}
