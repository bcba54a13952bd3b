/*
 * Takes a phone number and asks the server through HttpTask to send a check code, either for
 * registration or for password recovery. On success it opens RegisterActivity with the phone and
 * action. The action comes from the launching intent's "action" extra and defaults to "getusr"; it
 * sets the title and is sent as the type parameter. HttpTask hands the reply body to getResult: a
 * "result" of "0" moves on and finishes this screen, and anything else shows the server's info
 * text.
 */
package com.dalvebex.persactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.traffic906.BaseApplication;
import com.example.traffic906.R;
import com.dalvebex.httputil.HttpTask;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DvAppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册/找回密码第一步: 输入手机号并获取校验码, 然后进入RegisterActivity.
 */
public class GetPhoneActivity extends Activity implements TaskProcessor {

	private EditText edit_num;
	// "getusr" 注册, "getpwd" 找回密码
	private String action = "getusr";
	/**
	 * phone is set on each tap, so getResult forwards the number that was actually sent.
	 */
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_phone);
		DvAppUtil.initSystemBar(this);
		if (getIntent().getStringExtra("action") != null) {
			action = getIntent().getStringExtra("action");
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(action.equals("getpwd") ? "找回密码" : "注册");
		edit_num = (EditText) findViewById(R.id.edit_num);
		Button btn_getcheck = (Button) findViewById(R.id.btn_getcheck);
		btn_getcheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClickGetCheck();
			}
		});
		ImageView back_thing = (ImageView) findViewById(R.id.back_thing);
		back_thing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void OnClickGetCheck() {
		phone = edit_num.getText().toString().trim();
		if (phone.length() == 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (phone.length() != 11) {
			Toast.makeText(this, "请输入11位手机号", Toast.LENGTH_SHORT).show();
		} else if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
		} else {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("telephone", phone));
			params.add(new BasicNameValuePair("type", action));
			// The action name is appended to the shared base HTTPURL, and the reply arrives later
			// in getResult.
			HttpTask task = new HttpTask(this, BaseApplication.HTTPURL + "action=GetCheckCode", params, 1, true);
			task.execute();
		}
	}

	@Override
	public void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("result").equals("0")) {
				Toast.makeText(this, "校验码已发送,请注意查收", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(this, RegisterActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("action", action);
				startActivity(intent);
				// Finishing this screen means back from RegisterActivity skips the phone entry.
				finish();
			} else {
				// A fixed message is shown when the reply has no info field.
				Toast.makeText(this, jsonObject.optString("info", "获取校验码失败"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A reply that is not JSON or has no result field is only logged, and the user sees no
			// message.
			e.printStackTrace();
		}
	}
}
