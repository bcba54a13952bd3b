/*
 * Shows one goods item received through the "goodsdata" extra: its name, price, HTML description
 * and a looping image carousel, plus a buy button. In onCreate the picture names become URLs,
 * init_jazzview sizes the pager and registers the page listener, and setData then builds the
 * indicator dots and the pages. setData depends on that order, since it uses the pager and
 * indicator found by init_jazzview. With n pictures, the pages are [copy of last, pictures 1..n,
 * copy of first], and MyPageChangeListener jumps off the copies so scrolling appears endless.
 * Buying posts an exchange request, and getResult turns the reply into a toast.
 */
package com.example.traffic906;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.data.DuStoreData;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.view.JazzyViewPager;
import com.dalvebex.view.OutlineContainer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetaiActivity extends Activity {
	private boolean action;
	TextView txtplay_data;
	BaseApplication baseapplication;
	 DuStoreData duData = null;
	 
		/**
		 * Full image URLs, one per real picture; mImageViews holds the pages including the
		 * wrap-around copies, so it has n+2 entries for n > 1 and 2 for n = 1.
		 */
		private List<String> mImageUrls = new ArrayList<String>();
		/**
		 * One dot per real picture, not per page.
		 */
		private ImageView[] mIndicators;
		private LinearLayout mIndicator = null;
		private JazzyViewPager mViewPager = null;
		private List<ImageView> mImageViews = new ArrayList<ImageView>();
		/**
		 * The pager height is two-thirds of BaseApplication's stored width, for example 1080 gives
		 * 720, and its bottom margin is 30dp converted to pixels to leave room for the dots.
		 */
		private void init_jazzview() {
			mViewPager = (JazzyViewPager) findViewById(R.id.index_product_images);
			
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, BaseApplication.getMywidth() * 2 / 3);
			param.setMargins(0, 0, 0,DensityUtil.dip2px(this, 30));
			mViewPager.setLayoutParams(param);
			//图片轮播指示器
			mIndicator = (LinearLayout) findViewById(R.id.product_images_indicator);
			mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		}
		/**
		 * Expects a pager position minus one; the loop lights the dot at that index and turns
		 * every other dot off.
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
			// Index size() is the copy of the first picture added to the end (pager position
			// size() + 1), so the first dot is lit for it.
			if (selectItemsIndex == mImageUrls.size()) {
				mIndicators[0]
						.setImageResource(R.drawable.umeng_socialize_follow_on);
			}
		}
		/**
		 * Example with 3 pictures (pages 0..4): selecting page 4, the copy of the first, lights
		 * dot 0 via index 3, then jumps without animation to page 1. Selecting page 0 gives index
		 * -1, so the loop lights no dot, then the jump to page 3 fires onPageSelected again and
		 * lights dot 2.
		 */
		private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
			@Override
			public void onPageSelected(int position) {
				
				setImageBackground(position - 1);
				if(mImageViews.size()>1){
				if (position < 1) {
					int count = mImageUrls.size();
					mViewPager.setCurrentItem(count, false);
				} else if (position > mImageUrls.size()) {
					mViewPager.setCurrentItem(1, false);
				}
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				Log.v("res chanege ", "arg0  = " + arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				int index = mViewPager.getCurrentItem();
				Log.v("res", "index  = " + index + " mImagePlays size" + mImageUrls.size());
				Log.v("res", "arg0  = " + arg0 + " arg2 = " + arg2 + "  arg1 =" + arg1);
			}
			
		}
	
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_detai);
		baseapplication=(BaseApplication) getApplicationContext();
		Intent intent = getIntent();
		// Defaults to false when the extra is absent.
		action = intent.getBooleanExtra("action", false);
		Bundle bun = intent.getExtras();
		ImageView back_thing=(ImageView) findViewById(R.id.back_thing);
		back_thing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodDetaiActivity.this.finish();
			}
		});
		// When the item is absent, duData stays null, the detail block below is skipped and no
		// carousel pages are built.
		duData = (DuStoreData) bun.getSerializable("goodsdata");
		TextView goodsName=(TextView) findViewById(R.id.goodsName);
		TextView txt_money=(TextView) findViewById(R.id.txt_money);
		 txtplay_data=(TextView) findViewById(R.id.txtplay_data);
		 final TextView txt_buy=(TextView) findViewById(R.id.txt_buy);
		 // When logged out, a toast is shown and the login screen is opened, with this screen left
		 // beneath it. Otherwise, a request for exactly one unit is posted with the item id and
		 // the stored telephone and token.
		 txt_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!baseapplication.isLogin()){
					Toast.makeText(GoodDetaiActivity.this,"您还未登录,请登录",Toast.LENGTH_LONG).show();
					Intent tent=new Intent();
					tent.setClass(GoodDetaiActivity.this, LoginActivity.class);
					startActivity(tent);
				}else{
					   RequestParams params=new RequestParams();
					   params.put("goodsid", duData.getId());
					   params.put("num", "1");
					   params.put("telephone", ""+baseapplication.getTelephone());
					   params.put("token", ""+baseapplication.getAccessToken());
					
					   HttpUtil.post(BaseApplication.HTTPURL+"action=GoodsExchange",
							params, new AsyncHttpResponseHandler() {
							
								@Override
								public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
								
									// The reply bytes are decoded with the platform default
									// charset; 33 tags this as the exchange reply inside
									// getResult.
									getResult(new String(arg2),33);
								}
							
								@Override
								public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
									// A failure shows a message only when the device has no
									// network connection; any other failure stays silent.
									if(!CommonUtils.isNetWorkConnected(GoodDetaiActivity.this)){
										Toast.makeText(GoodDetaiActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			}
		});
		if (duData != null) {
			txt_money.setText("需要堵币数: "+duData.getNeednum()+"钱");
			goodsName.setText(""+duData.getName());
			// An empty or "0" stock marks the item as sold out, and disabling the button stops any
			// exchange from being posted.
			if (duData.getGoodsstock().length() == 0
					||duData.getGoodsstock().equals("0")) {
				txt_buy.setText("售完");
				txt_buy.setBackgroundResource(R.drawable.shape_yuanjiaogay);
				txt_buy.setEnabled(false);
			}
			// The description is rendered as HTML, and LinkMovementMethod makes its links
			// tappable.
			CharSequence charseq = Html.fromHtml(duData.getDesc());
			txtplay_data.setText(charseq);
			txtplay_data.setMovementMethod(LinkMovementMethod.getInstance()); 
			// The pic field is split into file names, and each name is prefixed with
			// IMAGEPUBLIC_URL.
			String[] picPlay=CommonUtils.convertStrToArray(duData.getPic());
			for(int i=0; i<picPlay.length;i++){
				mImageUrls.add(DensityUtil.IMAGEPUBLIC_URL+picPlay[i]);
			}
		}
		init_jazzview();
		 // The pager is always sized, but pages and dots are built only when at least one picture
		 // exists.
		 if(mImageUrls.size()>0){
			 setData();
		 }
	}
	/**
	 * A "result" of "0" means success; any other value shows the server's "info" text. Only flag
	 * 33 produces a toast. Malformed JSON, or a missing key, is only printed as a stack trace.
	 */
	public void getResult(String result,int flag) {
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			String str = jsonObject.getString("result");
			if(str.equals("0")){
				if(flag==33){
					Toast.makeText(getApplicationContext(), "兑换成功", Toast.LENGTH_LONG).show();
					
				}
			}else {
				if(flag==33)
				Toast.makeText(getApplicationContext(), jsonObject.getString("info"),Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
			private void setData() {
		    	
		    	mIndicators = new ImageView[mImageUrls.size()];
		    	
		    	
		    		//轮播图片小圆点指示器
		        	
		        	if(mImageUrls.size()<=1){
		        		// A single picture does not loop, so its dot is hidden.
		        		mIndicator.setVisibility(View.GONE);
		        	}
		        	for (int i = 0; i < mIndicators.length; i++) {
		        		ImageView imageView = new ImageView(this);
		        		// Each dot is 13 by 13 pixels in raw pixels, not dp, with a 5-pixel gap on
		        		// its right.
		        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
		        				13,  
		        				13);  
		        		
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
		        	
		        	// Leading page 0: a copy of the last picture, so swiping back from the first
		        	// picture has somewhere to land.
		        	ImageView imageView = new ImageView(this);
		        	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置图片显示比例 
		        	
		        	ImageLoader.getInstance().displayImage(mImageUrls.get(mImageUrls.size()-1),imageView,options);
		        	mImageViews.add(imageView);
		        	for (int i = 0; i < mImageUrls.size(); i++) {
		        		 imageView = new ImageView(this);
		        		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置图片显示比例
		        		ImageLoader.getInstance().displayImage(mImageUrls.get(i), imageView);
		        		mImageViews.add(imageView);
		        	}
		        	if(mImageUrls.size()!=1){//当有多于一张图片是start to finish循环开启
		        		 imageView = new ImageView(this);
		        		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置图片显示比例
		        		ImageLoader.getInstance().displayImage(mImageUrls.get(0),imageView);
		        		mImageViews.add(imageView);
		        	}
		        		
		                mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		        		// 设置ViewPager的默认项
		        		mViewPager.setAdapter(new MyAdapter());
		        		// Position 1 is the first real picture, just past the leading copy.
		        		mViewPager.setCurrentItem(1);
		        	
		        }
		 
		  private DisplayImageOptions options;
		 /**
			 * 填充ViewPager的页面适配器
			 * 
			 */
			private class MyAdapter extends PagerAdapter {

				@Override
				public int getCount() {
					return mImageViews.size();
				}
				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {

					// JazzyViewPager may wrap a page in an OutlineContainer, so the page's first
					// child is what matches the key object returned by instantiateItem.
					if (arg0 instanceof OutlineContainer) {
						return ((OutlineContainer) arg0).getChildAt(0) == arg1;
					} else {
						return arg0 == arg1;
					}
				}

				@Override
				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView(mViewPager
							.findViewFromObject(position));
				}

				@Override
				public Object instantiateItem(View container, final int position) {
					((ViewPager) container).addView(mImageViews.get(position), 0);
					// Records the page for this position, so the transition effect and destroyItem
					// can find it later.
					mViewPager.setObjectForPosition(mImageViews.get(position), position);
					//给ViewPager添加点击事件 
				mImageViews.get(position).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
													
						}
					});
					return mImageViews.get(position);
				}
			}
}
