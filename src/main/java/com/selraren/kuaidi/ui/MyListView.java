/*
 * ListView with an elastic over-scroll: when the list is pulled past its first or last item, the
 * whole view follows the finger, and on release it slides back. dispatchTouchEvent feeds every
 * event to a GestureDetector whose onScroll moves the view and reports whether it is out of
 * bounds. That result becomes the outBound flag, which the next release or the next onScroll
 * reads.
 */
package com.selraren.kuaidi.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class MyListView extends ListView {
	private boolean outBound=false;
	private int totalHeight;
	private int firstOut;
	private int distance;
	
	public MyListView(Context context) {
		super(context);
	}
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 手指抬起或取消时，若已越界则动画回滚到原位；
		int act = event.getAction();
		// The flag checked here was set by the previous event, since the detector only runs below.
		// The animation moves from an offset taken from the visible rect back to zero, while
		// scrollTo resets the real scroll at once.
		if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
			if (outBound){
				outBound = false;
				Rect rect = new Rect();
				getLocalVisibleRect(rect);
				TranslateAnimation am = new TranslateAnimation(0, 0, -rect.top, 0);
				am.setDuration(100);
				startAnimation(am);
	        	this.scrollTo(0, 0);
			}
		}
		
		if (!mGestureDetector.onTouchEvent(event)) {
			outBound = false;
		}else {
			outBound = true;
		}
		return super.dispatchTouchEvent(event);
	}
	
	GestureDetector mGestureDetector = new GestureDetector(getContext(),new GestureDetector.OnGestureListener() {   
	    @Override   
	    public boolean onSingleTapUp(MotionEvent e) { 
	        return false;   
	    }   
	      
	    @Override   
	    public void onShowPress(MotionEvent e) {   
	    }   
	      
	    @Override   
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {   
	        boolean movedY = false;
	    	int firstPos = getFirstVisiblePosition();
	        int lastPos = getLastVisiblePosition();
	        int itemCount = getCount(); 
	        totalHeight = getHeight(); //ListView总高度
	        if (outBound && (firstPos != 0 && lastPos != itemCount - 1)) {
	        	//回到起初位置
	        	MyListView.this.scrollTo(0, 0);
	        	movedY = false;
	        } else {
	            View view = MyListView.this.getChildAt(0);
	            if (!outBound) {
	                // Updated on every scroll while in bounds, so it holds the finger's raw Y from
	                // when the pull past an edge began; later distances are measured from it.
	                firstOut = (int) e2.getRawY();
	            }
	            //在顶部继续下拉时
	            if (view != null && (outBound||(firstPos == 0&&(view.getTop() == 0) && distanceY < 0))) {
	                
	                distance = firstOut - (int) e2.getRawY();
	                // Caps the downward pull at 70% of the height. With a 1000 px view, a finger
	                // 800 px below the anchor gives -800, so there is no scroll and movedY stays
	                // false, which clears outBound.
	                if (distance >= -(totalHeight*0.7)) {
	                	Log.v("TAG",distance+"");
	                    MyListView.this.scrollTo(0, distance);
	                    movedY= true;
	                }
	            } else if (lastPos == itemCount - 1) {
	                View lastView = MyListView.this.getChildAt(lastPos - firstPos);
	                // The 8 px margin lets the last row count as being at the bottom even when it
	                // ends slightly above the view's edge; distanceY > 0 means the finger is
	                // moving up.
	                if (lastView != null && (outBound||((lastView.getBottom()+8) >= totalHeight && distanceY > 0))) {
	                    distance = firstOut - (int) e2.getRawY();
	                    MyListView.this.scrollTo(0, distance);
	                    movedY =  distance <= (totalHeight*0.7);
	                }
	            }
	        }   
	        return movedY;   
	    }   
	      
	    @Override   
	    public void onLongPress(MotionEvent e) {   
	    }   
	      
	    @Override   
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {   
	        return false;   
	    }   
	      
	    @Override   
	    public boolean onDown(MotionEvent e) {   
	        return false;   
	    }   
	});   
}
