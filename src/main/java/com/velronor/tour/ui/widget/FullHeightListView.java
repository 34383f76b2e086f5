/*
 * A ListView measured with an AT_MOST height of Integer.MAX_VALUE >> 2 in place of its parent's
 * limit, so it lays out every row and becomes as tall as all of them together. The shift keeps the
 * size inside the bits MeasureSpec leaves for it, since the top two bits hold the mode.
 */
package com.velronor.tour.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度为全部内容高度的 ListView，用于嵌在其他可滚动的列表中
 */
public class FullHeightListView extends ListView {

	public FullHeightListView(Context context) {
		super(context);
	}

	public FullHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使所有行都展开
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
