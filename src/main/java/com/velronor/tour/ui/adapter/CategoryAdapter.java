/*
 * Binds Category beans to the cells of a four-column grid, each cell showing the category name and
 * an icon. Each cell's divider lines are hidden on the last column and the last row, so the grid
 * draws no right or bottom edge lines. Icons come from the shared Volley ImageLoader, and each
 * cell's ImageView tag holds its latest request so that a later bind can cancel it.
 */
package com.velronor.tour.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.velronor.tour.R;
import com.velronor.tour.bean.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private List<Category> data;

	private ImageLoader mImageLoader;
	private LayoutInflater layoutInflater;

	public CategoryAdapter(Activity aty, List<Category> data,
			ImageLoader mImageLoader) {

		layoutInflater = LayoutInflater.from(aty);

		this.mImageLoader = mImageLoader;

		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int location) {
		return data.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_type, null);
			vh = new ViewHolder();
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_typeName);
			vh.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_typeIcon);
			convertView.setTag(vh);
		}
		
		// A remainder of 3 marks the fourth column. For example, position 7 gives 7 % 4 = 3, so
		// its right divider is hidden.
		if (position % 4 == 3) {
			convertView.findViewById(R.id.right_line)
					.setVisibility(View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.right_line)
					.setVisibility(View.VISIBLE);
		}

		// This is the number of rows needed for four columns, rounded up. For example, 10 items
		// give 10 / 4 = 2, plus one for the remainder, so 3 rows; positions 8 and 9 fall in row 2
		// and lose their bottom divider.
		int rowCount =  getCount() % 4 == 0 ?  getCount() / 4 :   getCount() / 4 + 1;

		if (position / 4 == rowCount - 1) {
			convertView.findViewById(R.id.bottom_line).setVisibility(
					View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.bottom_line).setVisibility(
					View.VISIBLE);
		}

		vh = (ViewHolder) convertView.getTag();

		Category c = data.get(position);

		vh.tv_name.setText(c.name);

		// The default icon shows while the image loads and when loading fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(vh.iv_icon,
				R.drawable.default_type_icon, R.drawable.default_type_icon);

		// A recycled cell's pending request would set the previous category's icon.
		ImageLoader.ImageContainer lastIc = (ImageLoader.ImageContainer) vh.iv_icon.getTag();
		if (lastIc != null) {
			lastIc.cancelRequest();
		}

		if (TextUtils.isEmpty(c.image)) {

			// Without an image URL, position 0 gets its own icon and every other position gets the
			// default icon.
			if (position == 0) {
				vh.iv_icon.setImageResource(R.drawable.all_type_icon);
			} else {
				vh.iv_icon.setImageResource(R.drawable.default_type_icon);
			}

		} else {

			// The image is decoded at most 200 by 200. The container goes into the tag so the next
			// bind of this cell can cancel it.
			ImageLoader.ImageContainer newIc = mImageLoader.get(c.image, listener, 200, 200);

			vh.iv_icon.setTag(newIc);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		ImageView iv_icon;
	}
}
