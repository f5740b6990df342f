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
		
		// Every gesture reaches this method, because onInterceptTouchEvent takes it on DOWN.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			Log.e("curX", ""+curX);
			Log.e("curY", ""+curY);
			 
			// apartX holds only the last step's change. For example, moves at 200, 150 and 160
			// leave apartX at +10.
			apartX = ev.getX()-curX;
			apartY = ev.getY()-curY;
			
			curX = ev.getX();
			curY = ev.getY(); 

			Log.e("apartX", ""+apartX);
			Log.e("apartY", ""+apartY);
		
			
			break;
		case MotionEvent.ACTION_UP:
			
			Log.e("-----apartX-----", ""+apartX);
			Log.e("-----apartY-----", ""+apartY);
			
			// When apartX is 0, the flags keep their values from the previous gesture.
			if (apartX<0) {
				if_left = true;
				if_right = false;
			}else if (apartX>0) {
				if_right =  true;
				if_left = false;
			}
		// Only UP is withheld; MOVE events still reach super.
		if (!scrollble && if_left) {
			
			return true;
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
		// Returning true on DOWN takes every gesture away from child views.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			orginX = ev.getX();
			orginY = ev.getY();
			 
			// curX and curY are reset here, so the first MOVE measures from the touch-down point.
			curX = orginX;
			curY = orginY;
			
			Log.e("orginX", ""+orginX);
			Log.e("orginY", ""+orginY);
			
			
			
			returnValue = true;
			break;
		default:
			break;
		}
		return returnValue;

	}
}
