/*
 * Drives a live radio room screen: it fetches the current program and its hosts, streams the
 * broadcast through a BVideoView, and shows a public message feed that it loads, polls and pages
 * backwards. Every server reply goes into getResult with an integer flag that picks how the JSON
 * is parsed: 66 for the program, 55, 15 and 56 for the initial, polled and older messages, and 42
 * and 43 for host praise. mHandler runs on the UI thread and refreshes the program and shows
 * reward popups, while EventHandler runs on a background HandlerThread and starts playback. Push
 * broadcasts and phone call state changes feed into those handlers and into doStart and doStop.
 * The static flags getMsgFlag and isGetNowChanel are set in onStart and cleared in onPause, and
 * they gate the polling and program refresh loops.
 */
package com.example.traffic906;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.doublefi123.diary.widget.CircularImage;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalvebex.adapter.MessageAdapter;
import com.dalvebex.adapter.VoicePlayClickListener;
import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.data.ChannelData;
import com.dalvebex.data.EMMessage;
import com.dalvebex.data.HostData;
import com.dalvebex.data.HostUserData;
import com.dalvebex.data.MsgData;
import com.dalvebex.data.VoiceMessageBody;
import com.dalvebex.httputil.HttpTask;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.persactivity.PrizeActivity;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.view.AutoScrollTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lengyue.apkdv.golddemo.flake.FlakeView;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the TaskProcessor to HttpTask, along with the flag that getResult later
 * switches on, so HttpTask replies and the AsyncHttpResponseHandler callbacks share one parsing
 * path.
 */
public class JoinActivity extends CommonActivity implements View.OnClickListener, BVideoView.OnPreparedListener, BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener, TaskProcessor {
	private LinearLayout host_layout;
	/**
	 * True outside 06:00 to 17:59 and set once in onCreate; it picks night colors and icons in
	 * setUpView, getView and the praise toggle, and it is passed on to TalkActivity.
	 */
	private boolean isNight = false;
	/**
	 * Flips for each parsed message and keeps its value between replies, so the left/right
	 * alternation continues across batches.
	 */
	private boolean isLeft = false;
	/**
	 * Reset to 0 when a reply with flag 14 arrives.
	 */
	int SendFlag = 0;
	/**
	 * Hosts of the current program, index-aligned with the rows in host_layout; OnClickZangHost
	 * looks its host up by that index.
	 */
	private List<HostUserData> mListHostUser = new ArrayList<HostUserData>();
	/**
	 * Scratch list for the latest reply's messages, cleared and refilled for each flag 15, 55 or
	 * 56 reply before they are copied into conversation.
	 */
	private List<MsgData> mListNewMsg = new ArrayList<MsgData>();
	private BVideoView mVV = null;
	private TextView txt_channelname;
	private TextView txt_channeltime;
	/**
	 * Alternates the channel praise flag sent on each tap: the first tap sends 1, the next sends
	 * 0.
	 */
	private Boolean isZang = false;
	ImageView join_bg;
	ArrayList<ChannelData> mListChannel = new ArrayList<ChannelData>();
	/**
	 * Sent as page in every GetNewMsg request and only ever read here, so it stays 0.
	 */
	private int page = 0;
	private String toChatUsername;
	private int chatType = 1;

	private MessageAdapter adapter;

	private ListView listView;
	// 当前显示的这个页面的public聊天的ID是多少的
	private String MaxID = "0";
	/**
	 * Smallest message id loaded, set by the initial load and by each older page; it is sent as
	 * maxid when scrolling to the top asks for older messages.
	 */
	private String MinID = "0";
	private ProgressBar loadmorePB;
	private ActivityReceiver acReceiver;

	/**
	 * What codes for mHandler; PLAY_BROAD below is the only code EventHandler acts on.
	 */
	private final static int SHOW_FM_PROGRAM = 10;

	private final static int SHOW_REWARD = 9;
	private final static int DELAY_REWARD = 8;
	private final static int SHOW_GIFT = 19;

	private final static int PLAY_BROAD = 0;
	private PopupWindow pop;
	private List<EMMessage> conversation;
	public String playMsgId;
	private FlakeView flakeView;
	private TextView mTxt_Gift;
	private TextView mTxt_Play;
	AutoScrollTextView txt_runmsg;
	public static final String COPY_IMAGE = "EASEMOBIMG";
	String pressPath;
	RelativeLayout mViewHolder;
	ImageView mImagePlayFM;
	private RelativeLayout bom;
	private TextView txt_giftnum;
	
	/**
	 * Static, so every instance shares it; the polling runnable checks it before each request and
	 * stops rescheduling once it is false.
	 */
	public static boolean getMsgFlag = true;
	/**
	 * Static gate for the program refresh in mHandler; it is cleared in onPause and onDestroy and
	 * set again in onStart.
	 */
	public static boolean isGetNowChanel = true;
	public static int resendPos;
	
