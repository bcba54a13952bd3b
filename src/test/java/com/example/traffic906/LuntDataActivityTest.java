/*
 * Tests the post detail screen. setUp seeds one post by LI with one reply, and openFirstPost opens
 * the forum, clicks its first post, builds LuntDataActivity from the captured intent and waits
 * until the single reply is shown. The fields forum, list and opened keep the forum side, so a
 * test can return the detail screen's result to it and check the row. The tests cover reading and
 * replying, a visitor being sent to login, and an intent without a post.
 */
package com.example.traffic906;

import static com.example.traffic906.LuntActivityTest.row;
import static com.example.traffic906.LuntActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/** A post's detail screen (LuntDataActivity): replies, a new reply, the visitor's way to login. */
@RunWith(RobolectricTestRunner.class)
public class LuntDataActivityTest {

	static final String WANG = "13900000001", LI = "13900000002";

	/**
	 * These three fields are set only by openFirstPost and are read afterwards by
	 * readAndReplyToAPost.
	 */
	LuntActivity forum;
	PullToRefreshListView list;
	Intent opened;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		StationServer.addUser(LI, "secret", "小李");
		Host.asMember(LI, "UpBbs", "msg", "五一路现在堵吗", "pic", "");
		// bbsid 1 refers to the post created on the line above; the whole class relies on that
		// post having id 1.
		Host.asMember(LI, "UpBbsReply", "bbsid", "1", "msg", "很堵,绕行吧");
	}

	/** Taps the forum's first row and opens the detail screen it starts; waits for the replies. */
	LuntDataActivity openFirstPost() throws Exception {
		forum = LuntActivityTest.open();
		list = forum.findViewById(R.id.list_lunt);
		// Position 1 is the first post, because position 0 of the list is the header.
		list.getRefreshableView().performItemClick(null, 1, 1);
		opened = shadowOf(forum).getNextStartedActivity();
		LuntDataActivity detail = Robolectric.buildActivity(LuntDataActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		LinearLayout replies = detail.findViewById(R.id.layout_pinglun);
		// One child is the seeded reply; until it appears the replies have not finished loading.
		Host.waitFor(() -> replies.getChildCount() == 1);
		return detail;
	}

	/** The user taps the edit box (Robolectric's getCurrentFocus answers only what a test sets). */
	static void focus(LuntDataActivity detail, EditText edit) {
		edit.requestFocus();
		shadowOf(detail).setCurrentFocus(edit);
	}

	@Test
	public void readAndReplyToAPost() throws Exception {
		Host.signIn(WANG, "secret", "老王");
		LuntDataActivity detail = openFirstPost();
		LinearLayout replies = detail.findViewById(R.id.layout_pinglun);
		TextView count = detail.findViewById(R.id.txt_pinlun);
		assertEquals("五一路现在堵吗", ((TextView) detail.findViewById(R.id.txt_comdata)).getText().toString());
		assertEquals("评论1条", count.getText().toString());
		assertEquals("很堵,绕行吧", text(replies.getChildAt(0), R.id.txt_comdata));
		assertEquals("小李", text(replies.getChildAt(0), R.id.txt_comtitle));

		EditText edit = detail.findViewById(R.id.edit_speak);
		focus(detail, edit);
		// With the box empty, send shows the toast and adds no reply view.
		detail.findViewById(R.id.txt_send).performClick();
		assertEquals("请输入评论内容~", ShadowToast.getTextOfLatestToast());
		assertEquals(1, replies.getChildCount());

		edit.setText("刚过,不堵了");
		detail.findViewById(R.id.txt_send).performClick();
		assertEquals("刚过,不堵了", text(replies.getChildAt(0), R.id.txt_comdata));
		assertEquals("老王", text(replies.getChildAt(0), R.id.txt_comtitle));
		assertEquals("", edit.getText().toString());
		Host.waitFor(() -> count.getText().toString().equals("评论2条"));
		// The server lists replies newest first, so index 0 is the reply just sent and there are
		// two in all.
		JSONArray onServer = new JSONObject(Host.asMember(WANG, "GetBbsReply", "id", "1")).getJSONArray("info");
		assertEquals(2, onServer.length());
		assertEquals("刚过,不堵了", onServer.getJSONObject(0).getString("Content"));

		// back to the forum: the row counts the new reply
		detail.findViewById(R.id.car_del).performClick();
		shadowOf(forum).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("2", text(row(list, 0), R.id.lunt_pinlun));
	}

	@Test
	public void aVisitorIsSentToLoginToReplyOrPraise() throws Exception {
		LuntDataActivity detail = openFirstPost();
		EditText edit = detail.findViewById(R.id.edit_speak);
		focus(detail, edit);
		edit.setText("我也想说");
		detail.findViewById(R.id.txt_send).performClick();
		// For a visitor both send and praise open the login screen, and the reply list keeps only
		// the seeded reply.
		assertEquals("您还未登录,请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.layout_sendprise).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.layout_pinglun)).getChildCount());
	}

	@Test
	public void withoutAPostTheScreenStaysOpen() throws Exception {
		Host.signIn(WANG, "secret", "老王");
		// An extras bundle with no post: the screen must not start refreshing, and a praise click
		// must not finish it.
		Intent empty = new Intent().putExtras(new Bundle());
		LuntDataActivity detail = Robolectric.buildActivity(LuntDataActivity.class, empty).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(((PullToRefreshScrollView) detail.findViewById(R.id.pullflash_view)).isRefreshing());
		detail.findViewById(R.id.layout_sendprise).performClick();
		assertFalse(detail.isFinishing());
	}
}
