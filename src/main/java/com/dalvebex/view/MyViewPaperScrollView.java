package com.dalvebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyViewPaperScrollView extends ScrollView{
     
	private GestureDetector mGestureDetector = new GestureDetector(   
             new YScrollDetector());   
     
     View.OnTouchListener mGestureListener;   
     private boolean canScroll = true;   //是否可以Y轴滚动，总开关
     public MyViewPaperScrollView(Context context, AttributeSet attrs) {   
         super(context, attrs);   
         // A finger held still before a drag must not turn the drag into a long press, which
         // the detector would no longer report as a scroll.
         mGestureDetector.setIsLongpressEnabled(false);
     }   
     @Override   
     public boolean onInterceptTouchEvent(MotionEvent ev) {   
    	 // ACTION_DOWN starts every gesture and always reaches this method, while a gesture that
    	 // ends in ACTION_CANCEL, or that a child keeps with requestDisallowInterceptTouchEvent,
    	 // brings no ACTION_UP here; so the direction lock is cleared at each new touch.
    	 if (ev.getAction() == MotionEvent.ACTION_DOWN) {
 			canScroll = true;
 			// The detector measures the drag from this ACTION_DOWN, which the call below does not
 			// pass on (a ScrollView at rest intercepts no down).
 			mGestureDetector.onTouchEvent(ev);
 		}
         // Intercepts only when the ScrollView itself would intercept and the gesture detector
         // reports a mostly vertical drag. A horizontal drag stays with the child, such as a
         // pager.
         return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);   
     }   
     class YScrollDetector extends GestureDetector.SimpleOnGestureListener {   
 		@Override
 		public boolean onScroll(MotionEvent e1, MotionEvent e2,
 				float distanceX, float distanceY) {
 			// Once a drag is judged horizontal, canScroll stays false until the next ACTION_DOWN. A
 			// later vertical move in the same gesture cannot take it back.
 			if (canScroll) {
 				// 如果Y轴位移大于X轴，则由竖向滑动处理
 				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
 					canScroll = true;
 				} else {
 					canScroll = false;
 				}
 			}

 			return canScroll;
 		}
 	} 
}
