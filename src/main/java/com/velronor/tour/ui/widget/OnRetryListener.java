/*
 * Callback through which LoadAndTipView and LoadMoreView ask their owner to load again.
 */
package com.velronor.tour.ui.widget;

public interface OnRetryListener {
	void onRetry();
}
