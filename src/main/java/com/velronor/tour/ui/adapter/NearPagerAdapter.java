package com.velronor.tour.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velronor.tour.R;

/**
 * One page_near page per type tab of the Near screen. A page holds vf_box, lv_data and
 * latv_load_and_tip, and its root view's id is its position, which is how NearActivity finds it.
 */
public class NearPagerAdapter extends PagerAdapter {

	// 与附近页的类型标签数一致
	private static final int PAGE_COUNT = 7;

	private final LayoutInflater layoutInflater;

	public NearPagerAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View view = layoutInflater.inflate(R.layout.page_near, null);

		// NearActivity looks the page up with findViewById(position).
		view.setId(position);

		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
