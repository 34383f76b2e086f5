/*
 * Home screen with a banner ViewPager of featured points, a dot indicator and a name caption.
 * Category buttons open list or detail screens and log an analytics event for each tap. Banner
 * data is first read from a file cache so pages appear at once, then refreshed from the server by
 * GetGreateList, which rewrites the cache on success. The pager adapter reports a paged count
 * separately from its real item count; positions are mapped back with getRealPosition to drive the
 * dots and caption. A main-thread Handler can advance the pager by one page with wraparound, or
 * reload the list, depending on the message type.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.bean.GreateResult;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.bean.Result;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.MyImageCache;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.FileUtil;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.ImagePagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Message codes handled by mHandler: advance the banner by one page, or refetch the featured
	 * list.
	 */
	private static final int MSG_TYPE_SWITCHPAGE = 1;
	private static final int MSG_TYPE_RELOAD_GREATE = 2;
	private ViewPager vp_top;
	private LinearLayout ll_search_panel;
	private LinearLayout ll_indicator;
	private TextView tv_name;
	private ImagePagerAdapter ipAdapter;
	private RequestQueue mRequestQueue;
	private boolean isSearchPanelOpen = false;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		// Handler() binds to the looper of the thread building the activity, so pager changes and
		// task starts here run on the UI thread.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_SWITCHPAGE:
				int curIndex = vp_top.getCurrentItem();
				int count = vp_top.getAdapter().getCount();
				// Wraps from the last page to the first; for example, with count 5, page 4 becomes
				// 5, which equals count, so it resets to 0.
				if (++curIndex == count) {
					curIndex = 0;
				}
				vp_top.setCurrentItem(curIndex);
				break;
			case MSG_TYPE_RELOAD_GREATE:
				new GetGreateList().execute();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		initData();
	}

	private void initData() {
		// initView already made the queue the image loader uses, which onDestroy stops.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		@SuppressWarnings("unchecked")
		List<PointInfo> cacheList = (List<PointInfo>) FileUtil.readObj(this, Constant.CACHE_FILE_GREATE_LIST);

		if (cacheList != null && cacheList.size() > 0) {
			ipAdapter.addAll(cacheList);
			// Starts near the middle of the paged range at a multiple of the real count; for
			// example, count 1000 and real count 3 gives 500 - 500 % 3 = 498. This runs only for a
			// non-empty list.
			int firstPosition = ipAdapter.getCount() / 2 - ipAdapter.getCount() / 2 % ipAdapter.getRealCount();
			vp_top.setCurrentItem(firstPosition, false);
			// The dots and caption are set directly for the starting page rather than waiting for
			// a page-change callback.
			updatePageInfo(firstPosition);
		}
		new GetGreateList().execute();
	}

	private void initView() {
		ll_indicator = (LinearLayout) findViewById(R.id.ll_indicator);
		tv_name = (TextView) findViewById(R.id.tv_name);
		vp_top = (ViewPager) findViewById(R.id.vp_top);
		mRequestQueue = Volley.newRequestQueue(this);
		// Images load through a cache given the app's cache directory, sharing the request queue
		// created above.
		ImageLoader.ImageCache imageCache = new MyImageCache(getCacheDir());
		ImageLoader mImageLoader = new ImageLoader(mRequestQueue, imageCache);
		ipAdapter = new ImagePagerAdapter(this, mImageLoader);
		ipAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Rebuilds one dot per real item on every data change, so updatePageInfo can index
				// dots by real position.
				ll_indicator.removeAllViews();
				for (int i = ipAdapter.getRealCount() - 1; i >= 0; i--) {
					getLayoutInflater().inflate(R.layout.view_dot, ll_indicator, true);
				}

				super.onChanged();
			}
		});
		vp_top.setAdapter(ipAdapter);
		vp_top.setOnPageChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue shared by the image loader, which also serves the banner images.
		mRequestQueue.stop();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_goSearch:
			Intent it = new Intent(this, SearchActivity.class);
			startActivity(it);
			// Transitions are suppressed on both the hosting parent activity and this one;
			// getParent() is non-null only when this activity is embedded in a parent.
			getParent().overridePendingTransition(0, 0);
			overridePendingTransition(0, 0);
			break;
		case R.id.ivTypeScenic:
			MobclickAgent.onEvent(this, "attractions_click_id");
			Intent intent = new Intent(this, PointListActivity.class);
			intent.putExtra("type", BizUtil.TYPE_SCENIC);
			startActivity(intent);
			break;
		case R.id.ivTypeLine:
			MobclickAgent.onEvent(this, "route_click_id");
			intent = new Intent(this, LineActivity3.class);
			startActivity(intent);
			break;
		case R.id.ivTypeHotel:
			MobclickAgent.onEvent(this, "lodging_click_id");
			intent = new Intent(this, PointListActivity.class);
			intent.putExtra("type", BizUtil.TYPE_HOTEL);
			startActivity(intent);
			break;
		case R.id.ivTypeFood:
			MobclickAgent.onEvent(this, "gourmet_click_id");
			intent = new Intent(this, PointListActivity.class);
			intent.putExtra("type", BizUtil.TYPE_FOOD);
			startActivity(intent);
			break;
		case R.id.ivTypeShopping:
			MobclickAgent.onEvent(this, "shopping_click_id");
			intent = new Intent(this, PointListActivity.class);
			intent.putExtra("type", BizUtil.TYPE_SHOPPING);
			startActivity(intent);
			break;
		case R.id.ivTypeRelax:
			MobclickAgent.onEvent(this, "entertainment_click_id");
			intent = new Intent(this, PointListActivity.class);
			intent.putExtra("type", BizUtil.TYPE_RELAX);
			startActivity(intent);
			break;
		case R.id.ivTypeGuides:
			MobclickAgent.onEvent(this, "travel_notes_click_id");
			intent = new Intent(this, StrategyActivity3.class);
			startActivity(intent);
			break;
		case R.id.ivTypeNews:
			MobclickAgent.onEvent(this, "latest_news_click_id");
			intent = new Intent(this, NewsActivity.class);
			intent.putExtra("type", BizUtil.TYPE_NEWS);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void updatePageInfo(int position) {
		// Every dot is reset to gray before one is highlighted, so exactly one dot shows white.
		for (int i = ll_indicator.getChildCount() - 1; i >= 0; i--) {
			ll_indicator.getChildAt(i).setBackgroundResource(R.drawable.dot_gray);
		}
		int realPosition = ipAdapter.getRealPosition(position);
		// getChildAt needs a dot for each real position, which the adapter observer keeps in step
		// with the data.
		ll_indicator.getChildAt(realPosition).setBackgroundResource(R.drawable.dot_white);
		tv_name.setText(ipAdapter.getPageTitle(realPosition));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		updatePageInfo(position);
		MobclickAgent.onEvent(this, "slide_id");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the search panel flag is set, Back hides the panel and consumes the key instead of
		// leaving the screen.
		if (isSearchPanelOpen && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ll_search_panel.setVisibility(View.GONE);
			isSearchPanelOpen = false;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class GetGreateList extends AsyncTask<Void, Void, GreateResult> {
		@Override
		protected void onPostExecute(GreateResult result) {
			if (result != null && result.resultCode == Result.SUCCESS) {
				if (result.list != null && result.list.size() > 0) {
					// Clearing first replaces any cached pages rather than appending the fresh
					// list after them.
					ipAdapter.clear();
					ipAdapter.addAll(result.list);
					int firstPosition = ipAdapter.getCount() / 2 - ipAdapter.getCount() / 2 % ipAdapter.getRealCount();
					vp_top.setCurrentItem(firstPosition, false);
					updatePageInfo(firstPosition);
					// The cache is rewritten only for a non-empty successful reply; a failure
					// keeps both the old cache and the pages already shown.
					FileUtil.writeObj(HomeActivity.this, Constant.CACHE_FILE_GREATE_LIST, result.list);
				}
			}
		}

		@Override
		protected GreateResult doInBackground(Void... params) {
			GreateResult result = null;
			try {
				result = Api.getGreateList();
			} catch (AppException e) {
				e.printStackTrace();
			}

			return result;
		}

	}

}
