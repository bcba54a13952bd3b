/*
 * Tests the traffic-violation query opened from the personal hub. setUp resets the stored
 * preferences, so no car is saved when a test begins. fill types city, plate, frame and engine
 * numbers and taps query. answer waits until the progress dialog gives way to the result dialog
 * and returns its message. The test shows that a query is refused until a plate region is chosen.
 * It picks a region through ShortNameList, gets the violations, and checks that the car was saved.
 * The hub then shows its new-message marker, and a reopened query is prefilled; a different plate
 * reports no violations.
 */
package com.dalvebex.persactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.example.traffic906.Host;
import com.example.traffic906.PersonActivity;
import com.example.traffic906.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The violation check (FindWZActivity), opened from the hub. */
@RunWith(RobolectricTestRunner.class)
public class FindWZActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Preferences must be initialised before they are cleared. Otherwise a car saved by an
		// earlier test would prefill the form.
		KBSpreferences.initPreferences(RuntimeEnvironment.getApplication());
		KBSpreferences.clearAllConfig();
	}

	private static void fill(FindWZActivity query, String plate) {
		((EditText) query.findViewById(R.id.cx_city)).setText("福州");
		((EditText) query.findViewById(R.id.chepai_number)).setText(plate);
		((EditText) query.findViewById(R.id.chejia_number)).setText("lfv2a21k");
		((EditText) query.findViewById(R.id.engine_number)).setText("e0123");
		query.findViewById(R.id.btn_query).performClick();
	}

	private static String answer() throws Exception {
		// the query shows a ProgressDialog (an AlertDialog) until the answer's dialog replaces it
		Host.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void violationsOfTheSavedCarAndTheHubsMarker() throws Exception {
		PersonActivity hub = Robolectric.buildActivity(PersonActivity.class).setup().get();
		hub.findViewById(R.id.layout_wz).performClick();
		FindWZActivity query = Robolectric.buildActivity(FindWZActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		fill(query, "a12345");
		// With no region chosen, the query stops at a toast and sends nothing.
		assertEquals("请选择车牌归属地", ShadowToast.getTextOfLatestToast());

		query.findViewById(R.id.btn_cpsz).performClick();
		Intent region = shadowOf(query).getNextStartedActivityForResult().intent;
		ShortNameList names = Robolectric.buildActivity(ShortNameList.class, region).setup().get();
		shadowOf((GridView) names.findViewById(R.id.gv_1)).performItemClick(23);
		// Robolectric does not route a result between activities built separately, so the picker's
		// result is handed to the query by hand.
		shadowOf(query).receiveResult(region, shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
		fill(query, "a12345");
		// Only the start of the answer is checked: the summary line and the first violation.
		assertTrue(answer().startsWith("共2条违章, 罚款350元, 扣6分\n\n2015-03-02 08:15\n五四路与东街交叉口"));
		// The lower-case input is saved in upper case, and the plate is stored with its region
		// prefix.
		assertEquals("闽A12345", KBConfig.getCarNum());
		assertEquals("LFV2A21K", KBConfig.getCarJia());
		assertEquals("E0123", KBConfig.getCarFdj());
		assertEquals("福州", KBConfig.getCarCityName());

		// the next visit to the hub checks the saved car
		PersonActivity next = Robolectric.buildActivity(PersonActivity.class).setup().get();
		// The hub checks the saved car after it starts, so the test waits for the marker.
		Host.waitFor(() -> next.findViewById(R.id.image_newmsg).getVisibility() == View.VISIBLE);

		FindWZActivity again = Robolectric.buildActivity(FindWZActivity.class).setup().get();
		// The plate field is prefilled without the region prefix, which is kept separately.
		assertEquals("A12345", ((EditText) again.findViewById(R.id.chepai_number)).getText().toString());
		fill(again, "A66666");
		assertEquals("恭喜,您的车辆没有违章记录", answer());
	}
}
