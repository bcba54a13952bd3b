/*
 * Runs the personal settings screen. onCreate binds the views and sizes the header to full width
 * and a third of the screen height. When the user is logged in, it shows the nickname and avatar
 * and starts a worker thread that downloads the avatar into Bit_Bg, then sends message 2 to
 * mHandler. mHandler blurs that bitmap, or the default avatar drawable, into the header
 * background. Five rows share onClick: quit or log out, change password, clear the image cache,
 * check for updates and about. The update check posts the current version, and getResult starts
 * UpdateManager when the server reports "1". onStart refreshes the nickname and avatar each time
 * the screen is shown.
 */
package com.dalvebex.persactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.example.traffic906.AboutActivity;
import com.example.traffic906.BaseApplication;
import com.example.traffic906.LoginActivity;
import com.example.traffic906.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.UpdateManager;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MySettingActivity extends Activity implements View.OnClickListener {
	FrameLayout relayout_me;
	TextView  txt_nickname,txt_vernum;
	CircularImage image_face;
	BaseApplication base=null;
	LinearLayout layout_login;
	/**
	 * Written by the download thread and read on the main thread in mHandler; message 2 is sent
	 * only after the assignment.
	 */
	Bitmap Bit_Bg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);
		DvAppUtil.initSystemBar(MySettingActivity.this);
		KBSpreferences.initPreferences(this);
		base=(BaseApplication) getApplicationContext();
		 txt_nickname=(TextView) findViewById(R.id.txt_nickname);
		 image_face=(CircularImage) findViewById(R.id.image_face);
		 image_face.setVisibility(View.VISIBLE);
		 layout_login=(LinearLayout) findViewById(R.id.layout_login);
		 layout_login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				 // A logged-in user goes to UserActivity; otherwise a toast asks them to log in
				 // and LoginActivity opens.
				 if(base.isLogin()){
					 Intent tent=new Intent();
					 tent.setClass(MySettingActivity.this, UserActivity.class);
					 startActivity(tent);
				 }else {
						Toast.makeText(MySettingActivity.this,"您还未登录,请登录", Toast.LENGTH_LONG).show();
						Intent tent=new Intent();
						tent.setClass(MySettingActivity.this, LoginActivity.class);
						startActivity(tent);
					}
			}
		 });
			 
		 options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.touxiang).showImageOnFail(R.drawable.touxiang)
					.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		 
		  relayout_me=(FrameLayout) findViewById(R.id.relayout_me);
		  // Header size comes from the stored screen size, e.g. a height of 1920 gives a header
		  // 640 pixels tall.
		  LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(BaseApplication.getMywidth(),BaseApplication.getMyheigh()/3);
		  relayout_me.setLayoutParams(params);
		  ImageView back=(ImageView) findViewById(R.id.car_del);
		  back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		  });
		  
		 txt_vernum=(TextView) findViewById(R.id.txt_vernum);		 
		 txt_vernum.setText(""+DvAppUtil.getPackageInfo(this).versionName);		 
		 RelativeLayout txt_exit = (RelativeLayout) findViewById(R.id.relayout_quit);
		 // These five rows share this activity's onClick, which dispatches on the view id.
		 txt_exit.setOnClickListener(this);
		 RelativeLayout layout_personset = (RelativeLayout) findViewById(R.id.layout_personset);
		 layout_personset.setOnClickListener(this);
		 RelativeLayout layout_set = (RelativeLayout) findViewById(R.id.layout_set);
		 layout_set.setOnClickListener(this);
		 
		 RelativeLayout layout_about = (RelativeLayout) findViewById(R.id.layout_about);
		 layout_about.setOnClickListener(this);
		 RelativeLayout layout_checkver = (RelativeLayout) findViewById(R.id.layout_checkver);
		 layout_checkver.setOnClickListener(this);
		 
		 
	 
		 if (base.isLogin()) {  
			 	txt_nickname.setText(base.getUserData().getNickname()+"");	
			 	// The avatar URL is IMAGE_URL, then the telephone, a "/" and the photo file name.
			 	if(base.getUserData().getPhoto() !=null){
			 		
					ImageLoader.getInstance().displayImage(
							DensityUtil.IMAGE_URL+base.getTelephone()+"/"+base.getUserData().getPhoto(), image_face);
			 	}
			 	 
						// 后台加载头像,供顶部模糊背景使用
						new Thread(new Runnable(){
							@Override
							public void run() { 
								// Downloads off the main thread. Bit_Bg is null if the download
								// fails, and message 2 is still sent so the header gets a
								// background either way.
								Bit_Bg = getBitMBitmap(DensityUtil.IMAGE_URL+base.getTelephone()+"/"+base.getUserData().getPhoto());
								mHandler.sendEmptyMessage(2);
							}}).start();
			}
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs where views may be
	 * touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:					
				// A null bitmap falls back to blurring the bundled touxiang drawable.
				if(Bit_Bg !=null)
					relayout_me.setBackgroundDrawable(new BitmapDrawable(DvAppUtil.convertToBlur(Bit_Bg, MySettingActivity.this)));		
				else 
				{
					Bitmap bit = BitmapFactory.decodeResource(MySettingActivity.this.getResources(), R.drawable.touxiang);		
					relayout_me.setBackgroundDrawable(new BitmapDrawable(DvAppUtil.convertToBlur(bit, MySettingActivity.this)));
				}
				break; 
			}
		}
	};
	@Override
	protected void onStart() {		 
		super.onStart();
		 // Checks for user data rather than isLogin, and refreshes the text and avatar after a
		 // return from UserActivity or login. The blurred header is not rebuilt here.
		 if (base.getUserData() != null) {  
			 txt_nickname.setText(base.getUserData().getNickname()+"");
			 if(base.getUserData().getPhoto()!=null){
				ImageLoader.getInstance().displayImage(
						DensityUtil.IMAGE_URL+base.getTelephone()+"/"+base.getUserData().getPhoto(), image_face);	 			
			}}			
	 
	}
	
	
	
	private DisplayImageOptions options;
	
	 /*
	    * 获得链接中的图片
	    * */
	   public static Bitmap getBitMBitmap(String urlpath) {
	       // Opens a plain URL connection and decodes the stream. An IOException, or data
	       // BitmapFactory cannot decode, gives null.
	       Bitmap map = null;
	       try {
	           URL url = new URL(urlpath);
	           URLConnection conn = url.openConnection();
	           conn.connect();
	           InputStream in;
	           in = conn.getInputStream();
	           map = BitmapFactory.decodeStream(in);
	           in.close();
	       } catch (IOException e) {
	           e.printStackTrace();
	       }
	       return map;
	   }
	   
	/**
	 * Decides only from the "result" field: "1" starts UpdateManager with apkUrl, any other value
	 * shows the up-to-date toast, and a JSON error shows the failure toast.
	 */
	private void getResult(String result, int flag) {
		 
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.getString("result").equals("1"))
			{
				UpdateManager mUpdateManager = new UpdateManager(this); 
				mUpdateManager.setUpdatepath(apkUrl);
				mUpdateManager.checkUpdateInfo();
			}else
			{
				Toast.makeText(this,"您当前是最新版本,不需要进行升级", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this,"检查更新失败,请稍后再试", Toast.LENGTH_LONG).show();
		}
	}


	 /**
	  * The APK address is built from the server host and HTTP port plus a fixed path.
	  */
	 public static final String apkUrl = "http://" +DensityUtil.SERVER_Host+":"+DensityUtil.HTTP_Port+ "/906ftp"+ "/Traffic906.apk";
	 @Override
	 public void onClick(View v) {
		 int id=v.getId();
			switch(id)
			{ 
			case R.id.relayout_quit:
				// The dialog has two choices: log out, which clears the session, or quit, which
				// keeps it.
				new AlertDialog.Builder(this)
			    .setTitle(null).setMessage("退出")
			    .setNegativeButton("注销登录", new DialogInterface.OnClickListener() {
			      @Override
			      public void onClick(DialogInterface dialog, int which) {
			    	 dialog.dismiss(); 
			    	 Intent intent=new Intent();
			    	 // Logging out clears the in-memory session in BaseApplication and the stored
			    	 // login, password and nickname in KBConfig. It then opens LoginActivity and
			    	 // finishes this screen.
			    	 base.setTelephone("");
			    	 base.setAccessToken("");
			    	 base.setUser(null);
			    	 
			    	 KBConfig.setLoginUser("");
			    	 KBConfig.setLoginPwd("");
			    	 KBConfig.setLoginNickName("");
			    	 
			    	 intent.setClass(MySettingActivity.this, LoginActivity.class);
			    	 startActivity(intent);
			    	 finish();
			      }
			    }).setPositiveButton("退出程序", new DialogInterface.OnClickListener() {
			      @Override
			      public void onClick(DialogInterface dialog, int which) {
			    	 dialog.dismiss();
			    	 // Finishes with result code 55, leaving the session and stored credentials
			    	 // untouched.
			    	 setResult(55);
			    	 finish();
			      }
			    })
			    .show();
			    break;
			case R.id.layout_personset:
				if (!base.isLogin())					 
					Toast.makeText(this,"您还未登录,请登录", Toast.LENGTH_LONG).show();
				else
				{
					// An account logged in through WeChat has no password here, so the
					// change-password screen is not opened.
					if(KBConfig.getIsWxLogin())
					 {
						 Toast.makeText(this,"您是微信登录,无须修改密码", Toast.LENGTH_LONG).show();
					 }else
					 {
						 Intent intent=new Intent();
							// GetPhoneActivity is started with the action "getpwd".
							intent.putExtra("action", "getpwd");
							
							intent.setClass(this, GetPhoneActivity.class);
							startActivity(intent);
					 }
					
				}
				break;
			case R.id.layout_set:
				// Clears both the memory and the disc caches of the shared ImageLoader.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
				Toast.makeText(this,"图片缓存清理完成",Toast.LENGTH_LONG).show();
				break;
			case R.id.layout_checkver:
				 RequestParams params = new RequestParams();
				 // Sends the installed versionName and the client type "android" to the update
				 // action.
				 params.put("version", ""+DvAppUtil.getPackageInfo(MySettingActivity.this).versionName);
				 params.put("client", "android");
				 HttpUtil.post(BaseApplication.HTTPURL+"action=update", params, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							Log.v("resTra", new String(arg2)+"");
							// Flag 52 is passed along, but getResult decides only from the
							// response body.
							getResult(new String(arg2),52);
						 
						}
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
							Toast.makeText(MySettingActivity.this,"检查更新失败,请稍后再试", Toast.LENGTH_LONG).show();
						}});
				 
				break;
			case R.id.layout_about:
				Intent intent=new Intent();
				intent.setClass(this, AboutActivity.class);
				startActivity(intent);
				break;
			}
		}
}
