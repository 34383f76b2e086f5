/*
 * Draws one extra view, the pinned header, over the list's rows. onMeasure and onLayout size and
 * place the header after the list itself. Each scroll event and each layout pass calls
 * configureHeaderView with the first visible adapter position. dispatchDraw paints the header
 * last, so it lies on top. Until both an adapter and a header view are set, configureHeaderView
 * returns at once.
 */
package com.velronor.tour.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velronor.tour.ui.adapter.PinnedHeadListViewAdapter;

/**
 * 顶部固定分组标题的 ListView。适配器须是 PinnedHeadListViewAdapter：滚动时由适配器决定标题的
 * 状态（不显示、固定在顶部、被下一组的标题顶上去）并填充标题内容。滚动事件依次传给适配器和
 * setOnScrollListener 设置的监听，两者互不影响，setAdapter 前后设置都有效。
 */
public class PinnedHeadListView extends ListView {

	private static final int MAX_ALPHA = 255;

	private PinnedHeadListViewAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	/** 外部设置的滚动监听 */
	private OnScrollListener mOnScrollListener;

	/** 实际装在列表上的滚动监听：先更新固定标题，再转给适配器和外部监听 */
	private final OnScrollListener mInnerScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mAdapter != null) {
				mAdapter.onScrollStateChanged(view, scrollState);
			}
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// firstVisibleItem also counts the list's own header views, which the adapter does not
			// see, so they are subtracted to get an adapter position. While a list header is the
			// first row, the result is negative and the adapter answers GONE.
			configureHeaderView(firstVisibleItem - getHeaderViewsCount());
			if (mAdapter != null) {
				mAdapter.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}
	};

	public PinnedHeadListView(Context context) {
		super(context);
		// super is called directly because this class's setOnScrollListener only stores the
		// outside listener and would not install the inner one.
		super.setOnScrollListener(mInnerScrollListener);
	}

	public PinnedHeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(mInnerScrollListener);
	}

	public PinnedHeadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(mInnerScrollListener);
	}

	/**
	 * 设置固定在顶部的标题视图，内容由适配器的 configurePinnedHeader 填充
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The cast throws ClassCastException for any other adapter type; null passes the cast.
		mAdapter = (PinnedHeadListViewAdapter) adapter;
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is never added as a child, so it is measured here with the list's own
			// specs. measureChild also takes the list's padding into account.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition() - getHeaderViewsCount());
		}
	}

	/**
	 * 按第一个可见行更新固定标题的内容、位置和透明度
	 * 
	 * @param position 第一个可见行在适配器中的位置
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}

		int state = mAdapter.getPinnedHeaderState(position);
		switch (state) {
		case PinnedHeadListViewAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;

		case PinnedHeadListViewAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			// The header is laid out at the top again only when an earlier push-up left it
			// somewhere else.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;

		case PinnedHeadListViewAdapter.PINNED_HEADER_PUSHED_UP:
			// 第一行的底边比标题高度小时，标题随之上移并变淡
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y;
			int alpha;
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				// For example, with a header 40 px high and the first row's bottom at 30 px, y is
				// -10 and alpha is 255 * 30 / 40 = 191, so the header is drawn 10 px above the top
				// at about three quarters opacity.
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// drawChild is called by hand because the header is not in the child list, and drawing
			// it after super puts it over the rows.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
