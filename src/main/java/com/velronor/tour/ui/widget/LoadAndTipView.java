/*
 * Status panel, inflated from a layout, that shows one of three children: a progress bar, a tip
 * text or a retry button. Each show method hides the other two. Tapping retry first switches back
 * to the loading state and then tells the listener, so the listener starts its work with the
 * spinner already visible.
 */
package com.velronor.tour.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velronor.tour.R;

public class LoadAndTipView extends RelativeLayout implements
		View.OnClickListener {

	private ProgressBar pb_loading;
	private TextView tv_tip;
	private Button btn_retry;

	private OnRetryListener onRetryListener = null;

	public LoadAndTipView(Context context) {
		super(context);
		initView();
	}

	public LoadAndTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LoadAndTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Runs from every constructor. The layout must hold pb_loading, tv_tip and btn_retry, or the
	 * lookups return null and the show methods fail. Inflating with attach set to true adds the
	 * layout's views as children of this view.
	 */
	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_load_and_tip,
				this, true);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		btn_retry = (Button) findViewById(R.id.btn_retry);
		btn_retry.setOnClickListener(this);
	}

	public void showLoading() {
		pb_loading.setVisibility(View.VISIBLE);
		tv_tip.setVisibility(View.GONE);
		btn_retry.setVisibility(View.GONE);
	}

	/**
	 * resid is a string resource id; the visibilities change before the text is set.
	 */
	public void showTip(int resid) {
		pb_loading.setVisibility(View.GONE);
		tv_tip.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.GONE);
		tv_tip.setText(resid);
	}

	public void showTip(CharSequence text) {
		pb_loading.setVisibility(View.GONE);
		tv_tip.setVisibility(View.VISIBLE);
		btn_retry.setVisibility(View.GONE);
		tv_tip.setText(text);
	}

	public void showRetry() {
		pb_loading.setVisibility(View.GONE);
		tv_tip.setVisibility(View.GONE);
		btn_retry.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Of the shown children, only the retry button registers this view as its click listener.
		switch (v.getId()) {
		case R.id.btn_retry:
			// Loading is shown before the callback, so a listener that reports back at once
			// through showTip or showRetry overrides it instead of being overwritten.
			showLoading();
			if (onRetryListener != null) {
				onRetryListener.onRetry();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * With null, a retry tap still switches to loading but nothing is notified.
	 */
	public void setOnRetryListener(OnRetryListener onRetryListener){
		this.onRetryListener = onRetryListener;
	}
}
