/*
 * Tests the forum list screen against StationServer. Posts and praises are created on the server
 * through Host.asMember, the screen is opened with open(), and rows are read by binding them
 * through the list adapter with row() and text(). posts() counts data rows without headers or
 * footers, and pull() scrolls to an edge and drags once more to trigger paging or refresh. The
 * tests cover pages of 20, praise and its withdrawal, the count carried back from the detail
 * screen, and the order of the events tab.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvebex.data.LuntItemData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/** The forum (LuntActivity): posts, paging, praise, the row after the detail screen, the events tab. */
@RunWith(RobolectricTestRunner.class)
public class LuntActivityTest {

	/**
	 * Phone numbers that serve as member ids; LuntDataActivityTest declares the same values so
	 * both classes see the same members.
	 */
	static final String WANG = "13900000001", LI = "13900000002";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** Opens the forum from the side menu and waits until the first page is shown. */
	static LuntActivity open() throws Exception {
		LuntActivity activity = Robolectric.buildActivity(LuntActivity.class).setup().get();
		// Advancing the main looper 200 ms lets the first load start before the wait for the end
		// of refreshing; otherwise isRefreshing could already be false before any request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		PullToRefreshListView list = activity.findViewById(R.id.list_lunt);
		Host.waitFor(() -> !list.isRefreshing());
		return activity;
	}

