/*
 * Tests PersonActivity against the local station server reached through Host and StationServer.
 * The tests cover the coin digits and user name shown after login, where each entry sends a
 * visitor and a signed-in member, and the new-violation marker for a saved car. setUp clears the
 * token, the user and the saved preferences before each test, so no login or car carries over from
 * an earlier test.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.persactivity.DuMoneyActivity;
import com.dalvebex.persactivity.DuMoneyStroreActivity;
import com.dalvebex.persactivity.FindWZActivity;
import com.dalvebex.persactivity.MyHelpActivity;
import com.dalvebex.persactivity.PrizeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/** The personal centre's hub, its entries, and the marker for new traffic violations. */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

	private static final String TEL = "13700000003";
	private BaseApplication app;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Clearing the token, the user and the preferences makes each test start logged out with
		// no saved car.
		app.setAccessToken("");
		app.setUser(null);
		KBSpreferences.initPreferences(app);
		KBSpreferences.clearAllConfig();
	}

	private static String text(PersonActivity person, int id) {
		return ((TextView) person.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the six digit views from txt_money_6 down to txt_money_1, so the string reads most
	 * significant digit first; 12345 coins give "012345".
	 */
	private static String coins(PersonActivity person) {
		return text(person, R.id.txt_money_6) + text(person, R.id.txt_money_5) + text(person, R.id.txt_money_4)
				+ text(person, R.id.txt_money_3) + text(person, R.id.txt_money_2) + text(person, R.id.txt_money_1);
	}

	@Test
	public void hubShowsTheMembersCoinsFromTheServer() throws Exception {
		Host.signIn(TEL, "pw", "老王");
		// coins the host sent after the login: the hub learns them from GetMember
		StationServer.addPush(TEL, 3, "12345");
		Host.asMember(TEL, "GetPushData");
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		// The last digit becoming "5" signals that the asynchronous member fetch has filled the
		// views.
		Host.waitFor(() -> "5".equals(text(person, R.id.txt_money_1)));
		assertEquals("012345", coins(person));
		assertEquals("老王", person.txt_username.getText().toString());
		assertEquals("未登记车牌", text(person, R.id.txt_chepai));
		// The local label is expected in the ARGB colour 0xffe3bc00.
		assertEquals(0xffe3bc00, person.txt_local.getCurrentTextColor());
	}

	@Test
	public void entriesWantALoginExceptViolationsAndSettings() throws Exception {
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals("请登录", person.txt_username.getText().toString());
		person.findViewById(R.id.dubi_store).performClick();
		assertEquals("您还未登录,请登录", ShadowToast.getTextOfLatestToast());
		// A visitor's click on the store starts nothing and only shows the login toast.
		assertEquals(null, shadowOf(person).getNextStartedActivity());
		person.findViewById(R.id.layout_wz).performClick();
		assertEquals(FindWZActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
		person.findViewById(R.id.relayout_set).performClick();
		// Settings opens for a result with request code 55, even for a visitor.
		assertEquals(55, shadowOf(person).getNextStartedActivityForResult().requestCode);

		// Login happens after the activity was created, so the clicks below see the login state at
		// click time on the same instance.
		Host.signIn(TEL, "pw", "老王");
		// The two arrays run in parallel: each view id maps to the screen class at the same index.
		// The first two ids both lead to DuMoneyActivity.
		int[] ids = {R.id.layout_dubi, R.id.image_btn_manages, R.id.dubi_store, R.id.jiangpin, R.id.relayout_mycar};
		Class<?>[] screens = {DuMoneyActivity.class, DuMoneyActivity.class, DuMoneyStroreActivity.class,
				PrizeActivity.class, MyHelpActivity.class};
		for (int i = 0; i < ids.length; i++) {
			person.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** The marker asks the violation service about the saved car: new violations show it, none leave it hidden. */
	@Test
	public void violationMarkerShowsOnlyForNewViolations() throws Exception {
		// The saved car is written before the activity is built, because the activity reads it on
		// creation.
		KBConfig.setCarCityName("福州");
		KBConfig.setCarFdj("E123456");
		KBConfig.setCarJia("J654321");
		KBConfig.setCarNum("闽A66666");
		PersonActivity clean = Robolectric.buildActivity(PersonActivity.class).setup().get();
		Host.waitFor(() -> clean.info != null);
		Host.waitFor(() -> true);
		assertEquals(View.GONE, clean.image_newmsg.getVisibility());

		// Only the plate differs from the first car, so the marker's change comes from the plate
		// that the violation service is asked about.
		KBConfig.setCarNum("闽A12345");
		PersonActivity fined = Robolectric.buildActivity(PersonActivity.class).setup().get();
		Host.waitFor(() -> fined.image_newmsg.getVisibility() == View.VISIBLE);
		assertEquals("闽A12345", text(fined, R.id.txt_chepai));
	}
}
