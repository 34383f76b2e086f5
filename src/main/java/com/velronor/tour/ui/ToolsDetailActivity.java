/*
 * Shows nine tool pages in a ViewPager that behaves as endless. The adapter reports
 * Integer.MAX_VALUE pages and maps each position to page position % 9, starting near the middle at
 * the page the caller chose. Page 1 is a traffic-tools list and every other page is a remote web
 * view. The list is filled first from a file cache, then from the server by GetTrafficTools, which
 * also rewrites the cache. onPageSelected keeps the title and a row of nine indicator dots in step
 * with the current page.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velronor.tour.R;
import com.velronor.tour.bean.DataResult;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.TrafficTools;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.util.FileUtil;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.TrafficToolAdapter2;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.OnRetryListener;
import com.velronor.tour.ui.widget.SimpleWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ToolsDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, OnRetryListener {

	public static final String EXTRA_NAME_POSITION = "position";

	private LayoutInflater layoutInflater;
	/**
	 * These traffic-page fields are reassigned each time that page is inflated, so GetTrafficTools
	 * and onRetry act on the most recently inflated one.
	 */
	private ListView section_list_view;
	private LoadAndTipView latv_load_and_tip;
	private ViewSwitcher vs_box;
	private TrafficToolAdapter2 trafficAdapter;

	private ViewPager vp_content;
	private LinearLayout ll_indicator;
	private TextView tv_title;
	private PagerAdapter pageAdapter;
	/**
	 * Titles indexed by page 0–8; they are read in initData before onPageSelected first uses them.
	 */
	private String[] toolsNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_detail);

		initView();
		initData();
	}

	/**
	 * This must run after initView, which creates vp_content, tv_title and the indicator dots.
	 */
	private void initData() {
		toolsNames = getResources().getStringArray(R.array.tools_name);
		int position = getIntent().getIntExtra(EXTRA_NAME_POSITION, 0);
		// 0x3FFFFFFF is 1073741823, which equals 9 × 119304647. So startItem % 9 == position. Starting
		// near the middle of the count lets the user swipe both ways.
		int startItem = 0x3FFFFFFF + position;
		vp_content.setCurrentItem(startItem);
		// Called directly so that the title and dots are set for the starting page.
		onPageSelected(startItem);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		setBgResource(R.drawable.activity_bg_10, R.drawable.title_bar_bg_10);
		layoutInflater = LayoutInflater.from(this);

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_indicator = (LinearLayout) findViewById(R.id.ll_indicator);
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		vp_content.setOnPageChangeListener(this);

		pageAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				// The count is effectively endless: starting at 0x3FFFFFFF + position leaves about
				// a billion pages in each direction.
				return Integer.MAX_VALUE;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages the ViewPager removes are discarded, so swiping back inflates and loads
				// them again.
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Positions are non-negative, so pageIndex is always 0–8 and the default branch never
				// runs.
				int pageIndex = position % 9;
				View view = null;
				switch (pageIndex) {
				case 0:
					view = instantiateWebView("http://tour-api.example:8080/tour/m/getTel?code=4", false);
					break;

				case 1:
					view = instantiateTrafficTools();
					break;

				case 2:
					view = instantiateWebView("http://tour-api.example:8080/tour/m/getTel?code=1", false);
					break;

				case 3:
					view = instantiateWebView("http://tour-api.example:8080/tour/m/getTel?code=2", false);
					break;

				case 4:
					view = instantiateWebView("http://tour-api.example:8080/tour/m/getTel?code=5", false);
					break;

				case 5:
					view = instantiateWebView("http://tour-api.example:8080/tour/m/getTel?code=6", false);
					break;

				case 6:
					view = instantiateWebView("http://tour-api.example:8080/tour/m/getTel?code=3", false);
					break;

				case 7:
					view = instantiateWebView("http://m.weibo.cn/u/1000000000", false);
					break;

				case 8:
					view = instantiateWebView("http://www.district-culture.example/site/", false);
					break;

				default:
					break;
				}
				if (view != null)
					container.addView(view);
				return view;
			}
		};
		// The observer runs on notifyDataSetChanged and rebuilds the indicator with nine dots (i
		// runs from 8 down to 0), one per page.
		pageAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				ll_indicator.removeAllViews();
				for (int i = 8; i >= 0; i--) {
					layoutInflater.inflate(R.layout.view_dot, ll_indicator, true);
				}
			}
		});
		// This fires before setAdapter so the dots exist before onPageSelected colours them.
		pageAdapter.notifyDataSetChanged();
		vp_content.setAdapter(pageAdapter);
	}

	private View instantiateTrafficTools() {
		// Child 1 of vs_box is the loading or tip view, and it stays shown until the adapter has
		// entries.
		View view = layoutInflater.inflate(R.layout.view_traffic_tool, null);

		vs_box = (ViewSwitcher) view.findViewById(R.id.vs_box);
		vs_box.setDisplayedChild(1);
		section_list_view = (ListView) view.findViewById(R.id.section_list_view);
		latv_load_and_tip = (LoadAndTipView) view.findViewById(R.id.latv_load_and_tip);
		latv_load_and_tip.setOnRetryListener(this);

		trafficAdapter = new TrafficToolAdapter2(this);
		// Every data change picks the visible child: the list when it is non-empty, otherwise the
		// empty-data tip.
		trafficAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				if (trafficAdapter.getCount() > 0) {
					vs_box.setDisplayedChild(0);
				} else {
					vs_box.setDisplayedChild(1);
					latv_load_and_tip.showTip(R.string.msg_data_empty);
				}
			}
		});
		section_list_view.setAdapter(trafficAdapter);
		section_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the tool's url in WebViewActivity. setClass makes the ACTION_VIEW intent
				// explicit, and the url and title also travel as extras.
				TrafficTools.Tool tool = trafficAdapter.getData().get(position);
				Uri uri = Uri.parse(tool.url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.putExtra("url", tool.url);
				intent.putExtra("title", tool.title);
				intent.setClass(ToolsDetailActivity.this, WebViewActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(ToolsDetailActivity.this,
						"tips_traffic_tools_list_click_id");
			}
		});

		@SuppressWarnings("unchecked")
		List<TrafficTools.Tool> cacheList = (List<TrafficTools.Tool>) FileUtil.readObj(this, Constant.CACHE_TRAFFIC_TOOLS);
		if (cacheList != null) {
			trafficAdapter.getData().addAll(cacheList);
			trafficAdapter.notifyDataSetChanged();
		}

		// Refreshes the list from the server; a failure shows the retry view.
		new GetTrafficTools().execute();

		return view;
	}

	/**
	 * Inflates a page with a remote web view loading the given url.
	 *
	 * @param hideFooterBar
	 *            also hides the footer bar and switches to a single-column,
	 *            non-zoomable layout
	 * @see SimpleWebView#hideFooterBar()
	 */
	public View instantiateWebView(String url, boolean hideFooterBar) {
		View view = layoutInflater.inflate(R.layout.component_remote_webview, null);
		SimpleWebView swv = (SimpleWebView) view.findViewById(R.id.wv_remote);
		swv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		swv.loadUrl(url);
		if (hideFooterBar) {
			swv.hideFooterBar();
			WebView wv = swv.getWebView();
			WebSettings ws = wv.getSettings();
			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			ws.setLoadWithOverviewMode(true);
			ws.setSupportZoom(false);
			ws.setBuiltInZoomControls(false);
		}
		return view;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Example: position 0x3FFFFFFF + 2 gives pageIndex 2, so toolsNames[2] becomes the title
		// and dot 2 turns red while every other dot is grey.
		int pageIndex = position % 9;
		tv_title.setText(toolsNames[pageIndex]);
		for (int i = ll_indicator.getChildCount() - 1; i >= 0; i--)
			ll_indicator.getChildAt(i).setBackgroundResource(R.drawable.dot_gray);
		ll_indicator.getChildAt(position % 9).setBackgroundResource(R.drawable.dot_red);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRetry() {
		// Reached from the retry view; it refetches into the current trafficAdapter.
		new GetTrafficTools().execute();
	}

	private class GetTrafficTools extends AsyncTask<Void, Void, DataResult<TrafficTools>> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// If cached data has already switched vs_box to the list, this loading view stays
			// hidden.
			latv_load_and_tip.showLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(DataResult<TrafficTools> result) {
			// A null result means the call threw in doInBackground.
			if (result == null || result.resultCode != Result.SUCCESS
					|| result.data == null) {
				latv_load_and_tip.showRetry();
			} else {
				// Only a non-empty list replaces the data and the cache, so an empty reply keeps
				// any cached entries.
				if (result.data.tool != null && result.data.tool.size() > 0) {
					trafficAdapter.getData().clear();
					trafficAdapter.getData().addAll(result.data.tool);
					trafficAdapter.notifyDataSetChanged();
					FileUtil.writeObj(ToolsDetailActivity.this, Constant.CACHE_TRAFFIC_TOOLS, result.data.tool);
				} else {
					// Ends the loading view: the shown list, or the empty tip if nothing is shown.
					trafficAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected DataResult<TrafficTools> doInBackground(Void... params) {
			DataResult<TrafficTools> result = null;
			try {
				// AppException is logged and swallowed, and the resulting null leads to the retry
				// view.
				result = Api.getTrafficTool();
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
