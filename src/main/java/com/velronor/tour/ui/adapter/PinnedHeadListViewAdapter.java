package com.velronor.tour.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Base of the adapters shown in a PinnedHeadListView. Each row carries its own section header,
 * shown only on the first row of a section, and the list draws one pinned copy of it at the top.
 * The list installs this adapter as its scroll listener, and the events are passed on to the
 * listener set with setOnScrollListener.
 */
public abstract class PinnedHeadListViewAdapter extends BaseAdapter implements
		SectionIndexer, AbsListView.OnScrollListener {

	/** No pinned header is drawn. */
	public static final int PINNED_HEADER_GONE = 0;

	/** The pinned header is drawn in place at the top. */
	public static final int PINNED_HEADER_VISIBLE = 1;

	/** The pinned header is pushed up by the header of the next section. */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	private OnScrollListener mOnScrollListener;

	/**
	 * The listener that receives the scroll events of the list.
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.mOnScrollListener = onScrollListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);

		// A row shows its section header only when it is the first row of its section.
		bindSectionHeader(res, position,
				getPositionForSection(getSectionForPosition(position)) == position);

		return res;
	}

	/**
	 * The state of the pinned header when the given row is the first visible one. For example,
	 * when the row after it starts a new section, the header is being pushed up.
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}

		int nextSection = getSectionForPosition(position + 1);

		if (getPositionForSection(nextSection) == position + 1) {
			return PINNED_HEADER_PUSHED_UP;
		}

		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Builds or rebinds the row, the way getView does in a plain adapter.
	 */
	public abstract View getAmazingView(int position, View convertView,
			ViewGroup parent);

	/**
	 * Shows or hides the section header part of a row built by getAmazingView.
	 */
	protected abstract void bindSectionHeader(View view, int position,
			boolean displaySectionHeader);

	/**
	 * Fills the pinned header view for the section of the given row. alpha is the header's
	 * opacity (0..255).
	 */
	public abstract void configurePinnedHeader(View header, int position,
			int alpha);
}
