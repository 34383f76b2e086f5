/*
 * Shows share targets in a GridView, one cell for each entry in menuName. Each cell takes its
 * label from menuName and its icon from menuIcon at the same index. Those arrays and
 * menuEnglishName must be at least as long as menuName.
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
import android.widget.TextView;

import com.velronor.tour.R;

public class ShareMenuAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    /**
     * Parallel arrays indexed by grid position; they are kept as passed, without copying.
     */
    private final String[] menuName;
    private final String[] menuEnglishName;
    private final Drawable[] menuIcon;

    @SuppressWarnings("deprecation")
    public ShareMenuAdapter(Activity context, GridView gridView, String[] menuName,
            String[] menuEnglishName, Drawable[] menuIcon) {
        this.menuEnglishName = menuEnglishName;
        this.layoutInflater = LayoutInflater.from(context);
        this.menuName = menuName;
        this.menuIcon = menuIcon;
    }

    @Override
    public int getCount() {
        // The count follows menuName only, so a shorter menuIcon or menuEnglishName throws
        // ArrayIndexOutOfBoundsException.
        return this.menuName.length;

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
        // A recycled cell is reused as it is and simply gets its label and icon overwritten.
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.item_share_menu, null);
        }
        final LayoutParams param = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                parent.getHeight() / 2 - 20);
        final TextView tv_name = (TextView) convertView.findViewById(R.id.tv_menuName);
        final ImageView iv_menu_icon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);

        // The label and icon come from the same index, which keeps each name paired with its icon.
        tv_name.setText(this.menuName[position]);
        final String s = this.menuEnglishName[position];

        iv_menu_icon.setImageDrawable(menuIcon[position]);
        return convertView;
    }


}
