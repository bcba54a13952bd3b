/*
 * Draws a stroked rectangle over the wrapped child after the children are drawn; the stroke's
 * opacity is the paint colour's alpha scaled by mOutlineAlpha, and nothing is drawn at 0.
 */
package com.dalvebex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * JazzyViewPager的页面外框:包住一页,翻页时画出边框
 */
public class OutlineContainer extends FrameLayout {

	private final Paint mOutlinePaint = new Paint();
	private float mOutlineAlpha = 0f;

	public OutlineContainer(Context context) {
		super(context);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		// The stroke is twice the screen density in pixels, but never under 1; for example,
		// density 1.5 gives 3px.
		mOutlinePaint.setStrokeWidth(Math.max(1f, 2 * context.getResources().getDisplayMetrics().density));
		mOutlinePaint.setAntiAlias(true);
		setWillNotDraw(false);
	}

	public void setOutlineColor(int color) {
		mOutlinePaint.setColor(color);
		invalidate();
	}

	/**
	 * 0为不显示边框,1为完全显示
	 */
	public void setOutlineAlpha(float alpha) {
		if (alpha != mOutlineAlpha) {
			mOutlineAlpha = alpha;
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOutlineAlpha > 0f) {
			int color = mOutlinePaint.getColor();
			// This scales the colour's own alpha, so 255 x 0.4 gives 102. Because setAlpha changes
			// the paint's colour, setColor below restores the full colour for the next frame.
			mOutlinePaint.setAlpha((int) (Color.alpha(color) * mOutlineAlpha));
			// A stroke is centred on the rectangle's edge, so insetting by half the width keeps
			// the whole line inside the view.
			float inset = mOutlinePaint.getStrokeWidth() / 2;
			canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mOutlinePaint);
			mOutlinePaint.setColor(color);
		}
	}
}
