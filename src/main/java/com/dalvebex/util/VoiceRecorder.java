package com.dalvebex.util;

import android.os.Handler;
import android.os.Message;

import com.example.traffic906.BaseApplication;

import java.io.IOException;

/**
 * 录音
 */
public class VoiceRecorder {
	public static String RECORD_FILENAME ;
	private String SAVE_PATH = "";
	protected volatile float recordTime = 0.0f; // 录音的时间
	protected double voiceValue = 0.0; // 麦克风获取的音量大小
	protected boolean isRecording = false; // 录音开关
	
	protected volatile int recordState = 0; // 录音的状态
	protected static final int RECORD_OFF = 0; // 不在录音
	protected static final int RECORD_ON = 1; // 录音中
	protected float downY;
	protected boolean isMove = false; // 是否移动了手指
	protected String mVoicePath;

	private static final int MAX_RECORD_TIME = 30; // 最长录制时间，单位秒
	protected static final int MIN_RECORD_TIME = 1; // 最短录制时间，单位秒

	AudioRecorderUtils mAudioRecorder;
	
	Thread mRecordThread;
	/**
	 * 获取是否开启录音
	 * 
	 * @return boolean
	 */
	public boolean isRecording() {
		return isRecording;
	}

	

	/**
	 * 设置是否开启录音
	 * 
	 * @param isRecording
	 */
	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	Handler handle=null;
	public VoiceRecorder(Handler handle){
		this.handle=handle;
	}
	/**
	 * 结束录音(不保存)
	 */
	public void discardRecording() {
		// Setting the state off and waking the sampling thread makes its loop exit; the recorder is
		// stopped, which releases the microphone.
		recordState = RECORD_OFF;
		if (mRecordThread != null) {
			mRecordThread.interrupt();
		}
		mRecordThread = null;
		if (mAudioRecorder != null) {
			try {
				mAudioRecorder.stop();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mAudioRecorder = null;
	}

	/**
	 * 结束录音
	 * 
	 * @return recordTime 录音时间，单位秒
	 */
	public int stopRecording() {
		// 关闭录音开关
		isRecording = false;

		recordState = RECORD_OFF;
		try {
			// Throws NullPointerException if recording was never started or was already discarded.
			mRecordThread.interrupt();
			mRecordThread = null;
			mAudioRecorder.stop();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 音量为0
		voiceValue = 0;
		// 返回录音时间(秒)
		return (int) recordTime;
	}

	/**
	 * 获取录音文件路径
	 * 
	 * @return String 录音路径
	 */
	public String getVoiceFilePath() {
		return BaseApplication.VOICE_PATH;
	}

	/**
	 * 获取录音文件名
	 * 
	 * @return String 录音文件名
	 */
	public String getVoiceFileName() {
		return RECORD_FILENAME + ".amr";
	}

	/**
	 * 开始录音
	 */
	public void startRecording() {

		isRecording = true;
		recordState = RECORD_ON;

		// 把文件名(相对路径)传入录音类
		RECORD_FILENAME = System.currentTimeMillis() + "";
		mAudioRecorder = new AudioRecorderUtils();
		mAudioRecorder.setVoicePath(BaseApplication.VOICE_PATH,RECORD_FILENAME);

		mRecordThread = new Thread(recordThread);
		try {
			// The recorder is started before the sampling thread so the first amplitude read has a
			// live source.
			mAudioRecorder.start();
			mRecordThread.start();
		} catch (IOException e) {
			e.printStackTrace();
			// Not recording: stopRecording then returns 0 seconds, so the caller sends no clip.
			isRecording = false;
			recordState = RECORD_OFF;
			recordTime = 0.0f;
		}

	}

	private Runnable recordThread = new Runnable() {
		@Override
		public void run() {
			// This recording's recorder: discardRecording may clear the field meanwhile.
			AudioRecorderUtils recorder = mAudioRecorder;
			recordTime = 0.0f;
			while (recordState == RECORD_ON) {
				// 到最长录制时间: 停止录音, 循环结束
				if (recordTime >= MAX_RECORD_TIME) {
					recordState = RECORD_OFF;
					try {
						recorder.stop();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						Thread.sleep(200);
						// Each pass adds 0.2 seconds to match the 200 ms sleep, so the count
						// drifts by float rounding and loop overhead.
						recordTime += 0.2;
						if (!isMove) {
							// 获取音量
							voiceValue = recorder.getAmplitude();
							Message msg = new Message();
							msg.obj = voiceValue;
							// Handlers receive what = 1 with the amplitude boxed as a Double in
							// obj; sampling is skipped while isMove is set.
							msg.what = 1;
							handle.sendMessage(msg);

						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	

}
