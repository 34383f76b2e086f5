/*
 * Adapter for a plain ListView that shows one Line per row, with its name as the title and its
 * line field as the body. The adapter owns the list and exposes it live through getData. Rows are
 * recycled through a ViewHolder kept in each view's tag.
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

/**
 * Line name and description in item_line3 rows. Callers fill the list through getData().
 */
public class LineAdapter3 extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Line> allData = new ArrayList<Line>();

	public LineAdapter3(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the live backing list. A caller that changes it must call notifyDataSetChanged
	 * itself.
	 */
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
		// The id is the row's position, not anything taken from the Line, so it follows the slot
		// rather than the item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated only when the list has no recycled view to offer; otherwise the
		// holder in the view's tag saves the two findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_line3, parent, false);
			vh = new ViewHolder();
			vh.tv_line_title = (TextView) convertView.findViewById(R.id.tv_line_title);
			vh.tv_line_des = (TextView) convertView.findViewById(R.id.tv_line_des);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Line line = allData.get(position);

		vh.tv_line_title.setText(line.name);
		vh.tv_line_des.setText(line.line);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_line_title;
		TextView tv_line_des;
	}
}
