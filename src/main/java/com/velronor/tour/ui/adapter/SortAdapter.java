/*
 * Fills a four-column category grid with each Sort's name and icon. Each cell draws right and
 * bottom divider lines. The right line is hidden in the last column, and the bottom line is hidden
 * in the last row, so no divider runs along the outer edge.
 */
package com.velronor.tour.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.bean.Sort;

import java.util.List;

public class SortAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;

    /**
     * Stored as passed; a null list makes getCount throw NullPointerException.
     */
    private List<Sort> sortList;
    private Activity context;

    public SortAdapter(Activity context, List<Sort> sortList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.sortList = sortList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.sortList.size();
    }

    @Override
    public Object getItem(int location) {
        return this.sortList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.item_type, null);
            // The holder is created only for a new view and is read back from the tag afterwards.
            final ViewHolder vh = new ViewHolder();
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_typeName);
            vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_typeIcon);
            convertView.setTag(vh);

        }
        // 设置xml布局显示效果

        if (position % 4 == 3) {
            // Position % 4 == 3 is the fourth column, for example positions 3, 7 and 11.
            convertView.findViewById(R.id.right_line).setVisibility(View.INVISIBLE);
        } else {
            // Both states are set because a recycled cell may carry the other one.
            convertView.findViewById(R.id.right_line).setVisibility(View.VISIBLE);
        }



        // Rounds the row count up; 10 items give 10 / 4 + 1 = 3 rows, while 8 give exactly 2.
        final int rowCount = getCount() % 4 == 0 ? getCount() / 4 : getCount() / 4 + 1;

        // With 10 items, positions 8 and 9 have row index 2, which is rowCount - 1, so their
        // bottom line is hidden.
        if (position / 4 == rowCount - 1) {
            convertView.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
        }

        final ViewHolder vh = (ViewHolder) convertView.getTag();
        final Sort sort = this.sortList.get(position);
        vh.tv_name.setText(sort.sortName);

        // iconResId must be a valid drawable resource ID, since it is loaded through the
        // activity's resources.
        vh.iv_icon.setImageDrawable(this.context.getResources().getDrawable(sort.iconResId));

        return convertView;
    }

    private class ViewHolder {
        TextView tv_name;
        ImageView iv_icon;
    }

}
