/*
 * Animates a view's top margin inside a FrameLayout from the value it had at construction to a
 * target value, rewriting the margin on every frame and asking for a new layout.
 */
package com.velronor.tour.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class ChangeMarginAnimation extends Animation {
	private final View v;
	private final FrameLayout.LayoutParams lp;
	private final int startMargin;
	private final int endMargin;

	public ChangeMarginAnimation(View view, int newMargin) {
		this.v = view;
		// The cast needs the view to already sit in a FrameLayout with its params attached;
		// otherwise construction throws ClassCastException.
		lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		startMargin = lp.topMargin;
		endMargin = newMargin;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		// Linear step: start 20, end 100, interpolatedTime 0.5 gives 20 + 80 * 0.5 = 60, and the
		// cast truncates toward zero.
		lp.topMargin = (int) (startMargin + (endMargin - startMargin)
				* interpolatedTime);
		v.requestLayout();
		super.applyTransformation(interpolatedTime, t);
	}

}
