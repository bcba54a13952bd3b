/*
 * Exercises MainActivity, the map screen, under Robolectric against StationServer. setUp turns the
 * GPS provider on, initialises preferences and records today as the last start day; launch()
 * builds the activity and lets two seconds of main-looper time pass, and tearDown takes down
 * whatever controller the test left. Tests act through simulated GPS fixes (drive), touches placed
 * from the map's visible region (tapMarker, drag), clicks on views and dialogs, and direct runs of
 * the jam timer's task. They read back the application's fields, the local note table of coins,
 * and the server through its HTTP actions. Shadows supply a fixed geocoder and, in one test, a
 * location manager that refuses GPS listeners.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.VisibleRegion;
import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.PostTools;
import com.dalvebex.receiver.GetPushDataService;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.Md5Cipher;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.Note;
import de.greenrobot.daoexample.NoteDao;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/** The map screen as a driver uses it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.GpsStatusShadow.class, MainActivityTest.FuzhouGeocoder.class},
		qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
	// The member used by the signed-in tests, and the one rider whose own marker must not be
	// shown.
	private static final String TEL = "13905910001";
	/** Where the seed's road reports and two cameras are on screen. */
	private static final double LAT = 26.0865, LON = 119.3025;

	// JUnit makes a new instance for each test, so this field is read again for every test.
	private final BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
	private LocationManager locations;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		locations = application.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		KBSpreferences.initPreferences(application);
		// With today recorded as the last start day, launching gives no daily coins; the tests
		// about the bonus set an earlier day themselves.
		KBConfig.setTodayStr(today());
	}

	@After
	public void tearDown() {
		// The controller is null when a test never launched; a test that relaunches has already
		// destroyed its first controller itself, so only the last one is handled here.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	// ---- what a driver does ----

	@Test
	public void launchShowsTheMapAtFuzhouWithCoinsMenuAndTraffic() throws Exception {
		// Clearing IMAG_PATH and running onCreate again makes the application redo its folder
		// setup, which the loop then checks.
		BaseApplication.IMAG_PATH = null;
		application.onCreate();
		for (String folder : new String[] {"image", "thumbnail", "voice", "file"}) {
			assertTrue(new File(BaseApplication.SAVE_PATH, folder).isDirectory());
		}
		launch();
		assertEquals("0钱", text(activity, R.id.txt_nowCoin));
		assertEquals("请登录", activity.txt_username.getText().toString());
		assertTrue(map().getMap().isTrafficEnabled());
		CameraPosition camera = map().getMap().getCameraPosition();
		// The camera target checked here is the position before any GPS fix has arrived.
		assertEquals(26.106893, camera.target.latitude, 1e-6);
		assertEquals(119.301644, camera.target.longitude, 1e-6);
		// The three cameras come from the server seed; the list fills in the background, so the
		// test waits for it.
		Host.waitFor(() -> application.getmListCamera() != null && application.getmListCamera().size() == 3);
	}

	@Test
	public void savedLoginSignsInShowsTheNicknameAndStartsThePushService() throws Exception {
		StationServer.addUser(TEL, "secret1", "老王");
		KBConfig.setLoginUser(TEL);
		KBConfig.setLoginPwd(Md5Cipher.encrypt("secret1"));
		// Reflection reaches HttpUtil's static AsyncHttpClient so that an interceptor can record
		// the URI of each request it sends.
		Field client = HttpUtil.class.getDeclaredField("client");
		client.setAccessible(true);
		DefaultHttpClient http = (DefaultHttpClient) ((AsyncHttpClient) client.get(null)).getHttpClient();
		// each request's URL, as a proxy or a server log records it
		List<String> urls = new CopyOnWriteArrayList<String>();
		HttpRequestInterceptor proxyLog = (request, context) -> urls.add(request.getRequestLine().getUri());
		http.addRequestInterceptor(proxyLog);
		try {
			launch();
			Host.waitFor(() -> "老王".equals(activity.txt_username.getText().toString()));
		} finally {
			// The client is static and kept for later tests, so the interceptor is removed in
			// finally even when the wait fails.
			http.removeRequestInterceptorByClass(proxyLog.getClass());
		}
		assertTrue(urls.stream().anyMatch(url -> url.contains("action=login")));
		// The URLs must carry the login action but not the MD5 of the password; only URLs are
		// checked here, not request bodies.
		assertFalse(urls.stream().anyMatch(url -> url.contains(Md5Cipher.encrypt("secret1"))));
		assertEquals(StationServer.token(TEL), application.getAccessToken());
		assertEquals(GetPushDataService.class.getName(),
				shadowOf(application).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void anOlderVersionIsOfferedTheUpdate() throws Exception {
		// A versionName of 0.9 is below the server's version 1.0, which the dialog text below
		// names, so the update offer must appear.
		shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
				.versionName = "0.9";
		launch();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1.0 版本: 路况上报、堵币模式、电台互动。", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void theMapFollowsTheCarUntilDraggedAndKeepsTheAddress() throws Exception {
		launch();
		// The first fix centres the camera exactly on the car and gives the address from the
		// geocoder shadow.
		drive(26.0845, 119.3025, 0);
		assertCameraAt(26.0845, 119.3025);
		assertEquals("鼓楼区五四路", application.getLocalAdd());
		// After a drag the map stops following, so the next fix must not move the camera; the
		// on_rout_now button re-centres it.
		drag(map());
		drive(26.0865, 119.3025, 0);
		assertNotEquals(26.0865, map().getMap().getCameraPosition().target.latitude, 1e-4);
		activity.findViewById(R.id.on_rout_now).performClick();
		assertCameraAt(26.0865, 119.3025);
		drag(map());
		// 61 seconds without touches let following resume, so the pause after a drag is shorter
		// than that.
		idle(61);
		drive(26.0885, 119.3025, 0);
		assertCameraAt(26.0885, 119.3025);
	}

	@Test
	public void trafficLayerToggles() throws Exception {
		launch();
		ImageView toggle = activity.findViewById(R.id.gd_rout_open);
		toggle.performClick();
		assertFalse(map().getMap().isTrafficEnabled());
		assertEquals(R.drawable.icon_lukuang_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		toggle.performClick();
		assertTrue(map().getMap().isTrafficEnabled());
		assertEquals(R.drawable.icon_lukuang_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void serverMarkersShowTheirDetailsAndOpenTheCamera() throws Exception {
		launch();
		driveToTheMarkers();
		// This is the seed's road report; its popup shows the address with direction, the kind of
		// report, the reporter and its age, and it closes within 5 seconds.
		tapMarker(26.0895, 119.3050);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals("鼓楼区五四路\n方向:南向北", text(popup, R.id.txt_maproaddata));
		assertEquals("道路拥堵", text(popup, R.id.txt_roadinfo));
		assertEquals("上报者: 交通台路况员", text(popup, R.id.txt_senduser));
		assertEquals("5分钟前", text(popup, R.id.txt_sendtotime));
		idle(5);
		assertFalse(popup.isShowing());

		Host.waitFor(() -> application.getmListCamera() != null);
		// The camera marker asks to confirm because the network is not wifi; the positive button
		// starts CameraActivity for camera 1.
		tapMarker(26.0930, 119.3060);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前非wifi网络,确定观看吗", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals("1", camera.getStringExtra("cameraListdata"));
	}

	@Test
	public void nearbyRidersShowOthersNotMe() throws Exception {
		Host.signIn(TEL, "secret1", "老王");
		riderAt(TEL, LAT, LON);
		// Riders are placed 0.002 degrees north and south-east of the car; the member's own
		// position is left out, so two markers are expected.
		riderAt("13905910002", LAT + 0.002, LON);
		riderAt("13905910003", LAT - 0.002, LON + 0.001);
		launch();
		driveToTheMarkers();
		ImageView toggle = activity.findViewById(R.id.on_rout);
		toggle.performClick();
		Host.waitFor(() -> activity.mListRiderMyMark.size() == 2);
		assertEquals(R.drawable.icon_cheyou_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		toggle.performClick();
		// Turning riders off clears the markers at once, without waiting for the server.
		assertTrue(activity.mListRiderMyMark.isEmpty());
		assertEquals(R.drawable.icon_cheyou_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void firstStartOfTheDayGivesThreeCoinsAndAShakeThreeMore() throws Exception {
		SensorManager sensors = application.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Host.signIn(TEL, "secret1", "老王");
		// Yesterday as the last start day makes this launch the first of the day, which earns 3
		// coins on the server.
		KBConfig.setTodayStr(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L)));
		launch();
		Host.waitFor(() -> StationServer.coins(TEL) == 3);
		PopupWindow popup = shadowOf(application).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("欢迎进入堵币模式，送您3个堵币.\n摇一摇收集堵币", text(popup.getContentView(), R.id.tv_tip));
		// Three accelerometer readings swing x from 0 to 30 to -30, with 100 ms of both simulated
		// and real time between them so each clock the shake listener might use moves forward.
		for (float x : new float[] {0, 30, -30}) {
			SystemClock.sleep(100);
			Thread.sleep(100);
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f}).build());
		}
		idle(1);
		assertFalse(popup.isShowing());
		Host.waitFor(() -> StationServer.coins(TEL) == 6);
	}

	@Test
	public void sixtySlowSecondsAfterDrivingDropACoin() throws Exception {
		Host.signIn(TEL, "secret1", "老王");
		launch();
		TimerTask second = stopJamTimer();
		// 40 km/h then 10 km/h: a slow speed after a faster one starts the counting of slow
		// seconds.
		drive(LAT, LON, 40);
		drive(LAT, LON, 10);
		for (int s = 1; s <= 60; s++) {
			second.run();
			if (s == 20 || s == 40 || s == 60) {
				// At each 20th second the blink timer starts and ends; waiting for both keeps the
				// next seconds from running during a blink.
				Host.waitFor(() -> activity.mTimer != null);
				Host.waitFor(() -> activity.mTimer == null);
			}
		}
		idle(1);
		// After 60 seconds one coin exists as a note and as the application's count, and tapping
		// it on the map sends it to the server.
		assertEquals(1, notes().count());
		assertEquals(1, application.getCoinNow());
		tapMarker(LAT, LON);
		Host.waitFor(() -> StationServer.coins(TEL) == 1);
	}

	@Test
	public void collectingTheLastCoinCountsItAndOffersToShare() throws Exception {
		Host.signIn(TEL, "secret1", "老王");
		// The note's arguments are a null id, "1", then longitude and latitude, so this coin lies
		// 0.001 degrees east of the car.
		notes().insert(new Note(null, "1", String.valueOf(LON + 0.001), String.valueOf(LAT)));
		launch();
		drive(LAT, LON, 0);
		tapMarker(LAT, LON + 0.001);
		Host.waitFor(() -> StationServer.coins(TEL) == 1);
		Host.waitFor(() -> "1钱".equals(text(activity, R.id.txt_nowCoin)));
		// Collecting the last coin empties the note table and opens the share dialog, whose go_you
		// button leads to a dialog with a txt_wx view.
		assertEquals(0, notes().count());
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.go_you).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txt_wx) != null);
	}

	@Test
	public void twoReportsOneWithAPhotoReachTheServer() throws Exception {
		Host.signIn(TEL, "secret1", "老王");
		launch();
		drive(LAT, LON, 0);
		report(2, 0, false);
		Dialog popup = shown(R.id.txt_sendtotime);
		assertEquals("1秒前", text(popup, R.id.txt_sendtotime));
		assertEquals("上报者: 老王", text(popup, R.id.txt_senduser));
		report(1, 3, true);
		// The seed has two reports in the box, so the two new ones bring it to four, at indices 2
		// and 3.
		Host.waitFor(() -> roadsNear().length() == 4);
		shown(R.id.image_roadpic).findViewById(R.id.image_roadpic).performClick();
		Intent big = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowBigImageActivity.class.getName(), big.getComponent().getClassName());
		// The large image is opened from a local file URL, not from the server.
		assertTrue(big.getStringExtra("filePath").startsWith("file:///"));
		JSONArray roads = roadsNear();
		JSONObject plain = roads.getJSONObject(2), photo = roads.getJSONObject(3);
		assertEquals("2", plain.getString("RoadType"));
		assertEquals("南向北", plain.getString("Direction"));
		assertEquals("", plain.getString("roadpic"));
		assertEquals("1", photo.getString("RoadType"));
		assertEquals("东向西", photo.getString("Direction"));
		assertEquals(String.valueOf(LAT), photo.getString("Latitude"));
		// The stored roadpic path, added to IMAGE_URLCOM, must serve the uploaded JPEG.
		HttpURLConnection picture = (HttpURLConnection) new URL(DensityUtil.IMAGE_URLCOM + photo.getString("roadpic"))
				.openConnection();
		assertEquals(200, picture.getResponseCode());
		assertEquals("image/jpeg", picture.getContentType());
	}

	@Test
	public void rankingNeedsLoginThenShowsBothTabsAndShares() throws Exception {
		launch();
		activity.findViewById(R.id.image_ranking).performClick();
		assertEquals("请登录查看您的排行", ShadowToast.getTextOfLatestToast());
		// The first screen is destroyed before signing in, so the relaunch reads the new login
		// state.
		controller.pause().stop().destroy();
		Host.signIn(TEL, "secret1", "老王");
		KBConfig.setLoginCarType("");
		launch();
		activity.findViewById(R.id.image_ranking).performClick();
		Dialog ranking = ShadowDialog.getLatestDialog();
		ListView list = ranking.findViewById(R.id.list_ranking);
		Host.waitFor(() -> list.getAdapter().getCount() == 2);
		Object coinTab = list.getAdapter();
		ranking.findViewById(R.id.send_txt).performClick();
		Host.waitFor(() -> list.getAdapter() != coinTab && list.getAdapter().getCount() == 2);
		ranking.findViewById(R.id.relayout_share).performClick();
		idle(1);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txt_wx) != null);
	}

	@Test
	public void pushesBecomeNotificationsAndThePositionIsSent() throws Exception {
		Host.signIn(TEL, "secret1", "老王");
		launch();
		drive(LAT, LON, 0);
		// Two pushes are added to the seed's one, which is why three notifications are expected.
		StationServer.addPush(null, 0, "五四路北段积水，请慢行。");
		StationServer.addPush(null, 0, "明早七点起江滨路单向通行。");
		Robolectric.buildService(GetPushDataService.class).create();
		NotificationManager notices = application.getSystemService(NotificationManager.class);
		Host.waitFor(() -> shadowOf(notices).getAllNotifications().size() == 3);
		Set<String> texts = new HashSet<String>();
		for (Notification each : shadowOf(notices).getAllNotifications()) {
			texts.add(shadowOf(each).getContentText().toString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("今晚八点起五一路施工，请绕行。", "五四路北段积水，请慢行。",
				"明早七点起江滨路单向通行。")), texts);
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		assertEquals("欢迎收听交通广播，路况热线5550100。", application.getRadioMsg());
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// The service also sends the car's position, so one rider appears near it.
		Host.waitFor(() -> ridersNear().length() == 1);
		StationServer.addPush(null, 0, "江滨路恢复双向通行。");
		// A push added later arrives after five more seconds, so the service keeps polling.
		idle(5);
		Host.waitFor(() -> shadowOf(notices).getAllNotifications().size() == 4);
	}

	@Test
	public void gpsOffAsksToOpenItAndBackTwiceExits() throws Exception {
		// With GPS off the launch asks to open it; the positive button opens the location settings
		// and shows a toast.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		launch();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("堵币模式需要打开GPS哦,前往打开？", shadowOf(gps).getMessage().toString());
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("请打开GPS", ShadowToast.getTextOfLatestToast());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Restarting after GPS is enabled lets fixes through again.
		controller.pause().stop().restart().resume();
		idle(2);
		drive(LAT, LON, 40);
		assertCameraAt(LAT, LON);
		// The speed is stored in m/s: 11.11 times 3.6 gives back 40 km/h.
		assertEquals(40, application.getaMaplacation().getSpeed() * 3.6, 0.01);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The replacement SecurityManager allows every permission but turns System.exit into an
		// exception, so the second back press can be seen without ending the test JVM; the old
		// manager is put back in finally.
		SecurityManager host = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the second back did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(host);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sideMenuLeadsToEachScreen() throws Exception {
		launch();
		activity.mImage_Menu.performClick();
		assertTrue(activity.resideMenu.isOpened());
		// entries and screens are parallel arrays: each menu entry must start the screen at the
		// same index.
		int[] entries = {R.id.fm_layout, R.id.fm_video, R.id.frind_layout, R.id.mine_layout, R.id.image_headpic};
		Class<?>[] screens = {JoinActivity.class, VideoActivity.class, LuntActivity.class, PersonActivity.class,
				LoginActivity.class};
		for (int i = 0; i < entries.length; i++) {
			activity.resideMenu.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		assertFalse(activity.resideMenu.isOpened());
		activity.mImage_Menu.performClick();
		// main_layout is the menu's entry for the map itself: it only closes the menu and the
		// screen stays open.
		activity.resideMenu.findViewById(R.id.main_layout).performClick();
		assertFalse(activity.resideMenu.isOpened());
		assertFalse(activity.isFinishing());
	}

	// ---- rules these rest on ----

	@Test
	public void homeKeyPausesLocationUntilTheMapComesBack() throws Exception {
		launch();
		drive(LAT, LON, 0);
		// ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" is the broadcast for a home press;
		// after it the one-second timer is gone and fixes are ignored until the screen resumes.
		Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		application.sendBroadcast(home);
		idle(1);
		assertNull(activity.mTimer2);
		drive(LAT + 0.002, LON, 0);
		assertEquals(LAT, application.getaMaplacation().getLatitude(), 1e-9);
		controller.pause().stop().restart().resume();
		idle(2);
		drive(LAT + 0.002, LON, 0);
		assertEquals(LAT + 0.002, application.getaMaplacation().getLatitude(), 1e-9);
		assertTrue(activity.mTimer2 != null);
	}

	@Test
	public void aDailyBonusWaitsForALoginAndComesOncePerDay() throws Exception {
		// An old day with no login: the first-start flag is set but no popup appears and no coins
		// are given.
		KBConfig.setTodayStr("20200101");
		launch();
		Host.waitFor(() -> KBConfig.getIsFirst());
		assertNull(shadowOf(application).getLatestPopupWindow());
		Host.signIn(TEL, "secret1", "老王");
		// Once signed in, coming back to the screen gives the 3 coins and records today, and a
		// later launch on the same day gives nothing more.
		controller.pause().stop().restart().resume();
		Host.waitFor(() -> StationServer.coins(TEL) == 3);
		assertTrue(shadowOf(application).getLatestPopupWindow().isShowing());
		assertEquals(today(), KBConfig.getTodayStr());
		controller.pause().stop().destroy();
		launch();
		idle(3);
		assertFalse(KBConfig.getIsFirst());
		assertEquals(3, StationServer.coins(TEL));
	}

	@Test
	public void fiveCoinsInOneJamNeedAnotherDriveAbove30() throws Exception {
		Host.signIn(TEL, "secret1", "老王");
		launch();
		TimerTask second = stopJamTimer();
		// 31 then 19 km/h starts jam counting; the five messages to the handler add five coins,
		// and after five the counting stops.
		drive(LAT, LON, 31);
		drive(LAT, LON, 19);
		for (int coin = 0; coin < 5; coin++) {
			activity.myHandle.sendEmptyMessage(2);
		}
		idle(1);
		assertEquals(5, notes().count());
		assertEquals(5, application.getCoinNow());
		assertFalse(jamCounts(second, 1));
		// 29 km/h does not restart counting; 31 km/h does and resets the application's coin count
		// to 0; 21 km/h is not slow enough, and 19 km/h counts again.
		drive(LAT, LON, 29);
		drive(LAT, LON, 19);
		assertFalse(jamCounts(second, 1));
		drive(LAT, LON, 31);
		assertEquals(0, application.getCoinNow());
		drive(LAT, LON, 21);
		assertFalse(jamCounts(second, 1));
		drive(LAT, LON, 19);
		assertTrue(jamCounts(second, 10));
	}

	/** Whether twenty more seconds make the traffic light blink within the wait (a blink runs to its end). */
	private boolean jamCounts(TimerTask second, int waitSeconds) throws InterruptedException {
		// Twenty ticks of the task make twenty seconds; then up to waitSeconds*50 polls of 20 ms
		// each look for the blink timer, so 10 gives 500 polls, about 10 seconds.
		for (int s = 0; s < 20; s++) {
			second.run();
		}
		for (int wait = 0; wait < waitSeconds * 50 && activity.mTimer == null; wait++) {
			Thread.sleep(20);
			idle(0);
		}
		if (activity.mTimer == null) {
			return false;
		}
		// Once a blink has started, waiting for it to end leaves the screen ready for the next
		// check.
		Host.waitFor(() -> activity.mTimer == null);
		return true;
	}

	@Test
	public void aCoinNeedsALoginAndTheNetwork() throws Exception {
		// The coin lies at the car's position; a visitor's tap opens login, and once signed in an
		// offline tap only shows a toast and keeps the note.
		notes().insert(new Note(null, "1", String.valueOf(LON), String.valueOf(LAT)));
		launch();
		drive(LAT, LON, 0);
		tapMarker(LAT, LON);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Host.signIn(TEL, "secret1", "老王");
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
		tapMarker(LAT, LON);
		assertEquals("当前无网络,请查看网络连接状况", ShadowToast.getTextOfLatestToast());
		assertEquals(1, notes().count());
		assertEquals(0, StationServer.coins(TEL));
	}

	@Test
	public void markersLoadOnlyForABoxInChina() throws Exception {
		launch();
		driveToTheMarkers();
		// Two fixes far to the north must not change the marker list, and a return near the start
		// must keep it at the same four markers.
		drive(55.0, LON, 0);
		drive(55.01, LON, 0);
		idle(2);
		assertEquals(4, activity.mListMyMark.size());
		drive(LAT - 0.002, LON, 0);
		drive(LAT, LON, 0);
		idle(2);
		assertEquals(4, activity.mListMyMark.size());
	}

	@Test
	public void reportNeedsTheNetworkAndCallDialsTheStation() throws Exception {
		launch();
		// The overlay's call button dials the station with ACTION_CALL; offline, its report button
		// shows a toast and opens no dialog.
		activity.findViewById(R.id.imgae_shareroad).performClick();
		activity.findViewById(R.id.image_call).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
		activity.findViewById(R.id.imgae_shareroad).performClick();
		activity.findViewById(R.id.image_report).performClick();
		assertEquals("当前无网络,请查看网络连接状况", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	// ---- suspected faults ----

	@Test
	@Config(shadows = DeniedGpsShadow.class)
	public void aFailedFirstFixDoesNotCrash() {
		// With GPS listeners refused, the launch must still finish, with no location and an empty
		// address.
		launch();
		assertNull(application.getaMaplacation());
		assertEquals("", application.getLocalAdd());
	}

	@Test
	public void theScreenIsNoLongerKeptOnOnceTheMapIsLeft() {
		launch();
		// The screen holds a wake lock while shown; the lock must be released on the first pause
		// and also after a later resume and pause.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume().pause();
		assertFalse(lock.isHeld());
		controller.resume();
	}

	@Test
	public void aPhotoThatCannotBeUploadedClosesTheProgressAndSendsNothing() throws Exception {
		Host.signIn(TEL, "secret1", "老王");
		launch();
		drive(LAT, LON, 0);
		// With uploads refused the progress closes and no report is added, so the box still holds
		// the seed's two.
		StationServer.ftpServing(false);
		try {
			report(1, 0, true);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof android.app.ProgressDialog);
			Host.waitFor(() -> !progress.isShowing());
		} finally {
			StationServer.ftpServing(true);
		}
		idle(2);
		assertEquals(2, roadsNear().length());
	}

	@Test
	public void aPhotoTheCameraDidNotSaveClosesTheProgressAndSaysSo() throws Exception {
		Host.signIn(TEL, "secret1", "老王");
		launch();
		drive(LAT, LON, 0);
		activity.findViewById(R.id.imgae_shareroad).performClick();
		activity.findViewById(R.id.image_report).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.get_camera).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivity();
		// the camera app saved no picture
		new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		// RESULT_OK with null data, as a camera app that writes to EXTRA_OUTPUT answers.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		dialog.findViewById(R.id.image_send).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof android.app.ProgressDialog);
		Host.waitFor(() -> !progress.isShowing());
		assertEquals("图片处理失败", ShadowToast.getTextOfLatestToast());
		assertEquals(2, roadsNear().length());
	}

	@Test
	public void aSoundReleasesItsPlayerOncePlayed() throws Exception {
		List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
		// Every MediaPlayer created is collected; collecting the coin must create one player that
		// reaches the END state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Host.signIn(TEL, "secret1", "老王");
		notes().insert(new Note(null, "1", String.valueOf(LON), String.valueOf(LAT)));
		launch();
		drive(LAT, LON, 0);
		tapMarker(LAT, LON);
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	/** The device's geocoder: every point is on 五四路 in 鼓楼区. */
	@Implements(Geocoder.class)
	public static class FuzhouGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setSubLocality("鼓楼区");
			address.setThoroughfare("五四路");
			return Arrays.asList(address);
		}
	}

	/** The user has refused the app the location: GPS requests throw. */
	@Implements(LocationManager.class)
	public static class DeniedGpsShadow extends Host.GpsStatusShadow {
		@Implementation
		@Override
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			throw new SecurityException("location refused");
		}
	}

	// ---- helpers ----

	private void launch() {
		// setup runs the activity through create, start and resume; the two idle seconds let the
		// work it posts run.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle(2);
	}

	/** The showing dialog that holds the view. */
	private static Dialog shown(int id) {
		// Returns the first shown dialog that is still showing and holds the view, which tells
		// apart dialogs that are open at the same time.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog shows " + id);
	}

	private MapView map() {
		return activity.findViewById(R.id.map);
	}

	private static void idle(long seconds) {
		// Moves the main looper's clock forward and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A GPS fix at the point and speed, as the car's receiver gives it. */
	private void drive(double latitude, double longitude, double kmh) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Location speeds are in m/s, so 40 km/h becomes 11.11.
		fix.setSpeed((float) (kmh / 3.6));
		fix.setTime(System.currentTimeMillis());
		// A current time and elapsed time make the fix look fresh to the code that receives it.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(fix);
		idle(1);
	}

	/** One fix where the car stands: the map's move there loads the seed's two road reports and two cameras. */
	private void driveToTheMarkers() throws Exception {
		drive(LAT, LON, 0);
		Host.waitFor(() -> activity.mListMyMark.size() == 4);
	}

	private void assertCameraAt(double latitude, double longitude) {
		CameraPosition camera = map().getMap().getCameraPosition();
		assertEquals(latitude, camera.target.latitude, 1e-9);
		assertEquals(longitude, camera.target.longitude, 1e-9);
	}

	private void tapMarker(double latitude, double longitude) {
		MapView map = map();
		VisibleRegion box = map.getMap().getProjection().getVisibleRegion();
		// Interpolates between the farLeft and nearRight corners: a longitude halfway across gives
		// x at half the map's width, and latitude is inverted because screen y grows downward.
		float x = (float) ((longitude - box.farLeft.longitude) / (box.nearRight.longitude - box.farLeft.longitude)
				* map.getWidth());
		float y = (float) ((box.farLeft.latitude - latitude) / (box.farLeft.latitude - box.nearRight.latitude)
				* map.getHeight());
		// The tap lands 4 pixels above the computed point.
		touch(map, MotionEvent.ACTION_DOWN, x, y - 4);
		touch(map, MotionEvent.ACTION_UP, x, y - 4);
		idle(1);
	}

	private static void drag(View view) {
		// A 200-pixel downward drag in two steps, enough to count as a user moving the map.
		touch(view, MotionEvent.ACTION_DOWN, 300, 600);
		touch(view, MotionEvent.ACTION_MOVE, 300, 700);
		touch(view, MotionEvent.ACTION_UP, 300, 800);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A member who has sent his position, as GetPushDataService does. */
	private static void riderAt(String telephone, double latitude, double longitude) {
		if (!TEL.equals(telephone)) {
			// Other riders are registered with a nickname from the number's last two digits, so
			// "13905910002" gives 车友02.
			StationServer.addUser(telephone, "pw", "车友" + telephone.substring(9));
		}
		// Sends the position straight to the server with the rider's token, without the app's
		// service.
		PostTools.getAllPostResult(BaseApplication.HTTPURL + "action=SendLocationData&telephone=" + telephone
				+ "&token=" + StationServer.token(telephone) + "&lon=" + longitude + "&lat=" + latitude);
	}

	private static JSONArray roadsNear() {
		return box("GetNearbyRoadInfo");
	}

	private static JSONArray ridersNear() {
		return box("GetNearbyRiderInfo");
	}

	private static JSONArray box(String action) {
		try {
			// Asks for a box 0.01 degrees each way around the fixed point: lon1/lat1 is the
			// north-west corner and lon2/lat2 the south-east one.
			return new JSONObject(PostTools.getAllPostResult(BaseApplication.HTTPURL + "action=" + action + "&lon1="
					+ (LON - 0.01) + "&lat1=" + (LAT + 0.01) + "&lon2=" + (LON + 0.01) + "&lat2=" + (LAT - 0.01)))
					.getJSONArray("info");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	private NoteDao notes() {
		// Opens the notes-db database through greenDAO on each call, so every count reads the
		// table's current rows.
		return new DaoMaster(new DaoMaster.DevOpenHelper(application, "notes-db", null).getWritableDatabase())
				.newSession().getNoteDao();
	}

	/** Stops the screen's one-second jam timer and gives back its task, so a test can let the seconds pass. */
	private TimerTask stopJamTimer() {
		// The task is taken before its Timer is cancelled; the cancelled Timer never runs it
		// again, so each later run() call is one second the test controls.
		TimerTask second = activity.mTimerTask2;
		activity.mTimer2.cancel();
		return second;
	}

	/**
	 * Reports the road from the overlay: road type cell, direction from the list, a photo when asked (the camera
	 * app's answer), then send.
	 */
	private void report(int type, int direction, boolean withPhoto) throws Exception {
		activity.findViewById(R.id.imgae_shareroad).performClick();
		activity.findViewById(R.id.image_report).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// layout_change opens the list of directions, whose item index picks the direction; the
		// grid's position picks the road type.
		dialog.findViewById(R.id.layout_change).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(direction);
		GridView grid = dialog.findViewById(R.id.road_grid);
		grid.performItemClick(null, type, type);
		if (withPhoto) {
			dialog.findViewById(R.id.get_camera).performClick();
			Intent capture = shadowOf(activity).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			file.getParentFile().mkdirs();
			// A 640 by 480 single-colour JPEG is written to the camera's output URI before the
			// result is delivered, as a camera app would leave it.
			Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xFF3366CC);
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		}
		dialog.findViewById(R.id.image_send).performClick();
		idle(1);
	}
}
