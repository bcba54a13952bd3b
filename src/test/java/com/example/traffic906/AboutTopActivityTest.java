/*
 * Opens the related-links screen for article "3" and, once the links arrive from the server,
 * checks their two titles in order. It then taps the first link and expects the screen to start
 * itself again for article "1" and to finish.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The related links of a top article (AboutTopActivity, extra TopId). */
@RunWith(RobolectricTestRunner.class)
public class AboutTopActivityTest {

	@Before
	public void setUp() throws Exception {
		// Puts the server back into its seeded state before each test, so the links the test
		// expects come from a known state.
		Host.setUp();
	}

	@Test
	public void relatedLinksOpenTheirOwn() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutTopActivity.class).putExtra("TopId", "3");
		AboutTopActivity about = Robolectric.buildActivity(AboutTopActivity.class, intent).setup().get();
		LinearLayout related = about.findViewById(R.id.layout_relevant);
		// The rows are added only after the network reply, so the looper is run until both exist;
		// checking earlier would see an empty layout.
		Host.waitFor(() -> related.getChildCount() == 2);
		assertEquals("五一假期出行指南", ((TextView) related.getChildAt(0)).getText().toString());
		assertEquals("雨天行车注意事项", ((TextView) related.getChildAt(1)).getText().toString());
		related.getChildAt(0).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(AboutTopActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("TopId"));
		// A tap on a link replaces this screen instead of stacking a second copy on top of it.
		assertTrue(about.isFinishing());
	}
}
