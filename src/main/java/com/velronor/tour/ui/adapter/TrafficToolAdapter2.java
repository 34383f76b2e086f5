/*
 * Adapter for a plain ListView that shows one TrafficTools.Tool per item_traffictool row, with the
 * tool's title and description. The adapter owns the list and hands it out live through getData,
 * so callers fill it in place and then notify. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.velronor.tour.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.bean.TrafficTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Traffic tools in item_traffictool rows: the tool's title and description. Callers fill the
 * list through getData().
 */
public class TrafficToolAdapter2 extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<TrafficTools.Tool> allData = new ArrayList<TrafficTools.Tool>();

	public TrafficToolAdapter2(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the live backing list. A caller that changes it must call notifyDataSetChanged
	 * itself.
	 */
	public List<TrafficTools.Tool> getData() {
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
		// The id is the row's position, not anything taken from the tool, so it follows the slot
		// rather than the item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A row is inflated only when the list has no recycled view to offer; a reused row gets
		// its holder back from the tag and just has its two texts replaced.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_traffictool, parent, false);
			vh = new ViewHolder();
			vh.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
			vh.tv_item_des = (TextView) convertView.findViewById(R.id.tv_item_des);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		TrafficTools.Tool tool = allData.get(position);

		vh.tv_item_title.setText(tool.title);
		vh.tv_item_des.setText(tool.des);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_item_title;
		TextView tv_item_des;
	}
}
