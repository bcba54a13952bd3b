/*
 * Tests the radio screen against the server running in the same JVM: the programme and hosts for
 * the hour, day and night colours, and praise for a host. It also covers the message wall with its
 * first load, paging up and polling, voice clips, the live stream with its wifi prompt and call
 * handling, and gifts and pushes from the poll service. Each test resets the server, the
 * preferences and the voice player's static state, and restores the default time zone afterwards,
 * because atHour moves the clock by changing the zone. open keeps the controller in a field so
 * tests can pause, stop or destroy the same activity.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.dalvebex.adapter.VoicePlayClickListener;
import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.data.EMMessage;
import com.dalvebex.persactivity.PrizeActivity;
import com.dalvebex.receiver.GetPushDataService;
import com.dalvebex.util.DensityUtil;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import station.StationServer;

/** The radio screen: programme and hosts, the message wall, the live stream, gifts, pushes, day and night. */
@RunWith(RobolectricTestRunner.class)
public class JoinActivityTest {

	/**
	 * ME is the member a test signs in; OTHER is registered in every setUp and writes most of the
	 * wall messages.
	 */
	private static final String ME = "13900000001";
	private static final String OTHER = "13900000002";

	/**
	 * Captured when the test instance is created, before atHour can change it, so tearDown can put
	 * it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private ActivityController<JoinActivity> controller;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Drops and rebuilds the preferences singleton so values saved during one test do not
		// carry into the next.
		KBSpreferences.destory();
		KBSpreferences.initPreferences(RuntimeEnvironment.getApplication());
		// The voice player keeps its state in statics that outlive each activity. Clearing them
		// keeps a clip from an earlier test from counting as playing in this one.
		VoicePlayClickListener.isPlaying = false;
		VoicePlayClickListener.currentPlayListener = null;
		StationServer.addUser(OTHER, "pw", "小李");
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** The device's clock (and the server's, in the same JVM) shows the given hour of the day. */
	private static void atHour(int hour) {
		int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
		// Folds the hour difference into -12..11; adding 36 keeps Java's possibly negative
		// remainder positive. Example: at 20 UTC, asking for hour 3 gives (3 - 20) % 24 = -17,
		// then (-17 + 36) % 24 = 19, minus 12 = 7, so GMT+07:00 shows 27, that is 3 o'clock.
		// Minutes are unchanged.
		int offset = ((hour - utcHour) % 24 + 36) % 24 - 12;
		// %+03d prints a sign and two digits, giving IDs such as "GMT+07:00" or "GMT-05:00".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	/** A member sends a message to the wall as TalkActivity does (field msg, pic or voice). */
	private static void say(String telephone, String field, String value) {
		Host.asMember(telephone, "SendMsg", "msgtype", "1", field, value);
	}

	private JoinActivity open() throws Exception {
		// Kept in the field so tests can later drive pause, stop, restart and destroy on this same
		// activity.
		controller = Robolectric.buildActivity(JoinActivity.class).setup();
		JoinActivity activity = controller.get();
		// the layout's label stays until the programme (or "当前无节目") arrives
		Host.waitFor(() -> !text(activity, R.id.txt_channelname).equals("交通广播"));
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListView wall(Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	/** Runs the main looper for the given time of the device's clock, then lets the network answer. */
	private static void after(int seconds, java.util.function.BooleanSupplier condition) throws Exception {
		// idleFor advances Robolectric's clock so delayed posts such as polls and timers fire;
		// waitFor then gives network threads time to answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		Host.waitFor(condition);
	}

	private static String wallText(Activity activity, int position) {
		// Reads the adapter's message object instead of inflating a row view.
		return ((EMMessage) wall(activity).getAdapter().getItem(position)).getmTxtData();
	}

	private static void tap(View view) {
		view.performClick();
		// Idles so whatever the click posted to the main looper runs before the test checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void programmeOnAirShowsItsNameTimeAndHostsInDaylight() throws Exception {
		atHour(12);
		JoinActivity activity = open();
		assertEquals("午间音\n乐路况", text(activity, R.id.txt_channelname));
		assertEquals("12:00-14:00", text(activity, R.id.txt_channeltime));
		LinearLayout hosts = (LinearLayout) activity.findViewById(R.id.host_layout);
		// At noon a single host is shown for the programme.
		assertEquals(1, hosts.getChildCount());
		assertEquals("张涛", ((TextView) hosts.getChildAt(0).findViewById(R.id.txt_hostname1)).getText().toString());
		assertEquals(R.drawable.radio_daytime,
				shadowOf(activity.findViewById(R.id.activity_root).getBackground()).getCreatedFromResId());
		// Daytime colours: black time text and a grey play label. The night test checks the light
		// ones.
		assertEquals(0xff000000, ((TextView) activity.findViewById(R.id.txt_channeltime)).getCurrentTextColor());
		assertEquals(0xffb3b3b3, ((TextView) activity.findViewById(R.id.txt_play)).getCurrentTextColor());

		atHour(21);
		// Only the zone changes and the screen is not rebuilt; 50 s of looper time lets the screen
		// pick up the programme for the new hour.
		after(50, () -> text(activity, R.id.txt_channelname).equals("夜色驾\n驶室"));
		assertEquals("王芳", ((TextView) hosts.getChildAt(0).findViewById(R.id.txt_hostname1)).getText().toString());

		atHour(3);
		after(50, () -> text(activity, R.id.txt_channelname).equals("当前无节目"));
		// With no programme on air, the time line is left empty.
		assertEquals("", text(activity, R.id.txt_channeltime));
	}

	@Test
	public void offAirAtNightSaysSoAndLooksDark() throws Exception {
		atHour(3);
		// Posted before the screen opens, so the first load brings it and its row can be checked
		// for the night text colour.
		say(OTHER, "msg", "夜里好");
		JoinActivity activity = open();
		assertEquals("当前无节目", text(activity, R.id.txt_channelname));
		assertEquals(R.drawable.radio_night,
				shadowOf(activity.findViewById(R.id.activity_root).getBackground()).getCreatedFromResId());
		assertEquals(0xFFCCCCCC, ((TextView) activity.findViewById(R.id.txt_channeltime)).getCurrentTextColor());
		assertEquals(0xffffffff, ((TextView) activity.findViewById(R.id.txt_play)).getCurrentTextColor());
		assertEquals(0xffffffff, ((TextView) activity.findViewById(R.id.txt_gift)).getCurrentTextColor());
		Host.waitFor(() -> wall(activity).getCount() == 1);
		View row = wall(activity).getAdapter().getView(0, null, wall(activity));
		assertEquals(0xFFCCCCCC, ((TextView) row.findViewById(R.id.tv_userid)).getCurrentTextColor());
	}

	@Test
	public void praisingAHostAndTakingItBack() throws Exception {
		atHour(12);
		JoinActivity activity = open();
		View zang = ((LinearLayout) activity.findViewById(R.id.host_layout)).getChildAt(0).findViewById(R.id.zang_layout);
		// The first tap on a host's praise area praises, and a second tap on the same one takes it
		// back. Each answer comes as a toast after the network reply.
		tap(zang);
		Host.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		tap(zang);
		Host.waitFor(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void wallShowsTextPictureAndVoiceAndPollsForNewOnes() throws Exception {
		say(OTHER, "msg", "五一路堵车");
		say(OTHER, "pic", "road.jpg");
		say(OTHER, "voice", "123.amr");
		JoinActivity activity = open();
		// Text, picture and voice arrive in the order they were posted.
		Host.waitFor(() -> wall(activity).getCount() == 3);
		ListView list = wall(activity);
		View text = list.getAdapter().getView(0, null, list);
		assertEquals("五一路堵车", ((TextView) text.findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals("小李", ((TextView) text.findViewById(R.id.tv_userid)).getText().toString());
		tap(list.getAdapter().getView(1, null, list).findViewById(R.id.iv_sendPicture));
		Intent big = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowBigImageActivity.class.getName(), big.getComponent().getClassName());
		// The big picture's path is the image base URL, then the sender's phone number, then the
		// file name.
		assertEquals(DensityUtil.IMAGE_URL + OTHER + "/road.jpg", big.getStringExtra("filePath"));
		assertEquals(4, ((EMMessage) list.getAdapter().getItem(2)).getType());

		say(OTHER, "msg", "现在通了");
		// The new message shows up after two seconds of looper time with no user action, so the
		// wall polls by itself.
		after(2, () -> wall(activity).getCount() == 4);
		assertEquals("现在通了", wallText(activity, 3));
	}

	@Test
	public void scrollingToTheTopLoadsOlderMessages() throws Exception {
		Host.signIn(ME, "pw", "老王");
		KBConfig.setLoginUser(ME);
		// 55 messages, five more than the first load of 50 holds.
		for (int i = 1; i <= 55; i++) {
			say(OTHER, "msg", "m" + i);
		}
		JoinActivity activity = open();
		Host.waitFor(() -> wall(activity).getCount() == 50);
		// The first load holds the newest 50, m6 to m55, so m1 to m5 stay on the server.
		assertEquals("m6", wallText(activity, 0));
		// the user scrolls up to the first row and lets go: the list reports it is at rest
		ListView list = wall(activity);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The list does not scroll by itself under Robolectric. The scroll listener is read from
		// the AbsListView field and told the list came to rest at the first row, which asks for
		// older messages.
		AbsListView.OnScrollListener scrolled = ReflectionHelpers.getField(list, "mOnScrollListener");
		scrolled.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.waitFor(() -> wall(activity).getCount() == 55);
		assertEquals("m1", wallText(activity, 0));
		// The five older messages go in front, so m1 sits at row 0 and m6 moves to row 5.
		assertEquals("m6", wallText(activity, 5));
	}

	@Test
	public void ownMessagesComeWithTheFirstLoadButNotWithThePoll() throws Exception {
		Host.signIn(ME, "pw", "老王");
		say(ME, "msg", "我的旧话");
		JoinActivity activity = open();
		// The member's own earlier message is part of the first load.
		Host.waitFor(() -> wall(activity).getCount() == 1);
		say(ME, "msg", "我的新话");
		say(OTHER, "msg", "他的新话");
		after(2, () -> wall(activity).getCount() == 2);
		// Two more seconds give another poll the chance to bring the member's own new message,
		// which must still not appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, wall(activity).getCount());
		assertEquals("他的新话", wallText(activity, 1));
	}

	@Test
	public void voiceClipPlaysToItsEndAndStopsWhenTheScreenIsLeft() throws Exception {
		say(OTHER, "voice", "123.amr");
		JoinActivity activity = open();
		Host.waitFor(() -> wall(activity).getCount() == 1);
		View voice = wall(activity).getAdapter().getView(0, null, wall(activity)).findViewById(R.id.iv_voice);
		tap(voice);
		assertTrue(VoicePlayClickListener.isPlaying);
		// Host.setUp gives every clip a 200 ms length, so one second of looper time plays it to
		// its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(VoicePlayClickListener.isPlaying);

		tap(voice);
		assertTrue(VoicePlayClickListener.isPlaying);
		// Pausing the screen stops a clip that is still playing.
		controller.pause();
		assertFalse(VoicePlayClickListener.isPlaying);
	}

	@Test
	public void wallKeepsPollingAfterComingBackFromTheSendScreen() throws Exception {
		say(OTHER, "msg", "第一条");
		JoinActivity activity = open();
		Host.waitFor(() -> wall(activity).getCount() == 1);
		tap(activity.findViewById(R.id.bom));
		Intent talk = shadowOf(activity).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
		// Stops the screen as the send screen would cover it. Five seconds pass, then the screen
		// comes back, and the poll must work again afterwards.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		controller.restart().resume();
		say(OTHER, "msg", "第二条");
		after(1, () -> wall(activity).getCount() == 2);
	}

	@Test
	public void liveRadioPlaysOffWifiAfterConfirmPausesForACallAndStops() throws Exception {
		JoinActivity activity = open();
		BVideoView player = (BVideoView) ((ViewGroup) activity.findViewById(R.id.view_holder)).getChildAt(0);
		// The play button first asks for confirmation because the device is off wifi.
		tap(activity.findViewById(R.id.image_playfm));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前非wifi网络,确定收听广播吗", shadowOf(confirm).getMessage().toString());
		tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("停止", text(activity, R.id.txt_play));
		// Playback starts on the screen's own thread, so the label alone does not prove it;
		// waitPlaying waits until the position actually moves.
		waitPlaying(player);

		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses the stream and shows the play label; when the call goes idle, the
		// stream resumes.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("播放", text(activity, R.id.txt_play));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("停止", text(activity, R.id.txt_play));
		waitPlaying(player);

		tap(activity.findViewById(R.id.image_playfm));
		assertEquals("播放", text(activity, R.id.txt_play));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Once stopped, the player's position is back at 0 even after another second of looper
		// time.
		assertEquals(0, player.getCurrentPosition());
	}

	/** The player starts on the screen's own thread: waits until its position moves. */
	private static void waitPlaying(BVideoView player) throws Exception {
		Host.waitFor(() -> {
			int before = player.getCurrentPosition();
			// Each try advances the main looper half a second and compares positions; waitFor
			// repeats this for up to 10 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return player.getCurrentPosition() > before;
		});
	}

	@Test
	public void streamStopsWhenTheScreenIsDestroyed() throws Exception {
		JoinActivity activity = open();
		BVideoView player = (BVideoView) ((ViewGroup) activity.findViewById(R.id.view_holder)).getChildAt(0);
		tap(activity.findViewById(R.id.image_playfm));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		waitPlaying(player);
		// After destroy, the call listener must no longer reach the screen: the label and the
		// position stay as they were.
		controller.pause().stop().destroy();
		int position = player.getCurrentPosition();
		// a call that rings and ends afterwards no longer reaches the screen
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals("停止", text(activity, R.id.txt_play));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Half a second of real time and a second of looper time give a listener that was still
		// registered the chance to resume playback.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(position, player.getCurrentPosition());
	}

	@Test
	public void giftsNeedALogin() throws Exception {
		JoinActivity activity = open();
		tap(activity.findViewById(R.id.frame_gift));
		// Signed out, the gift frame shows a login toast and leads to the login screen.
		assertEquals("您还未登录,请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Host.signIn(ME, "pw", "老王");
		// The same screen, not reopened, sees the new login and leads to the gift list; with no
		// gift pushed, the badge stays hidden.
		tap(activity.findViewById(R.id.frame_gift));
		assertEquals(PrizeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, activity.findViewById(R.id.txt_giftnum).getVisibility());
	}

	/** The host's pushes, as GetPushDataService hands them on: radio text, a gift, coins. */
	@Test
	public void pushesShowTheRadioTextTheGiftBadgeAndTheCoinPopup() throws Exception {
		Host.signIn(ME, "pw", "老王");
		JoinActivity activity = open();
		// Radio text, a gift and coins, pushed after the screen is open so they arrive while it
		// shows.
		StationServer.addPush(ME, 1, "前方施工请绕行");
		StationServer.addPush(ME, 2, "1");
		StationServer.addPush(ME, 3, "5");
		Robolectric.buildService(GetPushDataService.class).create();
		Host.waitFor(() -> activity.findViewById(R.id.txt_giftnum).getVisibility() == View.VISIBLE);
		Host.waitFor(() -> coinTip(activity) != null);
		assertEquals("1", text(activity, R.id.txt_giftnum));
		assertEquals("主持人送您1个礼物,请查收~", ShadowToast.getTextOfLatestToast());
		assertEquals("前方施工请绕行", text(activity, R.id.txt_runmsg));
		assertEquals("主持人送您5个堵币", coinTip(activity).getText().toString());
		// Six seconds of looper time later, the coin popup is no longer showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(null, coinTip(activity));

		// a second gift, still unseen with the first
		StationServer.addPush(ME, 2, "2");
		// The badge counts this gift together with the first one, since neither has been looked at
		// yet.
		after(5, () -> text(activity, R.id.txt_giftnum).equals("2"));
	}

	/** The coin popup's text, while it shows. */
	private static TextView coinTip(JoinActivity activity) {
		// pop is a private field of the activity, read by reflection; it is null until the first
		// popup is made.
		PopupWindow pop = ReflectionHelpers.getField(activity, "pop");
		return pop != null && pop.isShowing() ? (TextView) pop.getContentView().findViewById(R.id.tv_tip) : null;
	}

	@Test
	public void giftPushedWhileElsewhereShowsOnTheBadgeUntilLookedAt() throws Exception {
		Host.signIn(ME, "pw", "老王");
		StationServer.addPush(ME, 2, "2");
		Robolectric.buildService(GetPushDataService.class).create();
		// Waits until the gift broadcast has gone out while no radio screen is open.
		Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(intent -> intent.getIntExtra("Type", -1) == 2));
		JoinActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_giftnum).getVisibility());
		// The badge reads 1 after the one gift push, though the pushed text was 2.
		assertEquals("1", text(activity, R.id.txt_giftnum));
		tap(activity.findViewById(R.id.frame_gift));
		controller.pause().stop().destroy();
		// Looking at the gifts clears the badge, so a screen opened afterwards keeps it hidden.
		assertEquals(View.GONE, open().findViewById(R.id.txt_giftnum).getVisibility());
	}
}
