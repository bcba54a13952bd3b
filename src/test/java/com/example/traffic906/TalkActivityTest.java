/*
 * Drives TalkActivity for a signed-in member. Text, a picked picture and a held-button voice clip
 * are sent, then a fresh JoinActivity reads them back from the server in send order. Other tests
 * reach into the VoiceRecorder through reflection. One fakes a long recording, one checks that
 * discarding stops the sampling thread and releases the MediaRecorder, and one makes the recorder
 * fail to start. setUp signs in before building the activity, and the tests count the rows of the
 * sent list to know a send has finished.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvebex.data.EMMessage;
import com.dalvebex.util.AudioRecorderUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.VoiceRecorder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sending to the radio wall: text, a picture, a recorded voice clip (FTP upload, then SendMsg). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.MicrophoneShadow.class)
public class TalkActivityTest {

	private static final String ME = "13900000001";

	private TalkActivity talk;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.signIn(ME, "pw", "老王");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class).putExtra("isNight", true);
		talk = Robolectric.buildActivity(TalkActivity.class, intent).setup().get();
	}

	private ListView sent() {
		return (ListView) talk.findViewById(R.id.list);
	}

	/**
	 * Sends one touch event at x 10 and the given y, with down time and event time both set to
	 * now. It then idles the main looper so handlers posted by the touch run before the caller
	 * asserts.
	 */
	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Bytes of a file the server serves at the member's image URL. */
	private static int served(String name) throws Exception {
		// Fetches the file from the member's folder under the image URL and returns its size in
		// bytes. A missing file makes openStream throw, which fails the test.
		try (InputStream in = new URL(DensityUtil.IMAGE_URL + ME + "/" + name).openStream()) {
			return in.readAllBytes().length;
		}
	}

	@Test
	public void textPictureAndVoiceClipReachTheWall() throws Exception {
		((EditText) talk.findViewById(R.id.et_sendmessage)).setText("前方事故[f_001]");
		talk.findViewById(R.id.btn_send).performClick();
		// The send reaches the server in the background, so the test waits for the first row
		// before checking the success toast.
		Host.waitFor(() -> sent().getCount() == 1);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		// Writes a black 1200x900 JPEG into the cache directory to serve as the picked photo.
		ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		talk.findViewById(R.id.btn_picture).performClick();
		Intent pick = shadowOf(talk).getNextStartedActivity();
		assertEquals(SelectPictureActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> selected = new ArrayList<String>();
		selected.add(photo.getPath());
		// Hands the writer a picker result directly: a list of one path under the
		// intent_selected_picture key. SelectPictureActivity itself never runs.
		shadowOf(talk).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("intent_selected_picture", selected));
		Host.waitFor(() -> sent().getCount() == 2);

		talk.findViewById(R.id.btn_set_mode_voice).performClick();
		View speak = talk.findViewById(R.id.btn_press_to_speak);
		touch(speak, MotionEvent.ACTION_DOWN, 10);
		assertEquals(View.VISIBLE, talk.findViewById(R.id.recording_container).getVisibility());
		// Holds the finger down for 1.3 s of real time before lifting it, so the recorder runs
		// long enough to write a clip.
		Thread.sleep(1300);
		touch(speak, MotionEvent.ACTION_UP, 10);
		Host.waitFor(() -> sent().getCount() == 3);
		String clip = VoiceRecorder.RECORD_FILENAME + ".amr";
		// The AMR file header alone is 6 bytes, so a larger file on the server holds recorded
		// audio beyond the header.
		assertTrue(served(clip) > 6);

		// A fresh JoinActivity reads the wall from the server. Its three items confirm that the
		// sends reached the server, not just the local list.
		JoinActivity wall = Robolectric.buildActivity(JoinActivity.class).setup().get();
		ListView list = (ListView) wall.findViewById(R.id.list);
		Host.waitFor(() -> list.getCount() == 3);
		assertEquals("前方事故[f_001]", ((EMMessage) list.getAdapter().getItem(0)).getmTxtData());
		// For a picture message, the text field holds the uploaded file name, and that file must
		// be served from the member's image folder.
		String picture = ((EMMessage) list.getAdapter().getItem(1)).getmTxtData();
		assertTrue(served(picture) > 0);
		assertEquals(clip, ((EMMessage) list.getAdapter().getItem(2)).getVoiceBody().getLocalUrl());
	}

	@Test
	public void recordingStopsAtThirtySecondsWhileTheFingerIsStillDown() throws Exception {
		talk.findViewById(R.id.btn_set_mode_voice).performClick();
		View speak = talk.findViewById(R.id.btn_press_to_speak);
		touch(speak, MotionEvent.ACTION_DOWN, 10);
		// Setting recordTime to 29.8 puts the recording 0.2 s short of the 30 s limit named in the
		// test. The recorder must then stop and write the clip while the finger is still down.
		VoiceRecorder recorder = ReflectionHelpers.getField(talk, "voiceRecorder");
		// 29.8 s of the recording have gone by
		ReflectionHelpers.setField(recorder, "recordTime", 29.8f);
		File clip = new File(recorder.getVoiceFilePath(), recorder.getVoiceFileName());
		// The clip file appears before the finger lifts, which shows the recording ended on its
		// own. The lift afterwards still sends exactly one message.
		Host.waitFor(clip::exists);
		touch(speak, MotionEvent.ACTION_UP, 10);
		Host.waitFor(() -> sent().getCount() == 1);
	}

	@Test
	public void aDiscardedRecordingEndsItsSamplingAndFreesTheMicrophone() throws Exception {
		VoiceRecorder recorder = ReflectionHelpers.getField(talk, "voiceRecorder");
		// Starts recording directly, with no touch. Reflection then pulls out the audio helper,
		// its MediaRecorder and the sampling thread.
		recorder.startRecording();
		AudioRecorderUtils audio = ReflectionHelpers.getField(recorder, "mAudioRecorder");
		MediaRecorder microphone = ReflectionHelpers.getField(audio, "mRecorder");
		Thread sampling = ReflectionHelpers.getField(recorder, "mRecordThread");
		List<Throwable> crashes = new ArrayList<Throwable>();
		// An exception on the sampling thread would otherwise only be printed. The handler
		// collects it so the test can require that there are none.
		sampling.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		Thread.sleep(300);
		recorder.discardRecording();
		// Waits up to 2 s for the sampling thread to end. The test fails if the thread is still
		// alive, if any crash was collected, or if the MediaRecorder is not in the released state.
		sampling.join(2000);
		assertFalse(sampling.isAlive());
		assertEquals(new ArrayList<Throwable>(), crashes);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) shadowOf(microphone)).getState());
	}

	/** A microphone held by another app: the recorder fails to start. */
	@Implements(MediaRecorder.class)
	public static class BusyMicrophone extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			throw new IllegalStateException("start failed");
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aClipThatCouldNotStartIsNotSent() throws Exception {
		VoiceRecorder recorder = ReflectionHelpers.getField(talk, "voiceRecorder");
		// an earlier clip lasted 2 s
		ReflectionHelpers.setField(recorder, "recordTime", 2.0f);
		talk.findViewById(R.id.btn_set_mode_voice).performClick();
		View speak = talk.findViewById(R.id.btn_press_to_speak);
		touch(speak, MotionEvent.ACTION_DOWN, 10);
		touch(speak, MotionEvent.ACTION_UP, 10);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		assertEquals(0, sent().getCount());
	}
}
