/*
 * Opens MyPlayActivity the way the personal centre does, through PersonActivity's events entry,
 * with a member signed in before each test. It checks the joined-events list and its empty state.
 * One test joins an event through a direct server call and follows the row into PlayDataActivity.
 */
package com.dalvebex.persactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.traffic906.Host;
import com.example.traffic906.PersonActivity;
import com.example.traffic906.PlayDataActivity;
import com.example.traffic906.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "My events" (MyPlayActivity) from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class MyPlayActivityTest {

	static final String WANG = "13900000001";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.signIn(WANG, "secret", "老王");
	}

	static MyPlayActivity open() {
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		person.findViewById(R.id.layout_play).performClick();
		// The intent PersonActivity starts is reused to build MyPlayActivity, so its extras reach
		// the screen as they would in the app.
		Intent intent = shadowOf(person).getNextStartedActivity();
		return Robolectric.buildActivity(MyPlayActivity.class, intent).setup().get();
	}

	@Test
	public void myEventsListTheOnesJoined() throws Exception {
		// The event is joined on the server before the screen opens, so the list's first load
		// already contains it.
		Host.asMember(WANG, "JoinActivity", "activityid", "1", "flag", "1");
		MyPlayActivity mine = open();
		ListView list = mine.findViewById(R.id.list_myplay);
		// The count is awaited rather than asserted at once, so the test does not depend on the
		// list filling synchronously.
		Host.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("周末自驾鼓岭一日游", ((TextView) row.findViewById(R.id.play_name)).getText().toString());
		assertEquals("进行中", ((TextView) row.findViewById(R.id.status)).getText().toString());

		// With a null view, performItemClick still reaches the item listener for position 0; the
		// intent it starts builds PlayDataActivity.
		list.performItemClick(null, 0, 0);
		PlayDataActivity event = Robolectric.buildActivity(PlayDataActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		TextView button = event.findViewById(R.id.txt_baoming);
		// The join state is awaited on the button; the count line then shows this member as the
		// only signup.
		Host.waitFor(() -> button.getText().toString().equals("取消报名"));
		assertEquals("1人已报名", ((TextView) event.findViewById(R.id.txt_baom)).getText().toString());
	}

	@Test
	public void noEventsSaysSo() throws Exception {
		MyPlayActivity mine = open();
		// With nothing joined, only the visibility of the empty-state view is checked.
		Host.waitFor(() -> mine.findViewById(R.id.txt_no).getVisibility() == View.VISIBLE);
	}
}
