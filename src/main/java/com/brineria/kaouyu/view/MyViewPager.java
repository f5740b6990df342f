package com.brineria.kaouyu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

//此viewpager在不可滑动时向左滑动不会跳到下一页
public class MyViewPager extends ViewPager {
	private boolean scrollble = true;
	
	private float apartX;
	private float apartY;
	
	private float curX;
	private float curY;
	
	private float orginX;
	private float orginY;
	
	private boolean if_left = false;
	private boolean if_right = false;
	
	String TAG="MyViewPager";
	
	
	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
 
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// A gesture reaches this method once onInterceptTouchEvent takes it or no child handles it.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			Log.e("curX", ""+curX);
			Log.e("curY", ""+curY);
			 
			// apartX holds the change since touch-down. For example, a touch-down at 200 and moves
			// at 150 and 160 leave apartX at -40.
			apartX = ev.getX()-orginX;
			apartY = ev.getY()-curY;
			
			curX = ev.getX();
			curY = ev.getY(); 

			Log.e("apartX", ""+apartX);
			Log.e("apartY", ""+apartY);
		
			
			break;
		case MotionEvent.ACTION_UP:
			apartX = ev.getX()-orginX;
			
			Log.e("-----apartX-----", ""+apartX);
			Log.e("-----apartY-----", ""+apartY);
			
			// When apartX is 0, both flags stay false as they were reset on DOWN.
			if (apartX<0) {
				if_left = true;
				if_right = false;
			}else if (apartX>0) {
				if_right =  true;
				if_left = false;
			}
		// MOVE events still reach super; a blocked UP reaches it as CANCEL so the page settles back.
		if (!scrollble && if_left) {
			
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
			break;
        }
		return super.onTouchEvent(ev);
	}
	
	
	public boolean isScrollble() {
		return scrollble;
	}

	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean returnValue = false;
		// Drag detection is left to ViewPager, so child views still receive taps.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			orginX = ev.getX();
			orginY = ev.getY();
			 
			// curX and curY are reset here, so the first MOVE measures from the touch-down point.
			curX = orginX;
			curY = orginY;
			apartX = 0;
			if_left = false;
			if_right = false;
			
			Log.e("orginX", ""+orginX);
			Log.e("orginY", ""+orginY);
			
			
			
			returnValue = super.onInterceptTouchEvent(ev);
			break;
		default:
			returnValue = super.onInterceptTouchEvent(ev);
			break;
		}
		return returnValue;

	}
}
