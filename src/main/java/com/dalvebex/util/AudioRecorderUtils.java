/*
 * Records microphone audio into an AMR narrow-band file with MediaRecorder. setVoicePath must be
 * called first, or start throws. start creates a fresh recorder, stop ends and releases it, and
 * getAmplitude can be polled in between; it returns 0 when no recorder is active.
 */
package com.dalvebex.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音:MediaRecorder录成AMR文件 dir/name.amr
 */
public class AudioRecorderUtils {

	private MediaRecorder mRecorder;
	private String mPath;

	/**
	 * 设置录音文件目录和文件名(不含扩展名)
	 */
	public void setVoicePath(String dir, String name) {
		new File(dir).mkdirs();
		// For example, dir "/x/voice" and name "a" give "/x/voice/a.amr". The directory is created
		// here, before any recording starts.
		mPath = dir + File.separator + name + ".amr";
	}

	/**
	 * 开始录音
	 */
	public void start() throws IOException {
		if (mPath == null) {
			throw new IOException("no voice path");
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mPath);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IllegalStateException e) {
			// Releases the recorder and clears the field before rethrowing, so a failed start
			// leaves nothing for stop or getAmplitude to touch.
			release();
			throw new IOException(e);
		}
	}

	/**
	 * 停止录音并保存文件
	 */
	public synchronized void stop() throws IOException {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop right after start: nothing was recorded
			throw new IOException(e);
		} finally {
			release();
		}
	}

	/**
	 * 上次调用以来的最大振幅(0..32767)
	 */
	public double getAmplitude() {
		// Copied to a local so that a stop on another thread, which sets the field to null, cannot
		// cause a null dereference between the check and the call.
		MediaRecorder recorder = mRecorder;
		if (recorder == null) {
			return 0;
		}
		try {
			return recorder.getMaxAmplitude();
		} catch (IllegalStateException e) {
			// stopped meanwhile
			return 0;
		}
	}

	private void release() {
		mRecorder.release();
		mRecorder = null;
	}
}
