/*
 * Tests the car brand picker. The first test opens it from the profile row for a result and waits
 * for the 60 built-in brands. It reads the name row 9 shows, picks that row, and checks that the
 * picker returns result code 11 with that name under "carname". The result is then handed back to
 * the profile, which displays the name. The second test opens the picker directly and feeds
 * getResult a JSON array with one more brand, which then sits at position 60 and is returned when
 * picked.
 */
package com.dalvebex.persactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.example.traffic906.Host;
import com.example.traffic906.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The car brand picker (MyCarActivity), as the profile opens it. */
@RunWith(RobolectricTestRunner.class)
public class MyCarActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void pickReturnsTheBrandTheRowShows() throws Exception {
		Host.signIn("13200000008", "pw", "老林");
		UserActivity profile = Robolectric.buildActivity(UserActivity.class).setup().get();
		profile.findViewById(R.id.relayout_community).performClick();
		android.content.Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		MyCarActivity cars = Robolectric.buildActivity(MyCarActivity.class, pick).setup().get();
		ListView list = cars.findViewById(R.id.list_mycar);
		Host.waitFor(() -> list.getAdapter().getCount() == 60);
		// The expected name is read from the row itself instead of fixed in the test.
		String shown = ((TextView) list.getAdapter().getView(9, null, list).findViewById(R.id.car_name)).getText()
				.toString();
		shadowOf(list).performItemClick(9);
		assertEquals(11, shadowOf(cars).getResultCode());
		assertEquals(shown, shadowOf(cars).getResultIntent().getStringExtra("carname"));
		shadowOf(profile).receiveResult(pick, 11, shadowOf(cars).getResultIntent());
		assertEquals(shown, ((TextView) profile.findViewById(R.id.txt_addresscom)).getText().toString());
	}

	@Test
	public void aBrandBeyondTheBuiltInSixtyIsReturned() throws Exception {
		MyCarActivity cars = Robolectric.buildActivity(MyCarActivity.class).setup().get();
		ListView list = cars.findViewById(R.id.list_mycar);
		Host.waitFor(() -> list.getAdapter().getCount() == 60);
		// A one-item JSON list passed to getResult adds a brand after the sixty built-in ones; 123
		// is only the request code passed with it.
		cars.getResult("[{\"Name\":\"理想\",\"ImgName\":\"lixiang.png\"}]", 123);
		shadowOf(list).performItemClick(60);
		assertEquals("理想", shadowOf(cars).getResultIntent().getStringExtra("carname"));
	}
}
