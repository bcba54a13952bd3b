/*
 * Shows one activity record passed in through the intent extra "activity". It fills the text
 * fields from that record, builds a looping image carousel from its picture list, and asks the
 * server (GetActivityInfo) for the HTML description and the user's join status. The join button
 * does one of three things: it sends the user to login, opens a confirm dialog that posts
 * JoinActivity with flag 1, or posts flag 0 directly to cancel. Every server reply goes through
 * getResult with a numeric flag (25 info, 29 cancel, 30 join), which updates the button label,
 * isJoin and the JoinNum count. init() must run after mImageUrls is filled, because it sizes the
 * dots and pages from that list.
 */
package com.example.traffic906;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalvebex.data.PlayData;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.persactivity.UserActivity;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.view.JazzyViewPager;
import com.dalvebex.view.MyViewPaperScrollView;
import com.dalvebex.view.OutlineContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayDataActivity extends Activity implements TaskProcessor{
	BaseApplication baseApplication;
	/**
	 * Decoded picture URLs in server order; URL i is shown at pager position i + 1.
	 */
	private List<String> mImageUrls = new ArrayList<String>();
	private LinearLayout mIndicator = null;
	private JazzyViewPager mViewPager = null;
	 private DisplayImageOptions options;
	/**
	 * One indicator dot per URL, built in init() and recoloured by setImageBackground.
	 */
	private ImageView[] mIndicators;
	/**
	 * Pager pages: n + 2 views when there are n > 0 URLs, with a copy of the last image first and
	 * a copy of the first image last, so swiping wraps around.
	 */
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	PlayData playdata = null;
	int page = 0;
	TextView txt_theme;
	TextView txtplay_data;
	private TextView txt_time;
	private TextView  txt_places;
	private TextView mTxt_enterNum;
	private Button mTxt_enter;
	private TextView play_location;
	/**
	 * Chooses what the join button does. It is set from IsJoin in reply 25 and flipped by
	 * successful replies 29 and 30.
	 */
	private boolean isJoin = false;
	String htmlStr = "";
	/**
	 * Count from the server, then adjusted locally by one on each successful join or cancel
	 * instead of refetching.
	 */
	int JoinNum = 0;
	MyViewPaperScrollView mPullRefreshScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_data);
		  DvAppUtil.initSystemBar(PlayDataActivity.this);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_theme = (TextView) findViewById(R.id.txt_theme);
		baseApplication = (BaseApplication) getApplicationContext();
		mViewPager = (JazzyViewPager) findViewById(R.id.index_product_images_container);
		mIndicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);
		txtplay_data = (TextView)findViewById(R.id.txtplay_data);
		txt_places = (TextView) findViewById(R.id.txt_places);
		play_location = (TextView) findViewById(R.id.play_location);
		mPullRefreshScrollView = (MyViewPaperScrollView)findViewById(R.id.pull_refresh_scrollview);
		// The carousel height is a third of BaseApplication.getMyheigh(), with a bottom margin of
		// the my60px dimension.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				BaseApplication.getMyheigh() / 3);
		layoutParams.setMargins(0, 0, 0, (int)getResources().getDimension(R.dimen.my60px));
		mViewPager.setLayoutParams(layoutParams);
		// Empty or failed image loads show default_play. Images are cached in memory and on disk
		// and drawn with corner radius 5.
		options = new DisplayImageOptions.Builder()

		.showImageForEmptyUri(R.drawable.default_play)
		.showImageOnFail(R.drawable.default_play)

		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) 
		.build();
		Intent tent =	getIntent();
		// getExtras() is used without a check. If the extra is absent, playdata stays null: the
		// fields keep their layout text, the carousel is empty and no info request is sent.
		playdata  = (PlayData) tent.getExtras().getSerializable("activity");
		
		 ImageView  back = (ImageView)findViewById(R.id.car_del);
		 back.setOnClickListener(new View.OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	 mTxt_enterNum = (TextView)findViewById(R.id.txt_baom);
	 mTxt_enter = (Button)findViewById(R.id.txt_baoming);
	  if(playdata!=null){
		  // An ended activity ("1") gets a disabled button with the ended background. Reply 25 can
		  // still change the label, but only for IsJoin "2".
		  if(playdata.getIsOver().equals("1")){
			  mTxt_enter.setText("已结束");
				 mTxt_enter.setEnabled(false);
				 mTxt_enter.setBackgroundResource(R.drawable.icon_baoming_over);
		  }
		  txt_theme.setText(playdata.getTheme());
		  txt_time.setText("活动时间:"+playdata.getBeginTime()+"-"+playdata.getEndTime());
		  mTxt_enterNum.setText(playdata.getJoinNum()+"人已报名");
		
		  txt_places.setText("活动名额:"+playdata.getMaxPerson());
		  play_location.setText(playdata.getLocation());
		  // Each entry from convertStrToArray is prefixed with DensityUtil.IMAGEPUBLIC_URL and
		  // URL-decoded as UTF-8. If decoding throws, url stays "" and is still added, so the page
		  // count matches the picture count.
		  String[] picPlay = CommonUtils.convertStrToArray(playdata.getPic());
		  Log.v("resTra", "pic = "+playdata.getPic());
		  Log.v("resTra", "piclen = "+picPlay.length +" 1 = " +picPlay[0]);
		  for(int i = 0;i<picPlay.length;i++){
			  String url = "";
			try {
				url = URLDecoder.decode(DensityUtil.IMAGEPUBLIC_URL+picPlay[i],   
				          "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			  mImageUrls.add(url);
			  
		  }
	  }
	  // Branches on login first, then isJoin. Joining needs a confirm dialog; cancelling does not.
	  mTxt_enter.setOnClickListener(new View.OnClickListener(){
		  
		@Override
		public void onClick(View v) {
			
			   
				if (!baseApplication.isLogin()) {
					Toast.makeText(PlayDataActivity.this, "您还未登录,请登录", Toast.LENGTH_LONG).show();
					Intent tent = new Intent();
					tent.setClass(PlayDataActivity.this, LoginActivity.class);
					startActivity(tent);

				}
				else if(!isJoin){
					 Join_Activity(1);
					
				}
				else if(isJoin){
					 // Cancel sends flag "0" with the same parameters as a join. The reply is
					 // handled as flag 29.
					 RequestParams params = new RequestParams();
						params.put("activityid", playdata.getID()+"");
						params.put("token",baseApplication.getAccessToken() +"");
						params.put("telephone",baseApplication.getTelephone()+"");
						params.put("flag","0");
						
						HttpUtil.post(BaseApplication.HTTPURL + "action=JoinActivity",params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] responseBody) {
								
								getResult(new String(responseBody), 29);
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] responseBody, Throwable error) {
								if (!CommonUtils.isNetWorkConnected(PlayDataActivity.this)) {
									Toast.makeText(PlayDataActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
								}				
							}
						});
				}
				
		}
	});
	    // Runs after mImageUrls is filled above, so the dots and pages match the pictures.
	    init();
	    if(playdata!=null){
	    	  // The token and telephone are sent only when logged in. The reply, handled as flag
	    	  // 25, sets the description, button state and count.
	    	  RequestParams params = new RequestParams();
				params.put("id", playdata.getID()+"");
				if(baseApplication.isLogin()){
					params.put("telephone", baseApplication.getTelephone()+"");
					params.put("token", baseApplication.getAccessToken()+"");
				}
				HttpUtil.post(BaseApplication.HTTPURL +"action=GetActivityInfo", params, new AsyncHttpResponseHandler(){

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] responseBody, Throwable error) {
						if (!CommonUtils.isNetWorkConnected(PlayDataActivity.this)) {
							Toast.makeText(PlayDataActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] responseBody) {
						getResult(new String(responseBody), 25);
						
					}
				});
	    }
	}
	
	
	/**
	 * Turns the dot at selectItemsIndex on and all others off. An index outside 0..n-1 leaves
	 * every dot off unless the check below applies.
	 */
	private void setImageBackground(int selectItemsIndex) {
		for (int i = 0; i < mIndicators.length; i++) {
			if (i == selectItemsIndex) {
				mIndicators[i]
						.setImageResource(R.drawable.umeng_socialize_follow_on);
			} else {
				mIndicators[i]
						.setImageResource(R.drawable.umeng_socialize_follow_off);
			}

		}
		// Index n is the trailing copy of the first image (position n + 1), so it lights dot 0.
		if( selectItemsIndex == mImageUrls.size()){
			mIndicators[0].setImageResource(R.drawable.umeng_socialize_follow_on);
		}
	}

	@SuppressWarnings("deprecation")
	private void init() {

		// Example with URLs a, b, c: three dots and five pages, ordered c, a, b, c, a.
		mIndicators = new ImageView[mImageUrls.size()];
		
		// With zero or one picture there is nothing to page through, so the dot row is hidden.
		if(mImageUrls.size()<=1){
			mIndicator.setVisibility(View.GONE);
		}
		// 创建一个点
		for (int i = 0; i < mIndicators.length; i++) {
				ImageView imageView = new ImageView(this);
				// Each dot is a fixed 13 by 13 pixels with a right margin of 5.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						13, 13);
				params.rightMargin = 5;
				imageView.setLayoutParams(params);
				mIndicators[i] = imageView;
				if (i == 0) {
					mIndicators[i]
							.setImageResource(R.drawable.umeng_socialize_follow_on);
				} else {
					mIndicators[i]
							.setImageResource(R.drawable.umeng_socialize_follow_off);
				}
			
				mIndicator.addView(imageView);
		
		}

		
		// Leading copy of the last image at page 0. With no URLs (no activity data) there is no
		// last image, and no copies are made.
		if(mImageUrls.size()>0){
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(mImageUrls.get(mImageUrls.size()-1), imageView, options);
			mImageViews.add(imageView);
		}

		for (int i = 0; i < mImageUrls.size(); i++) {
		
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(mImageUrls.get(i), imageView, options);
				mImageViews.add(imageView);
			
		}

		
		// Trailing copy of the first image at page n + 1, made only when there is a first image.
		if(mImageUrls.size()>0){
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(mImageUrls.get(0), imageView, options);
			mImageViews.add(imageView);
		}

		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setAdapter(new MyAdapter());
		// Starts at position 1, so the first real image shows rather than the leading copy.
		mViewPager.setCurrentItem(1);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// Returning true consumes every touch when there are zero or one URLs. The pager then
		// cannot be swiped, and a single image stays on page 1 instead of sliding onto its copies.
		mViewPager.setOnTouchListener(new View.OnTouchListener()  {  
			  
	        @Override  
	        public boolean onTouch(View v, MotionEvent event) {  

	                if(mImageUrls.size()==0||mImageUrls.size()==1)    
	                    return true;    
	                else   
	                    return false;    
	              
	        }  
	    });
	}
	
	
	/**
	 * Serves the prebuilt views from mImageViews rather than creating views per position.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// JazzyViewPager may wrap a page in an OutlineContainer, so the page object is
			// compared with the container's first child.
			if (arg0 instanceof OutlineContainer) {
				return ((OutlineContainer) arg0).getChildAt(0) == arg1;
			} else {
				return arg0 == arg1;
			}
		}

		/**
		 * Removes the view registered for this position by setObjectForPosition in
		 * instantiateItem.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPager
					.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews.get(position), 0);
			mViewPager.setObjectForPosition(mImageViews.get(position), position);
			return mImageViews.get(position);
		}
	}
	
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// arg0 here is a pager position, not an image index, so it runs from 0 to n + 1; the
			// image shown is arg0 - 1. Position 0 lights no dot until the jump below, and position
			// n + 1 lights dot 0 through the check in setImageBackground.
			setImageBackground(arg0 - 1);

			// Jumps from a copy page to the real page it mirrors. With n = 3, landing on 0 (copy
			// of c) jumps to 3, and landing on 4 (copy of a) jumps to 1. Passing false skips the
			// animation, so the jump is not seen. Because the item changes, ViewPager calls this
			// method again with the real position, and the matching dot lights.
			if (mImageViews.size() > 1) {
				if (arg0 < 1) {
					arg0 = mImageUrls.size();
					mViewPager.setCurrentItem(arg0, false);
				} else if (arg0 > mImageUrls.size()) {
					arg0 = 1;
					mViewPager.setCurrentItem(arg0, false);
				}
			}

		}
		

		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.v("res chanege ", "arg0  = "+arg0);
			 // On every scroll-state change, the outer scroll view is made unable to take focus.
			 mPullRefreshScrollView.setFocusable(false);
			 mPullRefreshScrollView.setFocusableInTouchMode(false);
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Logs only; scroll progress changes nothing.
			int index = mViewPager.getCurrentItem();
			Log.v("res", "index  = "+index +" mImagePlays size"+mImageUrls.size());
			Log.v("res", "arg0  = "+arg0 +" arg2 = "+arg2+"  arg1 ="+arg1);
			
		}
	}

	/**
	 * A "result" of "0" takes the success branch. A missing key makes getString throw, and the
	 * catch at the end skips any fields after it.
	 */
	@Override
	public void getResult(String result, int flag) {
		Log.e("resTra","result = "+result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("result").equals("0") ) {
				// Reply 25 carries info (HTML shown with clickable links), IsJoin and JoinNum.
				if (flag == 25){
					if(jsonObject.getString("info")!=null){
					
					  CharSequence charseq=Html.fromHtml(jsonObject.getString("info"));
					  
					  txtplay_data.setText(charseq);
					  txtplay_data.setMovementMethod(LinkMovementMethod.getInstance());
				  
					}
					// The join and cancel labels apply only while the record is not over ("0").
					// IsJoin "2" disables the button whatever the end state.
					if(jsonObject.getString("IsJoin").equals("1")&&playdata.getIsOver().equals("0")){
						mTxt_enter.setText("取消报名");
						isJoin = true;
					}
					else if(jsonObject.getString("IsJoin").equals("0")&&playdata.getIsOver().equals("0")){
						mTxt_enter.setText("立即报名");
						isJoin = false;
					}
					else if(jsonObject.getString("IsJoin").equals("2")){
						mTxt_enter.setText("已确认");
						mTxt_enter.setEnabled(false);
					}
					// The count label changes only when JoinNum is a non-empty string.
					if(jsonObject.getString("JoinNum")!=null&&jsonObject.getString("JoinNum").length()!=0){
						JoinNum = Integer.valueOf(jsonObject.getString("JoinNum"));
						if(jsonObject.getString("JoinNum").length()==0){
							mTxt_enterNum.setText("0人已报名");
						}
						else {
							mTxt_enterNum.setText(JoinNum+"人已报名");
						}
						
					
				   }
			}
				// These checks sit outside the flag 25 block but inside the success branch, so
				// they run only on a successful cancel or join.
				if(flag == 29){
					Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_LONG).show();
					isJoin = false;
					mTxt_enter.setText("立即报名");
					// Example: 12 registered, cancel succeeds, the label shows 11.
					JoinNum--;
					mTxt_enterNum.setText(JoinNum+"人已报名");
					 
				}
				else if(flag == 30){
					Toast.makeText(getApplicationContext(), "报名成功", Toast.LENGTH_LONG).show();
					isJoin = true;
					mTxt_enter.setText("取消报名");
					JoinNum++;
					mTxt_enterNum.setText(JoinNum+"人已报名");
				}
				
			
				
				}else{
					// On failure, only a join (30) shows the server's info text. Failed info
					// fetches and cancels show nothing.
					if (flag == 30) {
						Toast.makeText(getApplicationContext(), "" + jsonObject.getString("info"), Toast.LENGTH_LONG).show();
					}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * flag is sent unchanged as the request's flag parameter. The button handler passes 1.
	 */
	private void Join_Activity(final int flag){
		
		   final CharSequence[] items = { "确定", "取消" };  
		AlertDialog.Builder builder = new AlertDialog.Builder(
		this);
		builder.setTitle("活动参加?");
		
		builder.setMessage("确定参加活动？");	
			
		// The first item is bound to the dialog's negative button and performs the join. The
		// second item, on the positive button, only dismisses.
		builder.setNegativeButton(items[0], new DialogInterface.OnClickListener() {	
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When isWxLogin() is true and the stored user data has no phone number, the user
				// is sent to UserActivity instead and nothing is posted.
				if(baseApplication.isWxLogin()&&(baseApplication.getUserData().getPhone()==null||baseApplication.getUserData().getPhone().length()==0)){
					Toast.makeText(PlayDataActivity.this, "请完善手机号", Toast.LENGTH_LONG).show();
					Intent tent = new Intent();
					tent.setClass(PlayDataActivity.this,UserActivity.class );
					startActivity(tent);
				}else{
					RequestParams params = new RequestParams();
					params.put("activityid", playdata.getID()+"");
					params.put("token",baseApplication.getAccessToken() +"");
					params.put("telephone",baseApplication.getTelephone()+"");
					params.put("flag", ""+flag);
					Log.v("resTra", "flag = "+flag);
					// The reply is handled as flag 30, which on success sets isJoin and adds one
					// to the count.
					HttpUtil.post(BaseApplication.HTTPURL + "action=JoinActivity",params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] responseBody) {
							
							getResult(new String(responseBody), 30);
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] responseBody, Throwable error) {
							if (!CommonUtils.isNetWorkConnected(PlayDataActivity.this)) {
								Toast.makeText(PlayDataActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			
				// Runs in both branches, so the dialog closes whether a request was sent or the
				// user was redirected.
				dialog.dismiss();

			}
		});
		builder.setPositiveButton(items[1], new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	

	}


}
