/*
 * Fills a GridView with the eight fixed home-menu icons listed in resIdArr. Each cell spans the
 * column width, and its height is whatever setItemHeight last stored.
 */
package com.velronor.tour.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velronor.tour.R;

public class MenuAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;

    // 菜单图标资源ID
    private int[] resIdArr = new int[] {
            R.drawable.home_type_scenic,
            R.drawable.home_type_line,
            R.drawable.home_type_hotel,
            R.drawable.home_type_food,
            R.drawable.home_type_shopping,
            R.drawable.home_type_relax,
            R.drawable.home_type_guides,
            R.drawable.home_type_news
    };


    /**
     * Only the activity is read here, to build the inflater; the icons come from resIdArr.
     */
    @SuppressWarnings("deprecation")
    public MenuAdapter(Activity context, GridView gridView, String[] menuName,
            String[] menuEnglishName, Drawable[] menuIcon) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Always eight cells, one per entry in resIdArr.
        return resIdArr.length;

    }

    @Override
    public Object getItem(int position) {
        // No item object exists, so callers identify a cell by its position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.item_menu, null);
        }
        final ImageView iv_menu_icon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);

        iv_menu_icon.setImageResource(resIdArr[position]);
        // Example: after setItemHeight(200) every cell is 200 px tall; without that call the
        // height stays 0.
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);

        convertView.setLayoutParams(param);
        return convertView;
    }

    /**
     * Read on each getView; setItemHeight does not notify, so cells already bound keep their old
     * height until they are bound again.
     */
    private int itemHeight = 0;

    public void setItemHeight(int height) {
        itemHeight = height;
    }

}
