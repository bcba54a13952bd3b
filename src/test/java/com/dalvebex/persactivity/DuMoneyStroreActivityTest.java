/*
 * Tests the coin shop and a good's detail page. setUp clears the access token and user, so each
 * test signs in for itself. The shop demands a phone number and an address on the profile;
 * signInWithProfile sets both, and without them the shop opens a gate dialog. The goods helper
 * waits until all four catalogue goods are listed. The tests cover buying with too few and then
 * enough coins, the gate for one or both missing fields, buying from the detail page, and being
 * sent to the login page once the token is cleared.
 */
package com.dalvebex.persactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.traffic906.BaseApplication;
import com.example.traffic906.GoodDetaiActivity;
import com.example.traffic906.Host;
import com.example.traffic906.LoginActivity;
import com.example.traffic906.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/** The coin shop (DuMoneyStroreActivity) and a good's detail (GoodDetaiActivity). */
@RunWith(RobolectricTestRunner.class)
public class DuMoneyStroreActivityTest {

	private static final String TEL = "13500000005";
	private BaseApplication app;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Clearing the token and user starts each test signed out, with no profile data left over
		// from earlier tests.
		app.setAccessToken("");
		app.setUser(null);
	}

	/** Signs in with phone and address on the profile, as UserActivity leaves them. */
	private void signInWithProfile() throws Exception {
		Host.signIn(TEL, "pw", "小周");
		app.getUserData().setPhone(TEL);
		app.getUserData().setAddress("福州市鼓楼区五四路1号");
	}

	private static ListView goods(DuMoneyStroreActivity shop) throws Exception {
		ListView list = shop.findViewById(R.id.list_mystore);
		// The shop lists four goods, and the list fills asynchronously.
		Host.waitFor(() -> list.getAdapter().getCount() == 4);
		return list;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void exchangeWantsEnoughCoins() throws Exception {
		signInWithProfile();
		DuMoneyStroreActivity shop = Robolectric.buildActivity(DuMoneyStroreActivity.class).setup().get();
		assertEquals(null, ShadowDialog.getLatestDialog());
		ListView list = goods(shop);
		View phoneHolder = row(list, 0);
		assertEquals("车载手机支架", ((TextView) phoneHolder.findViewById(R.id.txt_store)).getText().toString());
		assertEquals("5", ((TextView) phoneHolder.findViewById(R.id.txt_storenum)).getText().toString());
		// Row 3 is a sold-out good, and its buy button is both relabelled and disabled.
		TextView soldOut = row(list, 3).findViewById(R.id.txt_buy);
		assertEquals("售完", soldOut.getText().toString());
		assertFalse(soldOut.isEnabled());

		phoneHolder.findViewById(R.id.txt_buy).performClick();
		assertEquals("确定兑换商品？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Host.tapDialog(AlertDialog.BUTTON_NEGATIVE);
		// No coins have been pushed yet, so the exchange is refused for lack of coins.
		Host.waitFor(() -> "您的堵币不足".equals(ShadowToast.getTextOfLatestToast()));

		StationServer.addPush(TEL, 3, "7");
		Host.asMember(TEL, "GetPushData");
		phoneHolder.findViewById(R.id.txt_buy).performClick();
		Host.tapDialog(AlertDialog.BUTTON_NEGATIVE);
		Host.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, StationServer.coins(TEL));
	}

	@Test
	public void profileGateAsksForAddressAndPhone() throws Exception {
		// This signs in without setProfile, so the phone and the address are both missing and the
		// gate names both.
		Host.signIn(TEL, "pw", "小周");
		DuMoneyStroreActivity shop = Robolectric.buildActivity(DuMoneyStroreActivity.class).setup().get();
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请完善资料(地址手机号)", shadowOf(gate).getMessage().toString());
		// The positive button on the gate opens the profile page.
		Host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(UserActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

		// With only the phone filled in, the next shop asks for the address alone.
		app.getUserData().setPhone(TEL);
		DuMoneyStroreActivity again = Robolectric.buildActivity(DuMoneyStroreActivity.class).setup().get();
		assertEquals("请完善资料(地址)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Declining the gate closes the shop.
		Host.tapDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(again.isFinishing());
	}

	@Test
	public void goodDetailShowsTheGoodAndExchangesIt() throws Exception {
		signInWithProfile();
		StationServer.addPush(TEL, 3, "5");
		Host.asMember(TEL, "GetPushData");
		DuMoneyStroreActivity shop = Robolectric.buildActivity(DuMoneyStroreActivity.class).setup().get();
		// Clicking a good starts the detail page, and its intent is handed to the detail activity
		// so that the page receives the same good.
		shadowOf(goods(shop)).performItemClick(0);
		Intent open = shadowOf(shop).getNextStartedActivity();
		GoodDetaiActivity detail = Robolectric.buildActivity(GoodDetaiActivity.class, open).setup().get();
		assertEquals("车载手机支架", ((TextView) detail.findViewById(R.id.goodsName)).getText().toString());
		assertEquals("需要堵币数: 5钱", ((TextView) detail.findViewById(R.id.txt_money)).getText().toString());
		assertEquals("出风口安装，单手取放。",
				((TextView) detail.findViewById(R.id.txtplay_data)).getText().toString().trim());
		// The detail page shows the good's pictures in a pager with an indicator, and the helper
		// swipes through both pictures.
		Host.swipeTwoPictures(detail.getWindow().getDecorView(), R.id.index_product_images,
				R.id.product_images_indicator);
		// The detail page exchanges straight away, with no confirm dialog.
		detail.findViewById(R.id.txt_buy).performClick();
		Host.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, StationServer.coins(TEL));

		// Clearing the token acts as signing out. A buy then gives a toast and starts the login
		// page instead of exchanging.
		app.setAccessToken("");
		detail.findViewById(R.id.txt_buy).performClick();
		assertEquals("您还未登录,请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
