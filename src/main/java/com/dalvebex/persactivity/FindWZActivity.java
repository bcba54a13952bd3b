/*
 * Collects the city, plate, frame number and engine number for a traffic-violation lookup, fills
 * them in from KBConfig and saves them back before each query. OnClickQuery checks the inputs and
 * calls WeizhangClient.getWeizhang on a new thread. The result or failure returns to mHandler as
 * SHOW_RESULT or QUERY_FAIL, which dismisses the progress dialog and shows the result dialog or a
 * toast. The plate's one-character prefix is picked in ShortNameList and comes back through
 * onActivityResult under request code 40.
 */
package com.dalvebex.persactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.cheshouye.api.client.WeizhangClient;
import com.cheshouye.api.client.json.CarInfo;
import com.cheshouye.api.client.json.WeizhangRecord;
import com.cheshouye.api.client.json.WeizhangResponseJson;
import com.example.traffic906.R;
import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.util.DvAppUtil;

import java.util.List;

/**
 * 违章查询: 查询城市, 车牌, 车架号和发动机号保存在KBConfig中(个人中心用它们检查新违章), 并显示查询结果.
 */
public class FindWZActivity extends Activity implements View.OnClickListener {

	private static final int SHOW_RESULT = 2;
	private static final int QUERY_FAIL = 3;

	private EditText cx_city;
	private TextView chepai_sz;
	private EditText chepai_number;
	private EditText chejia_number;
	private EditText engine_number;
	private ProgressDialog progressDialog;

	/**
	 * The handler is created with the activity, so it runs messages on the UI thread, where
	 * dialogs may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_RESULT:
				progressDialog.dismiss();
				showResult((WeizhangResponseJson) msg.obj);
				break;
			case QUERY_FAIL:
				progressDialog.dismiss();
				Toast.makeText(FindWZActivity.this, "查询失败,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_wz);
		DvAppUtil.initSystemBar(this);
		// Preferences are initialised before the KBConfig getters below read the saved vehicle.
		KBSpreferences.initPreferences(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("查询中.....");

		ImageView car_del = (ImageView) findViewById(R.id.car_del);
		car_del.setOnClickListener(this);
		cx_city = (EditText) findViewById(R.id.cx_city);
		findViewById(R.id.btn_cpsz).setOnClickListener(this);
		chepai_sz = (TextView) findViewById(R.id.chepai_sz);
		chepai_number = (EditText) findViewById(R.id.chepai_number);
		chejia_number = (EditText) findViewById(R.id.chejia_number);
		engine_number = (EditText) findViewById(R.id.engine_number);
		Button btn_query = (Button) findViewById(R.id.btn_query);
		btn_query.setOnClickListener(this);

		// 显示上次保存的车辆信息
		if (KBConfig.getCarCityName() != null && KBConfig.getCarCityName().length() != 0) {
			cx_city.setText(KBConfig.getCarCityName());
		}
		String carNum = KBConfig.getCarNum();
		// The saved plate is prefix plus number. A seven-character value splits into its first
		// character for chepai_sz and the other six for chepai_number. A value of one character or
		// less fills neither field.
		if (carNum != null && carNum.length() > 1) {
			chepai_sz.setText(carNum.substring(0, 1));
			chepai_number.setText(carNum.substring(1));
		}
		if (KBConfig.getCarJia() != null) {
			chejia_number.setText(KBConfig.getCarJia());
		}
		if (KBConfig.getCarFdj() != null) {
			engine_number.setText(KBConfig.getCarFdj());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_del:
			finish();
			break;
		case R.id.btn_cpsz:
			Intent intent = new Intent();
			intent.setClass(this, ShortNameList.class);
			// The current prefix is passed so the list can show it. Request code 40 must match the
			// check in onActivityResult.
			intent.putExtra("select_short_name", chepai_sz.getText());
			startActivityForResult(intent, 40);
			break;
		case R.id.btn_query:
			OnClickQuery();
			break;
		default:
			break;
		}
	}

	private void OnClickQuery() {
		String city = cx_city.getText().toString().trim();
		String shortName = chepai_sz.getText().toString();
		// Upper-casing lets lower-case input pass, and the number must be exactly six characters
		// after trimming. For example, " ab1234" becomes "AB1234" and is accepted.
		String number = chepai_number.getText().toString().trim().toUpperCase();
		String chejia = chejia_number.getText().toString().trim().toUpperCase();
		String engine = engine_number.getText().toString().trim().toUpperCase();
		if (city.length() == 0) {
			Toast.makeText(this, "请输入查询城市", Toast.LENGTH_SHORT).show();
		} else if (shortName.length() == 0) {
			Toast.makeText(this, "请选择车牌归属地", Toast.LENGTH_SHORT).show();
		} else if (number.length() != 6) {
			Toast.makeText(this, "请输入6位车牌号", Toast.LENGTH_SHORT).show();
		} else if (chejia.length() == 0) {
			Toast.makeText(this, "请输入车架号", Toast.LENGTH_SHORT).show();
		} else if (engine.length() == 0) {
			Toast.makeText(this, "请输入发动机号", Toast.LENGTH_SHORT).show();
		} else {
			// The values are saved before the query runs, so they stay saved even when the lookup
			// fails. The city id is read from KBConfig rather than worked out here from the typed
			// name.
			KBConfig.setCarCityName(city);
			KBConfig.setCarNum(shortName + number);
			KBConfig.setCarJia(chejia);
			KBConfig.setCarFdj(engine);

			final CarInfo car = new CarInfo();
			car.setCity_id(KBConfig.getCarCityId());
			car.setChepai_no(shortName + number);
			car.setChejia_no(chejia);
			car.setEngine_no(engine);
			progressDialog.show();
			new Thread() {
				@Override
				public void run() {
					try {
						WeizhangResponseJson info = WeizhangClient.getWeizhang(car);
						mHandler.obtainMessage(SHOW_RESULT, info).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(QUERY_FAIL);
					}
				}
			}.start();
		}
	}

	private void showResult(WeizhangResponseJson info) {
		Log.v("resTra", "weizhang status = " + info.getStatus());
		String message;
		if (info.getStatus() == WeizhangResponseJson.STATUS_NONE) {
			message = "恭喜,您的车辆没有违章记录";
		} else if (info.getStatus() == WeizhangResponseJson.STATUS_NEW) {
			List<WeizhangRecord> records = info.getList();
			int money = 0;
			int points = 0;
			StringBuilder sb = new StringBuilder();
			// Each record adds to the running totals. For example, fines of 200 and 100 with 3 and
			// 0 points give a header with 2 records, 300 and 3.
			for (WeizhangRecord r : records) {
				sb.append(r.getTime()).append("\n").append(r.getPlace()).append("\n").append(r.getReason())
						.append("\n罚款" + r.getFine() + "元  扣" + r.getPoints() + "分\n\n");
				money += r.getFine();
				points += r.getPoints();
			}
			message = "共" + records.size() + "条违章, 罚款" + money + "元, 扣" + points + "分\n\n" + sb.toString().trim();
		} else {
			// Any status other than NONE or NEW is shown with its code, so the user can check the
			// vehicle details.
			message = "查询失败(错误码" + info.getStatus() + "),请检查车辆信息";
		}
		new AlertDialog.Builder(this).setTitle("违章查询结果").setMessage(message).setPositiveButton("确定", null)
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the null check guards this. A return with no data, such as pressing back, leaves
		// the prefix unchanged.
		if (requestCode == 40 && data != null) {
			chepai_sz.setText(data.getStringExtra("short_name"));
		}
	}
}
