/*
 * Shows a set of remote images full-screen in a swipeable pager, starting at a chosen image. The
 * caller passes the image paths as the "filePath" string-array extra and the start index as
 * "PicIndex". One ImageView per path is built up front and loaded through ImageLoader. The adapter
 * hands those same views to the JazzyViewPager and registers each one with it, so the page can be
 * found again when it is destroyed. A page listener keeps the "n/total" label in step, and tapping
 * any image closes the activity.
 */
package com.example.traffic906;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.view.JazzyViewPager;
import com.dalvebex.view.OutlineContainer;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPaperActivity extends Activity {

	private JazzyViewPager mViewPager;
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	/**
	 * Zero-based index of the first page shown; the label adds one, so index 2 of 5 images reads
	 * "3/5".
	 */
	private int PicIndex=0;
	private TextView txt_index;
	private String[] mListImg;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view_paper);
		mViewPager = (JazzyViewPager) findViewById(R.id.index_product_images_container);
		txt_index = (TextView)findViewById(R.id.txt_index);
		Intent tent = getIntent();
		mListImg=tent.getStringArrayExtra("filePath");
		PicIndex = tent.getIntExtra("PicIndex", 0);
		// Empty or failing URIs fall back to default_image, and loaded images are cached in memory
		// and on disc.
		options = new DisplayImageOptions.Builder()
			
			.showImageForEmptyUri(R.drawable.default_image).
			showImageOnFail(R.drawable.default_image).
			cacheInMemory(true).cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(5)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// Without the "filePath" extra no adapter is set, so the pager stays empty and the label
		// keeps its layout text.
		if(mListImg!=null){
		init();
		txt_index.setText((PicIndex+1)+"/"+mListImg.length);
		}
		Log.v("resTraindex = ", PicIndex+"");
	}

	private void init() {
		// Builds every view up front, in path order, so mImageViews.get(i) is always the view for
		// mListImg[i], which the adapter relies on.
		for (int i = 0; i < mListImg.length; i++) {

			ImageView imageView = new ImageView(this);
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URLCOM+mListImg[i], imageView,options);
			mImageViews.add(imageView);
		}
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setAdapter(new MyAdapter());
		// The start page is chosen only after the adapter is set, because the pager needs its
		// items before it can select one.
		mViewPager.setCurrentItem(PicIndex);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With zero or one image the listener consumes every touch so the pager cannot be
				// swiped; with two or more it returns false and the pager scrolls normally.
				if(mImageViews.size()==0||mImageViews.size()==1){
					return true;
				}
				return false;
			}
		});
		
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			
			// Re-selects the page just chosen, without animation, only when there is more than one
			// image.
			if (mImageViews.size() > 1) {
				mViewPager.setCurrentItem(position, false);
			}
			txt_index.setText((position+1)+"/"+mImageViews.size());
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Matches mImageViews.size(), since init() builds exactly one view per path.
			return mListImg.length;
		}

		/*
		 * 判断视图是否对应该对象
		 */
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// A JazzyViewPager page may arrive wrapped in an OutlineContainer, so the wrapper's
			// first child is what gets compared with the key object returned by instantiateItem.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		/*
		 * 删除一个视图
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPager
					.findViewFromObject(position));
		}

		/*
		 * 创建一个view
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews.get(position), 0);
			// Registers the view under its position, so destroyItem can find the same view again
			// with findViewFromObject(position) and remove it.
			mViewPager.setObjectForPosition(mImageViews.get(position), position);
			mImageViews.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ImageViewPaperActivity.this.finish();

				}
			});
			// The ImageView itself is the key object that isViewFromObject compares against.
			return mImageViews.get(position);

		}

	}

}
