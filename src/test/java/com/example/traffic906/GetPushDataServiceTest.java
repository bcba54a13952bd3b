/*
 * Signs a member in, records every broadcast sent on the push action, queues pushes of four types
 * on the server and creates the poll service. The first test checks that one poll yields exactly
 * one broadcast per type, in type order. They carry the latest five notices joined newest first,
 * the radio text, the gift text and the coin total, and a further poll period adds nothing. The
 * second test checks that a service created after another was destroyed keeps polling and passes
 * on a push added later.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dalvebex.config.KBConfig;
import com.dalvebex.receiver.GetPushDataService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import station.StationServer;

/** The push service's poll: what each kind of push becomes. */
@RunWith(RobolectricTestRunner.class)
public class GetPushDataServiceTest {
	private static final String TEL = "13905910001";
	private final BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
	/**
	 * The receiver registered in setUp fills this list on the main looper, so it grows only while
	 * that looper is idled.
	 */
	private final List<Intent> broadcasts = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.signIn(TEL, "secret1", "老王");
		application.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter("com.dalvebex.receiver.PUSHDATARECEIVER"));
	}

	@Test
	public void eachKindOfPushIsBroadcastOnce() throws Exception {
		for (int i = 1; i <= 6; i++) {
			// Six notices are queued, but the broadcast keeps only five, so the oldest, the first
			// one, is expected to be left out.
			StationServer.addPush(TEL, 0, "通知" + i);
		}
		StationServer.addPush(TEL, 1, "电台消息");
		StationServer.addPush(TEL, 2, "1");
		// The two coin pushes of 2 and 3 are expected to come as one broadcast of 5. The
		// application's coin count and the server's both become 5.
		StationServer.addPush(TEL, 3, "2");
		StationServer.addPush(TEL, 3, "3");
		Robolectric.buildService(GetPushDataService.class).create();
		Host.waitFor(() -> broadcasts.size() == 4);
		for (int type = 0; type < 4; type++) {
			assertEquals(type, broadcasts.get(type).getIntExtra("Type", -1));
		}
		assertEquals("通知6|通知5|通知4|通知3|通知2", extra(0, "mCommomMsg"));
		assertEquals("电台消息", extra(1, "mRadioMsg"));
		assertEquals("电台消息", KBConfig.getRadioMsg());
		assertEquals("1", extra(2, "mGiftNum"));
		assertEquals("5", extra(3, "mCoinNum"));
		assertEquals(5, application.getSend_coin());
		assertEquals(5, StationServer.coins(TEL));
		// Moves the device clock on by five seconds so another poll runs; settle lets its reply
		// come back. The count must still be 4, so pushes already delivered are not sent again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
		assertEquals(4, broadcasts.size());
	}

	@Test
	public void aServiceStartedAgainKeepsPolling() throws Exception {
		Robolectric.buildService(GetPushDataService.class).create().destroy();
		Robolectric.buildService(GetPushDataService.class).create();
		Host.waitFor(() -> broadcasts.size() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle();
		StationServer.addPush(TEL, 0, "新通知");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Host.waitFor(() -> broadcasts.size() == 3);
		assertEquals("新通知", extra(2, "mCommomMsg"));
	}

	/** Lets the polls under way come back. */
	private static void settle() throws InterruptedException {
		// Ten rounds of a 50 ms sleep followed by an idle give replies from other threads about
		// half a second to be posted and run.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String extra(int index, String name) {
		return broadcasts.get(index).getStringExtra(name);
	}
}
