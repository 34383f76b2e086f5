/*
 * Lists Strategy entries in a BaseAdapter, putting each one's name in the title field and its des
 * in the description field of item_strategy3. add, addAll and clear update the internal list and
 * notify. getData returns that same list for direct access.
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

public class StrategyAdapter3 extends BaseAdapter {


    private LayoutInflater mInflater;
    /**
     * Owned by the adapter and never replaced, so the reference from getData stays valid.
     */
    private List<Strategy> allData = new ArrayList<Strategy>();


    public StrategyAdapter3(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void add(Strategy strategy) {
        allData.add(strategy);
        notifyDataSetChanged();
    }

    /**
     * Passing null throws NullPointerException from ArrayList.addAll.
     */
    public void addAll(List<Strategy> dataList) {

        allData.addAll(dataList);

        notifyDataSetChanged();
    }

    /**
     * Returns the live list; callers who edit it must call notifyDataSetChanged themselves.
     */
    public List<Strategy> getData() {
        return allData;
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
        if (convertView == null) {
            // Inflated with the parent for its layout params but not attached, leaving that to the
            // list.
            convertView = mInflater.inflate(R.layout.item_strategy3, parent, false);
        }

        // Views are looked up on every bind, because no holder is kept.
        TextView tv_strategy_title = (TextView) convertView.findViewById(R.id.tv_strategy_title);
        TextView tv_strategy_des = (TextView) convertView.findViewById(R.id.tv_strategy_des);

        Strategy s = allData.get(position);

        // The title shows name and the description shows des.
        tv_strategy_title.setText(s.name);
        tv_strategy_des.setText(s.des);
        return convertView;
    }
}
