/*
 * Adapts a list of Line objects for a sticky-header list, where getView shows an item's line text
 * and getHeaderView shows the same item's name. Each method reuses a recycled view when given one,
 * reading its holder back from the view's tag. getData returns the adapter's own list, so a caller
 * that changes it must call notifyDataSetChanged before the list shows the change.
 */
package com.velronor.tour.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.bean.Line;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Lines for a StickyListHeadersListView. Every line has its own sticky header with its name
 * (item_line_title), above a row with its description (item_line_des). Callers fill the list
 * through getData().
 */
public class LineAdapter2 extends BaseAdapter implements StickyListHeadersAdapter {

	private LayoutInflater mInflater;

	private List<Line> allData = new ArrayList<Line>();

	public LineAdapter2(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public List<Line> getData() {
		return allData;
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
		// The id is just the position, so it moves when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DesHolder holder;

		// With nothing to recycle, a row is inflated and its holder stored as the tag, so later
		// reuse skips findViewById.
		if (convertView == null) {
			holder = new DesHolder();

			// Passing the parent without attaching gives the row the parent's layout params; the
			// list adds the row itself.
			convertView = mInflater.inflate(R.layout.item_line_des, parent, false);

			holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);

			convertView.setTag(holder);
		} else {
			holder = (DesHolder) convertView.getTag();
		}

		holder.tv_des.setText(allData.get(position).line);

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TitleHolder holder;

		if (convertView == null) {
			holder = new TitleHolder();

			convertView = mInflater.inflate(R.layout.item_line_title, parent, false);

			holder.tv_section_title = (TextView) convertView
					.findViewById(R.id.tv_section_title);

			convertView.setTag(holder);
		} else {
			holder = (TitleHolder) convertView.getTag();
		}

		holder.tv_section_title.setText(allData.get(position).name);

		return convertView;
	}

	/**
	 * Returning the position gives every row a distinct header id, so no two rows share a header.
	 */
	@Override
	public long getHeaderId(int position) {
		// One header per line.
		return position;
	}

	class DesHolder {
		TextView tv_des;
	}

	class TitleHolder {
		TextView tv_section_title;
	}
}
