/*
 * Checks the coin ranking screen against the server. setUp registers three members with coins and
 * car types, and each test then opens RankingActivity and reads the rows back through ranking().
 * Host.setUp runs first, and the preferences are destroyed and re-initialised, so each test starts
 * with an empty login car type. The car-type tab keeps only members whose car type matches the
 * login car type. With no login it sends the user to LoginActivity instead.
 */
package com.example.traffic906;

import static com.example.traffic906.LuntActivityTest.posts;
import static com.example.traffic906.LuntActivityTest.row;
import static com.example.traffic906.LuntActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/** The coin ranking screen (RankingActivity): everyone, and the member's car type. */
@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		KBSpreferences.destory();
		KBSpreferences.initPreferences(RuntimeEnvironment.getApplication());
		member("13900000001", "老王", 5, "奥迪");
		member("13900000002", "小李", 12, "宝马");
		member("13900000003", "张姐", 8, "奥迪");
	}

	/**
	 * Registers a member on the server, then acts as that member to set its coins and car type.
	 * The coins go as a string, so 12 is sent as "12".
	 */
	static void member(String telephone, String nickname, int coins, String cartype) {
		StationServer.addUser(telephone, "secret", nickname);
		Host.asMember(telephone, "UpdateCoin", "coin", String.valueOf(coins));
		Host.asMember(telephone, "UpdateMember", "cartype", cartype);
	}

	/** The rows' rank, nickname and coins, one line each. */
	static String ranking(PullToRefreshListView list) {
		// Builds one line per row: rank, nickname and coins joined by spaces and ended with a
		// newline. A whole ranking then compares with one assertEquals, and an empty list gives
		// the empty string.
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < posts(list); i++) {
			rows.append(text(row(list, i), R.id.txt_num)).append(' ').append(text(row(list, i), R.id.txt_name))
					.append(' ').append(text(row(list, i), R.id.txt_much)).append('\n');
		}
		return rows.toString();
	}

	@Test
	public void coinRankingInOrder() throws Exception {
		KBConfig.setLoginCarType("奥迪");
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
		PullToRefreshListView list = ranking.findViewById(R.id.list_ranking);
		// The list loads in the background, so the test waits until all three members show. The
		// order is by coins, highest first: 12, 8, 5.
		Host.waitFor(() -> posts(list) == 3);
		assertEquals("1 小李 12\n2 张姐 8\n3 老王 5\n", ranking(list));

		// The car-type tab keeps only members whose car type matches the login car type set above.
		// The member with 12 coins has the other car type and drops out, and the ranks renumber
		// from 1.
		ranking.findViewById(R.id.txt_cartype).performClick();
		Host.waitFor(() -> posts(list) == 2);
		assertEquals("1 张姐 8\n2 老王 5\n", ranking(list));

		ranking.findViewById(R.id.txt_person).performClick();
		// Switching back to the first tab shows the full three-row ranking at once, with no wait.
		assertEquals("1 小李 12\n2 张姐 8\n3 老王 5\n", ranking(list));
	}

	@Test
	public void theCarTypeTabNeedsALogin() throws Exception {
		// No login car type is set in this test, so the car-type tab shows the login toast and
		// starts LoginActivity instead of filtering.
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
		ranking.findViewById(R.id.txt_cartype).performClick();
		assertEquals("您还未登录,请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(ranking).getNextStartedActivity().getComponent().getClassName());
	}
}
