/*
 * Covers MySettingActivity as reached from PersonActivity: logging out, quitting the whole app,
 * and the remaining entries. setUp resets the application's token and user and clears the
 * preferences, so each test starts logged out. signIn restores both the Host sign-in and the phone
 * and nickname in KBConfig. Robolectric passes no results between separately built activities, so
 * the quit test hands the settings' result code back to the hub by hand.
 */
package com.dalvebex.persactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.example.traffic906.AboutActivity;
import com.example.traffic906.BaseApplication;
import com.example.traffic906.Host;
import com.example.traffic906.LoginActivity;
import com.example.traffic906.PersonActivity;
import com.example.traffic906.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Log out and quit, and the settings (MySettingActivity, opened from the hub). */
@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {

	private static final String TEL = "13600000004";
	/**
	 * Kept so the logout test can inspect the login state after the settings screen has cleared
	 * it.
	 */
	private BaseApplication app;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// An empty token and null user give each test the same starting point; the logout test
		// expects both to be cleared again.
		app.setAccessToken("");
		app.setUser(null);
		KBSpreferences.initPreferences(app);
		KBSpreferences.clearAllConfig();
	}

	/** Opens the settings from the hub. */
	private ShadowActivity.IntentForResult openFrom(PersonActivity person) {
		person.findViewById(R.id.relayout_set).performClick();
		// Settings are started for a result, and the quit test needs this request to answer the
		// hub.
		return shadowOf(person).getNextStartedActivityForResult();
	}

	/** Signs in as LoginActivity leaves it (with the saved phone and nickname). */
	private void signIn() throws Exception {
		Host.signIn(TEL, "pw", "阿明");
		// The phone and nickname also go to KBConfig, because the nickname label and the logout
		// check read them from there.
		KBConfig.setLoginUser(TEL);
		KBConfig.setLoginNickName("阿明");
	}

	@Test
	public void logOutClearsTheLoginAndTheHubAsksForOne() throws Exception {
		signIn();
		ActivityController<PersonActivity> hub = Robolectric.buildActivity(PersonActivity.class).setup();
		MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class, openFrom(hub.get()).intent)
				.setup().get();
		assertEquals("阿明", ((TextView) settings.findViewById(R.id.txt_nickname)).getText().toString());
		// The hub is paused and stopped as it would be behind the settings; restarting and
		// resuming it later makes it refresh its header.
		hub.pause().stop();
		settings.findViewById(R.id.relayout_quit).performClick();
		// The negative button is the logout choice: it finishes the settings and starts
		// LoginActivity.
		Host.tapDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Logout clears three things: the app's token, its user data and the saved login phone.
		assertTrue(!app.isLogin());
		assertEquals(null, app.getUserData());
		assertEquals("", KBConfig.getLoginUser());
		// the user leaves the login screen: the hub shows nobody logged in
		hub.restart().resume();
		assertEquals("请登录", hub.get().txt_username.getText().toString());
	}

	@Test
	public void quitEndsTheApp() throws Exception {
		ActivityController<PersonActivity> hub = Robolectric.buildActivity(PersonActivity.class).setup();
		ShadowActivity.IntentForResult open = openFrom(hub.get());
		MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class, open.intent).setup().get();
		settings.findViewById(R.id.relayout_quit).performClick();
		// The positive button is the quit choice, unlike the logout test.
		Host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		shadowOf(hub.get()).receiveResult(open.intent, shadowOf(settings).getResultCode(), null);
		assertTrue(hub.get().isFinishing());
		// After the hub finishes it starts the home category; ShadowProcess only records the kill,
		// so the test JVM keeps running.
		assertEquals(Intent.CATEGORY_HOME,
				shadowOf(hub.get()).getNextStartedActivity().getCategories().iterator().next());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void settingsEntries() throws Exception {
		// Built without the hub's intent and before any sign-in, so the first click reaches the
		// not-logged-in toast.
		MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		settings.findViewById(R.id.layout_personset).performClick();
		assertEquals("您还未登录,请登录", ShadowToast.getTextOfLatestToast());
		signIn();
		settings.findViewById(R.id.layout_personset).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(GetPhoneActivity.class.getName(), next.getComponent().getClassName());
		// The getpwd action sends the password change through GetPhoneActivity.
		assertEquals("getpwd", next.getStringExtra("action"));
		// When setIsWxLogin is true, the same click only toasts and starts nothing.
		KBConfig.setIsWxLogin(true);
		settings.findViewById(R.id.layout_personset).performClick();
		assertEquals("您是微信登录,无须修改密码", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.layout_set).performClick();
		assertEquals("图片缓存清理完成", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.layout_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.txt_vernum)).getText().toString());
		settings.findViewById(R.id.layout_checkver).performClick();
		// The version check answers later, so its toast is awaited.
		Host.waitFor(() -> "您当前是最新版本,不需要进行升级".equals(ShadowToast.getTextOfLatestToast()));
	}
}
