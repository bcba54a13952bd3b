/*
 * Base screen whose subclasses share a left slide-out menu: onCreate caches the application object
 * and builds the head-picture display options, then a subclass calls init_menu once its layout is
 * set. init_menu attaches the menu, binds its items to the touch listeners below and fills in the
 * user's name and photo when logged in. Each navigation listener compares acnum with its own
 * screen code: a match only closes the menu, while any other value starts that screen through the
 * shared intent and finishes this one. Tapping the head picture opens the user screen, or the
 * login screen when logged out.
 */
package com.example.traffic906;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.doublefi123.diary.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.special.ResideMenu.ResideMenu;
import com.dalvebex.persactivity.UserActivity;
import com.dalvebex.util.DensityUtil;

import java.util.List;

public class CommonActivity extends Activity{
	
		public static boolean exit = false;
		public static int CarNum = 0;
		public BaseApplication application;
		
		/**
		 * Screen codes for the menu entries; acnum is compared with them to tell whether the
		 * tapped entry is the screen already showing.
		 */
		protected final int MAIN = 1;
		protected  final int JOIN = 2;
		protected  final int VIDEO = 5;
		protected  final int LUNT = 3;
		protected  final int PERSON = 4;
		public GestureDetector gestureDetector;
	  	public ResideMenu resideMenu;
		
	    public TextView txt_video;
	    public TextView txt_local;
	    public TextView txt_main;
	    public TextView txt_hot;
	    public TextView txt_sound;
		/**
		 * One Intent reused by every navigation listener; each launch overwrites only its target
		 * class.
		 */
		public Intent intent = new Intent();
		
		public LinearLayout layoutMain = null;
		public LinearLayout layoutJoin = null;
		public LinearLayout layoutOne = null;
		public LinearLayout layoutLunt = null;
		public LinearLayout layoutPerson = null;
		public ImageView imageBack = null;
		public   ImageView mImage_Menu;
		public CircularImage image_headpic;
		public ImageView  vMain = null;
		public ImageView  vJoin = null;
		public ImageView  vOne = null;
		public ImageView  vLunt = null;
		public ImageView  vPerS = null;
		/**
		 * Listener objects created with the instance, since as inner classes they need it to reach
		 * acnum, resideMenu and intent; init_menu attaches them to the menu rows.
		 */
		public ImageViewCourse viewMain = new ImageViewCourse();
		public ImageViewTeacher viewJoin =new ImageViewTeacher();
		public ImageViewVideo viewVideo =new ImageViewVideo();
		public ImageViewMsg viewOne =new ImageViewMsg();
		public ImageViewFoot viewLunt =new ImageViewFoot();
		public ImageViewCom viewPerS =new ImageViewCom();
		public ImageViewBack viewBack =new ImageViewBack();
	
		
		public LinearLayout  main_layout=null;
		public LinearLayout  fm_layout=null;
		public LinearLayout  fm_video=null;
		public LinearLayout  frind_layout=null;
		public LinearLayout  mine_layout=null;
		public TextView textViewTitle = null;
		
		/**
		 * Every instance starts as MAIN; the listeners change it only just before leaving the
		 * screen.
		 */
		public int acnum =  MAIN;
		

