/*
 * Binds PointInfo rows for a list, with two layouts chosen once by isFullInfo. The constructor
 * builds a private Volley ImageLoader over the caller's RequestQueue, caching into the app cache
 * directory, and reads the per-capita label. getView fills the name and thumbnail for every row.
 * In full mode it also fills the price, feature, description and star rating, and it shows the
 * type icon according to showIcon. Items are added and cleared through the adapter, which notifies
 * after each change.
 */
package com.velronor.tour.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.velronor.tour.R;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.comm.MyImageCache;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class PointInfoAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    /**
     * Uses the caller's list directly, so addAll and clear also change that list.
     */
    private List<PointInfo> dataList;
    /**
     * Fixed at construction; it decides which views are hidden when a row is first inflated.
     */
    private boolean isFullInfo;
    private boolean showIcon;
    /**
     * Loaded once from resources and put before food prices.
     */
    private String perCapita; // 人均
    private ImageLoader mImageLoader; // 用于列表图片下载


    public PointInfoAdapter(Context context, List<PointInfo> list, boolean isFullInfo,
            Handler mHandler, RequestQueue mRequestQueue) {
        // A null list is replaced with an empty one, so the other methods never see null.
        this.dataList = list == null ? new ArrayList<PointInfo>() : list;
        this.isFullInfo = isFullInfo;
        layoutInflater = LayoutInflater.from(context);
        perCapita = context.getResources().getString(R.string.perCapita);

        // volley 网络请求的管理对象
        ImageCache imageCache = new MyImageCache(context.getCacheDir());
        mImageLoader = new ImageLoader(mRequestQueue, imageCache);

    }

    /**
     * The parameter shadows the field, which is why the field is reached through this.
     */
    public void addAll(List<PointInfo> dataList) {
        this.dataList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    public void clear() {
        this.dataList.clear();
        this.notifyDataSetChanged();
    }

    public List<PointInfo> getData() {
        return this.dataList;
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_point_info, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_list_title);
            viewHolder.iv_list_tinyImage = (ImageView) convertView
                    .findViewById(R.id.iv_list_tinyImage);
            viewHolder.iv_point_type_icon = (ImageView) convertView
                    .findViewById(R.id.iv_point_type_icon);
            viewHolder.tv_list_price = (TextView) convertView.findViewById(R.id.tv_list_price);
            viewHolder.tv_feature = (TextView) convertView.findViewById(R.id.tv_feature);
            viewHolder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
            viewHolder.rb_list_star = (RatingBar) convertView.findViewById(R.id.rb_list_star);

            // Hiding the views only at inflation is enough, because isFullInfo never changes and
            // recycled rows keep that visibility.
            if (!isFullInfo) {
                viewHolder.tv_list_price.setVisibility(View.GONE);
                viewHolder.tv_feature.setVisibility(View.GONE);
                viewHolder.tv_des.setVisibility(View.GONE);
                viewHolder.rb_list_star.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PointInfo info = this.dataList.get(position);

        viewHolder.tv_name.setText(info.name);

        // 加入统一的内容提供者，防止对图片的重复下载
        if (info.tinyImage != null && !"".equals(info.tinyImage.trim())) {

            // A URL of only spaces counts as missing, because it is trimmed before the check.
            ImageListener listener = UIHelper.getImageListener(viewHolder.iv_list_tinyImage,
                    R.drawable.default_image, R.drawable.default_image);

            // A recycled row may still hold a request for an earlier item; cancelling it keeps an
            // old image from landing in this view.
            ImageContainer lastIc = (ImageContainer) viewHolder.iv_list_tinyImage
                    .getTag(R.id.tag_view_imagecontainer);
            if (lastIc != null) {
                lastIc.cancelRequest();
            }
            if (TextUtils.isEmpty(info.tinyImage)) {
                viewHolder.iv_list_tinyImage.setImageResource(R.drawable.default_image);
            } else {
                // Decoding is capped at 1000 by 1000, and the container is kept under
                // tag_view_imagecontainer so it can be cancelled on reuse.
                ImageContainer newIc = mImageLoader.get(info.tinyImage, listener, 1000, 1000);
                viewHolder.iv_list_tinyImage.setTag(R.id.tag_view_imagecontainer, newIc);
            }

        } else {
            viewHolder.iv_list_tinyImage.setImageResource(R.drawable.default_image);
        }

        if (isFullInfo) {

            // Example: a food point with ticket "50" shows perCapita followed by "50"; other types
            // show the ticket as it is, and null stays null.
            String priceStr = info.ticket;
            // 如果是餐饮类，则显示人均字样
            if (info.type == BizUtil.TYPE_FOOD && priceStr != null) {
                priceStr = perCapita + priceStr;
            }
            viewHolder.tv_list_price.setText(priceStr);
            viewHolder.tv_feature.setText(info.feature);
            viewHolder.tv_des.setText(info.content);

            // An empty or zero star hides the bar, while text that is not a number throws
            // NumberFormatException; "4.5" shows a rating of 4.5.
            if (TextUtils.isEmpty(info.star) || Float.valueOf(info.star) == 0) {
                viewHolder.rb_list_star.setVisibility(View.GONE);
            } else {
                // Inside the full-info branch this always resolves to VISIBLE.
                viewHolder.rb_list_star.setVisibility(isFullInfo ? View.VISIBLE : View.GONE);
                viewHolder.rb_list_star.setRating(Float.valueOf(info.star));
            }
        }

        // Set on every bind, so recycled rows follow the current showIcon.
        viewHolder.iv_point_type_icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Caches the view lookups and is stored as the row's tag when the row is inflated.
     */
    private class ViewHolder {
        TextView tv_name, tv_list_price, tv_feature, tv_des;
        ImageView iv_list_tinyImage;
        RatingBar rb_list_star;
        ImageView iv_point_type_icon;

    }

    /**
     * Does not notify, so the change appears as rows are bound again.
     */
    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

}
