/*
 * Load-more footer that builds its children in code rather than from a layout: a centered
 * horizontal LinearLayout holding a progress bar, hidden at first, and a single-line text that
 * starts with the "more" string. Its methods switch between spinner plus loading text and idle
 * text. Unlike LoadMoreView it keeps no loading or has-more state, so callers must track that
 * themselves. Taps are consumed but do nothing.
 */
package com.velronor.tour.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velronor.tour.R;

@Deprecated
public class LoadMoreView3 extends RelativeLayout implements View.OnClickListener {

	private LinearLayout container;
	private ProgressBar pb_loadmore;
	private TextView tv_loadmore;

	public LoadMoreView3(Context context) {
		super(context);
		initChildView();
	}

	public LoadMoreView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChildView();
	}

	public LoadMoreView3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initChildView();
	}

	/**
	 * Called from every constructor, so each one yields the same child tree.
	 */
	private void initChildView() {
		container = new LinearLayout(getContext());
		// LayoutParams here is RelativeLayout.LayoutParams, because this class extends
		// RelativeLayout; the same object is passed to addView below.
		LayoutParams c_lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		container.setLayoutParams(c_lp);
		container.setGravity(Gravity.CENTER);
		container.setOrientation(LinearLayout.HORIZONTAL);

		pb_loadmore = new ProgressBar(getContext());
		LinearLayout.LayoutParams p_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		p_lp.gravity = Gravity.CENTER;
		pb_loadmore.setLayoutParams(p_lp);
		// The spinner starts gone, so a fresh footer shows only the "more" text.
		pb_loadmore.setVisibility(View.GONE);

		tv_loadmore = new TextView(getContext());
		LinearLayout.LayoutParams t_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		t_lp.gravity = Gravity.CENTER;
		tv_loadmore.setSingleLine(true);
		tv_loadmore.setText(R.string.more);

		// Insertion order puts the spinner to the left of the text.
		container.addView(pb_loadmore);
		container.addView(tv_loadmore);

		addView(container, c_lp);
		// Registering a click listener makes the view clickable, so it consumes taps even though
		// onClick is empty.
		setOnClickListener(this);
	}


	@Deprecated
	public void setLoading(boolean isLoading) {
		if (isLoading) {
			pb_loadmore.setVisibility(View.VISIBLE);
			tv_loadmore.setText(R.string.msg_loading_more);
		} else {
			pb_loadmore.setVisibility(View.GONE);
			tv_loadmore.setText(R.string.more);
		}
	}

	/**
	 * Hides the spinner and shows the failure message; nothing else changes.
	 */
	public void setLoadingFail() {
		pb_loadmore.setVisibility(View.GONE);
		tv_loadmore.setText(R.string.msg_load_fail);
	}

	public void setLoadingSuccess() {
		pb_loadmore.setVisibility(View.GONE);
		tv_loadmore.setText(R.string.more);
	}

	public void startLoading() {
		pb_loadmore.setVisibility(View.VISIBLE);
		tv_loadmore.setText(R.string.msg_loading_more);
	}

	/**
	 * Replaces only the text; the spinner's visibility is left as it is.
	 */
	public void setText(int resid) {
		tv_loadmore.setText(resid);
	}

	public void setText(CharSequence text) {
		tv_loadmore.setText(text);
	}

	/**
	 * Empty on purpose in effect: the footer swallows taps and does nothing with them.
	 */
	@Override
	public void onClick(View v) {
	}
}
