/*
 * Logs a user in, either with a phone and an MD5-hashed password or with a WeChat authorization
 * code, then stores the session and returns to the caller. The WeChat flow is asynchronous:
 * onClick sends an auth request through the SDK, and the outcome comes back as a message on the
 * static loginHandler, which calls loginWx with the code. Both paths share getResult, which stores
 * the telephone, token and user data in the application. They also share loginDone, which starts
 * the push service and finishes with result code 69.
 */
package com.example.traffic906;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.data.UserData;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.persactivity.GetPhoneActivity;
import com.dalvebex.receiver.GetPushDataService;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.util.Md5Cipher;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: 手机号和密码(或微信授权)登录服务器, 保存登录信息后返回调用方.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	// 微信授权的结果, 由WXEntryActivity发送: 10 授权成功(obj为code), 3 用户取消, 23 拒绝授权
	public static Handler loginHandler;
	public static final int WX_LOGIN_OK = 10;
	public static final int WX_LOGIN_CANCEL = 3;
	public static final int WX_LOGIN_DENIED = 23;

	private EditText lgoin_accounts;
	private EditText login_password;
	private BaseApplication application;
	private IWXAPI wxApi;

	// FTPService(type 10)的上传结果
	private Handler mFtpHandler = new Handler();

	/**
	 * Returns a plain Handler with no handleMessage override, so messages posted to it are
	 * dropped.
	 */
	public Handler getHandler() {
		return mFtpHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		DvAppUtil.initSystemBar(this);
		KBSpreferences.initPreferences(this);
		application = (BaseApplication) getApplicationContext();
		// Reuses the application's API instance when there is one; otherwise it creates one and
		// registers the app id before any sendReq.
		wxApi = BaseApplication.getWxApi();
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, BaseApplication.WX_APP_ID);
			wxApi.registerApp(BaseApplication.WX_APP_ID);
		}
		// This is reassigned on every onCreate, so the static field always points at the newest
		// instance of this screen.
		loginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WX_LOGIN_OK:
					loginWx((String) msg.obj);
					break;
				case WX_LOGIN_CANCEL:
					Toast.makeText(LoginActivity.this, "微信登录已取消", Toast.LENGTH_SHORT).show();
					break;
				case WX_LOGIN_DENIED:
					Toast.makeText(LoginActivity.this, "微信拒绝授权", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};

		lgoin_accounts = (EditText) findViewById(R.id.lgoin_accounts);
		login_password = (EditText) findViewById(R.id.login_password);
		// Pre-fills the phone number of the last password login, which is saved by
		// KBConfig.setLoginUser.
		if (KBConfig.getLoginUser() != null) {
			lgoin_accounts.setText(KBConfig.getLoginUser());
		}
		Button login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		TextView text_getpwd = (TextView) findViewById(R.id.text_getpwd);
		text_getpwd.setOnClickListener(this);
		TextView text_register = (TextView) findViewById(R.id.text_register);
		text_register.setOnClickListener(this);
		LinearLayout layout_wx = (LinearLayout) findViewById(R.id.layout_wx);
		layout_wx.setOnClickListener(this);
		ImageView car_del = (ImageView) findViewById(R.id.car_del);
		car_del.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_btn:
			OnClickLogin();
			break;
		case R.id.text_register:
			// Registration and password recovery open the same screen and differ only in the
			// action extra.
			intent.setClass(this, GetPhoneActivity.class);
			intent.putExtra("action", "getusr");
			startActivity(intent);
			break;
		case R.id.text_getpwd:
			intent.setClass(this, GetPhoneActivity.class);
			intent.putExtra("action", "getpwd");
			startActivity(intent);
			break;
		case R.id.layout_wx:
			// If the client is not installed, no request is sent; if sendReq returns false, only a
			// toast is shown.
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
				return;
			}
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "traffic906_login";
			if (!wxApi.sendReq(req)) {
				Toast.makeText(this, "微信登录失败,请重试", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.car_del:
			finish();
			break;
		default:
			break;
		}
	}

	private void OnClickLogin() {
		// Both fields are trimmed. The checks run in order (empty phone, empty password, no
		// network), and each one stops with a toast.
		final String phone = lgoin_accounts.getText().toString().trim();
		String pwd = login_password.getText().toString().trim();
		if (phone.length() == 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwd.length() == 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
			return;
		}
		// 密码和注册时一样用MD5加密, 自动登录(MainActivity)时原样发送
		final String md5Pwd = Md5Cipher.encrypt(pwd);
		RequestParams params = new RequestParams();
		params.put("telephone", phone);
		params.put("pwd", md5Pwd);
		// usertype 0 marks a password login; loginWx sends 1.
		params.put("usertype", "0");
		HttpUtil.post(BaseApplication.HTTPURL + "action=login", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// getResult stores the session before the login name and hashed password are
				// saved, so a rejected or unparsable reply leaves the earlier saved credentials as
				// they were.
				if (getResult(new String(responseBody), phone)) {
					KBConfig.setLoginUser(phone);
					KBConfig.setLoginPwd(md5Pwd);
					KBConfig.setIsWxLogin(false);
					application.setWxLogin(false);
					loginDone();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(LoginActivity.this, "登录失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 用微信授权code登录服务器(usertype=1)
	 */
	private void loginWx(String code) {
		// The code goes into the query string of a GET request. No password is stored, and phone
		// is passed as null, so getResult takes the number from the returned user.
		String url = BaseApplication.HTTPURL + "action=login&code=" + code + "&usertype=1";
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (getResult(new String(responseBody), null)) {
					KBConfig.setIsWxLogin(true);
					application.setWxLogin(true);
					loginDone();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(LoginActivity.this, "登录失败,请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 解析登录结果: 成功时保存token和用户信息; 失败时提示服务器的信息
	 */
	private boolean getResult(String result, String phone) {
		Log.v("resTra", "login = " + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Any result other than "0" shows info as a toast, or a default text when info is
			// absent.
			if (!jsonObject.getString("result").equals("0")) {
				Toast.makeText(this, jsonObject.optString("info", "登录失败"), Toast.LENGTH_SHORT).show();
				return false;
			}
			JSONArray jsonObjs = jsonObject.getJSONArray("UserInfo");
			// Only the first UserInfo element is used; its JSON text is mapped onto UserData by
			// Gson.
			UserData userdata = new Gson().fromJson(jsonObjs.getString(0), UserData.class);
			application.setTelephone(phone != null ? phone : userdata.getPhone());
			// On success, info holds the access token, which the camera and talk screens later
			// send as token.
			application.setAccessToken(jsonObject.getString("info"));
			application.setUser(userdata);
			KBConfig.setLoginCarType(userdata.getCartype());
			KBConfig.setLoginNickName(userdata.getNickname());
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private void loginDone() {
		Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
		// The push service starts only after a successful login.
		startService(new Intent(this, GetPushDataService.class));
		// PersonActivity以请求码69启动本页, 并读取头像和昵称
		Intent data = new Intent();
		data.putExtra("facepath", application.getUserData().getPhoto());
		data.putExtra("nickname", application.getUserData().getNickname());
		// Callers that test for RESULT_OK (-1) will not see this success; they must check for 69.
		setResult(69, data);
		finish();
	}
}
