/*
 * Runs the main map screen. It follows the device location on an AMap map and loads road reports,
 * cameras and other riders for the visible region. The user can file a road report, with an
 * optional compressed photo sent over FTP. A coin game rewards staying slow after driving fast:
 * location fixes arm the game at 30 km/h, a one-second road timer counts slow seconds, and at 20,
 * 40 and 60 it starts a half-second blink timer whose messages walk myHandle through three icon
 * phases until case 2 awards a coin. Coins are saved as greenDAO notes read through one shared
 * cursor, shown as markers and reported to the server, and every server reply funnels into
 * getResult with a flag naming the request. Worker threads post to mHandler (network results,
 * location start) or myHandle (timer ticks, icons), and the static activity_state records the
 * lifecycle stage (0 new, 1 started, 2 paused, 3 destroyed) that those handlers check.
 */
package com.example.traffic906;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.VisibleRegion;
import com.doublefi123.diary.widget.CircularImage;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.special.ResideMenu.ResideMenu;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.data.CameraData;
import com.dalvebex.data.MarkDataClass;
import com.dalvebex.data.MarkerData;
import com.dalvebex.data.RiderData;
import com.dalvebex.data.RoadData;
import com.dalvebex.data.UserData;
import com.dalvebex.data.update_data;
import com.dalvebex.httputil.FTPService;
import com.dalvebex.httputil.HttpTask;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.PostTools;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.httputil.UpdateManager;
import com.dalvebex.persactivity.MySettingActivity;
import com.dalvebex.receiver.GetPushDataService;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.util.FileUtils;
import com.dalvebex.util.ShakeListener;
import com.dalvebex.view.MyAlertDialog;
import com.dalvebex.view.RankDialog;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.videogo.util.ConnectionDetector;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;
import de.greenrobot.daoexample.Note;
import de.greenrobot.daoexample.NoteDao;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lengyue.apkdv.golddemo.flake.FlakeView;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map location source, location listener, marker, camera, click and touch
 * listener, and as the TaskProcessor whose getResult receives HttpTask replies.
 */
