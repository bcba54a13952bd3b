/*
 * Extends ViewPager with a per-page fade and outline while swiping. The adapter registers each
 * page object by position. onPageScrolled uses those entries to find the two child views in view
 * and adjusts the leaving page by the offset and the entering page by the rest. When scrolling
 * settles, resetPages restores every child. With outlines on, addView wraps each page in an
 * OutlineContainer, so the adjustments act on the wrapper.
 */
package com.dalvebex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.example.traffic906.R;

import java.util.HashMap;

/**
 * 带翻页效果的ViewPager。属性(R.styleable.JazzyViewPager):style 翻页效果, fadeEnabled 翻页时淡入淡出,
 * outlineEnabled/outlineColor 每页包在OutlineContainer里,翻页时显示边框。
 * 适配器在instantiateItem里用setObjectForPosition登记每页,destroyItem用findViewFromObject找回要移除的控件。
 */
public class JazzyViewPager extends ViewPager {

	/** 翻页效果:属性style的枚举值中,本应用只用到Standard(平移) */
	public enum TransitionEffect {
		Standard
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private boolean mFadeEnabled = false;
	private boolean mOutlineEnabled = false;
	private int mOutlineColor = Color.WHITE;
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		// Passes null attrs, so the XML-only flags keep their defaults.
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
			mFadeEnabled = ta.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
			mOutlineEnabled = ta.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false);
			mOutlineColor = ta.getColor(R.styleable.JazzyViewPager_outlineColor, Color.WHITE);
			ta.recycle();
		}
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
		// Resets every child to full opacity with the outline hidden whenever the effect is set.
		resetPages();
	}

	/**
	 * 登记position位置的页面对象(适配器instantiateItem的返回值)
	 */
	public void setObjectForPosition(Object obj, int position) {
		// Replaces any earlier object registered at the same position.
		mObjs.put(Integer.valueOf(position), obj);
	}

	/**
	 * position位置的页面对应的子控件(开启边框时为其OutlineContainer),没有时为null
	 */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		PagerAdapter a = getAdapter();
		if (o == null || a == null) {
			return null;
		}
		// Scans the current children with the adapter's own isViewFromObject test. Returns null
		// when nothing is registered, no adapter is set, or no child matches.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (a.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Each added child that is not already a container is wrapped, and the wrapper is added in
		// its place with the original params.
		if (mOutlineEnabled && !(child instanceof OutlineContainer)) {
			OutlineContainer out = new OutlineContainer(getContext());
			out.setOutlineColor(mOutlineColor);
			out.addView(child);
			child = out;
		}
		super.addView(child, index, params);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		// An offset of exactly 0 means the pager rests on a page, so every page is reset. At
		// position 2 with offset 0.25 and fading on, page 2 gets alpha 0.75 and page 3 gets 0.25.
		if (offset == 0f) {
			resetPages();
		} else {
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			if (left != null) {
				transform(left, offset);
			}
			if (right != null) {
				transform(right, 1f - offset);
			}
		}
		// ViewPager requires this super call from overrides and throws IllegalStateException
		// without it; it also notifies page change listeners.
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/**
	 * 对一页施加翻页效果(Standard:平移,加上淡出和边框)。f为该页移出屏幕的比例(0..1)
	 */
	private void transform(View v, float f) {
		if (mFadeEnabled) {
			// f is the share of the page off screen, so alpha falls from 1 to 0 as the page
			// leaves.
			v.setAlpha(1f - f);
		}
		// The outline shows at full strength during any scroll; resetPages hides it again.
		if (v instanceof OutlineContainer) {
			((OutlineContainer) v).setOutlineAlpha(1f);
		}
	}

	// 停止翻页时恢复所有页面
	private void resetPages() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.setAlpha(1f);
			if (v instanceof OutlineContainer) {
				((OutlineContainer) v).setOutlineAlpha(0f);
			}
		}
	}
}
