/*
 * Shows a paged list of travel strategies under two drop-down grids of categories that open and
 * close with slide animations. onCreate calls initView to bind views and listeners, then initData
 * to fill both grids from BizUtil.rootCategory, show any cached list and start the first
 * GetStrategyListTask. Each task asks the server for the page after lastPage and appends the
 * result. Later tasks are started by scrolling to the end of the list or by a retry. The openState
 * field is shared by the click, item-click, touch and intercept handlers: while a grid is open, a
 * touch on the flipper closes it instead of reaching the list.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.bean.Category;
import com.velronor.tour.bean.Page;
import com.velronor.tour.bean.PageResult;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.Strategy;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.MyImageCache;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.FileUtil;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.CategoryAdapter;
import com.velronor.tour.ui.adapter.StrategySectionAdapter;
import com.velronor.tour.ui.widget.ExViewFlipper;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.LoadMoreView;
import com.velronor.tour.ui.widget.OnRetryListener;
import com.velronor.tour.ui.widget.PinnedHeadListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 旅游攻略
 */
public class StrategyActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ExViewFlipper.OnIterceptTouchEvent, AbsListView.OnScrollListener, OnRetryListener,
		View.OnTouchListener {

	private Button btn_right;

	private Button btn_selector_scenic, btn_selector_food;
	private GridView gv_selector_scenic, gv_selector_food;
	private CategoryAdapter scenicAdapter, foodAdapter;
	/** adapter状态,1状态下gridview不可见，点击关闭按钮后变为1 */
	private static final int OPEN_STATE_NONE = 1;
	/** 风景adapter状态 */
	private static final int OPEN_STATE_SCENIC = 2;
	/** 美食adapter状态 */
	private static final int OPEN_STATE_FOOD = 3;
	/**
	 * Which grid is open; the open and close methods are the only writers, and the click, touch
	 * and intercept handlers read it to decide what a tap does.
	 */
	private int openState = OPEN_STATE_NONE;

	private ExViewFlipper vs_box;
	private LoadAndTipView latv_load_and_tip;

	private PinnedHeadListView phlv;
	/**
	 * Last page the server returned; the next request asks for its pageNumber + 1 with its
	 * pageSize, so a fresh Page starts loading from the beginning, and a failed load leaves it
	 * unchanged so a retry repeats the same page.
	 */
	private Page<Strategy> lastPage = new Page<Strategy>();
	private StrategySectionAdapter strategyAdapter;
	private LoadMoreView footerView;
	/**
	 * Only the most recently started task is kept, so onDestroy and reloadData can cancel just
	 * that one.
	 */
	private GetStrategyListTask getStrategyListTask;// 获取攻略列表

	private RequestQueue mRequestQueue;// 图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategy);

		initView();
		initData();
	}

	/**
	 * Needs the views bound by initView, which onCreate runs first.
	 */
	private void initData() {
		// 根据大类别（编号为8）获取子类别。

		List<Category> scenicCategory = new ArrayList<Category>();
		// Each list starts with a default entry labelled from a string resource; it is renamed to
		// the server category's name when one exists, and its name labels the selector button.
		Category defaultScenicCategory = new Category();
		defaultScenicCategory.name = getResources().getString(
				R.string.defualt_gonglue);
		scenicCategory.add(0, defaultScenicCategory);
		List<Category> foodCategory = new ArrayList<Category>();
		Category defaultFoodCategory = new Category();
		defaultFoodCategory.name = getResources().getString(R.string.youji);
		foodCategory.add(0, defaultFoodCategory);
		// With no root categories, or no entry for the strategy type, both grids hold only their
		// default entry.
		if (BizUtil.rootCategory != null) {
			Category c = BizUtil.rootCategory.get(String.valueOf(BizUtil.TYPE_STRAGERY));
			if (c != null) {
				// 取得编号为8的类别的前两个子类别，其子类别分别填入风景与美食类别
				Map<String, Category> mCategoryMap = c.child;
				Category[] mCategory = new Category[2];
				// toArray returns a new, longer array when the map holds more than two values; with
				// fewer, the trailing slots stay null and the checks below skip them. Which child
				// lands first follows the map's iteration order.
				mCategory = mCategoryMap.values().toArray(mCategory);

				// The first child's own children fill the scenic grid, and the second child's fill
				// the food grid.
				if (mCategory[0] != null) {
					defaultScenicCategory.name = mCategory[0].name;
					Set<Map.Entry<String, Category>> set = mCategory[0].child
							.entrySet();
					for (Map.Entry<String, Category> entry : set) {
						scenicCategory.add(entry.getValue());
					}
				}

				if (mCategory[1] != null) {
					defaultFoodCategory.name = mCategory[1].name;
					Set<Map.Entry<String, Category>> set = mCategory[1].child
							.entrySet();
					for (Map.Entry<String, Category> entry : set) {
						foodCategory.add(entry.getValue());
					}
				}
			}
		}

		mRequestQueue = Volley.newRequestQueue(this);
		ImageLoader.ImageCache imageCache = new MyImageCache(this.getCacheDir());
		ImageLoader mImageLoader = new ImageLoader(mRequestQueue, imageCache);

		scenicAdapter = new CategoryAdapter(this, scenicCategory, mImageLoader);
		gv_selector_scenic.setAdapter(scenicAdapter);
		btn_selector_scenic.setText(defaultScenicCategory.name);

		foodAdapter = new CategoryAdapter(this, foodCategory, mImageLoader);
		gv_selector_food.setAdapter(foodAdapter);
		btn_selector_food.setText(defaultFoodCategory.name);

		strategyAdapter = new StrategySectionAdapter(this);
		// Whenever the adapter reports a change, the flipper shows child 1 (the list) if it has
		// rows, otherwise child 0 with the empty-data tip.
		strategyAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				if (strategyAdapter.getCount() > 0)
					vs_box.setDisplayedChild(1);
				else {
					vs_box.setDisplayedChild(0);
					latv_load_and_tip.showTip(R.string.msg_data_empty);
				}
			}
		});

		// 读取攻略缓存
		List<Strategy> cacheList = null;
		// Shows the saved first page at once, before the network answers; a null result means
		// there is nothing cached and the list stays empty.
		cacheList = (List<Strategy>) FileUtil.readObj(this, Constant.CACHE_FILE_STRATEGY_LIST);
		if (cacheList != null)
			strategyAdapter.addAll(cacheList);
		phlv.setAdapter(strategyAdapter);

		// First network load; onPostExecute replaces the cached rows once page 1 arrives with
		// items.
		getStrategyListTask = new GetStrategyListTask();
		getStrategyListTask.execute();
	}

	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);

		btn_right = (Button) this.findViewById(R.id.btn_right);
		btn_right.setVisibility(View.INVISIBLE);

		((TextView) this.findViewById(R.id.tv_title))
				.setText(R.string.strategy);
		setBgResource(R.drawable.activity_bg_07, R.drawable.title_bar_bg_07);

		btn_selector_scenic = (Button) findViewById(R.id.btn_selector_scenic);
		btn_selector_scenic.setOnClickListener(this);
		btn_selector_food = (Button) findViewById(R.id.btn_selector_food);
		btn_selector_food.setOnClickListener(this);
		gv_selector_scenic = (GridView) findViewById(R.id.gv_selector_scenic);
		gv_selector_scenic.setOnItemClickListener(this);
		gv_selector_food = (GridView) findViewById(R.id.gv_selector_food);
		gv_selector_food.setOnItemClickListener(this);

		vs_box = (ExViewFlipper) findViewById(R.id.vs_box);
		vs_box.setOnIterceptTouchEvent(this);
		vs_box.setOnTouchListener(this);
		// Starts on child 0 with the loading indicator until the adapter observer switches it.
		vs_box.setDisplayedChild(0);
		latv_load_and_tip = (LoadAndTipView) findViewById(R.id.latv_load_and_tip);
		latv_load_and_tip.showLoading();
		latv_load_and_tip.setOnRetryListener(this);

		// 攻略列表
		phlv = (PinnedHeadListView) findViewById(R.id.lv_data);
		// inflate section header
		View topHeaderView = LayoutInflater.from(this).inflate(
				R.layout.view_strategy_section_list_header, phlv, false);
		phlv.setPinnedHeaderView(topHeaderView);
		// init footer view
		footerView = new LoadMoreView(this);
		footerView.setOnRetryListener(this);
		// Added here, before initData sets the adapter, because older ListView versions accept
		// footers only before setAdapter.
		phlv.addFooterView(footerView);
		phlv.setOnItemClickListener(this);
		phlv.setOnScrollListener(this);
	}

	// 在活动销毁的时候停止图片请求队列
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the image queue created in initData, so no image request outlives the activity,
		// and the running list request, so it no longer updates the views or the cache.
		mRequestQueue.stop();
		if (getStrategyListTask != null)
			getStrategyListTask.cancel(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_selector_scenic:// 点击风景按钮
			// Tapping the open grid's own button closes it, and tapping the other button switches
			// grids, so at most one grid is open.
			switch (openState) {
			case OPEN_STATE_NONE:// 都不可见时点击风景，打开风景gv
				openSelecotorScenic();
				break;
			case OPEN_STATE_SCENIC:// 风景可见时点击按钮，关闭
				closeSelector();
				break;
			case OPEN_STATE_FOOD:// 美食可见时点击按钮，打开风景gv，关闭美食
				openSelecotorScenic();
				break;

			default:
				break;
			}
			break;
		case R.id.btn_selector_food:
			switch (openState) {
			case OPEN_STATE_NONE:
				openSelecotorFood();
				break;
			case OPEN_STATE_SCENIC:
				openSelecotorFood();
				break;
			case OPEN_STATE_FOOD:
				closeSelector();
				break;

			default:
				break;
			}
			break;
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	// 关闭风景或者美食gv
	private void closeSelector() {
		// Picks the open grid to slide away; when nothing is open, only the state and button
		// backgrounds are reset.
		View animView = null;
		switch (openState) {
		case OPEN_STATE_SCENIC:
			animView = gv_selector_scenic;
			break;
		case OPEN_STATE_FOOD:
			animView = gv_selector_food;
			break;
		default:
			break;
		}
		// 将有动画效果的gv置为不可见
		if (animView != null) {
			final View view = animView;
			// Slides up by the grid's own height; the grid is hidden only in onAnimationEnd, while
			// the state changes immediately.
			Animation anim_close = new TranslateAnimation(0, 0, 0,
					-animView.getHeight());
			anim_close.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 动画完毕，设置gv不可见
					view.setVisibility(View.GONE);
				}
			});
			anim_close.setInterpolator(AnimationUtils.loadInterpolator(this,
					android.R.anim.decelerate_interpolator));
			anim_close.setDuration(300);
			animView.startAnimation(anim_close);
		}
		openState = OPEN_STATE_NONE;
		btn_selector_scenic.setBackgroundResource(R.drawable.type_close);
		btn_selector_food.setBackgroundResource(R.drawable.type_close);
	}

	// 打开风景gv
	private void openSelecotorScenic() {
		// 先将美食gv置为不可见，再将风景gv置为可见
		gv_selector_food.setVisibility(View.GONE);
		gv_selector_scenic.setVisibility(View.VISIBLE);
		// 创建从屏幕上方向下移的动画
		Animation anim_move_down = new TranslateAnimation(0, 0,
				-gv_selector_scenic.getHeight(), 0);
		anim_move_down.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		anim_move_down.setDuration(300);
		// 显示风景gv并显示动画
		gv_selector_scenic.startAnimation(anim_move_down);
		openState = OPEN_STATE_SCENIC;
		btn_selector_scenic.setBackgroundResource(R.drawable.type_open);
		btn_selector_food.setBackgroundResource(R.drawable.type_close);
	}

	// 打开美食gv
	private void openSelecotorFood() {
		// Mirrors openSelecotorScenic with the roles of the two grids swapped.
		gv_selector_scenic.setVisibility(View.GONE);
		gv_selector_food.setVisibility(View.VISIBLE);
		Animation anim_move_down = new TranslateAnimation(0, 0,
				-gv_selector_food.getHeight(), 0);
		anim_move_down.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		anim_move_down.setDuration(300);
		gv_selector_food.startAnimation(anim_move_down);
		openState = OPEN_STATE_FOOD;
		btn_selector_food.setBackgroundResource(R.drawable.type_open);
		btn_selector_scenic.setBackgroundResource(R.drawable.type_close);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_data:// 点击攻略item
			// Drops taps outside the adapter's rows, such as the footer, whose position equals the
			// adapter count.
			if (position < 0 || position >= strategyAdapter.getCount())
				return;
			Strategy strategy = (Strategy) strategyAdapter.getItem(position);
			Intent intent = new Intent(this, StrategyDetailActivity.class);
			intent.putExtra("id", strategy.id);
			intent.putExtra("name", strategy.name);
			this.startActivity(intent);
			break;
		// Picking a category only closes or switches the grids with the same rules as the buttons;
		// nothing here filters or reloads the list.
		case R.id.gv_selector_scenic://点击风景category
			switch (openState) {
			case OPEN_STATE_NONE:// 都不可见时点击风景，打开风景gv
				openSelecotorScenic();
				break;
			case OPEN_STATE_SCENIC:// 风景可见时点击按钮，关闭
				closeSelector();
				break;
			case OPEN_STATE_FOOD:// 美食可见时点击按钮，打开风景gv，关闭美食
				openSelecotorScenic();
				break;

			default:
				break;
			}
			break;
		case R.id.gv_selector_food:
			switch (openState) {
			case OPEN_STATE_NONE:
				openSelecotorFood();
				break;
			case OPEN_STATE_SCENIC:
				openSelecotorFood();
				break;
			case OPEN_STATE_FOOD:
				closeSelector();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Empties the list, shows the loading view and resets lastPage, then cancels the running task
	 * and starts a new one, so loading begins again from the first page.
	 */
	private void reloadData() {
		strategyAdapter.clear();
		phlv.scrollBy(0, 0);
		latv_load_and_tip.showLoading();
		lastPage = new Page<Strategy>();
		if (getStrategyListTask != null)
			getStrategyListTask.cancel(true);
		getStrategyListTask = new GetStrategyListTask();
		getStrategyListTask.execute();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a grid is open the flipper is told to intercept touches, so they go to onTouch
		// rather than the list.
		return OPEN_STATE_NONE == openState ? false : true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The ListView's adapter count includes the footer, so with 20 rows plus the footer
			// the count is 21 and the check fires when position 20, the footer, is the last
			// visible.
			if (view.getLastVisiblePosition() == (phlv.getAdapter().getCount() - 1)) {
				// No new request while the footer is still loading or the last page reported no
				// more data.
				if (footerView.isLoading()
						|| (lastPage != null ? !lastPage.hasMore() : false))
					return;
				getStrategyListTask = new GetStrategyListTask();
				getStrategyListTask.execute();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.vs_box:
			// An ACTION_DOWN on the flipper while a grid is open closes it and consumes the touch;
			// other actions, or touches with nothing open, pass through.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (openState) {
				case OPEN_STATE_SCENIC:
					closeSelector();
					return true;
				case OPEN_STATE_FOOD:
					closeSelector();
					return true;

				default:
					return false;
				}
			default:
				return false;
			}
		default:
			break;
		}
		return false;
	}

	@Override
	public void onRetry() {
		// Shared by the load-and-tip view and the footer; both restart from the page after
		// lastPage.
		getStrategyListTask = new GetStrategyListTask();
		getStrategyListTask.execute();
	}

	private class GetStrategyListTask extends
			AsyncTask<Void, Void, PageResult<Strategy>> {

		@Override
		protected void onCancelled() {
			// Takes the footer out of its loading state when a task is cancelled, so it no longer
			// blocks the scroll check in onScrollStateChanged.
			footerView.setLoadingSuccess(true);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// The footer is removed once a last page arrives; it is added back here only when
			// loading starts over from an empty lastPage.
			if (lastPage.pageNumber == 0 && phlv.getFooterViewsCount() == 0) {
				phlv.addFooterView(footerView);
			}
			footerView.startLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(PageResult<Strategy> result) {
			// A null result or a non-success code leaves lastPage unchanged; the notify lets the
			// observer pick the flipper child, then the retry view and failed footer offer another
			// attempt.
			if (result == null || result.resultCode != Result.SUCCESS) {
				strategyAdapter.notifyDataSetChanged();
				latv_load_and_tip.showRetry();
				footerView.setLoadingFail();
				return;
			}
			lastPage = result.page;
			// Only a non-empty first page replaces the rows (including cached ones) and overwrites
			// the cache, so an empty first page keeps the cached rows and the saved file.
			if (lastPage.pageNumber == 1 && lastPage.list.size() > 0) {
				strategyAdapter.clear();
				FileUtil.writeObj(StrategyActivity.this, Constant.CACHE_FILE_STRATEGY_LIST,
						lastPage.list);
			}
			strategyAdapter.addAll(lastPage.list);
			// When the server reports no more pages, the footer is removed, so the list end no
			// longer shows it.
			footerView.setLoadingSuccess(lastPage.hasMore());
			if (!lastPage.hasMore()) {
				phlv.removeFooterView(footerView);
			}
		}

		@Override
		protected PageResult<Strategy> doInBackground(Void... params) {
			// Stays null when the API throws AppException, which onPostExecute treats as a failed
			// load.
			PageResult<Strategy> page = null;
			try {
				page = Api.getStrageryList(lastPage.pageNumber + 1,
						lastPage.pageSize, "");
			} catch (AppException e) {
				e.printStackTrace();
			}
			return page;
		}
	}
}
