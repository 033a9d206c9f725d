/*
 * Header view with the same pointer filter as the horizontal list: any event carrying two or more
 * pointers is intercepted and consumed here without reaching RecyclerViewHeader, while
 * single-pointer events pass through to it.
 */
package ru.syneren.newsstand.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;

public class FixedRecyclerViewHeader extends RecyclerViewHeader{
	public FixedRecyclerViewHeader(Context context) {
		super(context);
	}

	public FixedRecyclerViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return ev.getPointerCount() != 1 || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return ev.getPointerCount() != 1 || super.onTouchEvent(ev);
	}
}
