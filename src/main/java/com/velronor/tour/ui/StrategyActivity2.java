/*
 * Shows a paged list of strategy items with sticky headers, filtered by a category picked from one
 * of two drop-down grids. initData fills both grids from a default entry plus children of
 * BizUtil.rootCategory, shows the cached first page from a file, then starts a
 * GetStrategyListTask. Each task fetches page lastPage.pageNumber + 1 off the UI thread and
 * appends it to strategyAdapter. Scrolling to the last row, a retry, or a new category starts
 * another task; reloadData swaps in a fresh adapter and resets lastPage so paging restarts.
 * openState records which grid is open, and while one is open a touch-down on the flipper closes
 * it.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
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
import com.velronor.tour.comm.util.StringUtil;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.CategoryAdapter;
import com.velronor.tour.ui.adapter.StrategyAdapter;
import com.velronor.tour.ui.widget.ExViewFlipper;
import com.velronor.tour.ui.widget.ExViewFlipper.OnIterceptTouchEvent;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.LoadMoreView;
import com.velronor.tour.ui.widget.OnRetryListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StrategyActivity2 extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnIterceptTouchEvent,
		OnScrollListener, OnRetryListener, OnTouchListener {

	/**
	 * Values of openState. In onClick, pressing the button of the grid already open closes it, and
	 * pressing the other button switches grids directly.
	 */
	private static final int OPEN_STATE_NONE = 1;
	private static final int OPEN_STATE_SCENIC = 2;
	private static final int OPEN_STATE_FOOD = 3;

	private RequestQueue mRequestQueue;
	private Button btn_selector_scenic;
	private Button btn_selector_food;
	private Button btn_right;
	private GridView gv_selector_scenic;
	private GridView gv_selector_food;
	private StickyListHeadersListView lv_data;
	private ExViewFlipper vs_box;
	private LoadAndTipView latv_load_and_tip;

	private CategoryAdapter scenicAdapter;
	private CategoryAdapter foodAdapter;
	private StrategyAdapter strategyAdapter;
	private LoadMoreView footerView;

	private int openState = OPEN_STATE_NONE;
	/**
	 * Latest page received. Every request asks for its pageNumber + 1 with its pageSize, so it is
	 * only replaced by a returned page or by a fresh Page when the filter changes.
	 */
	private Page<Strategy> lastPage = new Page<Strategy>();

	/**
	 * Category id sent with every request; null until a grid item is chosen, so the first load
	 * uses no chosen category.
	 */
	private String selectType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategy2);
		initView();
		initData();
	}

	private void initData() {
		// 初始化Http请求队列
		mRequestQueue = Volley.newRequestQueue(this);

		// 默认分类数据
		List<Category> scenicCategory = new ArrayList<Category>();
		// Index 0 of each list is a default entry whose name is overwritten below by the group's
		// own name when that group exists.
		Category defaultScenicCategory = new Category();
		defaultScenicCategory.name = getResources().getString(
				R.string.defualt_gonglue);
		scenicCategory.add(0, defaultScenicCategory);

		List<Category> foodCategory = new ArrayList<Category>();
		Category defaultFoodCategory = new Category();
		defaultFoodCategory.name = getResources().getString(R.string.youji);
		foodCategory.add(0, defaultFoodCategory);

		if (BizUtil.rootCategory != null) {
			Category c = BizUtil.rootCategory.get(String
					.valueOf(BizUtil.TYPE_STRAGERY));
			if (c != null) {
				Map<String, Category> mCategoryMap = c.child;
				// The first child fills the scenic selector and the second the food selector;
				// further children are not shown. A missing child leaves its slot null and the
				// default name stays.
				Category[] mCategory = new Category[2];
				// Which child counts as first depends on the iteration order of the child map.
				mCategory = mCategoryMap.values().toArray(mCategory);
				if (mCategory[0] != null) {
					defaultScenicCategory.name = mCategory[0].name;
					Set<Entry<String, Category>> set = mCategory[0].child
							.entrySet();
					for (Entry<String, Category> entry : set) {
						scenicCategory.add(entry.getValue());
					}
				}
				if (mCategory[1] != null) {
					defaultFoodCategory.name = mCategory[1].name;
					Set<Entry<String, Category>> set = mCategory[1].child
							.entrySet();
					for (Entry<String, Category> entry : set) {
						foodCategory.add(entry.getValue());
					}
				}
			}
		}

		// 分类适配器
		ImageCache imageCache = new MyImageCache(getCacheDir());
		ImageLoader mImageLoader = new ImageLoader(mRequestQueue, imageCache);
		scenicAdapter = new CategoryAdapter(this, scenicCategory, mImageLoader);
		gv_selector_scenic.setAdapter(scenicAdapter);
		btn_selector_scenic.setText(defaultScenicCategory.name);

		foodAdapter = new CategoryAdapter(this, foodCategory, mImageLoader);
		gv_selector_food.setAdapter(foodAdapter);
		btn_selector_food.setText(defaultFoodCategory.name);

		// 攻略数据适配器
		strategyAdapter = new StrategyAdapter(this);
		// Child 1 of the flipper holds the list and child 0 the load/tip view. On a failed load,
		// onPostExecute calls notifyDataSetChanged, which runs this observer first, and then
		// replaces the empty tip with a retry.
		strategyAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();

				if (strategyAdapter.getCount() > 0) {
					vs_box.setDisplayedChild(1);
				} else {
					vs_box.setDisplayedChild(0);
					latv_load_and_tip.showTip(R.string.msg_data_empty);
				}
			};
		});

		// 读取本地缓存数据
		@SuppressWarnings({ "unchecked" })
		List<Strategy> cacheList = (List<Strategy>) FileUtil.readObj(this,
				Constant.CACHE_FILE_STRATEGY_LIST);
		// Cached rows are shown before the network answers. A successful page 1 with items clears
		// them in onPostExecute.
		if (cacheList != null) {
			strategyAdapter.addAll(cacheList);
		}
		lv_data.setAdapter(strategyAdapter);
		getStrategyListTask = new GetStrategyListTask();
		getStrategyListTask.execute();
	}

	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		// INVISIBLE rather than GONE, so the hidden button still takes its place in the title bar.
		btn_right.setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.strategy);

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

		// Starts on the load/tip view until the adapter observer sees data.
		vs_box.setDisplayedChild(0);

		latv_load_and_tip = (LoadAndTipView) findViewById(R.id.latv_load_and_tip);
		latv_load_and_tip.showLoading();
		latv_load_and_tip.setOnRetryListener(this);

		lv_data = (StickyListHeadersListView) findViewById(R.id.lv_data);
		footerView = new LoadMoreView(this);
		footerView.setOnRetryListener(this);

		// Added here for the first load. onPostExecute removes it when no more pages exist, and
		// onPreExecute adds it back for a fresh lastPage.
		lv_data.addFooterView(footerView);
		lv_data.setOnItemClickListener(this);
		lv_data.setOnScrollListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue shared by the image loader and cancels the running task, so that task
		// ends in onCancelled and not in onPostExecute.
		mRequestQueue.stop();
		if (getStrategyListTask != null)
			getStrategyListTask.cancel(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_selector_scenic:
			switch (openState) {
			case OPEN_STATE_NONE:
				openSelecotorScenic();
				break;
			case OPEN_STATE_SCENIC:
				closeSelector();
				break;
			case OPEN_STATE_FOOD:
				openSelecotorScenic();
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
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Slides the open grid up by its own height over 300 ms and sets it to GONE when the animation
	 * ends. openState and the button backgrounds are reset at once, not after the animation.
	 */
	private void closeSelector() {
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

		if (animView != null) {
			final View view = animView;

			// 用来移动指定控件
			Animation anim_close = new TranslateAnimation(0f, 0f, 0f,
					-animView.getHeight());
			anim_close.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});

			// 设置动画移动的方案，可以输入系统提供的常量类
			anim_close.setInterpolator(AnimationUtils.loadInterpolator(this,
					android.R.anim.decelerate_interpolator));
			// 设置动画移动的时间
			anim_close.setDuration(300);
			animView.startAnimation(anim_close);
		}

		openState = OPEN_STATE_NONE;
		btn_selector_scenic.setBackgroundResource(R.drawable.sort_close);
		btn_selector_food.setBackgroundResource(R.drawable.type_close);
	}

	/**
	 * Hides the food grid at once without animation, then slides the scenic grid from minus its
	 * height down to 0. The food button is reset to its closed background.
	 */
	private void openSelecotorScenic() {
		gv_selector_food.setVisibility(View.GONE);
		gv_selector_scenic.setVisibility(View.VISIBLE);

		Animation anim_move_down = new TranslateAnimation(0f, 0f,
				-gv_selector_scenic.getHeight(), 0f);
		anim_move_down.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		anim_move_down.setDuration(300);
		gv_selector_scenic.startAnimation(anim_move_down);

		openState = OPEN_STATE_SCENIC;
		btn_selector_scenic
				.setBackgroundResource(R.drawable.layer_sort_open_bg);
		btn_selector_food.setBackgroundResource(R.drawable.type_close);
	}

	/**
	 * Mirror of openSelecotorScenic with the two grids and buttons swapped.
	 */
	private void openSelecotorFood() {
		gv_selector_scenic.setVisibility(View.GONE);
		gv_selector_food.setVisibility(View.VISIBLE);

		Animation anim_move_down = new TranslateAnimation(0f, 0f,
				-gv_selector_food.getHeight(), 0f);
		anim_move_down.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		anim_move_down.setDuration(300);
		gv_selector_food.startAnimation(anim_move_down);

		openState = OPEN_STATE_FOOD;
		btn_selector_food.setBackgroundResource(R.drawable.layer_type_open_bg);
		btn_selector_scenic.setBackgroundResource(R.drawable.sort_close);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List rows arrive from the inner wrapped list, which has no id. That is why this case
		// checks that the parent is lv_data's wrapped list.
		switch (parent.getId()) {
		case View.NO_ID:
			if (lv_data.getWrappedList() != parent) {
				break;
			}
			// The footer row sits at position getCount(), so this range check keeps a footer click
			// from opening a detail screen.
			if (position < 0 || position >= strategyAdapter.getCount()) {
				break;
			}
			Strategy strategy = (Strategy) strategyAdapter.getItem(position);
			Intent intent = new Intent(this, StrategyDetailActivity.class);
			intent.putExtra("id", strategy.id);
			intent.putExtra("name", strategy.name);
			startActivity(intent);
			break;
		case R.id.gv_selector_scenic:
			Category c = (Category) scenicAdapter.getItem(position);
			btn_selector_scenic.setText(c.name);
			String newCategory = c.id;
			// Choosing the category that is already selected only closes the grid, with no reload.
			if (!StringUtil.isEquals(newCategory, selectType)) {
				selectType = newCategory;
				reloadData();
			}
			closeSelector();
			break;
		case R.id.gv_selector_food:
			Category c2 = (Category) foodAdapter.getItem(position);
			btn_selector_food.setText(c2.name);
			String newCategory2 = c2.id;
			if (!StringUtil.isEquals(newCategory2, selectType)) {
				selectType = newCategory2;
				reloadData();
			}
			closeSelector();
		default:
			break;
		}
	}

	/**
	 * Uses a new adapter and observer instead of clearing the old one. It resets lastPage so the
	 * next request starts again after a fresh page. The old task is cancelled before the field is
	 * reassigned, so its later onCancelled sees a different task and leaves the footer alone.
	 */
	private void reloadData() {
		strategyAdapter = new StrategyAdapter(this);
		strategyAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();

				if (strategyAdapter.getCount() > 0) {
					vs_box.setDisplayedChild(1);
				} else {
					vs_box.setDisplayedChild(0);
					latv_load_and_tip.showTip(R.string.msg_data_empty);
				}
			};
		});
		lv_data.setAdapter(strategyAdapter);
		lv_data.scrollBy(0, 0);

		latv_load_and_tip.showLoading();
		lastPage = new Page<Strategy>();

		if (getStrategyListTask != null) {
			getStrategyListTask.cancel(true);
		}

		getStrategyListTask = new GetStrategyListTask();
		getStrategyListTask.execute();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// True exactly while a grid is open. onTouch then closes the grid on the next touch-down.
		return OPEN_STATE_NONE != openState;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部时加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == lv_data.getCount() - 1) {
			// Skipped while the footer shows a load in progress, and when the last page reports no
			// more data.
			if (footerView.isLoading()) {
				return;
			}

			if (lastPage != null && !lastPage.hasMore()) {
				return;
			}

			getStrategyListTask = new GetStrategyListTask();
			getStrategyListTask.execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// do nothing
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.vs_box:
			switch (event.getAction()) {
			// Only a touch-down reacts, and it is consumed (true) only when it closed a grid.
			case MotionEvent.ACTION_DOWN: {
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
			}
			default:
				break;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Most recently started task. Every start replaces it, and onCancelled compares against it.
	 */
	private GetStrategyListTask getStrategyListTask;

	/**
	 * 获取分页数据
	 */
	private class GetStrategyListTask extends
			AsyncTask<Void, Void, PageResult<Strategy>> {

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after a cancel, so the footer leaves the loading state
			// that onPreExecute put it in, unless a newer task has taken over the footer.
			if (getStrategyListTask == this)
				footerView.setLoadingSuccess(true);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// A fresh lastPage, as after reloadData, has pageNumber 0 here. In that case the
			// footer is re-added if an earlier last page removed it.
			if (lastPage.pageNumber == 0
					&& lv_data.getFooterViewsCount() == 0) {
				lv_data.addFooterView(footerView);
			}
			footerView.startLoading();
			// Called on every page, but the load/tip view stays behind the list while the flipper
			// shows child 1.
			latv_load_and_tip.showLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(PageResult<Strategy> result) {
			// A null result comes from an AppException in doInBackground. On failure lastPage is
			// left unchanged, so a retry requests the same page again.
			if (result == null || result.resultCode != Result.SUCCESS) {
				strategyAdapter.notifyDataSetChanged();
				latv_load_and_tip.showRetry();
				footerView.setLoadingFail();
				return;
			}

			lastPage = result.page;
			// Only a non-empty page 1 replaces the rows already shown, including cached ones, and
			// rewrites the cache. An empty page 1 leaves cached rows in place and writes nothing.
			if (lastPage.pageNumber == 1 && lastPage.list.size() > 0) {
				strategyAdapter.clear();

				// 缓存第一页数据到本地
				FileUtil.writeObj(StrategyActivity2.this, Constant.CACHE_FILE_STRATEGY_LIST,
						lastPage.list);
			}

			if (strategyAdapter.getCount() == 0) {
			}

			strategyAdapter.addAll(lastPage.list);
			// The footer reports whether more pages exist, and after the last page the footer is
			// removed from the list.
			footerView.setLoadingSuccess(lastPage.hasMore());
			if (!lastPage.hasMore()) {
				lv_data.removeFooterView(footerView);
			}
		}

		@Override
		protected PageResult<Strategy> doInBackground(Void... params) {
			// Stays null when Api throws AppException. Any other exception is not caught here.
			PageResult<Strategy> page = null;
			try {
				// With lastPage.pageNumber 2 this asks for page 3 at the same page size and the
				// current selectType.
				page = Api.getStrageryList(lastPage.pageNumber + 1,
						lastPage.pageSize, selectType);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return page;
		}
	}

	@Override
	public void onRetry() {
		// Shared by the load/tip view and the footer. It requests lastPage.pageNumber + 1, which
		// after a failure is the page that failed.
		getStrategyListTask = new GetStrategyListTask();
		getStrategyListTask.execute();
	}
}
