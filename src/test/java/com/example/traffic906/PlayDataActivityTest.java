/*
 * Tests PlayDataActivity, the event detail screen, opened the way a user reaches it: through the
 * forum's events tab. The tests cover joining through a confirmation dialog and cancelling, a full
 * event refused with the server's message, an ended event's disabled button and a visitor sent to
 * login. They also cover page scrolling from the picture area and opening with no event extras.
 * The static helpers open, label, joined, touch and dragUp are package-visible, so other tests can
 * reuse them.
 */
package com.example.traffic906;

import static com.example.traffic906.LuntActivityTest.posts;
import static com.example.traffic906.LuntActivityTest.row;
import static com.example.traffic906.LuntActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvebex.view.MyViewPaperScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/** An event's detail screen (PlayDataActivity): join with a confirmation, cancel, the refusals. */
@RunWith(RobolectricTestRunner.class)
public class PlayDataActivityTest {

	static final String WANG = "13900000001";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** Opens the forum's events tab and taps the event with the theme; waits for its details. */
	static PlayDataActivity open(String theme) throws Exception {
		// Going through the forum means the activity gets exactly the intent that the event list
		// builds.
		LuntActivity forum = LuntActivityTest.open();
		forum.findViewById(R.id.relayout_play).performClick();
		// Advances the main looper 200 ms so the tab switch and its load request can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		PullToRefreshListView list = forum.findViewById(R.id.list_play);
		// The list is ready once it shows all three seeded events.
		Host.waitFor(() -> posts(list) == 3);
		int i = 0;
		// Finds the row whose name matches the theme by a linear scan from the top.
		while (!text(row(list, i), R.id.play_name).equals(theme)) {
			i++;
		}
		// The position is shifted by one past the refreshable list's header row.
		list.getRefreshableView().performItemClick(null, i + 1, i + 1);
		Intent intent = shadowOf(forum).getNextStartedActivity();
		PlayDataActivity event = Robolectric.buildActivity(PlayDataActivity.class, intent).setup().get();
		// A non-empty detail text signals that the event's details have loaded.
		Host.waitFor(() -> label(event, R.id.txtplay_data).length() > 0);
		return event;
	}

	static String label(PlayDataActivity event, int id) {
		return ((TextView) event.findViewById(id)).getText().toString();
	}

	static int joined(String telephone) throws Exception {
		// Counts the entries in the info array of the server's GetJoinActivity reply for that
		// member.
		return new JSONObject(Host.asMember(telephone, "GetJoinActivity")).getJSONArray("info").length();
	}

	@Test
	public void joinThenCancel() throws Exception {
		Host.signIn(WANG, "secret", "老王");
		PlayDataActivity event = open("周末自驾鼓岭一日游");
		assertEquals("周末自驾鼓岭一日游", label(event, R.id.txt_theme));
		assertEquals("鼓岭景区停车场", label(event, R.id.play_location));
		assertTrue(label(event, R.id.txtplay_data).startsWith("周末一起自驾上鼓岭"));
		assertEquals("立即报名", label(event, R.id.txt_baoming));
		assertEquals("0人已报名", label(event, R.id.txt_baom));
		Host.swipeTwoPictures(event.getWindow().getDecorView(), R.id.index_product_images_container,
				R.id.index_product_images_indicator);

		event.findViewById(R.id.txt_baoming).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("活动参加?", shadowOf(confirm).getTitle().toString());
		// In this dialog, the negative button is the one that confirms joining.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> label(event, R.id.txt_baoming).equals("取消报名"));
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1人已报名", label(event, R.id.txt_baom));
		assertEquals(1, joined(WANG));

		event.findViewById(R.id.txt_baoming).performClick();
		Host.waitFor(() -> label(event, R.id.txt_baoming).equals("立即报名"));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0人已报名", label(event, R.id.txt_baom));
		assertEquals(0, joined(WANG));
	}

	@Test
	public void aFullEventRefusesWithTheServersWord() throws Exception {
		// Two other members join event id 2 first, so the count shows 2 and the server refuses
		// WANG's join.
		for (String telephone : new String[] {"13900000002", "13900000003"}) {
			StationServer.addUser(telephone, "secret", telephone);
			Host.asMember(telephone, "JoinActivity", "activityid", "2", "flag", "1");
		}
		Host.signIn(WANG, "secret", "老王");
		PlayDataActivity event = open("文明驾驶知识竞赛");
		assertEquals("2人已报名", label(event, R.id.txt_baom));
		event.findViewById(R.id.txt_baoming).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> "报名名额已满".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("立即报名", label(event, R.id.txt_baoming));
		assertEquals(0, joined(WANG));
	}

	@Test
	public void anOverEventCannotBeJoinedAndAVisitorIsSentToLogin() throws Exception {
		// No one signs in in this test, so both screens are seen as a visitor.
		PlayDataActivity over = open("春节平安回家车队");
		assertEquals("已结束", label(over, R.id.txt_baoming));
		assertFalse(over.findViewById(R.id.txt_baoming).isEnabled());

		PlayDataActivity event = open("周末自驾鼓岭一日游");
		event.findViewById(R.id.txt_baoming).performClick();
		assertEquals("您还未登录,请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(event).getNextStartedActivity().getComponent().getClassName());
	}

	/** The finger at (x, y) of the event's page, as a touch of the screen reaches it. */
	static void touch(MyViewPaperScrollView page, int action, float x, float y) {
		// Down time and event time are the same instant, and the meta state is 0.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Drags the page up from the pictures at x; tells if it scrolled, and scrolls back. */
	static boolean dragUp(MyViewPaperScrollView page, float x) {
		// The finger goes down at y 140, moves to 110, 80, 50 and 20, and lifts at 20: a 120-pixel
		// drag upward.
		touch(page, MotionEvent.ACTION_DOWN, x, 140);
		for (int y = 110; y > 0; y -= 30) {
			touch(page, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(page, MotionEvent.ACTION_UP, x, 20);
		// Any positive scroll counts; scrolling back to 0 lets the next drag start from the top.
		boolean scrolled = page.getScrollY() > 0;
		page.scrollTo(0, 0);
		return scrolled;
	}

	@Test
	public void thePageScrollsUpFromThePicturesAlsoAfterASwipe() throws Exception {
		// the pictures get their height from the screen's, as MainActivity stores it on a phone
		BaseApplication.setMyheigh(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels);
		PlayDataActivity event = open("周末自驾鼓岭一日游");
		MyViewPaperScrollView page = event.findViewById(R.id.pull_refresh_scrollview);
		assertTrue(dragUp(page, 200));
		// a swipe to the left across the pictures, drifting a little down, that the system cancels
		// (as when the notification shade is pulled down)
		touch(page, MotionEvent.ACTION_DOWN, 160, 60);
		touch(page, MotionEvent.ACTION_MOVE, 100, 78);
		touch(page, MotionEvent.ACTION_CANCEL, 100, 78);
		// The page must still scroll when dragged from another x after the cancelled swipe.
		assertTrue(dragUp(page, 100));
	}

	@Test
	public void withoutAnEventTheScreenStillOpens() throws Exception {
		// The bundle is empty, so the screen receives no event extras.
		Intent empty = new Intent().putExtras(new Bundle());
		PlayDataActivity event = Robolectric.buildActivity(PlayDataActivity.class, empty).setup().get();
		// Runs everything posted to the main looper before checking the indicator.
		shadowOf(Looper.getMainLooper()).idle();
		// With no event there are no pictures, so the indicator stays hidden.
		assertEquals(View.GONE, event.findViewById(R.id.index_product_images_indicator).getVisibility());
	}
}
