/*
 * Walks sign-up and password reset. GetPhoneActivity checks a number and asks for a check code for
 * the given action, RegisterActivity takes the password, its confirmation and the code, and
 * LoginActivity proves the outcome. getCode and fill carry each test through the first two
 * screens, and logsIn reports whether a sign-in with the given password works. Codes are read from
 * StationServer, so the tests type the code the server issued. MyCarActivity runs once as the
 * brand picker; elsewhere its reply is built by hand.
 */
package com.dalvebex.persactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvebex.config.KBConfig;
import com.example.traffic906.BaseApplication;
import com.example.traffic906.Host;
import com.example.traffic906.LoginActivity;
import com.example.traffic906.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/** Register and reset the password (GetPhoneActivity, RegisterActivity, MyCarActivity for the brand). */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private static final String TEL = "13900000002";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** GetPhoneActivity: asks the server for a check code, then opens RegisterActivity. */
	private static RegisterActivity getCode(String action, String phone) throws Exception {
		GetPhoneActivity getPhone = Robolectric.buildActivity(GetPhoneActivity.class,
				new Intent().putExtra("action", action)).setup().get();
		((EditText) getPhone.findViewById(R.id.edit_num)).setText(phone);
		getPhone.findViewById(R.id.btn_getcheck).performClick();
		// The started intent is read only after GetPhoneActivity finishes, and its phone extra
		// must equal the typed number.
		Host.waitFor(getPhone::isFinishing);
		Intent next = shadowOf(getPhone).getNextStartedActivity();
		assertEquals(phone, next.getStringExtra("phone"));
		return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
	}

	private static void fill(RegisterActivity register, String pwd, String again, String code) {
		((EditText) register.findViewById(R.id.edit_pwd)).setText(pwd);
		((EditText) register.findViewById(R.id.sure_edit)).setText(again);
		((EditText) register.findViewById(R.id.edit_check)).setText(code);
		// All three fields are overwritten before the click, so a second fill on the same screen
		// starts from clean text.
		register.findViewById(R.id.btn_register).performClick();
	}

	/** LoginActivity with phone and password; true when the server let the user in. */
	private static boolean logsIn(String phone, String pwd) throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Clearing the token and the toast history makes isLogin and the error toast reflect only
		// this attempt.
		app.setAccessToken("");
		ShadowToast.reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.lgoin_accounts)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		// The wait ends on either outcome, a finished LoginActivity or the wrong-credentials
		// toast; isLogin then tells which one happened.
		Host.waitFor(() -> login.isFinishing() || "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		return app.isLogin();
	}

	@Test
	public void registerWithCheckCodeAndBrandThenLogin() throws Exception {
		GetPhoneActivity getPhone = Robolectric.buildActivity(GetPhoneActivity.class,
				new Intent().putExtra("action", "getusr")).setup().get();
		((EditText) getPhone.findViewById(R.id.edit_num)).setText("1390000000");
		getPhone.findViewById(R.id.btn_getcheck).performClick();
		// The 10-digit number is refused at once with a toast, with no wait for the server.
		assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());

		RegisterActivity register = getCode("getusr", TEL);
		register.findViewById(R.id.relayout_community).performClick();
		Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
		MyCarActivity cars = Robolectric.buildActivity(MyCarActivity.class, pick).setup().get();
		ListView list = cars.findViewById(R.id.list_mycar);
		Host.waitFor(() -> list.getAdapter().getCount() > 0);
		// Item 1 is picked, which is the brand asserted just below.
		shadowOf(list).performItemClick(1);
		// MyCarActivity's result code and intent are delivered to RegisterActivity by hand with
		// the original pick intent.
		shadowOf(register).receiveResult(pick, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
		assertEquals("宝马", ((TextView) register.findViewById(R.id.txt_addresscom)).getText().toString());

		fill(register, "abc123", "abc124", StationServer.checkCode(TEL));
		// Mismatched passwords are refused at once, before any server wait.
		assertEquals("两次输入的密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		fill(register, "abc123", "abc123", StationServer.checkCode(TEL));
		Host.waitFor(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		assertTrue(logsIn(TEL, "abc123"));
		// The brand chosen at registration comes back after login through getLoginCarType.
		assertEquals("宝马", KBConfig.getLoginCarType());
	}

	@Test
	public void resetPasswordWantsTheRightCode() throws Exception {
		StationServer.addUser(TEL, "old111", "小李");
		RegisterActivity reset = getCode("getpwd", TEL);
		assertEquals("找回密码", ((TextView) reset.findViewById(R.id.txt_showre)).getText().toString());
		String code = StationServer.checkCode(TEL);
		// The wrong code always differs from the issued one: 000000, unless that is the real code,
		// in which case 000001.
		fill(reset, "new222", "new222", code.equals("000000") ? "000001" : "000000");
		Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		fill(reset, "new222", "new222", code);
		Host.waitFor(reset::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// After the reset, the old password no longer signs in.
		assertTrue(!logsIn(TEL, "old111"));
		assertTrue(logsIn(TEL, "new222"));
	}

	@Test
	public void checkCodeRefusedForTheWrongKindOfNumber() throws Exception {
		StationServer.addUser(TEL, "old111", "小李");
		GetPhoneActivity getPhone = Robolectric.buildActivity(GetPhoneActivity.class,
				new Intent().putExtra("action", "getusr")).setup().get();
		((EditText) getPhone.findViewById(R.id.edit_num)).setText(TEL);
		getPhone.findViewById(R.id.btn_getcheck).performClick();
		// getusr refuses a number that is already registered.
		Host.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		getPhone = Robolectric.buildActivity(GetPhoneActivity.class, new Intent().putExtra("action", "getpwd"))
				.setup().get();
		((EditText) getPhone.findViewById(R.id.edit_num)).setText("13900000003");
		getPhone.findViewById(R.id.btn_getcheck).performClick();
		// getpwd refuses a number that was never added.
		Host.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backKeyAsksFirstAndABrandWithASpaceIsKept() throws Exception {
		RegisterActivity register = getCode("getusr", TEL);
		// A full back press (down then up) does not finish the screen.
		register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(!register.isFinishing());
		Host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		// The dialog's positive button also leaves the screen open.
		assertTrue(!register.isFinishing());

		register.findViewById(R.id.relayout_community).performClick();
		Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
		// A brand with a space goes back with result code 11 and, after registering and logging
		// in, is read back unchanged.
		shadowOf(register).receiveResult(pick, 11, new Intent().putExtra("carname", "Land Rover"));
		fill(register, "abc123", "abc123", StationServer.checkCode(TEL));
		Host.waitFor(register::isFinishing);
		assertTrue(logsIn(TEL, "abc123"));
		assertEquals("Land Rover", KBConfig.getLoginCarType());
	}
}
