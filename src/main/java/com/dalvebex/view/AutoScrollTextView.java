/*
 * Draws its text as a marquee from its own onDraw. init captures the paint, text and widths.
 * startScroll sets the running flag and asks for the first redraw. Each frame after that moves the
 * text left by one dp and schedules the next frame 30 ms later.
 */
package com.dalvebex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 横向滚动的公告文字:文字从右边进入,向左移出后重新开始。
 * setText之后调用init(WindowManager)量出文字,再startScroll开始滚动
 */
public class AutoScrollTextView extends TextView {

	// 每帧移动的像素(按屏幕密度)
	private static final float SPEED_DP = 1f;
	private static final long FRAME_MS = 30;

	private float textLength = 0f;
	private float viewWidth = 0f;
	private float step = 0f;
	private float temp_view_plus_text_length = 0f;
	private float temp_view_plus_two_text_length = 0f;
	private boolean isStarting = false;
	private Paint paint = null;
	private String text = "";

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 量出当前文字的宽度;控件还没有宽度时用屏幕宽度
	 */
	public void init(WindowManager windowManager) {
		paint = getPaint();
		text = getText().toString();
		textLength = paint.measureText(text);
		viewWidth = getWidth();
		if (viewWidth == 0 && windowManager != null) {
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			viewWidth = dm.widthPixels;
		}
		// step starts at textLength, so the first draw puts the text at x = viewWidth, just past
		// the right edge.
		step = textLength;
		temp_view_plus_text_length = viewWidth + textLength;
		temp_view_plus_two_text_length = viewWidth + textLength * 2;
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before init, paint is null and the view draws as a normal TextView; after init the
		// default text drawing is skipped.
		if (paint == null) {
			super.onDraw(canvas);
			return;
		}
		paint.setColor(getCurrentTextColor());
		// Centres the glyphs vertically: ascent is negative, so (descent + ascent) / 2 is the
		// offset from the baseline to the middle of the text.
		float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(text, temp_view_plus_text_length - step, y, paint);
		if (!isStarting) {
			return;
		}
		step += SPEED_DP * getResources().getDisplayMetrics().density;
		// Restarts once x = viewWidth + textLength - step falls below -textLength, meaning the
		// text has fully left on the left. With width 1080 and text 300, x runs from 1080 down to
		// -300.
		if (step > temp_view_plus_two_text_length) {
			step = textLength;
		}
		postInvalidateDelayed(FRAME_MS);
	}
}
