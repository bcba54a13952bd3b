/*
 * Shows one gift's details from the launching intent and runs a looping image carousel of its
 * pictures. onCreate reads the serialized GiftData, fills the text views and turns its picture
 * field into full image URLs. It then calls init_jazzview, which looks up the pager and the dot
 * container that setData needs, so it must run first. setData builds one dot per image and a page
 * list with a copy of the last image in front and a copy of the first at the end.
 * MyPageChangeListener jumps off those copies without animation, so swiping wraps around, and
 * MyAdapter serves pages straight from mImageViews.
 */
package com.dalvebex.persactivity;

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

import com.example.traffic906.BaseApplication;
import com.example.traffic906.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.data.GiftData;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.view.JazzyViewPager;
import com.dalvebex.view.OutlineContainer;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends Activity {

	GiftData gift = null;

	/**
	 * One dot per real image, in the same order as mImageUrls; it stays null unless setData runs,
	 * which needs at least one URL.
	 */
	private ImageView[] mIndicators;

	private DisplayImageOptions options;
	/**
	 * Full URLs of the real images only, so real image i appears in the pager at position i + 1.
	 */
	private List<String> mImageUrls = new ArrayList<String>();

	private LinearLayout mIndicator = null;

	private JazzyViewPager mViewPager = null;

	/**
	 * Pages in pager order: for images A, B, C it holds C, A, B, C, A, so the first and last pages
	 * are wrap copies.
	 */
	private List<ImageView> mImageViews = new ArrayList<ImageView>();

	TextView txtplay_data;

	private boolean action;

	BaseApplication baseapplication;

	/**
	 * Sets the pager height to 27% of BaseApplication.getMyheigh(), multiplying before the integer
	 * division; a height of 1920 gives 1920 * 27 / 100 = 518 pixels. It also hooks up the listener
	 * that handles wrap-around.
	 */
	private void init_jazzview() {
		mViewPager = (JazzyViewPager) findViewById(R.id.index_product_images);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				BaseApplication.getMyheigh() * 27 / 100);
		mViewPager.setLayoutParams(param);
		mIndicator = (LinearLayout) findViewById(R.id.product_images_indicator);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * Lights the dot at selectItemsIndex and dims the others; an index outside 0..N-1 leaves every
	 * dot dim after the loop.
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
		// The index is the pager position - 1. Index N (position N+1) is the trailing copy of the
		// first image, so it lights dot 0. Index -1 (position 0), the leading copy of the last
		// image, matches no dot here; the jump to position N that follows lights the right one.
		if (selectItemsIndex == mImageUrls.size()) {
			mIndicators[0]
					.setImageResource(R.drawable.umeng_socialize_follow_on);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);
		DvAppUtil.initSystemBar(this);

		baseapplication = (BaseApplication) getApplicationContext();

		Intent intent = getIntent();
		action = intent.getBooleanExtra("action", false);
		Bundle bun = intent.getExtras();

		ImageView back_thing = (ImageView) findViewById(R.id.back_thing);
		back_thing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// If no GiftData comes in, gift stays null, the text views keep their layout text and no
		// URLs are collected, so setData is skipped below.
		gift = (GiftData) bun.getSerializable("giftdata");
		TextView txt_get = (TextView) findViewById(R.id.txt_get);
		TextView goodsName = (TextView) findViewById(R.id.goodsName);
		txtplay_data = (TextView) findViewById(R.id.txtplay_data);
		TextView txt_exchange = (TextView) findViewById(R.id.txt_exchange);

		if (gift != null) {
			txt_get.setText("获取时间: " + gift.getTime());

			txt_exchange.setText("兑换地点:" + gift.getAddress()
					+ "\n兑换截止时间:" + gift.getEndtime());
			goodsName.setText("" + gift.getName());

			// The description is HTML, and LinkMovementMethod on the next lines makes its links
			// respond to taps.
			CharSequence charseq = Html.fromHtml(gift.getDesc());
			txtplay_data.setText(charseq);
			txtplay_data.setMovementMethod(LinkMovementMethod.getInstance());

			/** 显示礼品的图片 */
			String[] picPlay = CommonUtils.convertStrToArray(gift.getPic());
			// Each picture name from the split field gets the public image prefix, and the pager
			// shows the images in this order.
			for (int i = 0; i < picPlay.length; i++) {
				mImageUrls.add(DensityUtil.IMAGEPUBLIC_URL + picPlay[i]);
				Log.v("resTra", picPlay[i]);
			}
		}

		init_jazzview();

		// setData reads mImageUrls at index 0 and at size - 1, so it needs at least one URL.
		if (mImageUrls.size() > 0) {
			setData();
		}

	}

	private void setData() {
		mIndicators = new ImageView[mImageUrls.size()];
		// With a single image the dot row is hidden, since there is nothing to page through.
		if (mImageUrls.size() <= 1) {
			mIndicator.setVisibility(View.GONE);
		}

		for (int i = 0; i < mIndicators.length; i++) {
			ImageView imageView = new ImageView(this);
			// Dot size and margin are raw pixels, not scaled for screen density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(13, 13);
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

		// This is the leading wrap page at position 0, a copy of the last image, so swiping back
		// from the first image has a page to land on.
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(
				mImageUrls.get(mImageUrls.size() - 1), imageView, options);
		mImageViews.add(imageView);

		for (int i = 0; i < mImageUrls.size(); i++) {
			imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(mImageUrls.get(i), imageView);
			mImageViews.add(imageView);
		}

		// The trailing copy of the first image is added only for two or more images. With one
		// image the list is just the leading copy and the image itself, two pages in all.
		if (mImageUrls.size() != 1) {
			imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(mImageUrls.get(0), imageView);
			mImageViews.add(imageView);
		}

		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		// Opens on page 1, the first real image.
		mViewPager.setAdapter(new MyAdapter());
		mViewPager.setCurrentItem(1);

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The dots are set from the raw position before any jump, and the jump calls this
			// method again with the real position.
			setImageBackground(position - 1);
			// With 3 images there are 5 pages: landing on page 0 jumps to page 3, the real last
			// image, and landing on page 4 jumps to page 1, the real first. The copy and its
			// target show the same picture, so the jump without animation is not seen.
			if (mImageViews.size() > 1) {
				if (position < 1) { // 首位之前，跳转到末尾（N）
					int size = mImageUrls.size();
					mViewPager.setCurrentItem(size, false);
				} else if (position > mImageUrls.size()) { // 末位之后，跳转到首位（1）
					mViewPager.setCurrentItem(1, false); // false:不显示跳转过程的动画
				}
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.v("res chanege ", "arg0  = " + state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			int index = mViewPager.getCurrentItem();
			Log.v("res", "index  = " + index + " mImagePlays size"
					+ mImageUrls.size());
			Log.v("res", "arg0  = " + position + " arg2 = "
					+ positionOffsetPixels + "  arg1 =" + positionOffset);
		}
	}

	/**
	 * 礼品图片轮播的适配器
	 * */
	private class MyAdapter extends PagerAdapter {

		/**
		 * The count includes the wrap copies, so it is N + 2 for N of two or more images, and 2
		 * for one image.
		 */
		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key that instantiateItem returns is the bare ImageView, so when the pager passes
			// an OutlineContainer wrapper the match is made against the wrapper's first child.
			boolean b;
			if (view instanceof OutlineContainer) {
				b = (((OutlineContainer) view).getChildAt(0) == object);
			} else {
				b = (view == object);
			}
			return b;
		}

		/**
		 * Removes the view the pager registered for this position through setObjectForPosition in
		 * instantiateItem, not the object argument.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPager.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(mImageViews.get(position), 0);

			// Registers the page by position, which is the mapping destroyItem uses later to find
			// it.
			mViewPager.setObjectForPosition(mImageViews.get(position), position);

			mImageViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// The ImageView itself is returned as the key that isViewFromObject compares against.
			return mImageViews.get(position);
		}
	}
}
