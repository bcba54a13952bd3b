package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvebex.data.UserData;
import com.dalvebex.httputil.PostTools;
import com.dalvebex.util.Md5Cipher;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import station.StationServer;

/**
 * Host configuration for running the app in Robolectric (the start and the tests): the stand-in server,
 * media that MediaPlayer.create can open, and the GpsStatus calls that a KitKat-era app may make.
 */
public final class Host {

	private Host() {
	}

	/**
	 * Starts the stand-in server (once per JVM) with its seeded state and lets MediaPlayer.create open the
	 * app's sounds.
	 */
	public static void setUp() throws Exception {
		StationServer.start();
		// Reset on every test, so users, posts and pushes added by one test never reach the next.
		StationServer.reset();
		// Every data source reports a 200 ms duration and no preparation delay, so a clip the app
		// plays ends within a fraction of a second of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/**
	 * The device's media store as far as a camera request needs it: starting ACTION_IMAGE_CAPTURE with a file
	 * EXTRA_OUTPUT (targetSdk below 30) first asks it to scan the file; the file:// URI stays. Registered for
	 * every run in robolectric.properties.
	 */
	@Implements(MediaStore.class)
	public static class MediaScanShadow {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	/** Registers a member on the server and logs the app in as LoginActivity leaves it. */
	public static BaseApplication signIn(String telephone, String password, String nickname) throws Exception {
		StationServer.addUser(telephone, password, nickname);
		// The password goes out MD5-hashed as the login form sends it. The reply's "info" is the
		// token, and the first "UserInfo" entry is the user as JSON.
		JSONObject reply = new JSONObject(PostTools.getAllPostResult(BaseApplication.HTTPURL
				+ "action=login&telephone=" + telephone + "&pwd=" + Md5Cipher.encrypt(password) + "&usertype=0"));
		BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
		application.setTelephone(telephone);
		application.setAccessToken(reply.getString("info"));
		application.setUser(new Gson().fromJson(reply.getJSONArray("UserInfo").getString(0), UserData.class));
		return application;
	}

	/** Taps a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog shown last and lets its listener run. */
	public static void tapDialog(int which) {
		// The looper runs after the click, so work the listener posts is done before the caller
		// checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls a server action as the member's app does (telephone and token sent), e.g. to post or earn coins. */
	public static String asMember(String telephone, String action, String... keyValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("telephone", telephone));
		params.add(new BasicNameValuePair("token", StationServer.token(telephone)));
		// keyValues alternates key and value. An odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		}
		return PostTools.getPostResult(BaseApplication.HTTPURL + "action=" + action, params);
	}

	/** Runs the main looper, letting network threads answer, until the condition holds (at most 10 s). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The short sleep gives the network threads time to answer between looper passes.
			Thread.sleep(20);
		}
		// Checked once more after the deadline, so the failure carries this message.
		assertTrue("condition not met within 10 s", condition.getAsBoolean());
	}

	/**
	 * Swipes a two-picture carousel (its pages: a copy of picture 2, pictures 1 and 2, a copy of picture 1): it
	 * opens on picture 1, and each swipe, on past picture 2 and back past picture 1 too, lights the dot of the
	 * picture shown.
	 */
	public static void swipeTwoPictures(View screen, int pagerId, int dotsId) {
		ViewPager pager = screen.findViewById(pagerId);
		LinearLayout dots = screen.findViewById(dotsId);
		// Page index equals picture number after each swipe. Page 2 is picture 2. Page 3, the copy
		// of picture 1, moves the pager to page 1. Page 0, the copy of picture 2, moves it to page
		// 2.
		int[] swipes = {2, 3, 0};
		int[] pictures = {2, 1, 2};
		assertPictureShown(pager, dots, 1);
		for (int i = 0; i < swipes.length; i++) {
			pager.setCurrentItem(swipes[i]);
			shadowOf(Looper.getMainLooper()).idle();
			assertPictureShown(pager, dots, pictures[i]);
		}
	}

	private static void assertPictureShown(ViewPager pager, LinearLayout dots, int picture) {
		assertEquals(picture, pager.getCurrentItem());
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Only dot n - 1 (for picture n) shows the "on" drawable; every other dot shows "off".
			assertEquals("dot " + (i + 1) + " with picture " + picture,
					i == picture - 1 ? R.drawable.umeng_socialize_follow_on : R.drawable.umeng_socialize_follow_off,
					shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
	}

	/** Drags a finger over the view by dy pixels (dy > 0: down), as a user pulls a list to reload or page on. */
	public static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		// The finger starts 10 px in from the edge it moves away from: the top for a downward
		// drag, the bottom for an upward one.
		float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 10 ms apart, each dy / 10. For dy = 300 that is 30 px steps, with the finger
		// lifting at 110 ms on y + 300.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Robolectric refuses the GpsStatus listener above API 30; real Android keeps it for targetSdk 19. */
	@Implements(LocationManager.class)
	public static class GpsStatusShadow extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Reporting success and ignoring removal lets the app's listener calls go through.
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	/**
	 * The device's microphone: Robolectric's MediaRecorder writes nothing, so a stopped recorder leaves a short
	 * AMR-NB clip (header and silent frames) in its output file, as a device's would.
	 */
	@Implements(MediaRecorder.class)
	public static class MicrophoneShadow extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			// The clip is written only after the recorder has stopped. A write failure fails the
			// test instead of leaving an empty file.
			super.stop();
			byte[] frames = new byte[50];
			Arrays.fill(frames, (byte) 0x7C);
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\n".getBytes("US-ASCII"));
				out.write(frames);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