	private HandlerThread mHandlerThread;
	private EventHandler mEventHandler;
	private MobliePhoneStateListener mPhoneStateListener;
	private DisplayImageOptions options;
	
	// 广播停止时的播放位置
	private static int mLastPos = 0 ;

	/**
	 * Whether the broadcast is playing; the play button uses it to choose between doStart and
	 * doStop.
	 */
	private Boolean isPlayFM = false;
	/**
	 * Time of the last back press that showed the exit hint; 0 means the first press can never
	 * exit at once.
	 */
	private long exitTime = 0L;
	
	/**
	 * Exposes the UI-thread handler that shows program refreshes, rewards and gift toasts.
	 */
	public Handler getHandler(){
		return mHandler;
	}
	
	/**
	 * Creates the empty conversation list that the adapter shares with getResult, which appends to
	 * it and then calls adapter.refresh. It needs listView and the play and gift labels, so it
	 * runs after initView and after isNight is known.
	 */
	private void setUpView() {
		conversation = new ArrayList<EMMessage>();
		adapter = new MessageAdapter(this, toChatUsername, chatType, conversation);
		if(isNight){
			adapter.setNameColor(0xFFCCCCCC);
			mTxt_Play.setTextColor(0xffffffff);
			mTxt_Gift.setTextColor(0xffffffff);
		}else{
			adapter.setNameColor(0xff000000);
			mTxt_Play.setTextColor(0xffb3b3b3);
			mTxt_Gift.setTextColor(0xffb3b3b3);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mTxt_Gift.setLayoutParams(params);
		mTxt_Play.setLayoutParams(params);
		mTxt_Play.setGravity(Gravity.CENTER);
		mTxt_Gift.setGravity(Gravity.CENTER);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new ListScrollListener());
		int count = listView.getCount();
		if (count > 0) {
			listView.setSelection(count - 1);
		}

	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);
		KBSpreferences.initPreferences(this);
		DvAppUtil.initSystemBar(this);
		mImage_Menu = (ImageView) findViewById(R.id.image_menu);
		init_menu();
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.touxiang)
		.showImageOnFail(R.drawable.touxiang)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY).build();
		mTxt_Play = (TextView) this.findViewById(R.id.txt_play);
		mTxt_Gift = (TextView) this.findViewById(R.id.txt_gift);
		pressPath = getFilesDir().getPath() + "/compress/";
		bom = (RelativeLayout) findViewById(R.id.bom);
		bom.setOnClickListener(this);
		txt_giftnum = (TextView) findViewById(R.id.txt_giftnum);
		txt_giftnum.setOnClickListener(this);
		FrameLayout frame_gift = (FrameLayout) findViewById(R.id.frame_gift);
		frame_gift.setOnClickListener(this);
		// Background looper for EventHandler, so player setup and start in PLAY_BROAD run off the
		// UI thread.
		mHandlerThread = new HandlerThread("event handler thread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());
		// Shows the stored gift count as a badge; a count of 0 or less hides it.
		if(KBConfig.getGiftNum()>0){
			txt_giftnum.setText(""+KBConfig.getGiftNum());
		}else{
			txt_giftnum.setVisibility(View.GONE);
		}
		
		// Call state tracking pauses playback during a call and resumes it afterwards; onDestroy
		// removes the listener with LISTEN_NONE.
		TelephonyManager telManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new MobliePhoneStateListener();
		telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Must run before the color setup below, which uses txt_channeltime and txt_runmsg
		// assigned in initView.
		initView();
		// First program fetch; its reply goes to getResult as flag 66, which also schedules the
		// next refresh 50 seconds later.
		HttpUtil.get(BaseApplication.HTTPURL + "action=GetNowChannel",
				new AsyncHttpResponseHandler() {
					public void onSuccess(int arg0, Header[] arg1,
										  byte[] arg2) {
						getResult(new String(arg2), 66);
					};

					public void onFailure(int arg0, Header[] arg1,
										  byte[] arg2, Throwable arg3) {
						txt_channelname.setText("当前无节目");
						if (!CommonUtils.isNetWorkConnected(JoinActivity.this)) {
							Toast.makeText(
									JoinActivity.this,
									"当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT)
									.show();
						}
					};
				});
		acReceiver = new ActivityReceiver();
		// 创建一个IntentFilter对象
		IntentFilter filter = new IntentFilter();
		// 指定BroadcastReceiver监听的Action
		filter.addAction("com.dalvebex.receiver.PUSHDATARECEIVER");
		// 注册BroadcastReceiver (only senders that hold the app's signature permission reach it)
		registerReceiver(acReceiver, filter, "com.example.traffic906.permission.PUSHDATA", null);
		// Hours 6 to 17 count as day; for example hour 5 and hour 18 both give night.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		System.out.println(hour);
		RelativeLayout activity_root = (RelativeLayout) findViewById(R.id.activity_root);
		if (hour > 5 && hour < 18) {
			isNight = false;
			activity_root.setBackgroundResource(R.drawable.radio_daytime);
		} else {
			isNight = true;
			activity_root.setBackgroundResource(R.drawable.radio_night);
		}
		if (isNight == true) {
			txt_channeltime.setTextColor(0xFFCCCCCC);
			txt_runmsg.setTextColor(0xFFCCCCCC);
		} else {
			txt_channeltime.setTextColor(0xff000000);
			txt_runmsg.setTextColor(0xff000000);
		}
		setUpView();
		// Reads a pending coin reward off the UI thread; when it is non-zero the stored amount is
		// zeroed so the reward shows once, and SHOW_REWARD is posted to mHandler 500 ms later.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.v("resTra", "coin = " + application.getSend_coin());
				if (application.getSend_coin() != 0) {
					Message msg = new Message();
					msg.what = SHOW_REWARD;
					msg.obj = application.getSend_coin() + "";
					application.setSend_coin(0);
					mHandler.sendMessageDelayed(msg, 500);
				}
			}
		}).start();
	}

	private void initView() {
		// 初始化view
		loadmorePB = (ProgressBar) findViewById(R.id.pb_load_more);
		listView = (ListView) findViewById(R.id.list);
		txt_channelname = (TextView) findViewById(R.id.txt_channelname);
		txt_channeltime = (TextView) findViewById(R.id.txt_channeltime);
		host_layout = (LinearLayout) findViewById(R.id.host_layout);
		mViewHolder = (RelativeLayout) findViewById(R.id.view_holder);
		BVideoView.setAKSK("YOUR_ACCESS_KEY","YOUR_SECRET_KEY");
	    // The player is built in code and added to view_holder, with the activity as its prepared,
	    // completion, error and info listener.
	    mVV = new BVideoView(this);
	    mViewHolder.addView(mVV);
	    
		// 设置监听
		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);

		mVV.setDecodeMode(1);
		txt_runmsg = (AutoScrollTextView)this
				.findViewById(R.id.txt_runmsg);
		txt_runmsg.setVisibility(View.VISIBLE);
		// Restores the last pushed scrolling notice, which the receiver's type 1 branch saves.
		if (KBConfig.getRadioMsg() != null) {
			txt_runmsg.setText("" + KBConfig.getRadioMsg());
		}
		txt_runmsg.init(getWindowManager());
		txt_runmsg.startScroll();
		mImagePlayFM = (ImageView) findViewById(R.id.image_playfm);
		mImagePlayFM.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isGetNowChanel = true;
		// Schedules a program refresh in 30 seconds only when hosts are already loaded; mHandler
		// fetches only while isGetNowChanel is true, and each reply schedules the next refresh.
		if (mListHostUser.size() > 0)
			mHandler.sendEmptyMessageDelayed(SHOW_FM_PROGRAM, 30000);
		getMsgFlag = true;
		acnum = 2;
		txt_hot.setTextColor(0xFFE3BC00);
		// An empty conversation means a first visit: load the latest 50 messages in ascending
		// order (ordertype 1), and through flag 55 start polling one second after the reply.
		if (conversation.size() == 0) {
			RequestParams params = new RequestParams();
			params.put("pagesize", "50");
			params.put("page", page + "");
			params.put("gettype", "0");
			params.put("msgtype", "1");
			params.put("maxid", MaxID + "");
			params.put("ordertype", "1");
			HttpUtil.post(BaseApplication.HTTPURL
					+ "action=GetNewMsg", params, new AsyncHttpResponseHandler() {
				public void onSuccess(int arg0, Header[] arg1,
									  byte[] arg2) {

					getResult(new String(arg2), 55);
				};

				public void onFailure(int arg0, Header[] arg1,
									  byte[] arg2, Throwable arg3) {
					if (!CommonUtils
							.isNetWorkConnected(JoinActivity.this)) {
						Toast.makeText(JoinActivity.this,
								"当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT)
								.show();
					}
				};
			});
		} else {
			// 从其他页面回来: onPause停掉的轮询重新开始
			handler.removeCallbacks(runnable);
			// Pending callbacks are removed first so that only one polling chain runs.
			handler.post(runnable);
		}

		// Fills the header once after login with the nickname and an avatar URL built from the
		// image host, phone number and photo name, then URL-decoded; otherwise it falls back to
		// the saved login nickname.
		if (application.getUserData() != null
				&& txt_username.getText().toString().equals("请登录")) {
			txt_username.setText(application.getUserData().getNickname());
			String url = "";
			try {
				url = (URLDecoder.decode(DensityUtil.IMAGE_URL
						+ application.getTelephone() + "/"
						+ application.getUserData().getPhoto(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ImageLoader.getInstance().displayImage(url, image_headpic);
		}
		else if (KBConfig.getLoginNickName() != null
				&& KBConfig.getLoginNickName().length() != 0) {
			txt_username.setText(KBConfig.getLoginNickName());
		}
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Toggles channel praise, sending flag 1 and 0 on alternate taps; the request carries
		// result code 18.
		case R.id.image_zang:
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("telephone", application
					.getTelephone() + ""));
			params.add(new BasicNameValuePair("channeled", ""));
			if (!isZang) {
				params.add(new BasicNameValuePair("flag", "1"));
				isZang = true;
			} else {
				isZang = false;
				params.add(new BasicNameValuePair("flag", "0"));
			}
			HttpTask task = new HttpTask(this, BaseApplication.HTTPURL
					+ "action=SetChannelPraise", params, 18, true);
			task.execute();
			break;
		// Logged-in users open the prize screen, and the gift badge and stored count are cleared;
		// anyone else gets a toast and the login screen.
		case R.id.frame_gift:
			Intent tent = new Intent();
			if (application.isLogin()) {
				tent.setClass(this, PrizeActivity.class);
				txt_giftnum.setVisibility(View.GONE);
				txt_giftnum.setText("");
				KBConfig.setGiftNum(0);
			} else {
				Toast.makeText(this, "您还未登录,请登录", Toast.LENGTH_LONG).show();
				tent.setClass(this, LoginActivity.class);
			}
			startActivity(tent);
			break;
		case R.id.bom:
			Intent tent_talk = new Intent();
			tent_talk.putExtra("isNight", isNight);
			tent_talk.setClass(this, TalkActivity.class);
			// Marks that the talk screen is in front, so coin pushes (type 3) are ignored until
			// onResume resets in_join.
			in_join = 1;
			startActivity(tent_talk);
			break;
		case R.id.image_playfm:
			// Starting on a network other than Wi-Fi needs confirmation in a dialog; a tap while
			// playing stops playback.
			if(isPlayFM==false){
				if(DvAppUtil.isWifi(this)){
					doStart();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您当前非wifi网络,确定收听广播吗");
					builder.setTitle("提示");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							doStart();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}else{
				doStop();
			}
			break;
		}
	}

	/**
	 * Updates the button and label, then hands the actual start to EventHandler on the background
	 * thread through PLAY_BROAD.
	 */
	public void doStart(){
		Log.v("restra ","music start");
		isPlayFM = true;
		mImagePlayFM.setImageResource(R.drawable.play_music_l);
		mTxt_Play.setText("停止");
		mEventHandler.sendEmptyMessage(PLAY_BROAD);
	}
	
	public void doStop(){
		Log.v("restra ","music Stop");
		isPlayFM = false;
		// Reads the position before stopping and keeps it in the static mLastPos, so the next
		// PLAY_BROAD seeks back to it.
		mLastPos = mVV.getCurrentPosition();
		mImagePlayFM.setImageResource(R.drawable.icon_play_off);
		mTxt_Play.setText("播放");
		mVV.stopPlayback();
	}
	
	private void relaMediaPlay() {
		mVV.stopPlayback();
	}
	
	/**
	 * Remembers that a call interrupted playback, so the return to the idle state restarts it.
	 */
	private boolean isPlayBeforeCall = false;
	
	private class MobliePhoneStateListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if(isPlayBeforeCall) {
					isPlayBeforeCall = false;
					doStart();
				}
				break;
			// RINGING has no break and falls into OFFHOOK; after the first doStop isPlayFM is
			// false, so the second check does nothing and playback stops only once.
			case TelephonyManager.CALL_STATE_RINGING:
				if(isPlayFM){
					isPlayBeforeCall = true;
					doStop();
				}
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if(isPlayFM){
					isPlayBeforeCall = true;
					doStop();
				}
				break;
			}
			
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isGetNowChanel = false;
		Log.v("restra", "onPause");
		// Stops any voice clip playing from the chat list when the screen leaves the foreground.
		if(VoicePlayClickListener.isPlaying){
			VoicePlayClickListener currentPlayListener = VoicePlayClickListener.currentPlayListener;
			currentPlayListener.stopPlayVoice();
		}
		// Stops the poll: the runnable sees false on its next run and neither requests nor
		// reschedules.
		getMsgFlag = false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down what onCreate and onStart set up: playback, the poll, the push receiver, the
		// call listener and the background looper.
		relaMediaPlay();
		handler.removeCallbacks(runnable);
		getMsgFlag = false;
		unregisterReceiver(acReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Quitting the looper ends EventHandler's thread, so PLAY_BROAD messages sent after this
		// are not handled.
		mHandlerThread.quit();
		txt_hot.setTextColor(0xffffffff);
		isGetNowChanel = false;
	}

	@Override
	public boolean onError(int arg0, int arg1) {
		return false;
	}

	@Override
	public void onCompletion() {

	}

	@Override
	public void onPrepared() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting in_join lets coin reward pushes through again after returning from the talk
		// screen.
		in_join = 0;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press within 2 seconds exits by finishing, showing the home screen and
			// killing the process. For example, presses at 0 ms and 1500 ms exit, while presses at
			// 0 ms and 2500 ms just show the hint again and restart the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
                finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process
                        .myPid());  //完全退出
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Parses every server reply by flag: message lists (15 poll, 55 first load, 56 older page),
	 * program info (66), host praise toasts (42, 43) and the send reset (14).
	 */
	@Override
	public void getResult(String result, int flag) {
		try {
			// A non-zero result stops parsing; for flag 55 the poll is still scheduled so a failed
			// first load does not leave the feed idle.
			if (!new JSONObject(result).getString("result").equals("0")) {
				if (flag == 55) {
					handler.postDelayed(runnable, 1000);
				}
				return;
			}
			if (flag == 42) {
				Toast.makeText(getApplicationContext(), "点赞成功", Toast.LENGTH_SHORT).show();
				return;
			}
			else if (flag == 43) {
				Toast.makeText(getApplicationContext(), "取消点赞", Toast.LENGTH_SHORT).show();
				return;
			}
			else if (flag == 15 || flag ==55 || flag == 56) {
				JSONArray jsonObjs = new JSONObject(result)
						.getJSONArray("info");
				mListNewMsg.clear();
				for (int i = 0; i < jsonObjs.length(); i++) {
					String jsondata = jsonObjs.getString(i);
					Gson gson = new Gson();
					MsgData msg = gson.fromJson(jsondata,
							MsgData.class);
					mListNewMsg.add(msg);
				}
				// 根据msgid对msg进行排序
				Collections.sort(mListNewMsg,new Comparator<MsgData>() {
					@Override
					public int compare(MsgData lhs,MsgData rhs) {
						// Ids are parsed as integers, so each must be a numeric string; for
						// example ids 7, 3 and 5 sort to 3, 5, 7.
						return Integer.valueOf(lhs.getId()) - Integer.valueOf(rhs.getId());
					}
				});
				// After sorting the last entry is the newest and the first the oldest: with 3, 5,
				// 7 MaxID becomes 7 for flags 15 and 55, and MinID becomes 3 for flags 55 and 56.
				if (mListNewMsg.size() > 0) {
					if (flag != 56) {
						MaxID = mListNewMsg.get(mListNewMsg.size() - 1).getId();
					}
					if (flag == 55 || flag == 56) {
						MinID = mListNewMsg.get(0).getId();
					}
					Log.v("resTra", "MaxId = " + MaxID + "MinID = " + MinID);
				}
				
				for (int i = 0; i < mListNewMsg.size(); i++) {
					EMMessage message = new EMMessage();
					message.setDate(mListNewMsg.get(i).getTime());
					message.setName(mListNewMsg.get(i).getNick());
					// Direction flips for every message, including those skipped below; starting
					// from isLeft false, three messages get directions 1, 0, 1.
					if (isLeft) {
						message.setDirect(0);
						isLeft = false;
					} else {
						message.setDirect(1);
						isLeft = true;
					}
					// 轮询到的自己发送的消息不再添加
					if ((flag == 55 || flag ==56 ) ||
							!(flag == 15 && application
							.isLogin() && (mListNewMsg.get(i)
									.getUserid().equals(
											application.getTelephone())))) {
						// Reached for every message of flags 55 and 56, and for a poll only when
						// the sender's userid is not the logged-in phone number.
						message.setMsgFlag(1);
						message.setUserid(mListNewMsg.get(i).getUserid());
						// 设置成功
						message.setStatus(0);
						// 设置消息内容
						if (mListNewMsg.get(i).getMsg() != null
								&& mListNewMsg.get(i).getMsg().length() != 0) {
							// Text takes priority over a picture and a picture over voice, giving
							// types 1, 2 and 4; a message with none of them leaves the type unset
							// here.
							message.setmTxtData(mListNewMsg.get(i).getMsg());
							message.setType(1);
						} else if (mListNewMsg.get(i).getPic() != null
								&& mListNewMsg.get(i).getPic().length() != 0) {
							message.setType(2);
							message.setmTxtData(mListNewMsg.get(i).getPic());
						} else if (mListNewMsg.get(i).getVoice() != null
								&& mListNewMsg.get(i).getVoice().length() != 0) {
							message.setType(4);
							VoiceMessageBody voiceMsg = new VoiceMessageBody();
							voiceMsg.setLocalUrl(mListNewMsg.get(i).getVoice());
							voiceMsg.setListened(true);
							message.setVoiceBody(voiceMsg);
						}
						message.setImageBody(mListNewMsg.get(i).getPhoto());
						message.setMsgtype(mListNewMsg.get(i).getMsgtype());
						if(flag == 56){
							// Older messages go in at positions 0, 1, 2 in ascending id order, so
							// the whole batch sits above the messages already shown.
							conversation.add(i,message);
						}else {
							conversation.add(message);
						}
					}
				}
				if (mListNewMsg.size() > 0) {
					adapter.refresh();
					// After an older page, selecting size - 1 (for example 10 when 11 were loaded)
					// keeps the view on the last inserted message, just above the earlier top;
					// other loads jump to the newest message at the bottom.
					if(flag == 56){
						// 从顶部更多到最近一条取当前额位置
						listView.setSelection(mListNewMsg.size() - 1);
					}else{
						listView.setSelection(listView.getCount() - 1);
					}
				}
				// Only the first load starts the poll here; later polls reschedule themselves in
				// the runnable.
				if (flag == 55) {
					handler.postDelayed(runnable, 1000);
				}
			} else if (flag == 14) {
				SendFlag = 0;
			} else if (flag == 66) {
				// Rebuilds the host row from scratch and uses only the first program in info; an
				// empty info shows the no-program text.
				JSONArray jsonObjs = new JSONObject(result)
						.getJSONArray("info");
				mListHostUser.clear();
				host_layout.removeAllViews();
				if (jsonObjs.length() > 0) {
					String jsondata = jsonObjs.getString(0);
					Gson gson = new Gson();
					HostData msg = gson.fromJson(jsondata,HostData.class);
					if (msg != null) {
						// Splits the name after its third character onto two lines, so a
						// six-character name becomes three over three; the name needs at least
						// three characters for these substrings.
						String name = msg.getName().substring(0, 3) + "\n"
								+ msg.getName().substring(3, msg.getName().length());
						txt_channelname.setText(name);
						txt_channeltime.setText(msg.getBeginTime() + "-" + msg.getEndTime());
					}
					if (msg.getHostInfo() != null) {
						for (int i = 0; i < msg.getHostInfo().size(); i++) {
							mListHostUser.add(msg.getHostInfo().get(i));
							// Each host is added to mListHostUser before getView(this, i) reads it
							// back at the same index.
							host_layout.addView(getView(this, i));
						}
					}
				} else {
					txt_channelname.setText("当前无节目");
					txt_channeltime.setText("");
				}
				// Every program reply, empty or not, schedules the next refresh 50 seconds later.
				mHandler.sendEmptyMessageDelayed(SHOW_FM_PROGRAM, 50000);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed first-load reply still starts the poll, the same as a non-zero result.
			if (flag == 55) {
				handler.postDelayed(runnable, 1000);
			}
		}
	}

	@Override
	public boolean onInfo(int what, int extra) {
		return false;
	}
	
	/**
	 * Runs on mHandlerThread's looper; PLAY_BROAD points the player at the broadcast path, seeks
	 * back to any position saved by doStop, and starts playback.
	 */
	class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case JoinActivity.PLAY_BROAD:
					Log.v("res"," = " + BaseApplication.BROAD_PATH);
					mVV.setVideoPath(BaseApplication.BROAD_PATH);
				if (mLastPos > 0) {
					mVV.seekTo(mLastPos);
					// Cleared after use, so only the position saved by the most recent doStop is
					// resumed.
					mLastPos = 0;
				}
				mVV.showCacheInfo(true);
				// 播放
				mVV.start();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Handles the app's push broadcasts by their Type extra; a missing extra defaults to 10 and
	 * matches no branch.
	 */
	public class ActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgtype = intent.getIntExtra("Type", 10);
			if (msgtype == 1) {
				// Type 1 replaces the scrolling notice, restarts its scroll and saves it in the
				// application and KBConfig so initView can restore it.
				String msg = intent.getStringExtra("mRadioMsg");
				if (msg != null) {
					application.setRadioMsg(msg);
					txt_runmsg.setVisibility(View.VISIBLE);
					txt_runmsg.setText(msg);
					txt_runmsg.init(getWindowManager());
					txt_runmsg.startScroll();
					KBConfig.setRadioMsg(msg);
				}
			} else if (msgtype == 2) {
				// Type 2 parses mGiftNum as an integer, so a missing or non-numeric value throws
				// NumberFormatException; the badge shows KBConfig's stored count and the toast
				// shows the pushed number.
				int giftNum = Integer.valueOf(intent.getStringExtra("mGiftNum"));
				txt_giftnum.setVisibility(View.VISIBLE);
				txt_giftnum.setText(""+KBConfig.getGiftNum());
				Message msg = new Message();
				msg.what = SHOW_GIFT;
				msg.obj = giftNum + "";
				mHandler.sendMessage(msg);
			} else if(msgtype ==3){
				// Type 3 is dropped while the talk screen is open; otherwise the pushed coins are
				// taken off the pending amount (10 pending and 3 pushed leaves 7), and the popup
				// shows the pushed number.
				if(in_join !=0 )
					return;
				int mCoinNum = Integer.valueOf(intent.getStringExtra("mCoinNum"));
				Message msg = new Message();
				msg.what = SHOW_REWARD;
				msg.obj = mCoinNum + "";
				Log.v("resTra", "CoinNum = " + mCoinNum);
				int NowCoin = application.getSend_coin();
				Log.v("resTra", "mCoinNum = " + mCoinNum + "NowCoin = " + NowCoin);
				application.setSend_coin(NowCoin - mCoinNum);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Built with the activity on the UI thread, so its messages run there and can change views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_FM_PROGRAM:
				// Fetches only while the screen is in front; otherwise the refresh chain ends
				// here, because only a reply schedules the next one.
				if (isGetNowChanel) {
					HttpUtil.get(BaseApplication.HTTPURL
							+ "action=GetNowChannel", new AsyncHttpResponseHandler() {
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							getResult(new String(arg2), 66);
						};

						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							txt_channelname.setText("当前无节目");
						};
					});
				}
				break;
			case DELAY_REWARD:
				if (JoinActivity.this.pop != null
						&& JoinActivity.this.pop.isShowing()) {
					JoinActivity.this.pop.dismiss();
				}
				break;
			// Replaces any open popup and closes the new one 5 seconds later through DELAY_REWARD.
			case SHOW_REWARD:
				if (JoinActivity.this.pop != null
						&& JoinActivity.this.pop.isShowing()) {
					JoinActivity.this.pop.dismiss();
				}
				String mCoinNum = (String) msg.obj;
				showPopWindows(bom, mCoinNum + "", false);
				mHandler.sendEmptyMessageDelayed(DELAY_REWARD, 5000);
				break;
			case SHOW_GIFT:
				String mGiftNum = (String) msg.obj;
				Toast.makeText(JoinActivity.this,
						"主持人送您" + mGiftNum + "个礼物,请查收~", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * When scrolling stops with the first row visible, it asks for 10 messages older than MinID
	 * (gettype 1), and the reply is handled as flag 56; without a saved login user it only hides
	 * the progress bar again.
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 判断滚动到顶部
				if (view.getFirstVisiblePosition() == 0) {
					Log.v("resTra","getFirstVisiblePosition");
					loadmorePB.setVisibility(View.VISIBLE);
					if (KBConfig.getLoginUser() != null
							&& KBConfig.getLoginUser().length() != 0) {
						RequestParams params = new RequestParams();
						params.put("pagesize", "10");
						params.put("page", page + "");
						params.put("gettype", "1");
						params.put("msgtype", "1");
						params.put("maxid", MinID + "");
						params.put("ordertype", "1");
						HttpUtil.post(BaseApplication.HTTPURL
								+ "action=GetNewMsg", params,
								new AsyncHttpResponseHandler() {
									public void onSuccess(int arg0,
											Header[] arg1, byte[] arg2) {
										loadmorePB.setVisibility(View.GONE);
										getResult(new String(arg2), 56);
									};

									public void onFailure(int arg0,
											Header[] arg1, byte[] arg2,
											Throwable arg3) {
										loadmorePB.setVisibility(View.GONE);
										Toast.makeText(
												getApplicationContext(),
												"当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT)
												.show();
									};
								});
					} else {
						loadmorePB.setVisibility(View.GONE);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}

	/**
	 * Inflates one host row for mListHostUser at position, colored for day or night, with an
	 * avatar URL built from the image host, host id and picture name and then URL-decoded; its
	 * praise area gets an OnClickZangHost bound to the same position.
	 */
	public View getView(Context context, int position) {
		LayoutInflater myInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout convertView = (LinearLayout) myInflater.inflate(
				R.layout.hostlayout, null);
		ViewHolder holder = new ViewHolder();
		holder.img = (CircularImage) convertView
				.findViewById(R.id.cover_user_photo);
		holder.name = (TextView) convertView.findViewById(R.id.txt_hostname1);
		holder.zang_layout = (LinearLayout) convertView
				.findViewById(R.id.zang_layout);
		holder.image_zang = (ImageView) convertView.findViewById(R.id.image_zang);
		if (isNight) {
			holder.image_zang.setImageResource(R.drawable.icon_zan_night_normal);
			holder.name.setTextColor(0xFFCCCCCC);
		} else {
			holder.image_zang.setImageResource(R.drawable.icon_zan_day_normal);
			holder.name.setTextColor(0xff000000);
		}
		if (mListHostUser.get(position) != null) {
			String str = (DensityUtil.IMAGE_URL + mListHostUser.get(position)
					.getHostID() + "/" + mListHostUser.get(position)
					.getHostPic());
			String url = "";
			try {
				url = URLDecoder.decode(str,"UTF-8");
			}catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}
			ImageLoader.getInstance().displayImage(url, holder.img,options);
			holder.name.setText(mListHostUser.get(position).getHostName());
		}
		holder.zang_layout.setOnClickListener(new OnClickZangHost(
				holder.image_zang, position));
		return convertView;
	}

	/**
	 * Holds view references only during one getView call; it is not stored on the row.
	 */
	private class ViewHolder {
		public LinearLayout zang_layout;
		public ImageView image_zang;
		public CircularImage img;
		public TextView name;
	};

	/**
	 * Toggles praise for one host, tracking the state by which icon the row's image currently
	 * shows.
	 */
	private class OnClickZangHost implements View.OnClickListener {
		ImageView img;
		int position;

		OnClickZangHost(ImageView view, int pos) {
			img = view;
			position = pos;
		}

		@Override
		public void onClick(View arg0) {
			if (!CommonUtils.isNetWorkConnected(JoinActivity.this)) {
				Toast.makeText(JoinActivity.this,
						"当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
			} else {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("hostid",
						(mListHostUser.get(position).getHostID()) + ""));
				int flag;
				if (isNight) {
				// The current icon's constant state is compared with the normal icon's: normal
				// means not yet praised, so it switches to pressed and sends flag 1 with code 42;
				// otherwise it goes back to normal and sends flag 0 with code 43, which getResult
				// turns into the matching toast.
				if (img.getDrawable().getCurrent().getConstantState()
					.equals(getResources()
							.getDrawable(R.drawable.icon_zan_night_normal)
							.getConstantState())) {
					img.setImageResource(R.drawable.icon_zan_night_pressed);
					params.add(new BasicNameValuePair("flag", "1"));
					flag = 42;
				} else {
					img.setImageResource(R.drawable.icon_zan_night_normal);
					params.add(new BasicNameValuePair("flag", "0"));
					flag = 43;
				}
				} else {
				if (img.getDrawable().getCurrent().getConstantState()
					.equals(getResources()
							.getDrawable(R.drawable.icon_zan_day_normal)
							.getConstantState())) {
					img.setImageResource(R.drawable.icon_zan_day_pressed);
					params.add(new BasicNameValuePair("flag", "1"));
					flag = 42;
				} else {
					img.setImageResource(R.drawable.icon_zan_day_normal);
					params.add(new BasicNameValuePair("flag", "0"));
					flag = 43;
				}}
				HttpTask task = new HttpTask(JoinActivity.this, BaseApplication.HTTPURL
						+ "action=AddPraiseHost", params, flag, true);
				task.execute();
			}
		}
	}

	// 查看是否有新投报
	Handler handler = new Handler();
	/**
	 * One poll step: while getMsgFlag is true it asks for up to 50 messages newer than MaxID
	 * (ordertype 0), handled as flag 15, and reschedules itself 2 seconds later whatever the
	 * reply; once the flag is false it neither requests nor reschedules.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (getMsgFlag) {
					RequestParams params = new RequestParams();
					params.put("pagesize", "50");
					params.put("page", page + "");
					params.put("gettype", "0");
					params.put("msgtype", "1");
					params.put("maxid", MaxID + "");
					params.put("ordertype", "0");
					HttpUtil.post(BaseApplication.HTTPURL
							+ "action=GetNewMsg", params,
							new AsyncHttpResponseHandler() {
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {

									getResult(new String(arg2), 15);
								};

								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									Toast.makeText(getApplicationContext(),
											"当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT)
											.show();
								};
							});
					handler.postDelayed(this, 2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	/**
	 * Is 1 while TalkActivity, opened from here, is in front and this screen has not resumed; coin
	 * pushes are ignored then.
	 */
	private int in_join = 0;

	
	/**
	 * Shows a full-screen reward popup naming the coin amount, with a falling-flake animation and
	 * the shake sound; the popup is also stored in pop so that SHOW_REWARD and DELAY_REWARD can
	 * dismiss it.
	 */
	private PopupWindow showPopWindows(View v, String moneyStr, boolean show) {
		View view = getLayoutInflater().inflate(R.layout.view_login_reward,
				null);
		TextView tvTips = (TextView) view.findViewById(R.id.tv_tip);
		tvTips.setText("主持人送您" + moneyStr + "个堵币");

		flakeView = new FlakeView(this);
		final LinearLayout container = (LinearLayout) view
				.findViewById(R.id.container);
		container.addView(flakeView);
		getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
		flakeView.addFlakes(32);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		Button btn_ikow = (Button) view.findViewById(R.id.btn_ikow);
		btn_ikow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (container != null) {
					container.removeAllViews();
				}
				pop.dismiss();

			}
		});

		pop = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(
				R.color.half_color));
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);
		// With show false, the only value passed in this class, the flakes are removed after a
		// 2-second sleep on a background thread, handed back through runOnUiThread because views
		// may only change on the UI thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					runOnUiThread(new Runnable() {
						public void run() {
							container.removeAllViews();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		if (!show) {
			thread.start();
		}
		// Each popup creates its own MediaPlayer and releases it when the sound finishes.
		MediaPlayer player = MediaPlayer.create(this, R.raw.shake);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
		return pop;
	}
}
