/*
 * Shows a live camera preview through a RealPlayer, with a watcher count and a like button backed
 * by the server. The camera's CameraInfo and its server id arrive as intent extras. The player is
 * built once in onCreate, started in onResume and stopped in onPause. mHandler hides the loading
 * view when play succeeds, and stops playback and shows a tip when it fails. The play button calls
 * the same start and stop methods, using isPlaying as the last requested state.
 */
package com.example.traffic906;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.RealPlayer;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.util.DvAppUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像头实时画面(萤石实时预览), 带观看人数和点赞.
 */
public class CameraActivity extends Activity implements View.OnClickListener {

	private CameraInfo mCameraInfo;
	// 服务器上的摄像头ID
	private String cameraId;
	private RealPlayer mRealPlayer;
	private SurfaceView realplay_sv;
	private LinearLayout realplay_loading_ly;
	private TextView realplay_tip_tv;
	private ImageView realplay_play_btn;
	private ImageView image_zang;
	private TextView txt_zang2;
	private TextView txt_desc;
	/**
	 * This is set as soon as a start is requested, not when frames arrive, so the play button
	 * always toggles against the last request.
	 */
	private boolean isPlaying = false;
	private BaseApplication application;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Success only hides the loading and tip views; startRealPlay has already set the
			// pause icon.
			if (msg.what == RealPlayer.MSG_REALPLAY_PLAY_SUCCESS) {
				realplay_loading_ly.setVisibility(View.GONE);
				realplay_tip_tv.setVisibility(View.GONE);
			} else if (msg.what == RealPlayer.MSG_REALPLAY_PLAY_FAIL) {
				Log.v("resTra", "realplay fail " + msg.arg1);
				// Stopping first resets isPlaying and the icon, so the next tap on the play button
				// retries instead of stopping.
				stopRealPlay();
				realplay_tip_tv.setVisibility(View.VISIBLE);
				// The offline error code gets its own text; any other code is shown in brackets.
				realplay_tip_tv.setText(msg.arg1 == EzvizAPI.ERROR_DEVICE_OFFLINE ? "设备不在线" : "播放失败(" + msg.arg1 + ")");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);
		DvAppUtil.initSystemBar(this);
		application = (BaseApplication) getApplicationContext();
		// Both extras must be present: the title below reads the camera name at once, and cameraId
		// is the id sent to the server.
		mCameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
		cameraId = getIntent().getStringExtra("cameraListdata");

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mCameraInfo.getCameraName());
		findViewById(R.id.car_del).setOnClickListener(this);
		realplay_sv = (SurfaceView) findViewById(R.id.realplay_sv);
		realplay_loading_ly = (LinearLayout) findViewById(R.id.realplay_loading_ly);
		realplay_tip_tv = (TextView) findViewById(R.id.realplay_tip_tv);
		realplay_play_btn = (ImageView) findViewById(R.id.realplay_play_btn);
		realplay_play_btn.setOnClickListener(this);
		LinearLayout layout_zang = (LinearLayout) findViewById(R.id.layout_zang);
		layout_zang.setOnClickListener(this);
		image_zang = (ImageView) findViewById(R.id.image_zang);
		txt_zang2 = (TextView) findViewById(R.id.txt_zang2);
		txt_desc = (TextView) findViewById(R.id.txt_desc);

		// The player draws into the SurfaceView's holder and is given mHandler, which handles its
		// MSG_REALPLAY results, so it must exist before onResume calls startRealPlay.
		mRealPlayer = new RealPlayer(mHandler, realplay_sv.getHolder());
		// One view is counted on each onCreate, before playback starts.
		addWatch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startRealPlay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRealPlay();
	}

	private void startRealPlay() {
		isPlaying = true;
		// Clears any earlier failure tip and shows the loading view until mHandler gets the
		// success message.
		realplay_tip_tv.setVisibility(View.GONE);
		realplay_loading_ly.setVisibility(View.VISIBLE);
		realplay_play_btn.setImageResource(android.R.drawable.ic_media_pause);
		mRealPlayer.startRealPlay(mCameraInfo);
	}

	private void stopRealPlay() {
		isPlaying = false;
		// The tip is left as it is, so a failure text set by mHandler stays visible after
		// stopping.
		realplay_loading_ly.setVisibility(View.GONE);
		realplay_play_btn.setImageResource(android.R.drawable.ic_media_play);
		mRealPlayer.stopRealPlay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_del:
			finish();
			break;
		case R.id.realplay_play_btn:
			if (isPlaying) {
				stopRealPlay();
			} else {
				startRealPlay();
			}
			break;
		case R.id.layout_zang:
			// Liking needs a logged-in user, because praiseCamera sends the stored telephone and
			// token; otherwise LoginActivity is opened.
			if (application.isLogin()) {
				praiseCamera();
			} else {
				Toast.makeText(this, "您还未登录,请登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 观看人数加一, 并显示
	 */
	private void addWatch() {
		RequestParams params = new RequestParams();
		params.put("id", cameraId);
		HttpUtil.post(BaseApplication.HTTPURL + "action=AddCameraWatch", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					// A result of "0" means success, and info then holds the watcher count; other
					// results and network failures leave the text unchanged.
					if (json.getString("result").equals("0")) {
						txt_desc.setText(json.getString("info") + "人观看");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	private void praiseCamera() {
		RequestParams params = new RequestParams();
		params.put("id", cameraId);
		params.put("telephone", application.getTelephone());
		params.put("token", application.getAccessToken());
		HttpUtil.post(BaseApplication.HTTPURL + "action=PraiseCamera", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					// On success, info is the new like count; otherwise info is the server's
					// message and is shown as a toast.
					if (json.getString("result").equals("0")) {
						image_zang.setImageResource(R.drawable.icon_zan_day_pressed);
						txt_zang2.setText(json.getString("info"));
						Toast.makeText(CameraActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CameraActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(CameraActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
