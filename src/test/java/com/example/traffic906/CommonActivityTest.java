/*
 * Drives the side menu through the cameras screen twice, first signed out and then signed in. The
 * menu opens from its button and closes on a touch of the content. The head picture leads to login
 * or to the member's page, and menu rows start their screens and finish this one. tap and touch
 * build bare touch events, so the views react as they would to a finger.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.dalvebex.persactivity.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The side menu of the screens under it, here the cameras screen. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void sideMenuLeadsOnFromAScreenAndClosesIt() throws Exception {
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
		// Signed out, the name line shows the login prompt instead of a nickname.
		assertEquals("请登录", video.txt_username.getText().toString());
		video.mImage_Menu.performClick();
		assertTrue(video.resideMenu.isOpened());
		// A single down touch on the content closes the menu and starts nothing.
		touch(video.fm_video, MotionEvent.ACTION_DOWN);
		assertFalse(video.resideMenu.isOpened());
		assertNull(shadowOf(video).getNextStartedActivity());
		video.image_headpic.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
		// The forum row is pressed with a down and an up touch, and leaving for the forum finishes
		// the cameras screen.
		tap(video.frind_layout);
		assertEquals(LuntActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
		assertTrue(video.isFinishing());

		// Signing in stores the member in the application, and a freshly built screen reads the
		// nickname from it on creation.
		Host.signIn("13905910001", "secret1", "老王");
		video = Robolectric.buildActivity(VideoActivity.class).setup().get();
		assertEquals("老王", video.txt_username.getText().toString());
		video.image_headpic.performClick();
		assertEquals(UserActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
		// The main row starts nothing from here, yet the screen still finishes.
		tap(video.main_layout);
		assertNull(shadowOf(video).getNextStartedActivity());
		assertTrue(video.isFinishing());
	}

	private static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
	}

	private static void touch(View view, int action) {
		// Down time and event time are both 0. The point (10, 10) falls inside any view at least
		// 11 pixels wide and high.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}
}
