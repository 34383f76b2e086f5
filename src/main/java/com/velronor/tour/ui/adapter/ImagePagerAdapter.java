/*
 * Shows a ViewPager banner with one page per PointInfo and makes swiping appear endless. When the
 * list is non-empty it reports 1000 pages, and each pager position is folded onto the list with a
 * modulo. instantiateItem builds each page: it inflates the layout, requests greateImage through
 * the shared Volley ImageLoader and tags the page view with its PointInfo. Taps are caught by
 * onTouch rather than a click listener, and onTouch hands short gestures to onClick, which opens
 * the detail screen for that point. Every data change goes through add, addAll or clear, and each
 * of them notifies the pager.
 */
package com.velronor.tour.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.velronor.tour.R;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.comm.util.BizUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter implements OnClickListener, OnTouchListener {

    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Holds the real items; pager positions above its size reach it only through getRealPosition.
     */
    private final List<PointInfo> data = new ArrayList<PointInfo>();
    private ImageLoader mImageLoader;

    public ImagePagerAdapter(Context context, ImageLoader mImageLoader) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
        this.mImageLoader = mImageLoader;
    }

    public void add(PointInfo item) {
        data.add(item);

        this.notifyDataSetChanged();
    }

    public void addAll(Collection<PointInfo> list) {
        data.addAll(list);

        this.notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Maps a pager position onto the list before reading; the list must not be empty, since the
     * modulo by zero throws ArithmeticException.
     */
    public PointInfo get(int location) {
        return data.get(getRealPosition(location));
    }

    /**
     * The cap is fixed, so with 3 items swiping stops at page 999, which shows item 999 % 3 = 0;
     * an empty list gives zero pages, so nothing is instantiated.
     */
    @Override
    public int getCount() {
        // 返回较大的页数，使页面看起来可以循环滑动
        return data.size() == 0 ? 0 : 1000;
    }

    public int getRealCount() {
        return data.size();
    }

    public int getRealPosition(int position) {
        final int count = getRealCount();
        // Example: with 3 items, pager position 7 gives 7 % 3 = 1, the second item.
        return position % count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView in instantiateItem, relying on the key object being that view.
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt after a data change, so reloaded items get their own images and tags.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(getRealPosition(position)).name;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and then added explicitly at index 0, which is the view
        // returned as this page's key.
        final View view = layoutInflater.inflate(R.layout.item_page, null);
        container.addView(view, 0);

        PointInfo info = data.get(getRealPosition(position));

        final ImageView imageView = ((ImageView) view.findViewById(R.id.iv_image));

        // default_image is shown while the request runs and again if it fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
                R.drawable.default_image, R.drawable.default_image);

        // Any request still held in the image view's tag is cancelled before a new one is started.
        ImageContainer lastIc = (ImageContainer) imageView.getTag();
        if (lastIc != null) {
            lastIc.cancelRequest();
        }
        // An empty or null URL makes no request and shows only the default image.
        if (TextUtils.isEmpty(info.greateImage)) {

            imageView.setImageResource(R.drawable.default_image);
        } else {
            // Decoding is capped at 1000 by 1000, and the container is kept in the tag so it can
            // be cancelled later.
            ImageContainer newIc = mImageLoader.get(info.greateImage, listener, 1000, 1000);
            imageView.setTag(newIc);
        }

        // onClick reads this tag, so it must be set before the page can be touched.
        view.setTag(info);
        view.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {

        // The target activity is chosen from the point type, and name, id and type travel as
        // extras.
        PointInfo info = (PointInfo) v.getTag();
        final Intent intent = new Intent(context, BizUtil.getDetailClassByType(info.type));
        intent.putExtra("name", info.name);
        intent.putExtra("id", info.id);
        intent.putExtra("type", info.type);
        context.startActivity(intent);

        MobclickAgent.onEvent(context, "top_click_id");
    }

    /**
     * Down coordinates are kept between ACTION_DOWN and ACTION_UP; they are shared by all pages
     * because one adapter listens to every page.
     */
    private float down_x;
    private float down_y;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Example: down at (100, 50) and up at (110, 60) moves 10 on each axis, under 15, so it
        // counts as a tap; up at (120, 50) moves 20 and does not.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            down_x = event.getX();
            down_y = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            // 移动距离很小时视为点击
            if (Math.abs(event.getX() - down_x) < 15 && Math.abs(event.getY() - down_y) < 15) {
                onClick(v);
            }
            break;
        }
        // Returning true on ACTION_DOWN is what makes the page receive the later ACTION_UP of the
        // same gesture.
        return true;
    }
}
