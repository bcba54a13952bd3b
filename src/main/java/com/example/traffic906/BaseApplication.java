/*
 * Holds process-wide state for the app. Static settings include the server URL, API keys, storage
 * paths and screen size. Per-session values include coin counts, location strings, the logged-in
 * user, the camera list, the last AMapLocation and the access token; activities read and write
 * these through getApplicationContext(). onCreate sets BROAD_PATH, creates and registers the
 * shared IWXAPI, prepares the storage folders, configures the image loader and EzvizAPI, and
 * installs a default uncaught-exception handler. Statics filled in onCreate stay null until it has
 * run.
 */
package com.example.traffic906;

import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvebex.data.UserData;
import com.dalvebex.image.ImageLoaderConfig;
import com.dalvebex.util.ConsTants;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.FileUtils;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.io.File;
import java.util.List;

public class BaseApplication extends Application{
	
	public static  boolean isDebugmode = true;
	public static String SAVE_PATH;
	public static String IMAG_PATH;
	public static String THUMBNAIL_PATH;
	public static String VOICE_PATH;
	public static String FILE_PATH;
	
	/**
	 * Ends with "?" so callers can append query parameters directly, as in
	 * "action=GetRelevantContent&id=5".
	 */
	public static  String HTTPURL = "http://"+DensityUtil.SERVER_Host+":"+DensityUtil.HTTP_Port+"/Handle/DataHandle.ashx?";
	public static  String WX_APP_ID = "YOUR_WX_APP_ID";		
	public static  String WX_SECRECT = "YOUR_WX_SECRET";
	public static String BROAD_PATH;
	/**
	 * Screen size starts at 0 and changes only through the static setters.
	 */
	private static int Mywidth =0;
	private static int Myheigh =0;
	/**
	 * Set in onCreate; getWxApi returns null before that.
	 */
	public static IWXAPI wxApi; 
	public static String YS_APP_KEY = "YOUR_YS_APP_KEY";
	public static String YS_SECRET = "YOUR_YS_SECRET";
	public static String API_URL = "https://open.ys7.com";
	public static String WEB_URL = "https://auth.ys7.com";
	
	   public boolean isPrintLog = true;
	   
	   /**
	    * Coin counters are plain in-memory fields, so they start at 0 again whenever the
	    * application object is recreated.
	    */
	   private int send_coin = 0;
	   private int CoinNum = 0;
	   private int NowCoin = 0;
	   
	   public int  getSend_coin(){
		   return send_coin;
	   }
	   public void setSend_coin(int send_coin){
		   this.send_coin = send_coin;
	   }
	   public int  getCoinNum(){
		   return CoinNum;
	   }
	   public void setCoinNum(int cionNum){
		   this.CoinNum = cionNum;
	   }
	   public int  getCoinNow(){
		   return NowCoin;
	   }
	   public void setCoinNow(int cionNum){
		   this.NowCoin = cionNum;
	   }
	   
	   private String LocalAdd;
		private String LocalLat;
		private String LocalLong;
		private String telephone;
		private String CommonMsg;
		public String getLocalAdd() {
			return LocalAdd;
		}
		public void setLocalAdd(String localAdd) {
			LocalAdd = localAdd;
		}
		public String getLocalLat() {
			return LocalLat;
		}
		public void setLocalLat(String localLat) {
			LocalLat = localLat;
		}
		public String getLocalLong() {
			return LocalLong;
		}
		public void setLocalLong(String localLong) {
			LocalLong = localLong;
		}
		public String getCommonMsg() {
			return CommonMsg;
		}
		public static IWXAPI getWxApi() {
			return wxApi;
		}
		public void setCommonMsg(String commonMsg) {
			CommonMsg = commonMsg;
		}
		private String RadioMsg;
		public String getRadioMsg() {
			return RadioMsg;
		}
		public void setRadioMsg(String radioMsg) {
			RadioMsg = radioMsg;
		}
		private boolean isWxLogin;
		private UserData user;
		private List<CameraInfo> mListCamera;
		private AMapLocation aMaplacation;
		public boolean isWxLogin() {
			return isWxLogin;
		}
		public void setWxLogin(boolean isWxLogin) {
			this.isWxLogin = isWxLogin;
		}
		public UserData getUserData() {
			return user;
		}
		public void setUser(UserData user) {
			this.user = user;
		}

