/*
 * Builds a personal-centre screen that shows the user's coin balance as six single-digit text
 * views, the plate number and nickname, and links to other screens. onCreate lays out the views
 * first and then starts a background violation query; a status of 2001 is relayed through mHandler
 * to show the new-message badge. Each onStart fills the digits from cached user data, then, when
 * logged in, posts a member request whose reply reaches getResult with flag 31. That reply
 * replaces the cached user and repaints the digits, photo and name. moneyStr is the shared buffer
 * both paths fill before writing the six views.
 */
package com.example.traffic906;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cheshouye.api.client.WeizhangClient;
import com.cheshouye.api.client.json.CarInfo;
import com.cheshouye.api.client.json.WeizhangResponseJson;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.data.UserData;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.persactivity.DuMoneyActivity;
import com.dalvebex.persactivity.DuMoneyStroreActivity;
import com.dalvebex.persactivity.FindWZActivity;
import com.dalvebex.persactivity.MyFriendActivity;
import com.dalvebex.persactivity.MyHelpActivity;
import com.dalvebex.persactivity.MyPlayActivity;
import com.dalvebex.persactivity.MySettingActivity;
import com.dalvebex.persactivity.PrizeActivity;
import com.dalvebex.persactivity.UserActivity;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends CommonActivity implements
		View.OnClickListener, TaskProcessor {

	TextView txt_chepai;
	ImageView image_newmsg;
	TextView txt_money_1, txt_money_2, txt_money_3, txt_money_4, txt_money_5,
			txt_money_6;
	/**
	 * Holds one digit per coin view, ones digit first; both onStart and getResult reset it to "0"
	 * before filling, so unused positions show zero.
	 */
	String[] moneyStr = new String[6];

	// 用来获取车辆信息
	CarInfo car;
	// 用来获取车辆违章信息的类
	WeizhangResponseJson info = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView, because initView looks up every view in it.
		setContentView(R.layout.activity_person);
		KBSpreferences.initPreferences(this);
		DvAppUtil.initSystemBar(this);

		// Assigns the inherited menu image before init_menu runs.
		mImage_Menu = (ImageView) findViewById(R.id.image_menu);
		init_menu();

		// initView must run before getCarWz, because the worker thread's status can reach
		// mHandler, which uses image_newmsg.
		initView();
		getCarWz();

	}

	/**
	 * 获取车辆的具体信息
	 */
	private void getCarWz() {
		// Builds the query from saved car settings and returns silently at the first missing or
		// empty value, so no request is sent unless city, engine number, frame number and plate
		// are all set.
		car = new CarInfo();
		// Presence is judged by the city name, but the id is what gets sent.
		if (KBConfig.getCarCityName() != null
				&& KBConfig.getCarCityName().length() != 0) {
			car.setCity_id(KBConfig.getCarCityId());
		} else {
			return;
		}

		String value = KBConfig.getCarFdj();
		if (value != null && value.length() != 0) {
			car.setEngine_no(value);
		} else {
			return;
		}

		value = KBConfig.getCarJia();
		if (value != null && value.length() != 0) {
			car.setChejia_no(value);
		} else {
			return;
		}

		value = KBConfig.getCarNum();
		if (value != null && value.length() != 0) {
			car.setChepai_no(value);
		} else {
			return;
		}
		// Runs only after all four checks pass.
		queryViolations(car);



	}

	// 获取车辆违章， 调用 WeizhangClient.getWeizhang()
	public void queryViolations(final CarInfo car) {
		// The network call blocks, so it runs off the main thread; views are touched only through
		// mHandler.
		new Thread() {
			@Override
			public void run() {
				try {
					// Stores into the shared field info; any exception, including a null response
					// here, is caught and only printed.
					info = WeizhangClient.getWeizhang(car);
					Log.v("resTra ", "info = " + info.getStatus());

					// Only status 2001 shows the badge; every other status does nothing.
					if (info.getStatus() == 2001) {
						mHandler.sendEmptyMessage(9);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	private void initView() {
		image_newmsg = (ImageView) findViewById(R.id.image_newmsg);
		txt_chepai = (TextView) findViewById(R.id.txt_chepai);
		txt_money_5 = (TextView) findViewById(R.id.txt_money_5);
		txt_money_6 = (TextView) findViewById(R.id.txt_money_6);
		txt_money_4 = (TextView) findViewById(R.id.txt_money_4);
		txt_money_3 = (TextView) findViewById(R.id.txt_money_3);
		txt_money_2 = (TextView) findViewById(R.id.txt_money_2);
		txt_money_1 = (TextView) findViewById(R.id.txt_money_1);
		RelativeLayout layout_money = (RelativeLayout) findViewById(R.id.layout_money);
		// Sizes scale from the screen height with integer division, e.g. a height of 1334 gives
		// 1334*327/1000 = 436 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				BaseApplication.getMyheigh() * 327 / 1000);
		layout_money.setLayoutParams(params);

		// One LayoutParams object is shared by three text views, so a later change to param2
		// affects all of them.
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
				BaseApplication.getMywidth() * 343 / 750,
				BaseApplication.getMyheigh() * 100 / 1334);
		param2.setMargins(0, 0, (int) getResources().getDimension(R.dimen.my50px), 0);
		param2.addRule(RelativeLayout.CENTER_VERTICAL);
		param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txt_chepai.setLayoutParams(param2);
		TextView txt_shop = (TextView) findViewById(R.id.txt_shop);
		txt_shop.setLayoutParams(param2);
		TextView txt_prize_pic = (TextView) findViewById(R.id.txt_prize_pic);
		txt_prize_pic.setLayoutParams(param2);

		// 我的玩图
		RelativeLayout layout_play = (RelativeLayout) findViewById(R.id.layout_play);
		RelativeLayout relayout_mycar = (RelativeLayout) findViewById(R.id.relayout_mycar);
		RelativeLayout layout_wz = (RelativeLayout) findViewById(R.id.layout_wz);
		// 我的赌币
		RelativeLayout layout_dubi = (RelativeLayout) findViewById(R.id.layout_dubi);
		// 赌币商城
		RelativeLayout dubi_store = (RelativeLayout) findViewById(R.id.dubi_store);
		// 奖品兑换
		RelativeLayout jiangpin = (RelativeLayout) findViewById(R.id.jiangpin);

		RelativeLayout relayout_myhuati = (RelativeLayout) findViewById(R.id.relayout_myhuati);
		RelativeLayout setting = (RelativeLayout) findViewById(R.id.relayout_set);
		// Three rows get a height of 160/1334 of the screen height, e.g. 160 px at 1334.
		LinearLayout.LayoutParams params_160 = new LinearLayout.LayoutParams(BaseApplication.getMywidth(),
				BaseApplication.getMyheigh() * 160 / 1334);
		layout_wz.setLayoutParams(params_160);
		dubi_store.setLayoutParams(params_160);
		jiangpin.setLayoutParams(params_160);

		// Four rows get a height of 110/1334 of the screen height.
		LinearLayout.LayoutParams params_110 = new LinearLayout.LayoutParams(BaseApplication.getMywidth(),
				BaseApplication.getMyheigh() * 110 / 1334);
		setting.setLayoutParams(params_110);
		relayout_myhuati.setLayoutParams(params_110);
		relayout_mycar.setLayoutParams(params_110);
		layout_play.setLayoutParams(params_110);

		TextView image_btn_manages = (TextView) findViewById(R.id.image_btn_manages);
		image_btn_manages.setOnClickListener(this);

		// At a width of 750 and a height of 1334 this gives a 310 x 80 px button.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				BaseApplication.getMywidth() * 310 / 750, BaseApplication.getMyheigh() * 80 / 1334);

		param.setMargins(0, (int) getResources().getDimension(R.dimen.my45px), 0, 0);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);

		LinearLayout linearLayout_money = (LinearLayout) findViewById(R.id.linearLayout_money);
		// Gives the money row the id 1 so the BELOW rule can position the button under it.
		linearLayout_money.setId(1);
		param.addRule(RelativeLayout.BELOW, 1);
		image_btn_manages.setLayoutParams(param);

		// 我的话题
		relayout_myhuati.setOnClickListener(this);
		// 设置
		setting.setOnClickListener(this);
		layout_play.setOnClickListener(this);
		relayout_mycar.setOnClickListener(this);
		layout_wz.setOnClickListener(this);
		layout_dubi.setOnClickListener(this);
		dubi_store.setOnClickListener(this);
		jiangpin.setOnClickListener(this);

	}

	/**
	 * Created on the main thread, so handleMessage runs there and may change views sent from the
	 * worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 9 is the only message used; it reveals the badge and never hides it again.
			case 9: {
				image_newmsg.setVisibility(View.VISIBLE);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Sets inherited menu state each time the screen returns.
		acnum = 4;
		txt_local.setTextColor(0xffe3bc00);
		if (application.getUserData() != null) {
			if (application.getUserData().getCoinNum() != null) {
				// An empty coin string is stored back as "0"; a null one skips the digits
				// entirely.
				if (application.getUserData().getCoinNum().length() == 0) {
					application.getUserData().setCoinNum("0");
				}

				for (int i = 0; i < moneyStr.length; i++) {
					moneyStr[i] = "0";
				}
				// Walks the string from its end, e.g. "305" gives i=0 "5", i=1 "0", i=2 "3", so
				// moneyStr is 5,0,3,0,0,0 and txt_money_1 shows the ones digit.
				for (int i = 0; i < application.getUserData().getCoinNum()
						.length(); i++) {
					moneyStr[i] = application
							.getUserData()
							.getCoinNum()
							.substring(
									application.getUserData().getCoinNum()
											.length()
											- i
											- 1,
									application.getUserData().getCoinNum()
											.length()
											- i);

				}
				txt_money_1.setText(moneyStr[0]);
				txt_money_2.setText(moneyStr[1]);
				txt_money_3.setText(moneyStr[2]);
				txt_money_4.setText(moneyStr[3]);
				txt_money_5.setText(moneyStr[4]);
				txt_money_6.setText(moneyStr[5]);
			}

		} else {
			txt_username.setText("请登录");
			image_headpic.setImageResource(R.drawable.touxiang);
		}

		// Reloads the member from the server on every start; the cached values shown above stay
		// until the reply arrives.
		if (application.isLogin()) {

			RequestParams params = new RequestParams();
			params.put("telephone", "" + application.getTelephone());
			params.put("token", application.getAccessToken() + "");
			HttpUtil.post(BaseApplication.HTTPURL + "action=GetMember", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							// Flag 31 tells getResult this is a member reply; a failure is
							// ignored, so the cached display remains.
							getResult(new String(arg2), 31);
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {

						}

					});

		}

		// A logged-in user's plate comes from user data, with a fixed text when it is empty.
		// Without user data, the saved car plate is shown only if present; otherwise the text is
		// left unchanged.
		if (application.getUserData() != null) {
			if (application.getUserData().getPlateNumber() != null
					&& application.getUserData().getPlateNumber().length() != 0) {
				txt_chepai.setText(application.getUserData().getPlateNumber());
			} else {
				txt_chepai.setText("未登记车牌");
			}
		} else {
			if (KBConfig.getCarNum() != null
					&& KBConfig.getCarNum().length() != 0) {
				txt_chepai.setText(KBConfig.getCarNum());
			}
		}

		// A saved nickname overrides the name chosen above.
		if (KBConfig.getLoginNickName() != null
				&& KBConfig.getLoginNickName().length() != 0) {
			txt_username.setText(KBConfig.getLoginNickName());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the inherited label colour that onStart changed.
		txt_local.setTextColor(Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		// One Intent is reused, and each case only sets its target class.
		Intent tent = new Intent();
		switch (v.getId()) {
		// 我的头像
		case R.id.layout_login:
			// Request codes 69 and 23 are matched against the same result codes in
			// onActivityResult.
			if (!application.isLogin()) {

				tent.setClass(PersonActivity.this, LoginActivity.class);
				startActivityForResult(tent, 69);
			} else {
				tent.setClass(PersonActivity.this, UserActivity.class);

				startActivityForResult(tent, 23);
			}

			break;
		// 我的都笔
		case R.id.layout_dubi:
		// The balance row and the manage button share one case, so both open the same screen.
		case R.id.image_btn_manages:
			if (application.isLogin()) {
				// 进入我的都币
				tent.setClass(PersonActivity.this, DuMoneyActivity.class);
				startActivity(tent);
			} else {

				Toast.makeText(PersonActivity.this, "您还未登录,请登录", Toast.LENGTH_LONG)
						.show();
			}

			break;
		// 查找违章
		case R.id.layout_wz:

			// Violation search is the only shown entry that needs no login.
			tent.setClass(PersonActivity.this, FindWZActivity.class);
			startActivity(tent);
			break;
		// 都笔商城
		case R.id.dubi_store:
			if (application.isLogin()) {
				// 进入都币商城
				tent.setClass(PersonActivity.this, DuMoneyStroreActivity.class);
				startActivity(tent);
			} else {
				Toast.makeText(PersonActivity.this, "您还未登录,请登录", Toast.LENGTH_LONG)
						.show();
			}

			break;
		// 奖品兑换
		case R.id.jiangpin:

			if (application.isLogin()) {
				// 进入奖品兑换
				tent.setClass(PersonActivity.this, PrizeActivity.class);
				startActivity(tent);
			} else {
				Toast.makeText(PersonActivity.this, "您还未登录,请登录", Toast.LENGTH_LONG)
						.show();
			}

			break;

		case R.id.layout_play:
			// 我的玩图
			if (application.isLogin()) {
				tent.setClass(PersonActivity.this, MyPlayActivity.class);
				startActivity(tent);
			} else {
				Toast.makeText(PersonActivity.this, "您还未登录,请登录", Toast.LENGTH_LONG)
						.show();
			}

			break;
		case R.id.relayout_myhuati:
			// 我的话题
			if (application.isLogin()) {
				// 进入我的话题
				tent.setClass(PersonActivity.this, MyFriendActivity.class);
				startActivity(tent);
			} else {
				Toast.makeText(PersonActivity.this, "您还未登录,请登录", Toast.LENGTH_LONG)
						.show();
			}

			break;
		case R.id.relayout_mycar:
			if (application.isLogin()) {

				// 进入我的求助
				tent.setClass(PersonActivity.this, MyHelpActivity.class);
				startActivity(tent);
			} else {
				Toast.makeText(PersonActivity.this, "您还未登录,请登录", Toast.LENGTH_LONG)
						.show();
			}

			break;
		case R.id.relayout_set:
			// 进入设置
			tent.setClass(PersonActivity.this, MySettingActivity.class);
			// Code 55 is checked in onActivityResult, where a matching result exits the app.
			startActivityForResult(tent, 55);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the last parsed member so the photo and nickname checks below read the same object
	 * that was stored.
	 */
	UserData userdata;

	@Override
	public void getResult(String result, int flag) {

		try {
			JSONObject json = new JSONObject(result);
			// Any result other than "0", or any flag other than 31, leaves the screen unchanged; a
			// missing key throws a JSONException, which is caught.
			if (json.getString("result").equals("0")) {
				if (flag == 31) {
					// 查询个人信息成功
					String jsondata = new JSONObject(result)
							.getJSONArray("info").getString(0);
					Gson gson = new Gson();
					userdata = gson.fromJson(jsondata, UserData.class);
					// Replaces the application's user before the digits are read back through
					// getUserData.
					application.setUser(userdata);
					// The same digit split as in onStart, so a shorter new balance does not leave
					// old digits behind.
					java.util.Arrays.fill(moneyStr, "0");
					for (int i = 0; i < application.getUserData().getCoinNum()
							.length(); i++) {
						moneyStr[i] = application
								.getUserData()
								.getCoinNum()
								.substring(
										application.getUserData().getCoinNum()
												.length()
												- i
												- 1,
										application.getUserData().getCoinNum()
												.length()
												- i);
					}
					txt_money_1.setText(moneyStr[0]);
					txt_money_2.setText(moneyStr[1]);
					txt_money_3.setText(moneyStr[2]);
					txt_money_4.setText(moneyStr[3]);
					txt_money_5.setText(moneyStr[4]);
					txt_money_6.setText(moneyStr[5]);
					// The image URL is the base URL, the phone number and the photo name joined
					// with "/"; with no photo, the current picture is kept.
					if (userdata.getPhoto() != null
							&& userdata.getPhoto().length() != 0) {
						ImageLoader.getInstance().displayImage(
								DensityUtil.IMAGE_URL + application.getTelephone() + "/"
										+ userdata.getPhoto(), image_headpic);
					}
					if (userdata.getNickname() != null
							&& userdata.getNickname().length() != 0) {
						txt_username.setText(userdata.getNickname());
					}

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Time of the last back press that showed the hint; 0 means the first press always shows it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second press within 2000 ms exits; a slower one shows the hint again and restarts
			// the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {

				// Finishes this screen, brings up the home screen, then ends the whole process.
				finish();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			handled = true;
		} else {
			// Other keys, and back-key events that are not ACTION_DOWN, go to the default
			// handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Both login and profile returns must echo their request code as the result code before
		// the extras are read.
		if (requestCode == 23 && resultCode == 23 || requestCode == 69
				&& resultCode == 69) {
			String face = data.getStringExtra("facepath");

			String nick = data.getStringExtra("nickname");

			if (face != null) {
				if (face.length() != 0) {

				}
			}

			if (nick != null) {
				if (nick.length() != 0) {

				}
			}
		}
		// Settings returning code 55 triggers the same exit sequence as a double back press.
		if (requestCode == 55 && resultCode == 55) {
			finish();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
