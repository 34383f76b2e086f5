/*
 * Binds PointInfo search hits into item_search_result rows. Each row shows the name, the feature
 * as its introduction, and a rating bar that appears only for a non-zero star. A ViewHolder is
 * built once per inflated row and read back from the tag on reuse.
 */
package com.velronor.tour.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.bean.PointInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results showing name, feature and a star rating. Callers fill the list through
 * getData().
 */
public class SearchResultAdaper extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    private final Context context;
    /**
     * Final and owned by the adapter; after changing it through getData, callers must call
     * notifyDataSetChanged.
     */
    private final List<PointInfo> data = new ArrayList<PointInfo>();



    public SearchResultAdaper(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    public List<PointInfo> getData() {
        return this.data;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int location) {
        return this.data.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_search_result, null);
            // The holder is created only for a new view; recycled views already carry one in their
            // tag.
            final ViewHolder vh = new ViewHolder();
            vh.tv_introduction = (TextView) convertView.findViewById(R.id.tv_introduction);
            vh.tv_list_title = (TextView) convertView.findViewById(R.id.tv_list_title);
            vh.rb_list_star = (RatingBar) convertView.findViewById(R.id.rb_list_star);
            convertView.setTag(vh);
        }

        // Works only because every convertView came from this adapter and carries a holder.
        final ViewHolder vh = (ViewHolder) convertView.getTag();
        final PointInfo info = this.data.get(position);

        vh.tv_list_title.setText(info.name);
        // The feature text fills the introduction field.
        vh.tv_introduction.setText(info.feature);
        // star is parsed as a float, and null gives 0. Text that is not a number throws
        // NumberFormatException.
        vh.rb_list_star.setRating(info.star == null ? 0 : Float.valueOf(info.star));
        // Example: "3.5" shows 3.5 stars, while "0" sets 0 and then hides the bar; an empty string
        // throws here just as it does above.
        if (info.star == null || Float.valueOf(info.star) == 0) {
            vh.rb_list_star.setVisibility(View.GONE);
        } else {
            vh.rb_list_star.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_list_title, tv_introduction;
        RatingBar rb_list_star;
    }

}