		public List<CameraInfo> getmListCamera() {
			return mListCamera;
		}
		public void setmListCamera(List<CameraInfo> mListCamera) {
			this.mListCamera = mListCamera;
		}
		public AMapLocation getaMaplacation() {
			return aMaplacation;
		}
		public void setaMaplacation(AMapLocation aMaplacation) {
			this.aMaplacation = aMaplacation;
		}


		public static int getMywidth() {
			return Mywidth;
		}
		public static void setMywidth(int mywidth) {
			Mywidth = mywidth;
		}
		public static int getMyheigh() {
			return Myheigh;
		}
		public static void setMyheigh(int myheigh) {
			Myheigh = myheigh;
		}
		


		
		public String getTelephone() {
			return telephone;
		}
		
		//仅根据 AccessToken 是否为空判断登录状态
		public boolean isLogin() {
			// AccessToken starts as "", so this returns false until setAccessToken stores a
			// non-empty value. Setting null also reads as logged out.
			if (null ==AccessToken ||AccessToken.length()==0) {
				return false;
			}else {
				return true;
			}
		}
		public void setTelephone(String telephone) {
			this.telephone = telephone;
		}
		
		private String AccessToken = "";
		public String getAccessToken() {
			return AccessToken;
		}
		public void setAccessToken(String accessToken) {
			AccessToken = accessToken;
		}
		@Override
		public void onCreate() {
			super.onCreate();
			
			BROAD_PATH = "http://live.anyradio.cn/10.144.30.73/radios/104664/index_104664.m3u8";
			// One IWXAPI per process is created and registered here and kept in the static field
			// that getWxApi returns.
			wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
			wxApi.registerApp(WX_APP_ID);
			createFolder();
			ImageLoaderConfig.initImageLoader(this,
					ConsTants.BASE_IMAGE_CACHE);
			// A failure to initialize EzvizAPI is printed and swallowed, so startup continues
			// without it.
			try {
				 
				EzvizAPI.init(this, YS_APP_KEY);
				EzvizAPI.getInstance().setServerUrl(API_URL, WEB_URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			 
			
			// Replaces the JVM-wide default handler, so it receives uncaught exceptions from any
			// thread that has no handler of its own.
			Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
		}
		@Override
		public void onLowMemory() {
			super.onLowMemory();
		}
		@Override
		public void onTerminate() {
			super.onTerminate();
		}
		
		
		/**
		 * The body runs only while IMAG_PATH is null, so the paths are computed once per process.
		 * Storage falls back to getFilesDir() when FileUtils.getSDPath() returns null. Each of the
		 * four subfolders is created only if missing. For example, a root of /sdcard gives an
		 * IMAG_PATH of /sdcard/轻车熟路/image.
		 */
		private void createFolder() {
			if (IMAG_PATH == null) {
				
				SAVE_PATH = FileUtils.getSDPath();
				if (SAVE_PATH == null) {
					SAVE_PATH = this.getFilesDir().toString();
				}
				SAVE_PATH = SAVE_PATH + File.separator +"轻车熟路";
				IMAG_PATH = SAVE_PATH + File.separator + "image";
				THUMBNAIL_PATH = SAVE_PATH + File.separator + "thumbnail";
				VOICE_PATH= SAVE_PATH + File.separator + "voice";
				FILE_PATH= SAVE_PATH + File.separator + "file";

				if (!FileUtils.isFileExists(IMAG_PATH)) {
					FileUtils.createDirFile(IMAG_PATH);
				}
				if (!FileUtils.isFileExists(THUMBNAIL_PATH)) {
					FileUtils.createDirFile(THUMBNAIL_PATH);
				}
				if (!FileUtils.isFileExists(VOICE_PATH)) {
					FileUtils.createDirFile(VOICE_PATH);
				}
				if (!FileUtils.isFileExists(FILE_PATH)) {
					FileUtils.createDirFile(FILE_PATH);
				}
			}
		}
}
