/*
 * List footer that switches between a loading spinner with text and plain status text. A tap
 * anywhere on the view asks the listener for more only while no load is running and more data is
 * expected. startLoading sets the loading flag, success clears it and records whether more
 * remains, and failure clears it but keeps hasMore, so a later tap retries.
 */
package com.velronor.tour.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velronor.tour.R;

public class LoadMoreView extends RelativeLayout implements View.OnClickListener {
	private boolean isLoading = false;
	/**
	 * Starts true so that the first tap can trigger a load.
	 */
	private boolean hasMore = true;

	private ProgressBar pb_loadmore;
	private TextView tv_loadmore;

	private OnRetryListener onRetryListener;

	public LoadMoreView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_load_more, this, true);
		setOnClickListener(this);
		pb_loadmore = (ProgressBar) findViewById(R.id.pb_loadmore);
		tv_loadmore = (TextView) findViewById(R.id.tv_loadmore);
	}

	/**
	 * hasMore is left as it was, so after a failure a tap retries when more was expected.
	 */
	public void setLoadingFail() {
		isLoading = false;
		pb_loadmore.setVisibility(View.GONE);
		tv_loadmore.setText(R.string.msg_load_fail);
	}

	/**
	 * With hasMore false, taps are ignored until setLoadingSuccess(true) is called again.
	 */
	public void setLoadingSuccess(boolean hasMore) {
		isLoading = false;
		this.hasMore = hasMore;
		pb_loadmore.setVisibility(View.GONE);
		tv_loadmore.setText(hasMore ? R.string.more : R.string.nomore);
	}

	public void startLoading() {
		isLoading = true;
		pb_loadmore.setVisibility(View.VISIBLE);
		tv_loadmore.setText(R.string.msg_loading_more);
	}

	public boolean isLoading() {
		return this.isLoading;
	}

	/**
	 * Changes only the text; the loading and hasMore flags stay as they are.
	 */
	public void setText(int resid) {
		tv_loadmore.setText(resid);
	}

	public void setText(CharSequence text) {
		tv_loadmore.setText(text);
	}

	@Override
	public void onClick(View v) {
		// onClick does not call startLoading itself, so the listener has to, or repeated taps can
		// fire onRetry again.
		if (onRetryListener != null && !isLoading && hasMore) {
			onRetryListener.onRetry();
		}
	}

	public void setOnRetryListener(OnRetryListener retryListener) {
		this.onRetryListener = retryListener;
	}
}