	/** Row i of a pull-to-refresh list as its adapter binds it (the list's first row is its header). */
	static View row(PullToRefreshListView list, int i) {
		ListView rows = list.getRefreshableView();
		// The index is shifted by one to skip the header, and a null convertView makes the adapter
		// bind a fresh view, so reading a row leaves the list's own views alone.
		return rows.getAdapter().getView(i + 1, null, rows);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int posts(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		// For example, an adapter count of 22 with one header and one footer gives 20 posts.
		return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** Scrolls the list to its end (up) or top (down) and pulls once more. */
	static void pull(PullToRefreshListView list, boolean up) {
		ListView rows = list.getRefreshableView();
		// At most ten drags, each followed by a second of looper time so the fling settles, and it
		// stops early once the last row (up) or first row (down) is visible.
		for (int i = 0; i < 10 && (up ? rows.getLastVisiblePosition() < rows.getCount() - 1
				: rows.getFirstVisiblePosition() > 0); i++) {
			Host.drag(list, up ? -400 : 400);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// This last drag is the pull itself: the list only loads from its edge, so the scrolling
		// above must reach it first.
		Host.drag(list, up ? -400 : 400);
	}

	@Test
	public void postsLoadAndPageOnPullUp() throws Exception {
		StationServer.addUser(WANG, "secret", "老王");
		for (int i = 1; i <= 25; i++) {
			Host.asMember(WANG, "UpBbs", "msg", "帖子" + i, "pic", "");
		}
		PullToRefreshListView list = open().findViewById(R.id.list_lunt);
		// With 25 posts the first page holds the 20 newest, newest first, so row 0 is post 25.
		assertEquals(20, posts(list));
		assertEquals("帖子25", text(row(list, 0), R.id.txt_comdata));
		assertEquals("老王", text(row(list, 0), R.id.txt_comtitle));

		// The second page adds the remaining 5, making 25, with the oldest post last at index 24.
		pull(list, true);
		Host.waitFor(() -> posts(list) == 25);
		assertEquals("帖子1", text(row(list, 24), R.id.txt_comdata));
		// the end: an empty page adds nothing and the next pull asks for it again
		pull(list, true);
		Host.waitFor(() -> !list.isRefreshing());
		assertEquals(25, posts(list));

		Host.asMember(WANG, "UpBbs", "msg", "帖子26", "pic", "");
		// Pulling down reloads page 0 and replaces the list, so the count falls from 25 to 20 with
		// the new post on top.
		pull(list, false);
		Host.waitFor(() -> posts(list) == 20);
		assertEquals("帖子26", text(row(list, 0), R.id.txt_comdata));
	}

	@Test
	public void praiseAndWithdrawShowTheServersCount() throws Exception {
		StationServer.addUser(LI, "secret", "小李");
		Host.asMember(LI, "UpBbs", "msg", "五一路堵车", "pic", "");
		// LI praises post 1 before the screen opens, so the row starts at a count of 1.
		Host.asMember(LI, "PraiseBBS", "id", "1", "flag", "1");
		LuntActivity activity = open();
		PullToRefreshListView list = activity.findViewById(R.id.list_lunt);
		assertEquals("1", text(row(list, 0), R.id.txt_zang2));

		row(list, 0).findViewById(R.id.layout_zan).performClick();
		// A visitor's praise only shows the toast and opens the login screen; the count is not
		// changed.
		assertEquals("您还未登录,请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Host.signIn(WANG, "secret", "老王");
		row(list, 0).findViewById(R.id.layout_zan).performClick();
		// The first click raises the count from 1 to 2 and shows the pressed icon, and the second
		// click withdraws it back to 1.
		Host.waitFor(() -> text(row(list, 0), R.id.txt_zang2).equals("2"));
		assertEquals(R.drawable.icon_zan_day_pressed, praiseIcon(row(list, 0)));

		row(list, 0).findViewById(R.id.layout_zan).performClick();
		Host.waitFor(() -> text(row(list, 0), R.id.txt_zang2).equals("1"));
		assertEquals(R.drawable.icon_zan_day_normal, praiseIcon(row(list, 0)));
		// The server's own count must also be 1, so the row and the server agree after the
		// withdrawal.
		assertEquals("1", serverPost(WANG, 0).getPraiseCount());
	}

	static int praiseIcon(View row) {
		// getCreatedFromResId tells which drawable resource the icon was loaded from, which
		// separates the pressed and normal icons.
		return shadowOf(((ImageView) row.findViewById(R.id.image_zang)).getDrawable()).getCreatedFromResId();
	}

	/** Post i of the first page as the server lists it for the member. */
	static LuntItemData serverPost(String telephone, int i) throws Exception {
		// Asks for page 0 with a page size of 20 as the given member, then parses entry i of the
		// info array into LuntItemData with Gson.
		String info = new org.json.JSONObject(Host.asMember(telephone, "GetBBS", "pagesize", "20", "page", "0"))
				.getJSONArray("info").getString(i);
		return new com.google.gson.Gson().fromJson(info, LuntItemData.class);
	}

	@Test
	public void theDetailScreensCountsGoToTheRowItOpened() throws Exception {
		Host.signIn(WANG, "secret", "老王");
		Host.asMember(WANG, "UpBbs", "msg", "第一帖", "pic", "");
		Host.asMember(WANG, "UpBbs", "msg", "第二帖", "pic", "");
		LuntActivity activity = open();
		PullToRefreshListView list = activity.findViewById(R.id.list_lunt);

		// the second row's comment button opens its post; praised there, then back
		row(list, 1).findViewById(R.id.layout_pinlun).performClick();
		// Row 1 holds the first post because the list shows the newest first.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("第一帖", ((LuntItemData) opened.getSerializableExtra("comdata")).getContent());
		LuntDataActivity detail = Robolectric.buildActivity(LuntDataActivity.class, opened).setup().get();
		detail.findViewById(R.id.layout_sendprise).performClick();
		Host.waitFor(() -> ((TextView) detail.findViewById(R.id.txt_zang2)).getText().toString().equals("1"));
		detail.findViewById(R.id.car_del).performClick();
		// Hands the detail screen's result back to the forum as the system would on return, so the
		// forum's result handler updates the row it opened.
		shadowOf(activity).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

		assertEquals("1", text(row(list, 1), R.id.txt_zang2));
		assertEquals(R.drawable.icon_zan_day_pressed, praiseIcon(row(list, 1)));
		// Row 0 stays at 0 with the normal icon, which shows the update went only to the row that
		// was opened.
		assertEquals("0", text(row(list, 0), R.id.txt_zang2));
		assertEquals(R.drawable.icon_zan_day_normal, praiseIcon(row(list, 0)));
	}

	@Test
	public void eventsTabListsRunningEventsFirst() throws Exception {
		LuntActivity activity = open();
		activity.findViewById(R.id.relayout_play).performClick();
		// The events tab hides the add button, so posting is only offered on the forum tab.
		assertEquals(View.GONE, activity.findViewById(R.id.image_add).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		PullToRefreshListView list = activity.findViewById(R.id.list_play);
		// The seed holds three events; waiting for all of them avoids reading a half-loaded list.
		Host.waitFor(() -> posts(list) == 3);
		// the server lists them newest first: 春节平安回家车队 (over), 文明驾驶知识竞赛, 周末自驾鼓岭一日游
		String[] themes = {"文明驾驶知识竞赛", "周末自驾鼓岭一日游", "春节平安回家车队"};
		String[] tags = {"进行中", "进行中", "已结束"};
		for (int i = 0; i < 3; i++) {
			assertEquals(themes[i], text(row(list, i), R.id.play_name));
			assertEquals(tags[i], text(row(list, i), R.id.status));
		}
		// The play_time text ends with a bar and the number of places; the regex drops everything
		// up to the last bar.
		assertEquals("30名额", text(row(list, 1), R.id.play_time).replaceAll(".*\\|", ""));
	}
}
