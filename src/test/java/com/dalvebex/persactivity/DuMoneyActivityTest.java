/*
 * Tests the coin page, which shows a member's exchange records and coin records in two lists that
 * share one screen. Every test signs in the same member in setUp. The first test gives that member
 * coins through a server push and makes one exchange by posting straight to the server. It then
 * opens the activity, reads the single exchange row, switches to the coin list, and switches back.
 * The second test makes no push or exchange, so both lists stay empty, and it checks the
 * empty-state text shown for each tab.
 */
package com.dalvebex.persactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvebex.httputil.PostTools;
import com.example.traffic906.BaseApplication;
import com.example.traffic906.Host;
import com.example.traffic906.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import station.StationServer;

/** My coins: exchange records and coin records (DuMoneyActivity). */
@RunWith(RobolectricTestRunner.class)
public class DuMoneyActivityTest {

	private static final String TEL = "13400000006";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.signIn(TEL, "pw", "阿强");
	}

	/**
	 * Reads the text of one child view in a row built by an adapter.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void exchangeRecordsThenCoinRecords() throws Exception {
		StationServer.addPush(TEL, 3, "7");
		Host.asMember(TEL, "GetPushData");
		// The exchange is made over HTTP outside the activity, so this test covers only the
		// listing. The request carries the member's token from the test server.
		PostTools.getAllPostResult(BaseApplication.HTTPURL + "action=GoodsExchange&goodsid=1&num=1&telephone=" + TEL
				+ "&token=" + StationServer.token(TEL));
		DuMoneyActivity coins = Robolectric.buildActivity(DuMoneyActivity.class).setup().get();
		ListView exchanges = coins.findViewById(R.id.list_myplay);
		// The adapter fills after the activity starts, so the test waits for the count instead of
		// reading it at once.
		Host.waitFor(() -> exchanges.getAdapter().getCount() == 1);
		// Passing a null convertView makes the adapter build a fresh row, which can be read
		// without laying out the list.
		View row = exchanges.getAdapter().getView(0, null, exchanges);
		assertEquals("车载手机支架", text(row, R.id.txt_store));
		// The "5" is the good's price in coins, the same value the shop test reads for this good.
		assertEquals("5", text(row, R.id.txt_storenum));
		assertEquals("未领取", text(row, R.id.txt_status));
		// Only the label and the first two digits of the year are checked, because the rest of the
		// timestamp depends on when the test runs.
		assertTrue(text(row, R.id.txt_buy).startsWith("兑换时间:\n20"));

		// The coin list replaces the exchange list by visibility; both lists stay in the activity.
		coins.findViewById(R.id.relayout_get).performClick();
		ListView got = coins.findViewById(R.id.list_mycoinget);
		assertEquals(View.VISIBLE, got.getVisibility());
		assertEquals(View.GONE, exchanges.getVisibility());
		Host.waitFor(() -> got.getAdapter().getCount() == 1);
		row = got.getAdapter().getView(0, null, got);
		assertEquals("主持人赠送", text(row, R.id.txt_store));
		assertEquals("7", text(row, R.id.txt_storenum));
		assertTrue(text(row, R.id.txt_buy).startsWith("获取时间:\n20"));

		coins.findViewById(R.id.relayout_put).performClick();
		assertEquals(View.VISIBLE, exchanges.getVisibility());
		// Switching back shows the exchange list already loaded, so its count is checked without
		// waiting.
		assertEquals(1, exchanges.getAdapter().getCount());
	}

	@Test
	public void emptyRecordsSaySo() throws Exception {
		DuMoneyActivity coins = Robolectric.buildActivity(DuMoneyActivity.class).setup().get();
		TextView none = coins.findViewById(R.id.no_txt);
		Host.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("您当前还没有堵币兑换记录~", none.getText().toString());
		// The empty-state view is shared, and its text changes to the coin-list message once that
		// list has loaded, so the test waits again.
		coins.findViewById(R.id.txt_video).performClick();
		Host.waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("您还没有堵币~", none.getText().toString());
	}
}
