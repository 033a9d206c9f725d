/*
 * Horizontal list that takes over every multi-touch event: with two or more pointers, both
 * interception and touch handling return true without calling HListView, so only single-finger
 * gestures reach the library's scrolling logic.
 */
package ru.syneren.newsstand.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.widget.HListView;

public class FixedHorizontalListView extends HListView{
	public FixedHorizontalListView(Context context) {
		super(context);
	}

	public FixedHorizontalListView(Context context, AttributeSet attrs) {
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
