/*
 * Shows a full-screen, swipeable gallery of remote images whose URL array and starting index come
 * from the launching Intent. onCreate builds a Volley ImageLoader backed by a disk-rooted cache,
 * then attaches a pager adapter that inflates one zoomable page per URL and loads its bitmap
 * asynchronously. The activity is also the pager's page listener and keeps the "current/total"
 * label in sync. Tapping a page closes the activity, and onDestroy stops the request queue.
 */
package com.velronor.tour.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.comm.MyImageCache;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagesViewActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Intent extra with the zero-based index of the image to show first; when absent, 0 is used.
     */
    public static final String EXTRA_POSITION = "extra_position";
    /**
     * Intent extra with the String array of image URLs; it must be present, since getCount and
     * onPageSelected read its length without a null check.
     */
    public static final String EXTRA_URLS = "extra_urls";
    private ViewPager mViewPager;
    private TextView tvPageNum;
    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;
    private String[] urls;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The loader is built before super.onCreate so it already exists when the adapter creates
    	// pages; bitmaps are cached through MyImageCache rooted at the app cache directory.
    	ImageLoader.ImageCache imageCache = new MyImageCache(this.getCacheDir());
    	mRequestQueue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(mRequestQueue, imageCache);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_view);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        tvPageNum = (TextView) findViewById(R.id.tvPageNum);
        
        urls = getIntent().getStringArrayExtra(EXTRA_URLS);
        
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0), true);
        

        // Called directly because the pager reports no change when the requested page is already
        // current, as with position 0, which would otherwise leave the label empty.
        onPageSelected(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }
    
    @Override
    protected void onDestroy() {
    	// Stopping the queue halts its dispatchers, so no more image responses reach the pages of
    	// a destroyed activity.
    	mRequestQueue.stop();
    	super.onDestroy();
    }

    class SamplePagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener,
            PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View pagerView = LayoutInflater.from(ImagesViewActivity.this).inflate(R.layout.page_photo_view, null);
            final PhotoView photoView = (PhotoView) pagerView.findViewById(R.id.pv_image);
            final ProgressBar pb_loading = (ProgressBar) pagerView.findViewById(R.id.pb_loading);
            // The photo view stays disabled until onResponse receives a real bitmap.
            photoView.setEnabled(false);
            photoView.setOnViewTapListener(this);
            photoView.setOnPhotoTapListener(this);
            pb_loading.setVisibility(View.VISIBLE);
            // Each listener holds its own page's views, so a response updates only the page that
            // issued the request.
            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
				PhotoView pv;
				ProgressBar pl;
				
				{
					this.pv = photoView;
					this.pl = pb_loading;
				}
				
				@Override
				public void onErrorResponse(VolleyError err) {
					pl.setVisibility(View.GONE);
					pv.setImageResource(R.drawable.default_image);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley first calls onResponse with a null bitmap when the image is not
					// cached yet; the placeholder stays and the progress bar keeps spinning until
					// the real response arrives.
					if (response.getBitmap() == null) {
						pv.setImageResource(R.drawable.default_image);
					} else {
						photoView.setEnabled(true);
						pv.setImageBitmap(response.getBitmap());
						pl.setVisibility(View.GONE);
					}
				}
			};
            photoView.setImageResource(R.drawable.default_image);
            // An empty URL sends no request and leaves the placeholder shown. The 1000 by 1000
            // limits make Volley decode larger images scaled down to fit that box.
            if(!TextUtils.isEmpty(urls[position]))
            	mImageLoader.get(urls[position], listener, 1000, 1000);

            container.addView(pagerView);

            return pagerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the page view itself as its key, so comparing identity is
            // enough.
            return v == o;
        }

        @Override
        public void onViewTap(View view, float x, float y) {
        	// A tap on the view closes the whole viewer.
        	finish();
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Shows "current/total" page indicator
        String text = (position + 1) + "/" + urls.length;
        // Example: position 0 with five URLs gives "1/5".
        tvPageNum.setText(text);
    }
}
