/*
 * A ViewPager whose swiping can be switched off. When it is off, leftward finger moves are
 * consumed before they reach the pager, so it cannot advance a page; rightward moves still pass
 * through.
 */
package com.brineria.kaouyu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//此viewpager在不可滑动时向左滑动不会跳到下一页
public class CanotSlidingViewpager extends ViewPager {
	private boolean isCanScroll = true;
	private float beforeX;
	
	public CanotSlidingViewpager(Context context) {
		super(context);
	}

	public CanotSlidingViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (isCanScroll) {
			return super.dispatchTouchEvent(ev);
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				beforeX = ev.getX();
				break;

			case MotionEvent.ACTION_MOVE:
				// Compares with the last passed x, not the down point: down at 200 and a move to
				// 190 gives -10, which is swallowed and leaves beforeX at 200.
				if (ev.getX() - beforeX < 0) {
					return true;
				}
				beforeX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
				break;

			default:
				break;
			}
			return super.dispatchTouchEvent(ev);

		}
	}

	public boolean isScrollble() {
		return isCanScroll;
	}

	public void setScrollble(boolean scrollble) {
		this.isCanScroll = scrollble;
	}
}
