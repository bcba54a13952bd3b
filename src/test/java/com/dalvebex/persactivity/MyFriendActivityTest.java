/*
 * Tests the "my posts" list reached from the personal centre. setUp creates a second member who
 * posts once, so the list must leave out other members' posts. open builds the personal centre,
 * clicks its posts row, and starts the list with the intent that click produced. The first test
 * posts twice and adds one reply from the other member. It checks that only the two own posts
 * appear, newest first, with the reply count and the picture strip, and that clicking a row opens
 * the post's detail. The second test posts nothing and expects the empty notice and an empty list.
 */
package com.dalvebex.persactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvebex.data.LuntItemData;
import com.example.traffic906.Host;
import com.example.traffic906.LuntDataActivity;
import com.example.traffic906.PersonActivity;
import com.example.traffic906.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import station.StationServer;

/** "My posts" (MyFriendActivity) from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class MyFriendActivityTest {

	static final String WANG = "13900000001", LI = "13900000002";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		StationServer.addUser(LI, "secret", "小李");
		// This post belongs to the other member and must not appear in either test's list.
		Host.asMember(LI, "UpBbs", "msg", "小李的帖子", "pic", "");
	}

	/** Opens "my posts" from the personal centre as the signed-in member. */
	public static MyFriendActivity open() {
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		person.findViewById(R.id.relayout_myhuati).performClick();
		Intent intent = shadowOf(person).getNextStartedActivity();
		return Robolectric.buildActivity(MyFriendActivity.class, intent).setup().get();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void myPostsListOnlyMine() throws Exception {
		Host.signIn(WANG, "secret", "老王");
		Host.asMember(WANG, "UpBbs", "msg", "我的第一帖", "pic", "");
		Host.asMember(WANG, "UpBbs", "msg", "我的第二帖", "pic", "a.jpg|b.jpg");
		// The reply targets bbsid 3, and the row of the second post is the one asserted with one
		// comment.
		Host.asMember(LI, "UpBbsReply", "bbsid", "3", "msg", "顶");
		MyFriendActivity mine = open();
		ListView list = mine.findViewById(R.id.list_myplay);
		Host.waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is the later post, so the list runs newest first.
		assertEquals("我的第二帖", text(row, R.id.txt_comdata));
		assertEquals("1", text(row, R.id.lunt_pinlun));
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.layout_hscr)).getChildCount());
		assertEquals("我的第一帖", text(list.getAdapter().getView(1, null, list), R.id.txt_comdata));
		assertEquals(View.GONE, mine.findViewById(R.id.txt_no).getVisibility());

		// Position 1 is the older post. The click goes through the ListView, so its item-click
		// listener receives it.
		list.performItemClick(null, 1, 1);
		Intent opened = shadowOf(mine).getNextStartedActivity();
		assertEquals(LuntDataActivity.class.getName(), opened.getComponent().getClassName());
		// The post travels to the detail page as a serializable LuntItemData under "comdata".
		assertEquals("我的第一帖", ((LuntItemData) opened.getSerializableExtra("comdata")).getContent());
	}

	@Test
	public void noPostsSaysSo() throws Exception {
		Host.signIn(WANG, "secret", "老王");
		MyFriendActivity mine = open();
		// With no posts of the member's own, the empty notice appears once loading ends, and the
		// list has no rows.
		Host.waitFor(() -> mine.findViewById(R.id.txt_no).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) mine.findViewById(R.id.list_myplay)).getAdapter().getCount());
	}
}
