/*
 * Drives the login screen under Robolectric against the StationServer fixture. setUp logs the
 * application out, and each test then either fills the phone and password fields through type() or
 * feeds WeChat callbacks to WXEntryActivity through answer(). The tests check toasts, the
 * application's session fields, the credentials kept in KBConfig and the result the login screen
 * returns. The WeChat test ends on an event screen, showing that a member logged in without a
 * phone is sent to complete it.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dalvebex.config.KBConfig;
import com.dalvebex.persactivity.GetPhoneActivity;
import com.dalvebex.persactivity.UserActivity;
import com.dalvebex.util.Md5Cipher;
import com.example.traffic906.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/** Login with phone and password, and WeChat login (LoginActivity, WXEntryActivity). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private BaseApplication app;

	@Before
	public void setUp() throws Exception {
		// Clearing the token and user after Host.setUp means each test begins with no session, so
		// login state is only what the test itself creates.
		Host.setUp();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.setAccessToken("");
		app.setUser(null);
	}

	/**
	 * Both fields are set before the click because the button handler reads them at click time; an
	 * empty pwd exercises the screen's own password check.
	 */
	private static void type(LoginActivity login, String phone, String pwd) {
		((EditText) login.findViewById(R.id.lgoin_accounts)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void loginSavesTokenUserAndCredentials() throws Exception {
		StationServer.addUser("13800000001", "secret", "老王");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, "13800000001", "wrong");
		Host.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, "13800000001", "secret");
		// Finishing is the sign that the successful answer has been handled; every assertion after
		// it relies on that having happened.
		Host.waitFor(login::isFinishing);
		assertEquals(StationServer.token("13800000001"), app.getAccessToken());
		assertEquals("13800000001", app.getTelephone());
		assertEquals("老王", app.getUserData().getNickname());
		assertEquals("13800000001", KBConfig.getLoginUser());
		// Only the MD5 form of the password is kept, checked by hashing the same plain text with
		// Md5Cipher.
		assertEquals(Md5Cipher.encrypt("secret"), KBConfig.getLoginPwd());
		assertEquals(69, shadowOf(login).getResultCode());
		assertEquals("老王", shadowOf(login).getResultIntent().getStringExtra("nickname"));
	}

	@Test
	public void linksOpenRegisterAndPasswordReset() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.text_register).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(GetPhoneActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("getusr", next.getStringExtra("action"));
		login.findViewById(R.id.text_getpwd).performClick();
		assertEquals("getpwd", shadowOf(login).getNextStartedActivity().getStringExtra("action"));
	}

	@Test
	public void weChatNotInstalledAndItsAnswersReachLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.layout_wx).performClick();
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

		// Error code -2 is a user cancel in the WeChat SDK: the callback screen finishes at once
		// and the cancel toast still reaches the user.
		assertTrue(answer(-2).isFinishing());
		Host.waitFor(() -> "微信登录已取消".equals(ShadowToast.getTextOfLatestToast()));
		answer(-4);
		Host.waitFor(() -> "微信拒绝授权".equals(ShadowToast.getTextOfLatestToast()));
		// Error code 0 is success, and the auth code "wxcode1" is then exchanged with the server.
		answer(0);
		// the code goes to the server's login (usertype=1): the WeChat member, who has no phone, is logged in
		Host.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.isLogin() && app.isWxLogin() && KBConfig.getIsWxLogin());
		assertEquals("", app.getUserData().getPhone());

		// joining an event asks for the phone first
		PlayDataActivity event = PlayDataActivityTest.open("周末自驾鼓岭一日游");
		event.findViewById(R.id.txt_baoming).performClick();
		// The negative button of the join dialog is the path that leads to the phone prompt and to
		// UserActivity.
		Host.tapDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("请完善手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(UserActivity.class.getName(),
				shadowOf(event).getNextStartedActivity().getComponent().getClassName());
	}

	private static WXEntryActivity answer(int errCode) {
		// Builds the intent the WeChat SDK would deliver; the type and code stay the same for
		// every call, so only errCode changes the outcome.
		Intent intent = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, 1)
				.putExtra(WXAPIFactory.EXTRA_ERRCODE, errCode).putExtra(WXAPIFactory.EXTRA_CODE, "wxcode1");
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}
}