public class MainActivity extends CommonActivity implements View.OnClickListener,View.OnTouchListener,LocationSource,AMapLocationListener, AMap.OnMarkerClickListener,
AMap.OnCameraChangeListener,TaskProcessor,AMap.OnMapClickListener,AMap.OnMapTouchListener{

	/**
	 * Media type passed to WriteActivity.getOutputMediaFileUri when the report dialog asks the
	 * camera for a photo.
	 */
	public static final int  MEDIA_TYPE_IMAGE = 1;



	/**
	 * Progress dialog shown while a report photo is compressed and uploaded; mHandler dismisses it
	 * on upload success or failure, and onDestroy dismisses it if still showing.
	 */
	private ProgressDialog ConnectProgressDialog;
	PowerManager powerManager = null;
	/**
	 * Wake lock created in newInitUI; acquired in onResume and released in onPause, so those two
	 * calls must stay paired.
	 */
	PowerManager.WakeLock wakeLock = null;

	private ActivityReceiver acReceiver;

	/**
	 * Full-screen popup for the daily coin bonus; shaking the phone while it shows dismisses it
	 * and claims three coins on the server.
	 */
	private PopupWindow popCoinRoad;
	private IWXAPI wxApi;
	/**
	 * Three icon pairs, traffic light, cherry and coin, each with a dot image beside it; they
	 * light up in turn as slow seconds accumulate, and myHandle swaps their images.
	 */
	ImageView icon_coin;
	ImageView icon_coin_dian;
	ImageView icon_cheery;
	ImageView icon_cheery_dian;
	ImageView icon_traficlight;
	ImageView icon_traficlight_dian;


	private InputMethodManager manager;
	private NoteDao noteDao;
	/**
	 * Cursor over all saved coin notes, ordered by the text column; every insert or delete
	 * requeries it so getCount matches the table.
	 */
	private Cursor cursor;
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	/**
	 * Lifecycle stage shared by all instances because it is static: 0 before onStart, 1 started, 2
	 * paused, 3 destroyed. Map re-centring runs only in stage 0 or 1.
	 */
	private static int activity_state=0;
	TextView mText_mapRadData;
	TextView mText_senduser;
	private RelativeLayout relayout_diolog;
	private static Gson gson=new Gson();
	private ImageView gd_rout_open;
	private TextView txt_nowCoin;
	private Uri fileUri; 
	/**
	 * True once a fix at 30 km/h or more arms the coin cycle; the road timer counts nothing while
	 * it is false, and the fifth coin in a row clears it again.
	 */
	private boolean isSpeed;
	/**
	 * Dialog showing markData, the report that was tapped or just sent; message 1 closes it five
	 * seconds after it opens.
	 */
	PopupWindowTool popRoad;
	private ImageView mImage_src;
	private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private ImageView mImageRanking;

	ShakeListener mShakeListener = null;

	/**
	 * Address and direction typed in the report dialog, read by sendRoadInfo() when it builds the
	 * report.
	 */
	private String MyAddress;
	private String MyDirect;
	private AMap aMap;
	private AMapLocation aMaplacation;
	private LocationManagerProxy mAMapLocationManager;
	private MapView mapView;
	private DisplayImageOptions options;
	private FTPService ftp;
	private FlakeView flakeView;
	/**
	 * Callback the map hands over in activate; passing a location to it moves the location dot,
	 * and with follow mode the view.
	 */
	private OnLocationChangedListener mListener;
	ImageView on_rout;
	/**
	 * Far-left corner of the previous visible region, compared in onCameraChangeFinish to measure
	 * how far the view moved.
	 */
	private LatLng beforell = null;
	/**
	 * Coins earned since the cycle was last armed; at 5 it returns to 0 and isSpeed is cleared, so
	 * the user must reach 30 km/h again.
	 */
	private int getDuTimes = 0;
	private boolean isFrindCar = false;
	/**
	 * Speeds in km/h: reaching OVER_HIGHSPEED arms the cycle, and only seconds at or below
	 * LOW_HIGHSPEED are counted; speeds in between do neither.
	 */
	private final int OVER_HIGHSPEED = 30;
	private final int LOW_HIGHSPEED = 20;
	private float CarSpeed = 0;
	private long duTime = 0;
	private Timer time_map = null;
	private TimerTask task_map = null;
	/**
	 * Counts the lit blinks of the current phase: four for the first two phases, six for the coin
	 * phase.
	 */
	private int time_times = 0;
	/**
	 * Message code the blink timer sends each tick. The handler toggles it between an even lit
	 * code and the odd dim code above it, and moves it from 30 to 32 to 34 between phases.
	 */
	private int send_index = 30;
	/**
	 * Slow seconds counted by the road timer; phases start at 20, 40 and 60.
	 */
	private int index_time = 0;
	/**
	 * Last phase started (1 traffic light, 2 cherry, 3 coin, 0 none); the road timer does not
	 * restart a phase that this already names.
	 */
	private int what_imgchange = 0;
	/**
	 * Set when the home key is pressed; onStart then restarts the road timer.
	 */
	boolean isBackHome = false;
	private EzvizAPI mEzvizAPI = null;
	AlertDialog.Builder Gpsbuilder = null;
	AlertDialog gpsDialog = null;
	/**
	 * True while the user drags the map; location fixes then stop re-centring it until message 94
	 * clears the flag.
	 */
	private boolean isDel = false;
	private boolean isMove = false;
	/**
	 * Coin marker being collected and its note key; message 67 removes both once the server
	 * confirms the coin.
	 */
	Marker nowMker = null;
	long nowKey = 0;
	String sendfileName = "";
	/**
	 * Road and camera markers share mListMyMark and are replaced together on each region refresh;
	 * rider markers are kept apart so the rider toggle can remove only them.
	 */
	List<Marker> mListMyMark = new ArrayList<Marker>();
	List<Marker> mListRiderMyMark = new ArrayList<Marker>();
	List<Marker> mListCoinMyMark = new ArrayList<Marker>();

	/**
	 * Listens for the close-system-dialogs broadcast, whose reason extra tells a home press apart
	 * from the recent-apps key.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if(TextUtils.equals(reason, SYSTEM_HOME_KEY)){
					// home key pressed: pause the road timer and location updates
					isBackHome = true;
					stopTimerRoad();
					stopLocation();
				}else if(TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)){
					// recent apps key: nothing to do
				}
			}
		}
	};

	public Handler getHandler(){
		return mHandler;
	}

	/**
	 * Posts message 62 after 500 ms and then every 90 s, so the map is re-centred on the last
	 * known location. A cancelled Timer or TimerTask cannot be scheduled again, so stopMapTimer
	 * nulls both and this method rebuilds them.
	 */
	private void startMapTimer(){
		// 启动定时器  
		if (time_map == null) {  
			time_map = new Timer();  
		}  

		if (task_map == null) {  
			task_map = new TimerTask() {  
				@Override  
				public void run() {  

					Message message = new Message();  
					message.what = 62;  
					myHandle.sendMessage(message);                          
				}  
			};  
		}  

		if(time_map != null && task_map != null )  
			time_map.schedule(task_map, 500, 90000);
	}

	/**
	 * Cancels the re-centre timer and drops both objects so a later start builds fresh ones.
	 */
	private void stopMapTimer()  
	{  
		if (time_map != null) {  
			time_map.cancel();  
			time_map = null;  
		}  

		if (task_map != null) {  
			task_map.cancel();  
			task_map = null;  
		}  
	}
	Timer mTimer;  
	TimerTask mTimerTask;  

	/**
	 * Blink timer: every 500 ms it sends whatever code send_index holds at that moment, so the
	 * handler steers the sequence by changing send_index. It is synchronized because the road
	 * timer starts it from worker threads while the handler stops it on the main thread.
	 */
	private synchronized void startTimer()  
	{  
		if (mTimer == null) {  
			mTimer = new Timer();  
		}  

		if (mTimerTask == null) {  
			mTimerTask = new TimerTask() {  
				@Override  
				public void run() {  

					Message message = new Message();  
					message.what = send_index;  
					myHandle.sendMessage(message);            
				}  
			};  
		}  

		if(mTimer != null && mTimerTask != null )  
			mTimer.schedule(mTimerTask, 500, 500);  
	}  

	/**
	 * Cancels the blink timer and nulls both objects; the handler calls this at the end of each
	 * phase, and a fast fix calls it to abort a phase.
	 */
	private synchronized void stopTimer()  
	{  
		if (mTimer != null) {  
			mTimer.cancel();  
			mTimer = null;  
		}  

		if (mTimerTask != null) {  
			mTimerTask.cancel();  
			mTimerTask = null;  
		}
	}  
	/**
	 * Road timer ticking once a second; see startTimerRoad.
	 */
	Timer mTimer2;  
	TimerTask mTimerTask2;
	// 提示音播完即释放播放器
	private final MediaPlayer.OnCompletionListener releasePlayer = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	/**
	 * Starts the one-second counter behind the coin game. A tick does nothing unless the cycle is
	 * armed and the speed is at most 20 km/h; otherwise it counts one slow second. At 20, 40 and
	 * 60 slow seconds it plays a sound, sends the lit code of the next phase to myHandle, starts
	 * the blink timer and clears isReset.
	 */
	private void startTimerRoad()  
	{  
		if (mTimer2 == null) {  
			mTimer2 = new Timer();  
		}  

		if (mTimerTask2 == null) {  
			mTimerTask2 = new TimerTask() {  
				@Override  
				public void run() {  

					Log.v("reeTra","CarSpeed = "+CarSpeed);
					if(isSpeed == false) return;
					if(CarSpeed > LOW_HIGHSPEED ){
						return;
					}
					index_time++;
					// Only the 60-second mark resets the counter; after 20 and 40 it keeps
					// climbing. Example: 60 slow seconds pass 20 (code 30), 40 (code 32) and 60
					// (code 34), then counting starts over from 0.
					if(index_time == 60){
						if(what_imgchange !=3){
							 index_time = 0;
							 // On its own thread it plays the sound and sends lit code 34
							 // directly, which counts as the phase's first blink; the blink timer
							 // then sends the codes that follow.
							 new Thread(new Runnable() {
								public void run() {
									MediaPlayer player_du = MediaPlayer.create(MainActivity.this, R.raw.go);
									player_du.setOnCompletionListener(releasePlayer);
									player_du.start();
									myHandle.sendEmptyMessage(34);
									startTimer();
								}
							}).start();
							isReset = false;
						}
					}else if(index_time == 40){
						if(what_imgchange !=2){
							new Thread(new Runnable() {
								public void run() {

									MediaPlayer player_du = MediaPlayer.create(MainActivity.this, R.raw.go);
									player_du.setOnCompletionListener(releasePlayer);
									player_du.start();
									myHandle.sendEmptyMessage(32);
									startTimer();
								}
							}).start();
							isReset = false;
						}
					}else if(index_time == 20){
						if(what_imgchange !=1){
							new Thread(new Runnable() {
								public void run() {
									MediaPlayer player_du = MediaPlayer.create(MainActivity.this, R.raw.go);
									player_du.setOnCompletionListener(releasePlayer);
									player_du.start();
									myHandle.sendEmptyMessage(30);
									startTimer();
								}
							}).start();
							isReset = false;
						}
					}
				}  
			};  
		}  

		if(mTimer2 != null && mTimerTask2 != null )  
			mTimer2.schedule(mTimerTask2, 10, 1000); 
	} 

	/**
	 * Cancels and drops the road timer so startTimerRoad can build a new one; called on a home
	 * press and in onDestroy.
	 */
	private void stopTimerRoad()  
	{  
		if (mTimer2 != null) {  
			mTimer2.cancel();  
			mTimer2 = null;  
		}  

		if (mTimerTask2 != null) {  
			mTimerTask2.cancel();  
			mTimerTask2 = null;  
		}
	} 

	/**
	 * Builds the side menu and its navigation, then the map, the database and the dialogs, then
	 * starts the network requests, receivers and timers. newInitUI must come before sqlInit and
	 * init because it creates txt_nowCoin and the wake lock, and init's map setup reads the cursor
	 * that sqlInit opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		DvAppUtil.initSystemBar(this);
		KBSpreferences.initPreferences(this);
		mImage_Menu = (ImageView)findViewById(R.id.image_menu);
		application = (BaseApplication)this.getApplicationContext();
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		resideMenu.setScaleValue(0.6f); 
		txt_video = (TextView) findViewById(R.id.txt_video);
		txt_local = (TextView) findViewById(R.id.txt_local);
		txt_main = (TextView) findViewById(R.id.txt_main);
		txt_hot = (TextView) findViewById(R.id.txt_hot);
		txt_sound = (TextView) findViewById(R.id.txt_sound);
		resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);

		main_layout = (LinearLayout) resideMenu.findViewById(R.id.main_layout);
		fm_layout = (LinearLayout) resideMenu.findViewById(R.id.fm_layout);
		fm_video = (LinearLayout) resideMenu.findViewById(R.id.fm_video);
		frind_layout = (LinearLayout) resideMenu.findViewById(R.id.frind_layout);
		mine_layout = (LinearLayout) resideMenu.findViewById(R.id.mine_layout);
		image_headpic = (CircularImage) resideMenu.findViewById(R.id.image_headpic);
		image_headpic.setOnClickListener(new ImageViewHeadPic());

		fm_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acnum = 5;
				intent.setClass(MainActivity.this,JoinActivity.class);
				startActivity(intent);
				if(resideMenu != null)resideMenu.closeMenu();
			}
		});
		fm_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acnum = 2;
				intent.setClass(MainActivity.this,VideoActivity.class);
				startActivity(intent);
				if(resideMenu != null)resideMenu.closeMenu();
			}
		});
		frind_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				acnum = LUNT;
				intent.setClass(MainActivity.this, LuntActivity.class);
				startActivity(intent);
				if(resideMenu != null)resideMenu.closeMenu();
			}
		});
		mine_layout.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				acnum = PERSON;
				intent.setClass(MainActivity.this,PersonActivity.class);
				startActivity(intent);
				if(resideMenu != null)resideMenu.closeMenu();
			}
		});

		main_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(resideMenu.isOpened()){resideMenu.closeMenu();}
			}
		});

		mImage_Menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
				resideMenu.setTouch(true);
			}
		});

		txt_username = (TextView) resideMenu.findViewById(R.id.txt_username);
		// Shows the stored nickname and avatar only when logged in, when the label still holds the
		// layout's login placeholder, and when a nickname is known.
		if(application.isLogin() && txt_username.getText().toString().equals("请登录") && application.getUserData().getNickname() != null)
		{

			txt_username.setText(application.getUserData().getNickname());
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+application.getTelephone()+"/"+application.getUserData().getPhoto(),image_headpic, options);
		}
		
		newInitUI();
		sqlInit();
		txt_nowCoin.setText(application.getCoinNum()+"钱");
		mapView = (MapView)findViewById(R.id.map);
		// The MapView must receive onCreate before init calls getMap on it.
		mapView.onCreate(savedInstanceState);
		marker = new MarkerOptions();
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		BaseApplication.setMyheigh(dm.heightPixels);
		BaseApplication.setMywidth(dm.widthPixels);
		ImageView on_rout_now = (ImageView)findViewById(R.id.on_rout_now);
		on_rout_now.setOnClickListener(this);
		// Image options for the avatar and report photos: a default picture for empty or failed
		// loads, memory and disk caching, and rounded corners of radius 10.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image) 
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(10))  
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		init();
		init_data();
		ftp = new FTPService(this, 0);
		ConnectProgressDialog = new ProgressDialog(this);
		ConnectProgressDialog.setMessage("图片发送中.....");
		// Silent login with the saved credentials when no session is active; the reply comes back
		// as flag 0, which stores the token and user and starts the push service.
		if(KBConfig.getLoginUser() != null && KBConfig.getLoginUser().length() != 0 && !application.isLogin())
		{
			RequestParams loginParam = new RequestParams();
			loginParam.put("telephone", KBConfig.getLoginUser());
			loginParam.put("pwd", KBConfig.getLoginPwd());
			loginParam.put("usertype", ""+0);
			HttpUtil.post(BaseApplication.HTTPURL + "action=login", loginParam, new AsyncHttpResponseHandler(){

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					getResult(new String(responseBody), 0);
				}


			});

		}
		// Version check; its reply, flag 152, drives both the update prompt and the daily bonus
		// date check.
		RequestParams param = new RequestParams();
		param.put("version", ""+DvAppUtil.getPackageInfo(this).versionName);
		param.put("client", "android");
		HttpUtil.post(BaseApplication.HTTPURL+"action=update", param, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				getResult(new String(responseBody), 152);
			}

		});
		
		acReceiver = new ActivityReceiver();  
		//new一个IntentFilter对象  
		IntentFilter filter = new IntentFilter();  
		//指定BroadcastReceiver监听的Action  
		filter.addAction("com.dalvebex.receiver.PUSHDATARECEIVER");  
		//注册BroadcastReceiver (only senders that hold the app's signature permission reach it)
		registerReceiver(acReceiver, filter, "com.example.traffic906.permission.PUSHDATA", null);   
		// Both timers run for the life of the screen; the road timer stops only on a home press or
		// on destroy.
		startTimerRoad();
		startMapTimer();
		
		// Registered unprotected because the close-system-dialogs broadcast comes from the system.
		IntentFilter filter2 = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS); 
		registerReceiver(mHomeKeyEventReceiver, filter2);
	}

	/**
	 * Seeds the report position and address from the last fix the application stored, so a report
	 * can be sent before this screen gets its own first fix.
	 */
	private void init_data(){
		if(application.getaMaplacation() != null ){
			mPosition = new LatLng(application.getaMaplacation().getLatitude(), application.getaMaplacation().getLongitude());
			addData = application.getaMaplacation().getDistrict() + application.getaMaplacation().getRoad();
		}
	}
	/**
	 * Binds the ranking button and the report views, sets up the map only once, and fetches the
	 * camera list only if the application has none cached.
	 */
	private void init() {
		mImageRanking = (ImageView) findViewById(R.id.image_ranking);
		mImageRanking.setOnClickListener(this);
		mFramMap = (FrameLayout)findViewById(R.id.frame_layoutmap);
		mText_mapRadData = (TextView)findViewById(R.id.txt_maproaddata);
		mText_senduser = (TextView)findViewById(R.id.txt_senduser);
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		mEzvizAPI = EzvizAPI.getInstance();
		if(application.getmListCamera() == null || application.getmListCamera().size() == 0){
			getMyCameraInfoList();
		}
	}

	private void getMyCameraInfoList() {
		new GetCamersInfoListTask().execute();
	}

	/**
	 * Sets the location layer to follow mode and registers this activity for map events. With a
	 * stored fix it passes that fix to mListener, which activate must already have set, and moves
	 * the view to it at zoom 17 with a 30-degree tilt. Without one it shows FUZHOU_CAMERA.
	 * showCoin then puts the saved coin notes on the map.
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听  
		aMap.getUiSettings().setZoomControlsEnabled(false);
		MyLocationStyle style = new MyLocationStyle();
		style.strokeColor(Color.argb(50, 28, 134, 213));
		style.strokeWidth(1.0f);
		style.radiusFillColor(Color.argb(50, 167, 214,244));
		style.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_my));// 设置小蓝点的图标  
		aMap.setMyLocationStyle(style);
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMapTouchListener(this);
		aMap.setTrafficEnabled(isTrafficMap);
		if(application.getaMaplacation() != null){
			aMaplacation = application.getaMaplacation();
			mListener.onLocationChanged(aMaplacation);
			LatLng ll = new LatLng(aMaplacation.getLatitude(), aMaplacation.getLongitude());
			Log.v("resTra", "onLocationChanged Main");
			CameraPosition NowCamera = new CameraPosition.Builder().target(ll).zoom(17).bearing(0).tilt(30).build();
			CameraUpdate mCamera = CameraUpdateFactory.newCameraPosition(NowCamera);
			aMap.moveCamera(mCamera);
			isLocation = true;
		}else{
			CameraUpdate mCamera = CameraUpdateFactory.newCameraPosition(FUZHOU_CAMERA);
			aMap.moveCamera(mCamera);
		}
		showCoin();
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		// Takes the wake lock while the screen is visible; onPause releases it.
		super.onResume();
		mapView.onResume();
		wakeLock.acquire();
		Log.v("resTra","onResume");
	}
	/**
	 * Opens the notes database through greenDAO and keeps a cursor over all rows. The cursor must
	 * exist before showCoin, addNote, delNote or message 67 use it.
	 */
	private void sqlInit(){
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "notes-db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		noteDao = daoSession.getNoteDao();

		String textColumn = NoteDao.Properties.Text.columnName;
		String orderBy = textColumn + " COLLATE LOCALIZED ASC";
		cursor = db.query(noteDao.getTablename(), noteDao.getAllColumns(), null, null, null, null, orderBy);
	}
	/**
	 * Reuses the application's wx API object or creates and registers one. It also binds the
	 * report and toggle buttons, creates the wake lock and wires the shake listener.
	 */
	private void newInitUI(){
		
		wxApi = BaseApplication.getWxApi();
		if(wxApi == null){
			wxApi = WXAPIFactory.createWXAPI(this, BaseApplication.WX_APP_ID);
			wxApi.registerApp(BaseApplication.WX_APP_ID);
		}
		txt_nowCoin = (TextView)findViewById(R.id.txt_nowCoin);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		imgae_shareroad = (ImageView)findViewById(R.id.imgae_shareroad);
		image_report = (ImageView)findViewById(R.id.image_report);
		image_call = (ImageView)findViewById(R.id.image_call);
		imgae_shareroad.setOnClickListener(this);
		image_report.setOnClickListener(this);
		image_call.setOnClickListener(this);
		relayout_diolog = (RelativeLayout)findViewById(R.id.relayout_diolog);
		relayout_diolog.setOnClickListener(this);
		gd_rout_open = (ImageView)findViewById(R.id.gd_rout_open);
		gd_rout_open.setOnClickListener(this);
		
		on_rout = (ImageView)findViewById(R.id.on_rout);
		on_rout.setOnClickListener(this);

		icon_coin =(ImageView)findViewById(R.id.icon_coin);
		icon_coin_dian =(ImageView)findViewById(R.id.icon_coin_dian);

		icon_cheery =(ImageView)findViewById(R.id.icon_cheery);
		icon_cheery_dian =(ImageView)findViewById(R.id.icon_cheery_dian);

		icon_traficlight =(ImageView)findViewById(R.id.icon_traficlight);
		icon_traficlight_dian =(ImageView)findViewById(R.id.icon_traficlight_dian);

		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				mShakeListener.stop();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if(popCoinRoad != null && popCoinRoad.isShowing()) {
							popCoinRoad.dismiss();
							AddAllCoin(3);
						}
						mShakeListener.start();
					}
				}, 100);
			}
		});
	}
	/**
	 * Main-thread handler for the coin game. Codes 1, 20 and 3 close dialogs, 2 awards a coin or
	 * the daily bonus, 23 resets the icons, 30 to 35 drive the blink phases, 55 asks the user to
	 * turn on GPS and 62 re-centres the map. The if chain and the switch both see every message;
	 * their codes do not overlap.
	 */
	Handler myHandle =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				if(popRoad != null && popRoad.isShowing()) {
					popRoad.dismiss();
				}
			}else if(msg.what == 20){
				if(popCoinRoad != null && popCoinRoad.isShowing()) {
					popCoinRoad.dismiss();
				}
			}else if(msg.what == 2){
				// Daily bonus path: wipes every saved coin note, credits three coins on the
				// server, shows the bonus popup, and closes it after 30 s through message 3.
				if(isFirst){
					noteDao.deleteAll();
					cursor.requery();
					AddAllCoin(3);
					showPopWindows(gd_rout_open, "3", false);
					KBConfig.setIsFirst(false);
					myHandle.sendEmptyMessageDelayed(3, 30000);
				}else{
					MediaPlayer player_du = MediaPlayer.create(MainActivity.this, R.raw.coin);
					player_du.setOnCompletionListener(releasePlayer);
					player_du.start();
					what_imgchange =0;
					send_index =30;
					long nowT = System.currentTimeMillis();
					// Saves the coin at the current fix as a note and shows it at once as a type-4
					// marker through updateCoinMarker.
					long key = addNote(nowT+"", aMaplacation.getLongitude()+"", aMaplacation.getLatitude()+"");
					MarkerData mark = new MarkerData();
					mark.setLatitude(aMaplacation.getLatitude());
					mark.setLongitude(aMaplacation.getLongitude());
					mark.setKey(key);
					mark.setMarkerType(4);
					mListCoinMarker.add(mark);
					updateCoinMarker();
					// Message 23 restores the dim icons; coinNow, the per-session count, grows by
					// one and is sent to the server.
					myHandle.sendEmptyMessage(23);
					int nowCoin = application.getCoinNow();
					application.setCoinNow(nowCoin+1);
					getDuTimes ++;
					// After five coins the cycle disarms. Example: a user who stays slow earns
					// coins until the fifth, then must exceed 30 km/h again before any slow second
					// counts.
					if(getDuTimes == 5){
						getDuTimes = 0;
						isSpeed = false;
					}
					index_time = 0;
					addNowCoin(application.getCoinNow());
				}

			}else if(msg.what == 3){
				if(popCoinRoad != null && popCoinRoad.isShowing()) {
					popCoinRoad.dismiss();
					isFirst = false;
				}
			}else if(msg.what == 23){
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.icon_diandiandian,icon_coin_dian);
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.icon_coin_dan,icon_coin);
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.icon_diandiandian,icon_cheery_dian);
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.icon_cheery_dan,icon_cheery);
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.icon_diandiandian,icon_traficlight_dian);
				ImageLoader.getInstance().displayImage("drawable://"+R.drawable.icon_traficlight_dan,icon_traficlight);
				isReset = true;
			}

			switch (msg.what) {

			// Odd codes dim the phase's icons and step send_index back to the lit code, so the
			// blink timer alternates between the pair.
			case 35:
				icon_coin_dian.setImageResource(R.drawable.icon_diandiandian_dan);
				icon_coin.setImageResource(R.drawable.icon_coin_dan);
				send_index--;
				break;
			// Coin phase: the sixth lit blink stops the blink timer and sends message 2 to award
			// the coin. Example: codes 34, 35, 34, 35, and so on; the sixth 34 ends the phase
			// roughly five seconds after it began.
			case 34:
				what_imgchange =3;
				icon_coin_dian.setImageResource(R.drawable.icon_diandiandian);
				icon_coin.setImageResource(R.drawable.icon_coin);
				send_index ++;
				time_times++;
				if(time_times == 6){
					stopTimer();
					time_times = 0;
					myHandle.sendEmptyMessage(2);
				}
				break;

			case 33:
				icon_cheery_dian.setImageResource(R.drawable.icon_diandiandian_dan);
				icon_cheery.setImageResource(R.drawable.icon_cheery_dan);
				send_index--;
				break;
			// After four lit blinks the cherry phase stops the timer and points send_index at 34,
			// so the coin phase begins from its lit code.
			case 32:
				what_imgchange =2;
				icon_cheery_dian.setImageResource(R.drawable.icon_diandiandian);
				icon_cheery.setImageResource(R.drawable.icon_cheery);
				send_index ++;
				time_times++;
				if(time_times == 4){
					stopTimer();
					send_index = 34;
					time_times = 0;
				}
				break;


			case 31:
				icon_traficlight_dian.setImageResource(R.drawable.icon_diandiandian_dan);
				icon_traficlight.setImageResource(R.drawable.icon_traficlight_dan);
				send_index--;
				break;
			// After four lit blinks the traffic-light phase stops the timer and sets send_index to
			// 32 for the cherry phase; what_imgchange = 1 keeps the road timer from starting this
			// phase again.
			case 30:
				icon_traficlight_dian.setImageResource(R.drawable.icon_diandiandian);
				icon_traficlight.setImageResource(R.drawable.icon_traficlight);
				send_index ++;
				time_times++;
				if(time_times == 4){
					send_index =32;
					stopTimer();
					time_times = 0;
				}
				what_imgchange =1;
				break;

			// Builds the GPS prompt once and reuses it afterwards; confirming opens the system
			// location settings with request code 33.
			case 55:
				if(Gpsbuilder != null && gpsDialog != null){
					if(!gpsDialog.isShowing())gpsDialog.show();
				}else{
					Gpsbuilder = new AlertDialog.Builder(MainActivity.this); 
					Gpsbuilder.setMessage("堵币模式需要打开GPS哦,前往打开？"); 
					Gpsbuilder.setTitle("提示"); 
					Gpsbuilder.setPositiveButton("确认", 
							new DialogInterface.OnClickListener() { 
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss(); 
							Intent tent1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(tent1, 33);
							Toast.makeText(getApplicationContext(), "请打开GPS", Toast.LENGTH_SHORT).show();
						} 
					}); 
					Gpsbuilder.setNegativeButton("取消", 
							new DialogInterface.OnClickListener() { 
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
							dialog.dismiss(); 
						} 
					}); 
					gpsDialog = Gpsbuilder.create(); 
					gpsDialog.show();
				}

				break;

			// Periodic re-centre posted by startMapTimer; skipped while the screen is paused or
			// destroyed.
			case 62:
				if(activity_state !=1 && activity_state !=0  )break;
				if(application.getaMaplacation() != null){
					mListener.onLocationChanged(application.getaMaplacation());
					Log.v("resTra","onLocationChanged2222");
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Opens CameraActivity for entry i of the application's camera list, passing that CameraInfo
	 * and DeviceSer, which onMarkerClick takes from the marker's roadinfo.
	 */
	private void startCamera(String DeviceSer,int i){
		Intent intent = new Intent(MainActivity.this, CameraActivity.class);
		intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", application.getmListCamera().get(i));
		intent.putExtra("cameraListdata", DeviceSer);
		startActivity(intent);
	}
	/**
	 * Releases the wake lock taken in onResume and marks the screen paused, so periodic
	 * re-centring stops.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		wakeLock.release();
		activity_state = 2;
		Log.v("resTra","onPause");
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity_state = 3;
		this.stopTimerRoad();
		stopTimer();
		if(ConnectProgressDialog.isShowing()) ConnectProgressDialog.dismiss();
		if (ftp != null && ftp.IsConnect()) {
			ftp.CloseService();
		}

		if(mShakeListener != null){
			mShakeListener.stop();
		}
		stopMapTimer();
		txt_main.setTextColor(Color.WHITE);
		mapView.onDestroy();
		stopLocation();
		this.unregisterReceiver(acReceiver); 
		this.unregisterReceiver(mHomeKeyEventReceiver);
	}
	/**
	 * Removes and destroys the location manager and nulls it, so message 69 creates a fresh one on
	 * the next onStart.
	 */
	private void stopLocation() {
		if(mAMapLocationManager != null){
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}

		mAMapLocationManager = null;
	}

	/**
	 * Marks the screen started and grants a deferred daily bonus if the user is now logged in. It
	 * picks driver mode from the GPS state and schedules the location start (message 69) one
	 * second later. With GPS off it stays out of driver mode, which gives the slower network-only
	 * update rate, and shows the GPS prompt after 500 ms.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		activity_state = 1;

		Log.v("resTra","KBConfig.getIsFirst() = "+KBConfig.getIsFirst());
		if(KBConfig.getIsFirst() == true && application.isLogin()){
			isFirst = true;
			isDel = true;
			myHandle.sendEmptyMessage(2);
		}

		// Entering driver mode from off stops any running location manager; message 69 configures
		// only a new one, so the old one would otherwise keep its slow settings.
		if(CommonUtils.isGpsEnable(this)){
			if(!isDriver_mode){
				stopLocation();
			}
			isDriver_mode = true;
		}else{
			isDriver_mode = false;
			myHandle.sendEmptyMessageDelayed(55, 500);
		}
		mHandler.sendEmptyMessageDelayed(69,1000);
		txt_main.setTextColor(0xFFE3BC00);
		Log.v("resTra33333",""+txt_username.getText().toString());
		if(application.getUserData() != null ){
			txt_username.setText(application.getUserData().getNickname());
			String url = "";
			try {
				url = URLDecoder.decode(DensityUtil.IMAGE_URL+application.getTelephone()+"/"+application.getUserData().getPhoto(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ImageLoader.getInstance().displayImage(url,image_headpic);
		}else{
			if(KBConfig.getLoginNickName() != null && KBConfig.getLoginNickName().length() != 0)
				txt_username.setText(KBConfig.getLoginNickName());;
		}
		acnum =MAIN;
		// Pairs with the home-key receiver, which stopped the road timer.
		if(isBackHome){
			isBackHome = false;
			startTimerRoad();
		}
	}

	/**
	 * Empty; fixes arrive through the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Handles broadcasts from the push service. Type 0 splits the common message with
	 * CommonUtils.convertStrToArray and raises one notification per piece. Type 1 stores a radio
	 * message in the application. A missing Type extra defaults to 10 and is ignored.
	 */
	public class ActivityReceiver extends BroadcastReceiver {  
		/**
		 * Grows with every notification, so each one gets its own id and none replaces an earlier
		 * one.
		 */
		private int noticeNum = 0;
		@Override  
		public void onReceive(Context context, Intent intent) {  
			String msg = null;  
			int msgtype = intent.getIntExtra("Type", 10);  
			if(msgtype == 0){  
				msg = intent.getStringExtra("mCommomMsg");  
				if(msg != null){  

					String[] comm = CommonUtils.convertStrToArray(msg);
					for(int j= 0; j<comm.length;j++){
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);     
						Notification n = new Notification(R.drawable.logo, getResources().getString(R.string.app_name),System.currentTimeMillis());    
						n.flags = Notification.FLAG_AUTO_CANCEL;    
						n.defaults = Notification.DEFAULT_SOUND;     
						n.defaults=Notification.DEFAULT_VIBRATE;    
						// Each assignment overwrites defaults, so only DEFAULT_ALL takes effect.
						n.defaults=Notification.DEFAULT_ALL;  
						n.defaults=Notification.DEFAULT_ALL;    
						Intent i = new Intent(MainActivity.this, MainActivity.class);  
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);  

						// Tapping the notification brings MainActivity to the front and clears any
						// activities above it.
						PendingIntent contentIntent = PendingIntent.getActivity(MainActivity.this, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);    
						n.setLatestEventInfo(MainActivity.this, getResources().getString(R.string.app_name), comm[j],contentIntent);    
						nm.notify(R.string.app_name + noticeNum++, n);
					}   

				}  


			}else if(msgtype ==1){  

				msg = intent.getStringExtra("mRadioMsg");  
				if(msg != null){  
					application.setRadioMsg(msg);  
				}  

			}  

		}  

	}  
	/**
	 * Location-source hook: keeps the listener that moves the location dot. The fixes themselves
	 * come from the manager that message 69 creates.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Drops the listener, then stops and destroys the location manager; the back-key exit also
	 * calls this.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * On a successful fix it stores the fix, re-centres the map when the screen is started, in
	 * driver mode and not being dragged, and updates mPosition for reports. In driver mode a speed
	 * of 30 km/h or more arms the coin cycle and aborts any phase in progress. District and road,
	 * when both are present, form the report address, which goes to the application and to an open
	 * report dialog.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation.getAMapException().getErrorCode() == 0) {
			aMaplacation = amapLocation;
			if((activity_state == 1 || activity_state == 0)  && mListener != null && isDriver_mode && !isMove){
				mListener.onLocationChanged(aMaplacation);
			}
			Log.v("resTra","AMapLocation");
			application.setaMaplacation(aMaplacation);
			isLocation = true;
			mPosition = new LatLng(aMaplacation.getLatitude(), aMaplacation.getLongitude());
			if(isDriver_mode){
				Message msg = new Message();
				// getSpeed is in metres per second, and times 3.6 gives km/h. Example: 9 m/s
				// becomes 32.4 km/h, which arms the cycle; 7 m/s becomes 25.2 km/h, too fast to
				// count and too slow to arm.
				CarSpeed = (float) (amapLocation.getSpeed() * 3.6);
				if(CarSpeed>=OVER_HIGHSPEED){
					isSpeed = true;
					getDuTimes =0;
					what_imgchange = 0;
					send_index =30;
					stopTimer();
					index_time =0;
					// Icons are reset only if a phase had changed them.
					if(isReset !=true){
						msg.what = 23;
						myHandle.sendMessage(msg);
					}

					// A fast fix also clears the unclaimed per-session coin count and reports 0 to
					// the server.
					if(application.getCoinNow() != 0){
						application.setCoinNow(0);
						addNowCoin(0);
					}

				}
			}
		}
		// Runs even when the fix reported an error code.
		if(amapLocation.getDistrict() != null && amapLocation.getRoad() != null){
			addData = amapLocation.getDistrict() + amapLocation.getRoad();
		}
		if(addData != null ){
			application.setLocalAdd(addData);
			application.setLocalLong(amapLocation.getLongitude()+"");
			application.setLocalLat(amapLocation.getLatitude()+"");
			// Message 1 on the dialog's handler writes the address into its address field.
			if(selectDialog != null && selectDialog.isShowing()){
				Message msg = new Message();
				msg.what = 1;
				msg.obj = addData;
				selectDialog.getHandle().sendMessage(msg);
			}
		}
	}

	/**
	 * Acts on the MarkerData attached to the marker. Type 0, a road report, opens the detail
	 * dialog for five seconds; type 2, a camera, opens live video; type 4, a coin, collects it.
	 * Returning true marks the click as handled.
	 */
	@Override
	public boolean onMarkerClick(Marker clickedMarker) {
		final MarkerData data = (MarkerData) clickedMarker.getObject();
		Log.v("resTra", data.getMarkerType()+"    = type");

		int type = data.getMarkerType();
		if(type == 0){
			Log.v("resTra2",""+data.getRoadpic());
			markData = data;
			Log.v("resTra23",""+markData.getAddress()+"---"+markData.getDirection());
			popRoad = new PopupWindowTool(MainActivity.this, R.style.MyDialog);
			popRoad.show();
			WindowManager.LayoutParams lp = popRoad.getWindow().getAttributes();
			lp.dimAmount=0.4f;
			popRoad.getWindow().setAttributes(lp);
			popRoad.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 

			Message msg = new Message();
			msg.what = 1;
			myHandle.sendMessageDelayed(msg, 5000);
		}else if(type ==2){
			if(application.getmListCamera() != null){
				for(int i =0;i<application.getmListCamera().size();i++){
					// The camera marker's address holds the device serial. A match on Wi-Fi opens
					// at once and returns; on other networks a confirmation dialog opens it.
					if(	data.getAddress().equals(application.getmListCamera().get(i).getDeviceSerial())){
						final int index = i;
						final String DeviceSer = data.getRoadinfo();
						if(DvAppUtil.isWifi(this)){
							startCamera(DeviceSer,index);
							return true;
						}else{
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage("您当前非wifi网络,确定观看吗");
							builder.setTitle("提示");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									startCamera(DeviceSer,index);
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
					}
				}
			}
		}else if(type ==4 ){

			if(!CommonUtils.isNetWorkConnected(this)){
				Toast.makeText(getApplicationContext(), "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
				return true;
			}
			// Collecting a coin needs a login; nowMker and nowKey remember which marker and note
			// to delete once the server confirms through flag 10.
			if(application.isLogin()){
				
				MediaPlayer player_du = MediaPlayer.create(MainActivity.this, R.raw.coin);
				player_du.setOnCompletionListener(releasePlayer);
				player_du.start();
				nowMker = clickedMarker;
				nowKey = data.getKey();
				AddAllCoin(1);
			}else{
				intent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}


	/**
	 * Posts the report as JSON in the info form field; HttpTask hands the reply to getResult with
	 * flag 7. The URL carries telephone and token only when logged in.
	 */
	private void sendRoadInfo(RoadData road){
		String jsondata = gson.toJson(road);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("info", jsondata+""));
		String url ;
		if(application.isLogin()){
			url  = BaseApplication.HTTPURL+ "action=SendNearbyRoadInfo&telephone="+application.getTelephone()+"&token="+application.getAccessToken();
		}else{
			url  = BaseApplication.HTTPURL+ "action=SendNearbyRoadInfo";
		}
		Log.v("resTra","info = "+jsondata);
		HttpTask task = new HttpTask(MainActivity.this, url , params,7, true);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Toggles rider markers. Turning them off recycles their icons and removes them. Turning
		// them on fetches the riders in the visible region on a worker thread, whose reply comes
		// back as message 21.
		case R.id.on_rout:
			if(isFrindCar == true){
				for (int i = 0; i < mListRiderMyMark.size(); i++) {
					for (int j = 0; j < mListRiderMyMark.get(i).getIcons().size(); j++) {
						mListRiderMyMark.get(i).getIcons().get(j).recycle();
					}
					mListRiderMyMark.get(i).remove();
				}
				mListRiderMyMark.clear();
				mListRiderMarker.clear();
				isFrindCar=false;
				on_rout.setImageResource(R.drawable.icon_cheyou_off);
			}
			else{
				new Thread(new Runnable() {
					public void run() {
						VisibleRegion vRegion = aMap.getProjection()
								.getVisibleRegion();
						LatLng fLeft = vRegion.farLeft;
						LatLng nRight = vRegion.nearRight;
						String Url = BaseApplication.HTTPURL+"action=GetNearbyRiderInfo"+"&lon1="+fLeft.longitude+"&lat1="+fLeft.latitude+"&lon2="+nRight.longitude+"&lat2="+nRight.latitude;
						String roaderback = PostTools.getAllPostResult(Url);
						Message msg = new Message();
						msg.what = 21;
						msg.obj = roaderback;
						mHandler.sendMessage(msg);
					}
				}).start();
				isFrindCar=true;
				on_rout.setImageResource(R.drawable.icon_cheyou_on);
			}
			break;
		// Flips the traffic layer and its button image; setUpMap applies the same flag when the
		// map is first set up.
		case R.id.gd_rout_open:
			if(isTrafficMap){
				isTrafficMap = false;
				gd_rout_open.setImageResource(R.drawable.icon_lukuang_off);
			}else{
				isTrafficMap = true;
				gd_rout_open.setImageResource(R.drawable.icon_lukuang_on);
			}
			aMap.setTrafficEnabled(isTrafficMap);
			break;
		// Ranking needs a login; RankDialog receives mHandler, whose message 99 opens the share
		// dialog with the text carried in obj.
		case R.id.image_ranking:
			if(!application.isLogin()){
				Toast.makeText(getApplicationContext(), "请登录查看您的排行", Toast.LENGTH_SHORT).show();
				return;
			}else{
				RankDialog rankDialog = new RankDialog(this, R.style.MyDialog,wxApi,this.getHandler());
				rankDialog.setCanceledOnTouchOutside(true);
				rankDialog.show();
			}
			break;
		case R.id.imgae_shareroad:
			relayout_diolog.setVisibility(View.VISIBLE);
			break;
		// Re-centres on the last stored fix and lets fixes move the map again.
		case R.id.on_rout_now:
			if(application.getaMaplacation() != null){
				mListener.onLocationChanged(application.getaMaplacation());
			}
			isMove = false;
			break;
		case R.id.relayout_diolog:
			relayout_diolog.setVisibility(View.GONE);
			break;
		// Opens the report dialog only when a network is available; it is kept in selectDialog so
		// location fixes can update its address field.
		case R.id.image_report:
			if(!CommonUtils.isNetWorkConnected(this)){
				Toast.makeText(getApplicationContext(), "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
				return ;
			}
			relayout_diolog.setVisibility(View.GONE);
			selectDialog = new MyDialog(this, R.style.MyDialog);
			selectDialog.setCanceledOnTouchOutside(true);
			selectDialog.show();
			break;
		case R.id.image_call:
			relayout_diolog.setVisibility(View.GONE);
			Intent intent2 =new Intent( Intent.ACTION_CALL, Uri.parse("tel:5550100"));  
			startActivity(intent2);


			break;	
		// Direction picker on the main view; choosing an item only hides the soft keyboard.
		case R.id.editText_Directiondata:

			final String[] items = { "南向北", "北向南", "南北双向","东向西", "西向东", "东西双向","取消" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (MainActivity.this.getWindow().getAttributes().softInputMode 
							!= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {  
						if (MainActivity.this.getCurrentFocus() != null) {  
							manager.hideSoftInputFromWindow(
									MainActivity.this.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);  
						}  
					}  
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		// Without a photo the report is sent at once. Otherwise a worker thread compresses the
		// photo, saves it under files/compress/ with a timestamp name, and posts message 15 to
		// upload it.
		case R.id.image_send:
			if(resulePic == null || resulePic.length() == 0){
				sendRoadInfo();
				break;
			}
			ConnectProgressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
						SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMddHHmmss");       
						Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
						String strName = formatter2.format(curDate);
						Bitmap bit;
						final String filename = strName+".jpg";
						try {
							bit = FileUtils.comp(FileUtils.getLocalImage(resulePic));
							FileUtils.saveFile(bit, filename,getFilesDir().getPath()+"/compress/");
							sendfileName = filename;
							mHandler.sendEmptyMessage(15);

						} catch (Exception e) {
							Log.v("res err", e.toString());
							mHandler.sendMessage(mHandler.obtainMessage(FTP_UPLOADFILE_FAILT, "图片处理失败"));
						}

				}
			}).start();
			
			break;
		default:
			break;
		}
	}

	/**
	 * A camera capture stores the photo path in resulePic and previews it in the dialog. Request
	 * and result code 10 take a path from the filePath extra and hide the map frame.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode && RESULT_OK == resultCode){
			resulePic = fileUri.getPath();
			Log.v("res url = ",fileUri.getPath() );
			ImageLoader.getInstance().displayImage("file:///"+fileUri.getPath(), mImage_src);
		}else if(requestCode==10&&resultCode==10){
			String path = data.getStringExtra("filePath");
			if(path != null && path.length()!=0){

			}
			resulePic = path;
			mFramMap.setVisibility(View.GONE);
		}
	}
	
	protected void dialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("车载模式");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}


	@Override
	public void onCameraChange(CameraPosition position) {

	}

	/**
	 * Reloads road and camera markers after the view moves. The first call only records the
	 * far-left corner; later calls fetch only when that corner moved more than 100 m and a
	 * location is known. Example: an 80 m pan just records the new corner, so small pans never add
	 * up to a reload.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		VisibleRegion vRegion = aMap.getProjection().getVisibleRegion();
		if(beforell == null){
			beforell = vRegion.farLeft;
		}else{
			float  distence =  AMapUtils.calculateLineDistance(beforell, vRegion.farLeft);
			beforell = vRegion.farLeft;
			if(distence>100 && isLocation ){
				new Thread(new Runnable() {
					public void run() {
						VisibleRegion vRegion = aMap.getProjection()
								.getVisibleRegion();
						LatLng fLeft = vRegion.farLeft;
						LatLng nRight = vRegion.nearRight;
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						Log.v("resTra ", "左上角 = " + fLeft.latitude + "  "
								+ fLeft.longitude);
						Log.v("resTra ", "右下角 = " + nRight.latitude + "  "
								+ nRight.longitude);
						// Drops the request unless the far-left latitude lies between 15 and 50
						// and the other coordinates are non-negative.
						if (fLeft.latitude < 0 || fLeft.latitude > 50
								|| fLeft.latitude < 15 || fLeft.longitude < 0
								|| nRight.latitude < 0 || nRight.longitude < 0) {
							return;
						}
						// The two flags act as an in-flight guard: cleared here and set again by
						// mHandler case 10, so a new region request waits until the previous reply
						// has been handled.
						if (!isMarkRoadOk || !isMarkCameraOk) {
							return;
						}
						isMarkCameraOk = false;
						isMarkRoadOk = false;
						params.add(new BasicNameValuePair("lon1", fLeft.longitude
								+ ""));
						params.add(new BasicNameValuePair("lat1", fLeft.latitude
								+ ""));
						params.add(new BasicNameValuePair("lon2", nRight.longitude
								+ ""));
						params.add(new BasicNameValuePair("lat2", nRight.latitude
								+ ""));
						String Url = BaseApplication.HTTPURL
								+ "action=GetNearbyRoadInfo" + "&lon1="
								+ fLeft.longitude + "&lat1=" + fLeft.latitude
								+ "&lon2=" + nRight.longitude + "&lat2="
								+ nRight.latitude;
						// Both requests run in turn on this thread; the two results travel
						// together in a MarkDataClass as message 10.
						String back = PostTools.getAllPostResult(Url);
						String cameraback = PostTools
								.getAllPostResult(BaseApplication.HTTPURL
										+ "action=GetNearbyCameraInfo"
										+ "&lon1=" + fLeft.longitude + "&lat1="
										+ fLeft.latitude + "&lon2="
										+ nRight.longitude + "&lat2="
										+ nRight.latitude);
						Message msg = new Message();
						MarkDataClass data = new MarkDataClass();
						data.setBackRoad(back);
						data.setBackCamera(cameraback);
						msg.what = 10;
						msg.obj = data;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		}
	}

	/**
	 * Marker data parsed from server replies; the Update methods below turn it into map markers.
	 */
	List<MarkerData> mListRoadMarker =new ArrayList<MarkerData>();;
	List<MarkerData> mListCameraMarker = new ArrayList<MarkerData>();
	private List<RiderData> mListRider = new ArrayList<RiderData>();
	List<MarkerData> mListRiderMarker = new ArrayList<MarkerData>();
	/**
	 * Adds one marker per parsed road report, with the icon picked by road type from mImg_icon,
	 * and records each Marker so case 10 can remove it. The shared MarkerOptions is reused, so
	 * icon and position must be set before every addMarker.
	 */
	private void UpdataMarker() {
		MarkerData mark;

		for (int i = 0; i < mListRoadMarker.size(); i++) {
			mark = mListRoadMarker.get(i);
			marker.icon(BitmapDescriptorFactory
					.fromResource(mImg_icon[mark.getRoadtype()]));
			LatLng mPosition = new LatLng(mark.getLatitude(),
					mark.getLongitude());
			marker.position(mPosition);
			Marker myMarker = aMap.addMarker(marker);
			myMarker.setObject(mark);
			myMarker.showInfoWindow();
			mListMyMark.add(myMarker);
		}
	}

	/**
	 * Same as UpdataMarker for cameras, with a fixed icon; camera markers join the road markers in
	 * mListMyMark.
	 */
	private void UpdateCamreMaker() {
		MarkerData mark;

		for (int i = 0; i < mListCameraMarker.size(); i++) {
			mark = mListCameraMarker.get(i);
			marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.monitor));
			LatLng mPosition = new LatLng(mark.getLatitude(),
					mark.getLongitude());
			marker.position(mPosition);
			Marker myMarker = aMap.addMarker(marker);
			myMarker.setObject(mark);
			myMarker.showInfoWindow();
			mListMyMark.add(myMarker);
		}
	}

	/**
	 * Adds rider markers with the guest-car icon and tracks them in mListRiderMyMark for the rider
	 * toggle.
	 */
	private void UpdateRiderMaker() {
		MarkerData mark;

		for (int i = 0; i < mListRiderMarker.size(); i++) {
			mark = mListRiderMarker.get(i);
			marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car_guest));
			LatLng mPosition = new LatLng(mark.getLatitude(),
					mark.getLongitude());
			marker.position(mPosition);
			Marker myMarker = aMap.addMarker(marker);
			myMarker.setObject(mark);
			myMarker.showInfoWindow();
			mListRiderMyMark.add(myMarker);
		}
	}
	List<MarkerData> mListCoinMarker = new ArrayList<MarkerData>();
	/**
	 * Adds the pending coin data as markers, then clears the list, so each call adds only new
	 * coins. Coin markers are kept in no list: region refreshes leave them alone, and each one is
	 * removed when it is collected.
	 */
	private void updateCoinMarker() {
		MarkerData mark;

		for (int i = 0; i < mListCoinMarker.size(); i++) {
			mark = mListCoinMarker.get(i);
			marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dialog));
			LatLng mPosition = new LatLng(mark.getLatitude(),
					mark.getLongitude());
			marker.position(mPosition);
			Marker myMarker = aMap.addMarker(marker);
			myMarker.setObject(mark);
			myMarker.showInfoWindow();
		}
		mListCoinMarker.clear();
	}
	String roadPic ="";
	/**
	 * Path of the photo for the next report, empty when there is none. It is set by
	 * onActivityResult and message 15, and cleared after a send and on flag 7.
	 */
	String resulePic ="";
	private boolean isMarkRoadOk =true;
	private boolean isMarkCameraOk =true;
	List<String> mListAllMsg = new ArrayList<String>();
	/**
	 * Report shown by PopupWindowTool; it must be set before each dialog is created, because the
	 * dialog's onCreate reads it.
	 */
	private MarkerData markData = new MarkerData();
	/**
	 * Single entry point for server replies, keyed by flag. 152 handles the update check and the
	 * daily bonus. Only when result is 0: 0 login, 6 road reports, 7 report sent, 8 riders, 9
	 * cameras, 10 coin collected. Other flags such as 40 are parsed and ignored. Only
	 * JSONException is caught.
	 */
	@Override
	public void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(flag == 152){
				Log.v("resTra","result = " + result);
				Gson gson = new Gson();
				update_data userdata = gson.fromJson(jsonObject.getString("info"), update_data.class);
				if(jsonObject.getString("result").equals("1")){
					UpdateManager mUpdateManager = new UpdateManager(this);
					mUpdateManager.setUpdatepath(""+MySettingActivity.apkUrl);
					mUpdateManager.setInfo(""+userdata.getMsg());
					mUpdateManager.checkUpdateInfo();
				}
				// Server date or, if missing, today's local date, both as a yyyyMMdd integer, so a
				// later day compares as larger.
				String date_now = userdata.getDate();
				long time_now;
				if(date_now == null || date_now.length()==0){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间
					time_now = Integer.valueOf(formatter.format(curDate));
				}else{
					time_now = Integer.valueOf(date_now);
				}
				// The first run or a new day grants the daily bonus: at once when logged in,
				// otherwise IsFirst is saved as true so onStart grants it after a later login.
				if(KBConfig.getTodayStr() == null || KBConfig.getTodayStr().length() ==0){
					KBConfig.setTodayStr(time_now +"");
					if(application.isLogin() ){
						isFirst = true;
						isDel = true;
						KBConfig.setIsFirst(false);
						myHandle.sendEmptyMessage(2);
					}else{
						KBConfig.setIsFirst(true);
						Log.v("resTra","KBConfig.getIsFirst() = "+KBConfig.getIsFirst());
					}
				}else{
					long time_save = Integer.valueOf(KBConfig.getTodayStr());
					Log.v("resTra","date_now = "+date_now +"time_save = "+time_save);
					if(time_now> time_save){
						KBConfig.setTodayStr(time_now+"");
						if(application.isLogin() ){
							isFirst = true;
							isDel = true;
							KBConfig.setIsFirst(false);
							myHandle.sendEmptyMessage(2);
						}else{
							KBConfig.setIsFirst(true);
						}
					}
				}
			}
			if(jsonObject.getString("result").equals("0")){
				if(flag == 0){
					// Stores phone, token and user, remembers nickname and car type, starts
					// GetPushDataService, updates the menu header and reports a per-session count
					// of 0.
					application.setTelephone(KBConfig.getLoginUser());
					application.setAccessToken(jsonObject.getString("info"));
					JSONArray jsonObjs = new JSONObject(result)
					.getJSONArray("UserInfo");
					String jsondata = jsonObjs.getString(0);
					Gson gson = new Gson();
					UserData userdata = gson.fromJson(jsondata,
							UserData.class);
					application.setUser(userdata);
					KBConfig.setLoginCarType(userdata.getCartype());
					KBConfig.setLoginNickName(userdata.getNickname());
					
					Intent msgIntent = new Intent(this, GetPushDataService.class);
					startService(msgIntent);
					txt_username.setText(userdata.getNickname());
					ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+application.getTelephone()+"/"+application.getUserData().getPhoto(),image_headpic);
					
					addNowCoin(0);
				}else if(flag == 6) {

					JSONArray jsonObjs = new JSONObject(result)
					.getJSONArray("info");
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						RoadData road = gson.fromJson(jsondata, RoadData.class);
						MarkerData mark = new MarkerData();
						mark.setMarkerType(0);
						// An empty road type counts as 0 and anything above 4 as 4, keeping the
						// index inside the five-entry mImg_icon and mRoadName arrays. Example:
						// type "7" is shown as entry 4.
						if(road.getRoadtype().length()==0){
							road.setRoadtype("0");
						}
						int num = Integer.valueOf(road.getRoadtype());
						if(num > 4){
							num = 4;
						}
						mark.setRoadtype(num);
						mark.setAddress(road.getAddress());
						mark.setDirection(road.getDirection());
						mark.setLatitude(Double.valueOf(road.getLatitude()));
						mark.setLongitude(Double.valueOf(road.getLongitude()));
						mark.setRoadinfo(road.getRoadinfo());
						String time = CommonUtils.getTimeToNow(road.getSendtime());
						mark.setSendtime(time);
						mark.setSenduser(road.getSenduser());
						// Relative photo names get the image server prefix; no photo becomes an
						// empty string, which PopupWindowTool treats as no picture.
						if(road.getRoadpic() != null && road.getRoadpic().length() != 0){
							mark.setRoadpic(DensityUtil.IMAGE_URLCOM + road.getRoadpic());
						}else{
							mark.setRoadpic("");
						}

						mListRoadMarker.add(mark);
					}
					UpdataMarker();
				}else if(flag == 7){
					resulePic="";

				}else if(flag == 8){
					mListRider.clear();
					JSONArray jsonObjs = new JSONObject(result)
					.getJSONArray("info");
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						RiderData road = gson.fromJson(jsondata, RiderData.class);
						MarkerData mark = new MarkerData();
						mark.setLatitude(Double.valueOf(road.getLat()));
						mark.setLongitude(Double.valueOf(road.getLon()));
						mark.setAddress(road.getNickname());
						mark.setMarkerType(3);
						// When logged in, the user's own entry, whose id equals their telephone,
						// is left out.
						if(application.isLogin()){
							if(!road.getId().equals(application.getTelephone())){
								mListRiderMarker.add(mark);
								mListRider.add(road);
							}
						}else{
							mListRiderMarker.add(mark);
							mListRider.add(road);
						}
					}

					UpdateRiderMaker();
				}else if(flag == 9){
					JSONArray jsonObjs = new JSONObject(result)
					.getJSONArray("info");
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						CameraData data = gson.fromJson(jsondata, CameraData.class);
						MarkerData mark = new MarkerData();
						mark.setLatitude(Double.valueOf(data.getLat()));
						mark.setLongitude(Double.valueOf(data.getLon()));
						mark.setAddress(data.getDeviceSerial());
						mark.setDirection(data.getCameraName());
						mark.setRoadinfo(data.getId());
						mark.setMarkerType(2);
						mListCameraMarker.add(mark);
					}
					UpdateCamreMaker();
				}else if(flag ==10){
					// Refreshes the coin label and sends message 67, which deletes the collected
					// coin's marker and note.
					String info = jsonObject.getString("info");
					Log.v("resTra info = ", info+"");
					String coin = jsonObject.getString("coin");
					Log.v("resTra coin = ", coin+"");
					txt_nowCoin.setText(application.getCoinNum()+"钱");
					Log.v("resTra","cursor.getCount() = "+cursor.getCount());
					mHandler.sendEmptyMessage(67);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static final int FTP_UPLOADFILE_SUCCESS = 3;
	private static final int FTP_UPLOADFILE_FAILT = 4;
	/**
	 * Main-thread handler for worker results: photo upload steps (15, 3, 4), region markers (10),
	 * riders (21), coin removal (67), starting location updates (69), the drag timeout (94) and
	 * sharing (99).
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case FTP_UPLOADFILE_SUCCESS:
				sendRoadInfo();
				if(ConnectProgressDialog.isShowing()) ConnectProgressDialog.dismiss();
				break;
			// Connects the FTP service if needed and uploads the compressed file; resulePic then
			// points at the compressed copy, whose file name goes into the report.
			case 15: 
				if(!ftp.IsConnect()){
					ftp.Connect(DensityUtil.SERVER_Host, DensityUtil.FTP_Port, DensityUtil.FTP_PUBLIC_USER, DensityUtil.FTP_PUBLIC_Pwd);
				}
				ftp.UpLoadFile(getFilesDir().getPath()+"/compress/"+sendfileName,"");
				resulePic = getFilesDir().getPath()+"/compress/"+sendfileName;
				break;
			case FTP_UPLOADFILE_FAILT:
				Log.v("resTra", "图片发送失败,请检查您的网络");
				if(msg.obj != null) Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				if(ConnectProgressDialog.isShowing()) ConnectProgressDialog.dismiss();
				break;
			// Recycles the icons of every road and camera marker and removes the markers, parses
			// the new region's roads and then cameras, and finally reopens the in-flight guard.
			case 10:
				for (int i = 0; i < mListMyMark.size(); i++) {
					for (int j = 0; j < mListMyMark.get(i).getIcons().size(); j++) {
						mListMyMark.get(i).getIcons().get(j).recycle();
					}
					mListMyMark.get(i).remove();
				}
				mListMyMark.clear();
				mListRoadMarker.clear();
				mListCameraMarker.clear();
				MarkDataClass data = (MarkDataClass) msg.obj;

				getResult(data.getBackRoad(), 6);
				getResult(data.getBackCamera(), 9);
				isMarkCameraOk =true;
				isMarkRoadOk = true;
				break;
			// Clears the old rider markers before parsing the reply, so repeated fetches do not
			// stack markers.
			case 21:
				for (int i = 0; i < mListRiderMyMark.size(); i++) {
					for (int j = 0; j < mListRiderMyMark.get(i).getIcons().size(); j++) {
						mListRiderMyMark.get(i).getIcons().get(j).recycle();
					}
					mListRiderMyMark.get(i).remove();
				}
				mListRiderMyMark.clear();
				mListRiderMarker.clear();

				String roaderback = (String) msg.obj;
				getResult(roaderback, 8);
				break;
				
			// Removes the collected marker and its note; when no saved coin remains, offers the
			// share dialog.
			case 67:
				if(nowMker != null){
					nowMker.remove();
					delNote(nowKey);
					nowMker = null;
					nowKey = 0;
				}
				if(cursor.getCount() == 0){
					ShareDialog dialog = new ShareDialog(MainActivity.this, R.style.MyDialog);
					dialog.show();
				}
				break;
			// Creates the location manager only if none exists. Driver mode asks for a fix every
			// 1000 ms with no minimum distance and turns GPS on; otherwise it asks every 15000 ms
			// and for at least 200 m of movement.
			case 69:
				if (mAMapLocationManager == null) {
					mAMapLocationManager = LocationManagerProxy.getInstance(MainActivity.this);
					if(isDriver_mode){
						mAMapLocationManager.requestLocationData("lbs", 1000, 0, MainActivity.this); 
						mAMapLocationManager.setGpsEnable(true);
					}else{
						mAMapLocationManager.requestLocationData("lbs", 15000, 200, MainActivity.this);
					}
				}
				break;
			case 94:
				isMove = false;
				break;
			case 99:
			{
				String data_wx = (String) msg.obj;
				MyAlertDialog dialog = new MyAlertDialog(MainActivity.this, R.style.MyDialog, "", data_wx, wxApi);
				dialog.setUrl("http://203.0.113.10/qrcode.html");
				dialog.show();
				break;
			}
			default:
				break;
			}
		}
	};

	
	private long exitTime = 0;
	/**
	 * Back needs two presses within 2000 ms to exit; the first shows a hint and stamps exitTime.
	 * Example: presses 1500 ms apart exit, while presses 2500 ms apart only show the hint again.
	 * Exiting finishes the activity, stops location and ends the process.
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))  
		{  
			if((System.currentTimeMillis() - exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime=System.currentTimeMillis();
			}else{
				finish();
				deactivate();
				System.exit(0);
			}
			return true;
		}  
		return super.onKeyDown(keyCode, event);  
	}  

	boolean isset = false;
	@Override
	public void onMapClick(LatLng point) {
	}
	/**
	 * True when GPS was on at onStart. It selects fast GPS updates in message 69, and fixes
	 * re-centre the map and drive the coin game only while it is set.
	 */
	boolean isDriver_mode = false;
	private Boolean isTrafficMap = true;
	private Boolean isLocation = false;
	public final LatLng FUZHOU = new LatLng(26.106893, 119.301644);
	/**
	 * Default view used by setUpMap when no fix is stored.
	 */
	final CameraPosition FUZHOU_CAMERA =
			new CameraPosition.Builder().target(FUZHOU).zoom(16f).bearing(0).tilt(30).build();
	/**
	 * Position of the latest fix, used as the location of a new report; null until a fix or a
	 * stored location exists.
	 */
	LatLng mPosition;
	private MarkerOptions marker;
	private ImageView imgae_shareroad;
	private ImageView image_report;
	private ImageView image_call;
	private String addData ="";
	private String mRoadData = "";
	/**
	 * Index chosen in the report grid, 0 to 3; it selects the icon and name for the report.
	 */
	private int roadData = 0;


	/**
	 * Builds a report at mPosition from the dialog text, the grid choice and the photo. It shows
	 * the report at once as a marker and in the detail dialog for five seconds, then posts it.
	 * Nothing happens without a position. The sender is the user's nickname or an anonymous label.
	 */
	void sendRoadInfo(){
		if(mPosition !=null ){
			RoadData road = new RoadData();
			mRoadData ="";
			if(application.getUserData() != null){
				road.setSenduser(application.getUserData().getNickname());
			}else{
				road.setSenduser("匿名上报");
			}
			MarkerData mData = new MarkerData();
			Log.v("resTra", "MyAddress = "+MyAddress);
			Log.v("resTra", "MyDirect = "+MyDirect);
			mData.setAddress(MyAddress);
			mData.setDirection(MyDirect);
			mData.setLatitude(mPosition.latitude);
			mData.setLongitude(mPosition.longitude);
			mData.setRoadtype(roadData);
			mData.setSenduser(road.getSenduser());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
			String str = formatter.format(curDate);
			// The local copy shows a fixed just-now label; the server receives the formatted
			// timestamp.
			mData.setSendtime("1秒前");
			road.setAddress(MyAddress);
			road.setDirection(MyDirect);
			road.setLatitude(mPosition.latitude+"");
			road.setLongitude(mPosition.longitude+"");
			road.setRoadinfo(mRoadName[roadData]);
			road.setRoadtype(roadData+"");
			road.setSendtime(str);
			String pic = "";

			// Only the photo's file name goes to the server; the local marker uses a file URI to
			// the full path.
			if(resulePic.length() != 0){
				File file = new File(resulePic);
				road.setRoadpic(file.getName());
				pic = "file:///"+resulePic;
			}
			mData.setRoadpic(pic);
			if(popRoad != null && popRoad.isShowing()) {
				popRoad.dismiss();
			}
			markData = mData;
			popRoad = new PopupWindowTool(MainActivity.this, R.style.MyDialog);
			popRoad.show();
			Message msg = new Message();
			msg.what = 1;
			myHandle.sendMessageDelayed(msg, 5000);
			resulePic ="";

			marker.position(mPosition);
			marker.icon(BitmapDescriptorFactory
					.fromResource(mImg_icon[roadData]));
			Marker myMarker = aMap.addMarker(marker);
			myMarker.setObject(mData);
			myMarker.showInfoWindow();
			sendRoadInfo(road);
		}
	}

	/**
	 * Shows the full-screen daily bonus popup with 32 falling flakes and the shake sound. Unless
	 * show is true, a worker removes the flakes after 2 s through runOnUiThread. The button closes
	 * the popup and ends first-day mode; message 3 or a shake can also close it.
	 */
	private PopupWindow showPopWindows(View v, String moneyStr, boolean show){
		View view = getLayoutInflater().inflate(R.layout.view_login_reward, null);
		TextView tvTips = (TextView) view.findViewById(R.id.tv_tip);
		if(moneyStr.equals("3")){
			tvTips.setText("欢迎进入堵币模式，送您"+moneyStr+"个堵币.\n摇一摇收集堵币");
		}
		flakeView = new FlakeView(this);
		final LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
		container.addView(flakeView);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		flakeView.addFlakes(32);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		view.findViewById(R.id.btn_ikow).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(container != null){
					container.removeAllViews();
				}
				isFirst = false;
				popCoinRoad.dismiss();
				flakeView.destroyDrawingCache();
			}
		});
		popCoinRoad = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_color));
		popCoinRoad.setBackgroundDrawable(dw);
		popCoinRoad.setOutsideTouchable(true);
		popCoinRoad.setFocusable(true);
		popCoinRoad.showAtLocation(v, Gravity.CENTER, 0, 0);
		// stop the falling coins after two seconds
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							container.removeAllViews();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		if(!show){
			thread.start();
		}
		MediaPlayer player = MediaPlayer.create(this, R.raw.shake);
		player.setOnCompletionListener(releasePlayer);
		player.start();
		return popCoinRoad;
	}

	/**
	 * Inserts a coin note with a null id so the database assigns one, requeries the cursor, and
	 * returns the new id, which becomes the marker's key.
	 */
	private long addNote(String time, String jindu, String weidu){
		Note note = new Note(null, time, jindu, weidu);
		noteDao.insert(note);
		cursor.requery();
		return note.getId();
	}

	/**
	 * Deletes the note by key and requeries, so message 67's count check sees the deletion.
	 */
	private void delNote(long key){
		noteDao.deleteByKey(key);
		cursor.requery();
	}

	/**
	 * Walks every saved note, taking latitude from the WeiDu column and longitude from the Comment
	 * column. It queues a type-4 marker for each note and adds them all at once.
	 */
	void showCoin(){
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			int wei = cursor.getColumnIndex(NoteDao.Properties.WeiDu.columnName);
			int jindu = cursor.getColumnIndex(NoteDao.Properties.Comment.columnName);
			int key = cursor.getColumnIndex(NoteDao.Properties.Id.columnName);
			cursor.getColumnIndex(NoteDao.Properties.Text.columnName);
			Log.v("resTra","wei = "+cursor.getString(wei));
			Log.v("resTra","jindu = "+cursor.getString(jindu));
			MarkerData mark = new MarkerData();
			mark.setLatitude(Double.valueOf(cursor.getString(wei)));
			mark.setLongitude(Double.valueOf(cursor.getString(jindu)));
			mark.setKey(cursor.getLong(key));
			mark.setMarkerType(4);
			mListCoinMarker.add(mark);
			cursor.moveToNext();
		}
		updateCoinMarker();
	}

	/**
	 * Credits num coins on the server. The local total grows except for num 3, the daily bonus. A
	 * reply for a single collected coin goes to getResult as flag 10, any other as 40, which
	 * getResult ignores. Failures are silent.
	 */
	private void AddAllCoin(final int num){
		Log.v("resTra","AddAllCoin");
		int n = application.getCoinNum();
		n += num;
		if(num != 3){
			application.setCoinNum(n);
		}
		RequestParams params = new RequestParams();
		params.put("telephone", application.getTelephone()+"");
		params.put("coin", ""+num);
		params.put("token", application.getAccessToken()+"");
		HttpUtil.post(BaseApplication.HTTPURL+"action=UpdateCoin", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if(num == 1){
					getResult(new String(responseBody), 10);
				}else{
					getResult(new String(responseBody), 40);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * Reports the per-session coin count to the server when logged in; replies are ignored.
	 */
	private void addNowCoin(int now){
		if(application.isLogin()){
			HttpUtil.get(BaseApplication.HTTPURL+"action=PutUserThisGold&telephone="+application.getTelephone()+"&Coin="+now+"&token="+application.getAccessToken(), new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}
			});
		}
	}

	/**
	 * Dragging sets isMove and cancels any pending reset; lifting the finger starts the countdown
	 * afresh. Example: drag, lift, and drag again 30 s later; the second drag cancels the
	 * countdown, and following resumes 60 s after the final lift.
	 */
	@Override
	public void onTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// let the map follow the location again one minute after the user stops moving it
			if(isMove){
				mHandler.removeMessages(94);
				mHandler.sendEmptyMessageDelayed(94, 60000);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.v("resTra","ACTION_MOVE");
			isMove = true;
			mHandler.removeMessages(94);
			break;
		default:
			break;
		}
	}

	
	private MyDialog selectDialog;
	/**
	 * Road report form, sized as if the screen were 750 by 1334: the strips are 570/750 wide and
	 * 98/1334 tall, and the middle is 468/1000 tall. Example: on a 1080 by 1920 screen the strips
	 * are 820 by 141 pixels and the middle is 898 pixels tall.
	 */
	private class MyDialog extends Dialog{
		Context context;
		public MyDialog(Context context) {
			super(context);
			this.context = context;
		}
		public MyDialog(Context context, int theme){
			super(context, theme);
			this.context = context;
		}
		GAdapter adapter;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.layout_shareroad);
			DisplayMetrics dm = new DisplayMetrics();
			MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Log.v("resTra", "dm= "+dm.widthPixels*570/750);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dm.widthPixels*570/750, dm.heightPixels*98/1334);
			ImageView imgae_top = (ImageView)findViewById(R.id.img_top);
			imgae_top.setLayoutParams(params);

			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(dm.widthPixels*570/750, dm.heightPixels*98/1334);
			FrameLayout imgae_bom = (FrameLayout)findViewById(R.id.frame_bom);
			imgae_bom.setLayoutParams(params3);

			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(dm.widthPixels*570/750, dm.heightPixels*468/1000);
			LinearLayout layout_center = (LinearLayout)findViewById(R.id.layout_center);
			layout_center.setLayoutParams(params2);

			LinearLayout layout_change = (LinearLayout)findViewById(R.id.layout_change);
			layout_change.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view)
				{
					ShowDirectDiaLog();
				}
			});
			ImageView image_close = (ImageView)findViewById(R.id.image_close);
			image_close.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			mEditAddData = (EditText)findViewById(R.id.editText_loaddata);
			Log.v("resTra",""+application.getLocalAdd());
			// Starts with the last known address or a placeholder; message 1 from
			// onLocationChanged replaces it while the dialog is open.
			if(application.getLocalAdd() != null && application.getLocalAdd().length() !=0){
				mEditAddData.setText(application.getLocalAdd());
			}else{
				mEditAddData.setText("定位中...");
			}

			mEditDirect = (EditText)findViewById(R.id.editText_Directiondata);
			mEditDirect.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
				}

			});
			GridView gview = (GridView) findViewById(R.id.road_grid);
			adapter = new GAdapter(MainActivity.this);
			gview.setAdapter(adapter);
			gview.setSelector(new ColorDrawable(Color.TRANSPARENT)); //去掉GridView边框

			gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击响应事件
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {

					// Resets all four grid images to their default version, marks the tapped one
					// pressed, and records the choice: posRed is one-based for the adapter,
					// roadData zero-based for the report.
					for(int i=0;i<4;i++){
						mImg[i] = mImg_d[i];
					}
					mImg[position] = mImg_p[position];
					posRed = position+1;
					roadData = position;
					adapter.notifyDataSetChanged();

				}
			});

			TextView image_send = (TextView)findViewById(R.id.image_send);
			image_send.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Same send path as the main view's send button, after closing the dialog and
					// copying the address and direction it holds.
					if(!CommonUtils.isNetWorkConnected(getApplicationContext())){
						Toast.makeText(MainActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
						return;
					}
					dismiss();
					MyAddress = mEditAddData.getText().toString();
					MyDirect = mEditDirect.getText().toString();
					if(resulePic == null || resulePic.length() ==0){
						sendRoadInfo();
						return;
					}
					ConnectProgressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
								SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMddHHmmss");       
								Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
								String strName = formatter2.format(curDate);
								Bitmap bit;
								final String filename = strName+".jpg";
								try {
									bit = FileUtils.comp(FileUtils.getLocalImage(resulePic));
									FileUtils.saveFile(bit, filename,getFilesDir().getPath()+"/compress/");
									sendfileName = filename;
									mHandler.sendEmptyMessage(15);
									
								} catch (Exception e) {
									Log.v("res err", e.toString());
									mHandler.sendMessage(mHandler.obtainMessage(FTP_UPLOADFILE_FAILT, "图片处理失败"));
								}

						}
					}).start();
				}
			});

			TextView get_camera = (TextView)findViewById(R.id.get_camera);
			get_camera.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					// Asks the camera app to write the photo to a new file; onActivityResult reads
					// the path back from fileUri.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					fileUri = WriteActivity.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);  // create a file to save the image
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);  // set the image file name
					MainActivity.this.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				}

			});
			mImage_src = (ImageView)findViewById(R.id.camera_image);
		}

		/**
		 * Receives message 1 carrying a new address string and writes it into the address field.
		 */
		private Handler DiaHandle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String data = (String)msg.obj;
					mEditAddData.setText(""+data);
					break;
				default:
					break;
				}
			}

		};
		public Handler getHandle(){
			return DiaHandle;
		}
		EditText mEditAddData;
		EditText mEditDirect;
		/**
		 * Direction picker: the last item cancels and leaves the field unchanged, any other copies
		 * its text into it. The soft keyboard is hidden either way.
		 */
		private void ShowDirectDiaLog(){ 
			final String[] items = { "南向北", "北向南", "南北双向","东向西", "西向东", "东西双向","取消" };
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle(null);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Log.v("res", "Take Picture Button Click");
					if(item != 6){
						mEditDirect.setText(items[item]);
					}
					if (MyDialog.this.getWindow().getAttributes().softInputMode 
							!= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {  
						if (MyDialog.this.getCurrentFocus() != null) {  
							manager.hideSoftInputFromWindow(
									MyDialog.this.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);  
						}  
					} 
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Four-cell grid of report types, with images from mImg and labels from mRoadName. The cell
	 * matching posRed gets white text and the rest grey. Cell holders are reused through view
	 * tags.
	 */
	private class GAdapter extends BaseAdapter{
		public LayoutInflater mInflater;

		public GAdapter(Context context){
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		ViewHolder holder = null;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) { 
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gitem, null);  
				holder.img = (ImageView) convertView.findViewById(R.id.image);  
				holder.name = (TextView) convertView.findViewById(R.id.text); 
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img.setImageResource(mImg[position]);  
			holder.name.setText(mRoadName[position]);
			holder.name.setTextColor(Color.rgb(102, 102, 102));
			if(posRed != 0){
				if(posRed == (position+1)){
					holder.name.setTextColor(Color.WHITE);
				}
			}

			return convertView;  
		}

		public class ViewHolder {  
			public ImageView img;  
			public TextView name;  
		}  
	}

	/**
	 * Loads up to 200 cameras, the first page of the account, on a background thread and caches
	 * them in the application. Without a network it records error 20006, and API errors keep their
	 * own code; in either case the result is null and the cache is left as it was.
	 */
	private class GetCamersInfoListTask extends AsyncTask<Void, Void, List<CameraInfo>> {
		private int mErrorCode = 0;

		public GetCamersInfoListTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v("resKB", "getCamera Pre");
		}

		@Override
		protected List<CameraInfo> doInBackground(Void... params) {
			List<CameraInfo> list = null;
			Log.v("resKB", "getCamera back");
			if(!ConnectionDetector.isNetworkAvailable(MainActivity.this)){
				mErrorCode = 20006;
			}else{
				try {
					Log.v("resTra", "gtet Camera");
					GetCameraInfoList getCameraInfoList = new GetCameraInfoList();
					getCameraInfoList.setPageSize(200);
					getCameraInfoList.setPageStart(0);
					list = mEzvizAPI.getCameraInfoList(getCameraInfoList);
				} catch (BaseException e) {
					mErrorCode = e.getErrorCode();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			super.onPostExecute(result);
			if(result != null){
				application.setmListCamera(result);
			}
			if(mErrorCode != 0){
				Log.v("restra", "mErrorCode = " + mErrorCode);
			}
		}
	}

	/**
	 * Map icons by road type 0 to 4, in the same order as mRoadName; for type 4 the detail dialog
	 * shows roadinfo instead of a name.
	 */
	private int[] mImg_icon={ R.drawable.rout_ok,R.drawable.road_expose,
			R.drawable.road_crowd,R.drawable.rout_slow ,R.drawable.icon_host};
	private int[] mImg_d={ R.drawable.bu_shunchang_d, R.drawable.bu_shigu_d,
			R.drawable.bu_yongdu_d, R.drawable.bu_other_d};
	/**
	 * Current grid images, starting with the first type pressed to match posRed = 1.
	 */
	private int[] mImg={ R.drawable.bu_shunchang_p, R.drawable.bu_shigu_d,
			R.drawable.bu_yongdu_d, R.drawable.bu_other_d};
	private int[] mImg_p={ R.drawable.bu_shunchang_p, R.drawable.bu_shigu_p,
			R.drawable.bu_yongdu_p, R.drawable.bu_other_p};
	private String[] mRoadName={"道路顺畅","交通事故","道路拥堵","其他路况","紧急路况"};
	/**
	 * One-based selected grid cell; at 0 no cell would be highlighted.
	 */
	private int posRed = 1;
	/**
	 * Dialog showing markData: the photo (a tap opens it full size), the type icon, the address
	 * with its direction, the type name or for type 4 the server text, the sender and the time.
	 * Its content width is 540/750 of the screen.
	 */
	private class PopupWindowTool extends Dialog{
		Context contet;
		ImageView camera;
		ImageView image_routinfo;
		TextView txt_maproaddata;
		TextView txt_senduser;
		TextView txt_sendtotime;
		TextView txt_roadinfo;
		FrameLayout frame_top;
		RelativeLayout relayout_data;
		LinearLayout relayout_roaddata;
		public PopupWindowTool(Context context, int theme) {
			super(context, theme);
		}


		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.popupwindow);
			DisplayMetrics dm = new DisplayMetrics();
			MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			relayout_roaddata = (LinearLayout)findViewById(R.id.relayout_roaddata);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels*540/750, LinearLayout.LayoutParams.WRAP_CONTENT);
			frame_top = (FrameLayout)findViewById(R.id.frame_top);
			relayout_data = (RelativeLayout)findViewById(R.id.relayout_data);
			frame_top.setLayoutParams(params);
			relayout_data.setLayoutParams(params);
			relayout_data.setLayoutParams(params);
			camera = (ImageView)findViewById(R.id.image_roadpic);
			image_routinfo = (ImageView)findViewById(R.id.image_routinfo);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(dm.widthPixels*540/750, dm.heightPixels*310/1334);
			camera.setLayoutParams(param);
			camera.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(markData.getRoadpic() == null || markData.getRoadpic().length() ==0){
						return;
					}
					Intent tent2 = new Intent();
					tent2.putExtra("filePath", markData.getRoadpic());
					tent2.setClass(MainActivity.this, ShowBigImageActivity.class);
					startActivity(tent2);

				}
			});
			txt_maproaddata = (TextView)findViewById(R.id.txt_maproaddata);
			txt_senduser = (TextView)findViewById(R.id.txt_senduser);
			txt_sendtotime = (TextView)findViewById(R.id.txt_sendtotime);
			txt_roadinfo = (TextView)findViewById(R.id.txt_roadinfo);
			if(markData.getRoadpic() != null && markData.getRoadpic().length() != 0){
				camera.setImageResource(R.drawable.default_image);
				String url = "";
				try {
					url = URLDecoder.decode(markData.getRoadpic(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ImageLoader.getInstance().displayImage(url, camera,options);
			}
			// Types 5 and above get no icon.
			if(markData.getRoadtype()<5){
				image_routinfo.setImageResource(mImg_icon[markData.getRoadtype()]);
			}


			String data_road = markData.getAddress()+"\n"+"方向:"+markData.getDirection();
			txt_maproaddata.setText(data_road);
			if(markData.getRoadtype() ==4){
				txt_roadinfo.setText(""+markData.getRoadinfo());	
			}else{
				txt_roadinfo.setText(mRoadName[markData.getRoadtype()]);
			}
			if(markData.getSenduser() != null)
				txt_senduser.setText("上报者: "+markData.getSenduser());

			if(markData.getSendtime() != null)
				txt_sendtotime.setText(markData.getSendtime());


		}

		public PopupWindowTool(Context context) {
			super(context);
			contet = context;
		}


	}

	/**
	 * Offered when no saved coin is left; its button opens MyAlertDialog with the current coin
	 * total. The window is 80% of the screen width.
	 */
	public class ShareDialog extends Dialog{
		Context con;

		protected ShareDialog(Context context) {
			super(context);
			con = context;
		}

		public ShareDialog(Context context, int theme) {
			super(context, theme);
			con = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_share);
			TextView go_you = (TextView)findViewById(R.id.go_you);
			go_you.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					dismiss();
					MyAlertDialog dialog = new MyAlertDialog(MainActivity.this, R.style.MyDialog, "",
							getResources().getString(R.string.wx_txt1)+application.getCoinNum()+getResources().getString(R.string.wx_txt2),
							wxApi);
					dialog.setUrl("http://203.0.113.10/qrcode.html");
					dialog.show();
				}
			});
			Window dialogWindow = getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics d = con.getResources().getDisplayMetrics();
			lp.width = (int) (d.widthPixels * 0.8);
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setWindowAnimations(R.style.mystyle);
			dialogWindow.setAttributes(lp);
		}
	}
	FrameLayout mFramMap;


	PopupWindow popupWindow;
	/**
	 * True while the game icons are in their dim state; cleared when a phase starts, so a fast fix
	 * knows to send message 23.
	 */
	private boolean isReset = true;
	/**
	 * Daily bonus mode: while set, message 2 grants the bonus instead of a coin; cleared when the
	 * bonus popup closes.
	 */
	private boolean isFirst = false;
}
