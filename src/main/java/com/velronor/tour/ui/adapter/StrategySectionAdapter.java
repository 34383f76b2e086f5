/*
 * Feeds Strategy items to a PinnedHeadListView, giving each strategy its own section. The base
 * class's getView calls getAmazingView to build or rebind an item_section_list row, then calls
 * bindSectionHeader to show or hide that row's header part. getPositionForSection and
 * getSectionForPosition are both the identity, so every row is the first of its own section and
 * shows its header. The data is changed only through addAll and clear, and both of them notify the
 * list.
 */
package com.velronor.tour.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.bean.Strategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Strategies for a PinnedHeadListView. Each strategy is its own section, so section index and
 * position are the same value: the header shows the strategy's name and the row its description.
 */
public class StrategySectionAdapter extends PinnedHeadListViewAdapter {

	private LayoutInflater mInflater;

	private List<Strategy> allData = new ArrayList<Strategy>();

	public StrategySectionAdapter(Context context) {
		super();
		this.mInflater = LayoutInflater.from(context);
	}

	public void addAll(List<Strategy> dataList) {
		// New strategies are appended after the current ones; call clear first to replace them. A
		// null argument throws from ArrayList.addAll.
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
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		if (displaySectionHeader) {
			view.findViewById(R.id.header_parent).setVisibility(View.VISIBLE);

			TextView lSectionTitle = (TextView) view
					.findViewById(R.id.tv_section_title);
			// getSections builds a new array of every name on each call, so binding one row walks
			// the whole list; the name picked is the one getAmazingView has just set on the same
			// TextView.
			lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
		} else {
			// With the identity mapping this branch is not reached, since every row starts its own
			// section.
			view.findViewById(R.id.header_parent).setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		TextView tv_section_title;
		TextView tv_des;
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_section_list, parent, false);

			vh = new ViewHolder();
			vh.tv_section_title = (TextView) convertView
					.findViewById(R.id.tv_section_title);
			vh.tv_des = (TextView) convertView.findViewById(R.id.tv_des);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Strategy s = allData.get(position);

		vh.tv_section_title.setText(s.name);
		vh.tv_des.setText(s.des);

		return convertView;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView lSectionHeader = (TextView) header
				.findViewById(R.id.tv_section_title);

		lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
	}

	@Override
	public int getPositionForSection(int section) {
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public String[] getSections() {
		// An empty list gives an empty array. The index of each name matches both its position and
		// its section.
		String[] res = new String[allData.size()];
		for (int i = 0; i < allData.size(); i++) {
			res[i] = allData.get(i).name;
		}
		return res;
	}
}
