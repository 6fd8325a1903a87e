/*
 * Wraps one MediaRecorder at a time. start creates and starts it on the given file unless one
 * already exists. stop stops and releases it, and getAmplitude scales its peak reading.
 */
package com.calvoza.schoolfootball.im;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音：MediaRecorder 录制AMR文件，getAmplitude 给出当前音量（0~12左右）
 */
public class SoundMeter {

	private MediaRecorder mRecorder = null;

	public void start(File file) {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(file.getAbsolutePath());
			try {
				// Errors in prepare or start are only printed, and the recorder then stays
				// allocated until stop.
				file.createNewFile();
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	public double getAmplitude() {
		if (mRecorder != null)
			return mRecorder.getMaxAmplitude() / 2700.0;
		return 0;
	}
}
