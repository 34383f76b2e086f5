/*
 * A ViewFlipper whose touch interception can be claimed first by an optional callback. When the
 * callback returns true, the flipper takes over the gesture from its children; otherwise
 * ViewFlipper's own decision applies.
 */
package com.velronor.tour.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

public class ExViewFlipper extends ViewFlipper {
	private OnIterceptTouchEvent myOnIterceptTouchEvent;

	public ExViewFlipper(Context context) {
		super(context);
	}

	public ExViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With no callback set, this falls straight through to the superclass.
		if (myOnIterceptTouchEvent != null
				&& myOnIterceptTouchEvent.onInterceptTouchEvent(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Passing null removes the callback.
	 */
	public void setOnIterceptTouchEvent(OnIterceptTouchEvent iterceptTouchEvent) {
		myOnIterceptTouchEvent = iterceptTouchEvent;
	}

	public static interface OnIterceptTouchEvent {
		public boolean onInterceptTouchEvent(MotionEvent ev);
	}
}