		public TextView txt_username;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The cast requires the manifest's application class to be BaseApplication, otherwise
			// a ClassCastException is thrown here.
			application=(BaseApplication) getApplicationContext();
			 // The empty-URI and failure cases both fall back to the default avatar drawable, and
			 // loaded images are cached in memory and on disc, with corners rounded by 5.
			 options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.touxiang)
				.showImageOnFail(R.drawable.touxiang)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		}
		 private DisplayImageOptions options;
		
		/**
		 * Call after setContentView and after mImage_Menu has been assigned: the txt_* views come
		 * from the activity's own layout, and mImage_Menu gets a click listener further down.
		 */
		public  void init_menu(){
			resideMenu = new ResideMenu(this);
			resideMenu.attachToActivity(this);
			// The content view is shrunk to a scale of 0.6 while the menu is open.
			resideMenu.setScaleValue(0.6f);
		
			//各个子菜单item
			txt_video= (TextView) findViewById(R.id.txt_video);
			txt_local= (TextView) findViewById(R.id.txt_local);
			txt_main= (TextView) findViewById(R.id.txt_main);
			txt_hot= (TextView) findViewById(R.id.txt_hot);
			txt_sound= (TextView) findViewById(R.id.txt_sound);
			
			// Only the left-hand menu can be swiped open.
			resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);
			//视图项的单击事件方法--点击切换界面
		
			main_layout = (LinearLayout) resideMenu.findViewById(R.id.main_layout);
			fm_layout = (LinearLayout) resideMenu.findViewById(R.id.fm_layout);
			fm_video= (LinearLayout) resideMenu.findViewById(R.id.fm_video);
			frind_layout= (LinearLayout) resideMenu.findViewById(R.id.frind_layout);
			mine_layout= (LinearLayout) resideMenu.findViewById(R.id.mine_layout);
			image_headpic=(CircularImage) resideMenu.findViewById(R.id.image_headpic);
			image_headpic.setOnClickListener(new ImageViewHeadPic());
			
			//两边导航栏的事件
			main_layout.setOnTouchListener(viewMain);
			fm_layout.setOnTouchListener(viewJoin);
			fm_video.setOnTouchListener(viewVideo);
			frind_layout.setOnTouchListener(viewLunt);
			mine_layout.setOnTouchListener(viewPerS);
			mImage_Menu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
					 resideMenu.setTouch(true);
				}
			});
			
			txt_username=(TextView) resideMenu.findViewById(R.id.txt_username);
			// The name is filled only while the label still shows its placeholder text, so a later
			// call with a filled label reloads neither the name nor the picture. The photo URL is
			// IMAGE_URL + telephone + "/" + photo; for example, telephone 123 and photo a.jpg give
			// IMAGE_URL + "123/a.jpg".
			if(application.isLogin()&&txt_username.getText().toString().equals("请登录")&&application.getUserData().getNickname()!=null){
				txt_username.setText(application.getUserData().getNickname());
				ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+application.getTelephone()+"/"+application.getUserData().getPhoto(), image_headpic,options);
				}
		}

		/**
		 * Resolves the intent to a component, then scans up to the 10 most recent running tasks
		 * for one whose base activity is that component. Returns false when nothing resolves or no
		 * task matches.
		 */
		private boolean isTaskBaseActivity(Intent intent) {
		    ComponentName cmpName = intent.resolveActivity(getPackageManager());
		    boolean bIsExist = false;
		    if (cmpName != null) {
		        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);

		        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
		            if (taskInfo.baseActivity.equals(cmpName)) {
		            	bIsExist = true;
		                break;
		            }
		        }

		    }
		    return bIsExist;
		}
		
		/**
		 * Finishes on the press itself rather than the release; returning false lets the view go
		 * on handling the touch.
		 */
		class ImageViewBack implements View.OnTouchListener{
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					finish();
				}
				return false;
			}
		}
		
		
		class ImageViewMsg implements View.OnTouchListener{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
						
				}
				return false;
			}
		}
		
		/**
		 * On press, if this is already the person screen, it closes the menu and returns false, so
		 * unless the view itself claims the gesture, the release never reaches this listener.
		 * Otherwise it returns true to receive the release, which launches PersonActivity and
		 * finishes this screen. Example: with acnum MAIN (1), 1 != PERSON (4), so the release
		 * starts PersonActivity.
		 */
		class ImageViewCom implements View.OnTouchListener{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(acnum == PERSON){
						if(resideMenu !=null){
							resideMenu.closeMenu();
						}
						return false;
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					acnum = PERSON;
					intent.setClass(CommonActivity.this, PersonActivity.class);
					startActivity(intent);
					finish();
				}
				return true;
			}
		}
		
	/**
	 * Same press logic as the other menu listeners, but the main screen is never launched: the
	 * release closes the menu and finishes this activity, returning to whatever activity lies
	 * beneath it in the back stack.
	 */
	class ImageViewCourse implements View.OnTouchListener{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(acnum == MAIN){
						if(resideMenu !=null){
							resideMenu.closeMenu();
						}
						return false;
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					acnum = MAIN;
						if(resideMenu !=null){
							resideMenu.closeMenu();
						}
						finish();
				}
				return true;
			}
		}
	
		/**
		 * Same pattern as ImageViewCom, with JOIN as the code and JoinActivity as the target.
		 */
		class ImageViewTeacher implements View.OnTouchListener{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(acnum == JOIN){
						if(resideMenu !=null){
							resideMenu.closeMenu();
						}
						return false;
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					acnum = JOIN;
					intent.setClass(CommonActivity.this, JoinActivity.class);
					startActivity(intent);
					finish();
				}
				return true;
			}
		}
		
	
		/**
		 * Same pattern, with VIDEO (5) as the code and VideoActivity as the target.
		 */
		class ImageViewVideo implements View.OnTouchListener{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(acnum == VIDEO){
						if(resideMenu !=null){
							resideMenu.closeMenu();
						}
						return false;
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					acnum = VIDEO;
					intent.setClass(CommonActivity.this, VideoActivity.class);
					startActivity(intent);
					finish();
				}
				return true;
			}
		}
		
		
	/**
	 * Same pattern, with LUNT (3) as the code and LuntActivity as the target.
	 */
	class ImageViewFoot implements View.OnTouchListener{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(acnum == LUNT){
						if(resideMenu !=null){
							resideMenu.closeMenu();
						}
						return false;
					}
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					Log.v("resTra event", "");
					acnum = LUNT;
					intent.setClass(CommonActivity.this, LuntActivity.class);
					startActivity(intent);
					finish();
				}
				return true;
			}
		}
		
		/**
		 * Does not finish this screen, so pressing back from the user or login screen returns
		 * here.
		 */
		class ImageViewHeadPic implements View.OnClickListener{

			@Override
			public void onClick(View arg0) {
				if(application.isLogin()){
					intent.setClass(CommonActivity.this,UserActivity.class);
				}else {
					intent.setClass(CommonActivity.this, LoginActivity.class);
				}
				startActivity(intent);
			}
			
		}
}
