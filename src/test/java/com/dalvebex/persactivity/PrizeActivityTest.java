/*
 * Checks PrizeActivity's prize list and the GiftActivity detail opened from a row, as well as the
 * empty list and the dialog asking for a complete profile. Each test signs in a fresh member. The
 * first test fills in the phone and address, and the second leaves them unset, which brings up the
 * dialog.
 */
package com.dalvebex.persactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.traffic906.BaseApplication;
import com.example.traffic906.Host;
import com.example.traffic906.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import station.StationServer;

/** My prizes (PrizeActivity) and a prize's detail (GiftActivity). */
@RunWith(RobolectricTestRunner.class)
public class PrizeActivityTest {

	private static final String TEL = "13300000007";
	private BaseApplication app;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = Host.signIn(TEL, "pw", "小陈");
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void prizesAndTheirDetail() throws Exception {
		// With phone and address set on the in-memory user, PrizeActivity raises no profile
		// dialog; the second test shows the case without them.
		app.getUserData().setPhone(TEL);
		app.getUserData().setAddress("福州市台江区八一七中路2号");
		// the host gives prize 1 of the seed
		StationServer.addPush(TEL, 2, "1");
		Host.asMember(TEL, "GetPushData");
		PrizeActivity prizes = Robolectric.buildActivity(PrizeActivity.class).setup().get();
		ListView list = prizes.findViewById(R.id.list_gift);
		// The list is filled only after the server answers, so its count is awaited.
		Host.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("电影票两张", text(row, R.id.txt_store));
		// Only the prefix is compared, so the test does not pin a particular date.
		assertTrue(text(row, R.id.txt_storenum).startsWith("截止时间:20"));
		assertEquals("未领取", text(row, R.id.txt_status));
		// This row hides its txt_buy view.
		assertEquals(View.GONE, row.findViewById(R.id.txt_buy).getVisibility());

		shadowOf(list).performItemClick(0);
		// GiftActivity's decor view is kept so the text helper can search its whole window.
		View gift = Robolectric.buildActivity(GiftActivity.class, shadowOf(prizes).getNextStartedActivity())
				.setup().get().getWindow().getDecorView();
		assertEquals("电影票两张", text(gift, R.id.goodsName));
		assertTrue(text(gift, R.id.txt_get).startsWith("获取时间: 20"));
		assertTrue(text(gift, R.id.txt_exchange).startsWith("兑换地点:交通广播一楼前台\n兑换截止时间:20"));
		assertEquals("凭手机号到前台领取。", text(gift, R.id.txtplay_data).trim());
		Host.swipeTwoPictures(gift, R.id.index_product_images, R.id.product_images_indicator);
	}

	@Test
	public void noPrizesAndTheProfileGate() throws Exception {
		PrizeActivity prizes = Robolectric.buildActivity(PrizeActivity.class).setup().get();
		assertEquals("请完善资料(地址手机号)",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		// Confirming the dialog starts a screen for result with request code 20.
		assertEquals(20, shadowOf(prizes).getNextStartedActivityForResult().requestCode);
		// Even after the dialog, the empty-list view still appears.
		Host.waitFor(() -> prizes.findViewById(R.id.no_txt).getVisibility() == View.VISIBLE);
	}
}
