/*
 * Adapter for a StickyListHeadersListView over Strategy items. The list draws each row from
 * getView and, above it, a header from getHeaderView. Rows that share a header id share one
 * header, and since the id here is the position, every strategy gets its own header. The list
 * changes only through addAll and clear, and both of them notify the list themselves.
 */
package com.velronor.tour.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.bean.Strategy;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Strategies for a StickyListHeadersListView. Every strategy has its own sticky header with its
 * name (view_section_list_header), above a row with its description (item_strategy).
 */
public class StrategyAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private LayoutInflater mInflater;

	private List<Strategy> allData = new ArrayList<Strategy>();

	public StrategyAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void addAll(List<Strategy> dataList) {
		// addAll appends after the current items rather than replacing them, so call clear first
		// to show a fresh result. A null argument throws from ArrayList.addAll.
		allData.addAll(dataList);
		notifyDataSetChanged();
	}

	public void clear() {
		allData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return allData.size();
	}

	@Override
	public Object getItem(int position) {
		return allData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DesHolder holder;

		// Each holder caches the TextView of its own layout in the view's tag, so a recycled view
		// is rebound without a findViewById lookup.
		if (convertView == null) {
			holder = new DesHolder();

			convertView = mInflater.inflate(R.layout.item_strategy, parent, false);

			holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);

			convertView.setTag(holder);
		} else {
			holder = (DesHolder) convertView.getTag();
		}

		holder.tv_des.setText(allData.get(position).des);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TitleHolder holder;

		if (convertView == null) {
			holder = new TitleHolder();

			convertView = mInflater.inflate(R.layout.view_section_list_header,
					parent, false);

			holder.tv_section_title = (TextView) convertView
					.findViewById(R.id.tv_section_title);

			convertView.setTag(holder);
		} else {
			holder = (TitleHolder) convertView.getTag();
		}

		// Header and row both read the same position, so the name and the description of one
		// strategy stay paired.
		holder.tv_section_title.setText(allData.get(position).name);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// One header per strategy.
		return position;
	}

	class DesHolder {
		TextView tv_des;
	}

	class TitleHolder {
		TextView tv_section_title;
	}
}
