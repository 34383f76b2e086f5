/*
 * Shows a paged list of strategy items fetched through Api, filtered by a scenic category chosen
 * from a slide-down grid, and can switch the same list to notes converted into Strategy rows. A
 * single StrategyAdapter3 backs the list for both kinds, and a data-set observer flips vs_box
 * between the loading/tip view and the list. Only one AsyncTask is tracked in curTask: reloadData,
 * loadNote and onRetry replace it, and onScrollStateChanged starts the next strategy page when the
 * list is scrolled to its end. lastPage carries the paging state, since each strategy task
 * requests lastPage.pageNumber + 1. A non-empty first page replaces the rows and is written to a
 * cache file, which initData shows before the first request finishes.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.bean.Category;
import com.velronor.tour.bean.Note;
import com.velronor.tour.bean.NoteResult;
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
import com.velronor.tour.ui.adapter.StrategyAdapter3;
import com.velronor.tour.ui.widget.ExViewFlipper;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.LoadMoreView;
import com.velronor.tour.ui.widget.OnRetryListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 游记/攻略<br>
 * 攻略列表
 * 
 */
public class StrategyActivity3 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ExViewFlipper.OnIterceptTouchEvent, AbsListView.OnScrollListener, OnRetryListener, View.OnTouchListener {
	/**
	 * openState records which selector grid is open; any value other than OPEN_STATE_NONE makes
	 * onInterceptTouchEvent claim touches, and then a down press on vs_box closes the grid.
	 */
	private static final int OPEN_STATE_NONE = 1;
	private static final int OPEN_STATE_SCENIC = 2;
	private static final int OPEN_STATE_FOOD = 3;
	private int openState = OPEN_STATE_NONE;
	private static final int TYPE_STRATEGY = 1;
	private static final int TYPE_NOTE = 2;
	/**
	 * curType decides which task reloadData and onRetry create, and only TYPE_STRATEGY allows
	 * paging triggered by scrolling.
	 */
	private int curType = TYPE_STRATEGY;
	private Button btn_selector_left; // 景点类型
	private Button btn_selector_right; // 美食
	private GridView gv_selector_scenic;
	private GridView gv_selector_food;
	private ExViewFlipper vs_box;
	private LoadAndTipView latv_load_and_tip;
	private ListView lv_data;
	private LoadMoreView footerView;
	private StrategyAdapter3 strategyAdapter;
	private CategoryAdapter scenicAdapter;
	private CategoryAdapter foodAdapter;
	private RequestQueue mRequestQueue;
	private Button btn_right;
	/**
	 * A fresh Page stands for nothing loaded yet; reloadData resets to one so the next request
	 * starts again from its pageNumber + 1.
	 */
	private Page<Strategy> lastPage = new Page<Strategy>();
	/**
	 * Category id passed to Api.getStrageryList; it is null until a category is picked, and the
	 * food button sets it to "-1".
	 */
	private String selectType;
	/**
	 * The one load in flight; each task compares itself with this field in onCancelled, so a
	 * replaced task leaves the footer alone.
	 */
	private AsyncTask curTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_strategy3);

		initView();
		initData();

	}

	/**
	 * Each list starts with a default entry at index 0 named from a string resource, so the grids
	 * have a first cell even without category data.
	 */
	private void initData() {
		List<Category> scenicCategory = new ArrayList<Category>();
		Category defaultScenicCategory = new Category();
		defaultScenicCategory.name = getResources().getString(R.string.defualt_gonglue);
		scenicCategory.add(0, defaultScenicCategory);
		List<Category> foodCategory = new ArrayList<Category>();
		Category defaultFoodCategory = new Category();
		defaultFoodCategory.name = getResources().getString(R.string.youji);
		foodCategory.add(0, defaultFoodCategory);
		// With no root category tree, or no strategy entry in it, the grids hold only their
		// default entries.
		if (BizUtil.rootCategory != null) {
			Category c = BizUtil.rootCategory.get(String.valueOf(BizUtil.TYPE_STRAGERY));
			if (c != null) {
				Map<String, Category> mCategoryMap = c.child;
				// Slot 0 feeds the scenic grid and slot 1 the food list, in the map's value
				// iteration order. With more than two values toArray returns a new, longer array,
				// whose first two slots are used.
				Category[] mCategory = new Category[2];
				mCategory = mCategoryMap.values().toArray(mCategory);
				// toArray into a length-2 array sets the slot after the last value to null, so one
				// child value leaves slot 1 null and none leaves slot 0 null; these checks handle
				// both.
				if (mCategory[0] != null) {
					defaultScenicCategory.name = mCategory[0].name;
					Set<Map.Entry<String, Category>> set = mCategory[0].child.entrySet();
					for (Map.Entry<String, Category> entry : set) {
						scenicCategory.add(entry.getValue());
					}
				}
				if (mCategory[1] != null) {
					defaultFoodCategory.name = mCategory[1].name;
					Set<Map.Entry<String, Category>> set = mCategory[1].child.entrySet();
					for (Map.Entry<String, Category> entry : set) {
						foodCategory.add(entry.getValue());
					}
				}
			}

		}

		// One queue and image loader serve both category adapters; onDestroy stops the queue.
		mRequestQueue = Volley.newRequestQueue(this);
		ImageLoader.ImageCache imageCache = new MyImageCache(getCacheDir());
		ImageLoader mImageLoader = new ImageLoader(mRequestQueue, imageCache);
		scenicAdapter = new CategoryAdapter(this, scenicCategory, mImageLoader);
		gv_selector_scenic.setAdapter(scenicAdapter);
		btn_selector_left.setText(defaultScenicCategory.name);
		foodAdapter = new CategoryAdapter(this, foodCategory, mImageLoader);
		gv_selector_food.setAdapter(foodAdapter);
		btn_selector_right.setText(defaultFoodCategory.name);
		btn_selector_right.setBackgroundResource(R.drawable.note_close);

		strategyAdapter = new StrategyAdapter3(StrategyActivity3.this);
		// Runs after each data-set change: with rows the list (child 1) is shown, otherwise child
		// 0 shows the empty-data tip.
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
			}
		});

		// Cached rows appear at once; when the first fetched page is non-empty,
		// GetStrategyListTask clears them and stores the new page in their place.
		List<Strategy> cacheList = (List<Strategy>) FileUtil.readObj(StrategyActivity3.this, Constant.CACHE_FILE_STRATEGY_LIST);
		if (cacheList != null) {
			strategyAdapter.addAll(cacheList);
		}
		lv_data.setAdapter(strategyAdapter);
		curTask = new GetStrategyListTask();
		curTask.execute();
	}

	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		btn_right = ((Button) findViewById(R.id.btn_right));
		btn_right.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.strategy);
		setBgResource(R.drawable.activity_bg_07, R.drawable.title_bar_bg_07);
		btn_selector_left = (Button) findViewById(R.id.btn_selector_scenic);
		btn_selector_left.setOnClickListener(this);
		btn_selector_right = (Button) findViewById(R.id.btn_selector_food);
		btn_selector_right.setOnClickListener(this);
		gv_selector_scenic = (GridView) findViewById(R.id.gv_selector_scenic);
		gv_selector_scenic.setOnItemClickListener(this);
		gv_selector_food = (GridView) findViewById(R.id.gv_selector_food);
		gv_selector_food.setOnItemClickListener(this);

		vs_box = (ExViewFlipper) findViewById(R.id.vs_box);
		vs_box.setOnIterceptTouchEvent(this);
		vs_box.setOnTouchListener(this);
		vs_box.setDisplayedChild(0);
		latv_load_and_tip = (LoadAndTipView) findViewById(R.id.latv_load_and_tip);
		latv_load_and_tip.showLoading();
		latv_load_and_tip.setOnRetryListener(this);
		lv_data = (ListView) findViewById(R.id.lv_data);
		footerView = new LoadMoreView(this);
		footerView.setOnRetryListener(this);
		// The footer is added once here; GetStrategyListTask.onPreExecute adds it back after it
		// was removed at the last page and paging restarts.
		lv_data.addFooterView(footerView);
		lv_data.setOnItemClickListener(this);
		lv_data.setOnScrollListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with true means onPostExecute will not run, so a finishing load cannot update
		// views of a destroyed activity.
		mRequestQueue.stop();
		if (curTask != null)
			curTask.cancel(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_selector_scenic:
			// The scenic button toggles its grid: closed or food state opens the scenic grid, open
			// scenic state closes it.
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
			// The food button switches to notes; "-1" then differs from any picked scenic id, so a
			// later scenic pick reloads strategies.
			selectType = "-1";
			loadNote();
			closeSelector();
			break;
		}
	}

	/**
	 * 关闭选择列表
	 */
	private void closeSelector() {
		// Finds the grid that is open, if any; with OPEN_STATE_NONE nothing is animated but the
		// state and button background are still reset.
		View animView = null;
		switch (openState) {
		case OPEN_STATE_SCENIC:
			animView = gv_selector_scenic;
			break;
		case OPEN_STATE_FOOD:
			animView = gv_selector_food;
			break;
		}
		if (animView != null) {
			final View view = animView;
			// Slides the grid up by its own height, e.g. a 400 px grid moves from 0 to -400 over
			// 300 ms, and hides it only when the animation ends.
			Animation anim_close = new TranslateAnimation(0, 0, 0, -animView
					.getHeight());
			anim_close.setAnimationListener(new Animation.AnimationListener() {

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
			anim_close.setInterpolator(AnimationUtils.loadInterpolator(this,
					android.R.anim.decelerate_interpolator));
			anim_close.setDuration(300);
			animView.startAnimation(anim_close);
		}
		// The state is reset at once, not at animation end, so touches reach the list again while
		// the grid is still sliding out.
		openState = OPEN_STATE_NONE;
		btn_selector_left.setBackgroundResource(R.drawable.sort_close);
	}

	/**
	 * 打开景点搜索
	 */
	private void openSelecotorScenic() {
		// The other grid is hidden first so only one grid is ever shown; the scenic one then
		// slides down from minus its height to its place.
		gv_selector_food.setVisibility(View.GONE);
		gv_selector_scenic.setVisibility(View.VISIBLE);
		Animation anim_move_down = new TranslateAnimation(0, 0,
				-gv_selector_scenic.getHeight(), 0);
		anim_move_down.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		anim_move_down.setDuration(300);
		gv_selector_scenic.startAnimation(anim_move_down);
		openState = OPEN_STATE_SCENIC;
		btn_selector_left.setBackgroundResource(R.drawable.layer_sort_open_bg);
	}

	/**
	 * 打开美食写中
	 */
	private void openSelecotorFood() {
		// Mirrors openSelecotorScenic for the food grid, leaving the scenic button with its closed
		// background.
		gv_selector_scenic.setVisibility(View.GONE);
		gv_selector_food.setVisibility(View.VISIBLE);
		Animation anim_move_down = new TranslateAnimation(0, 0,
				-gv_selector_food.getHeight(), 0);
		anim_move_down.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.decelerate_interpolator));
		anim_move_down.setDuration(300);
		gv_selector_food.startAnimation(anim_move_down);
		openState = OPEN_STATE_FOOD;
		btn_selector_left.setBackgroundResource(R.drawable.sort_close);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One listener serves both grids and the list, told apart by the parent's id.
		switch (parent.getId()) {
		case R.id.gv_selector_scenic:
			Category c = (Category) scenicAdapter.getItem(position);
			btn_selector_left.setText(c.name);
			final String newCategory = c.id;
			// Only a category different from selectType reloads; picking the current one again
			// just closes the grid.
			if (!StringUtil.isEquals(newCategory, selectType)) {
				selectType = newCategory;
				curType = TYPE_STRATEGY;
				reloadData();
			}
			closeSelector();
			break;
		case R.id.gv_selector_food:
			c = (Category) foodAdapter.getItem(position);
			btn_selector_right.setText(c.name);
			final String nCategory = c.id;
			// Unlike the scenic grid, this pick leaves curType as it is, so the reload creates
			// whichever task curType selects.
			if (!StringUtil.isEquals(nCategory, selectType)) {
				selectType = nCategory;
				reloadData();
			}
			closeSelector();
			break;
		case R.id.lv_data:
			// The bound check skips the footer row, whose position equals getCount(): with 10 rows
			// a tap at position 10 does nothing.
			if (position >= 0 && position < strategyAdapter.getCount()) {
				Strategy strategy = (Strategy) strategyAdapter.getItem(position);
				// Rows with a url open WebViewActivity; note rows carry note.des in url, so they
				// take this path whenever it is non-null.
				if (strategy.url != null) {
					Uri uri = Uri.parse(strategy.url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.putExtra("url", strategy.url);
					intent.putExtra("title", strategy.name);
					intent.setClass(this, WebViewActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, StrategyDetailActivity.class);
					intent.putExtra("id", strategy.id);
					intent.putExtra("name", strategy.name);
					startActivity(intent);
				}
			}
			break;
		}
	}

	private class GetStrategyListTask extends AsyncTask<Object, Object, PageResult<Strategy>> {
		@Override
		protected void onCancelled() {
			// cancel(true) skips onPostExecute, so the footer is reset here instead, unless a newer
			// task has taken over the footer.
			if (curTask == this)
				footerView.setLoadingSuccess(true);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// The footer is re-added only when paging restarts from the first page and it was
			// removed earlier.
			if (lastPage.pageNumber == 0 && lv_data.getFooterViewsCount() == 0) {
				lv_data.addFooterView(footerView);
			}
			footerView.startLoading();
			latv_load_and_tip.showLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(PageResult<Strategy> result) {
			if (result != null && result.resultCode == Result.SUCCESS) {
				lastPage = result.page;
				// Only a non-empty first page clears the adapter, dropping cached or older rows,
				// and overwrites the cache; later pages append.
				if (lastPage.pageNumber == 1 && lastPage.list.size() > 0) {
					strategyAdapter.clear();
					FileUtil.writeObj(StrategyActivity3.this, Constant.CACHE_FILE_STRATEGY_LIST, lastPage.list);
				}
				strategyAdapter.addAll(lastPage.list);
				// With no more pages the footer is removed, and onScrollStateChanged also stops
				// paging through lastPage.hasMore().
				footerView.setLoadingSuccess(lastPage.hasMore());
				if (!lastPage.hasMore()) {
					lv_data.removeFooterView(footerView);
				}
			} else {
				// On failure the observer is re-run first, then showRetry, so the retry prompt
				// replaces the empty-data tip when there are no rows.
				strategyAdapter.notifyDataSetChanged();
				latv_load_and_tip.showRetry();
				footerView.setLoadingFail();
			}
		}

		@Override
		protected PageResult<Strategy> doInBackground(Object... params) {
			PageResult<Strategy> page = null;
			try {
				// An AppException yields null, which onPostExecute treats as failure; lastPage is
				// not advanced, so retry asks for the same page.
				page = Api.getStrageryList(lastPage.pageNumber + 1,
						lastPage.pageSize, selectType);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return page;
		}
	}

	/**
	 * 数据集变化时进行的操作
	 */
	private void reloadData() {
		// Clears rows, resets paging and cancels the running load before starting a new one for
		// curType, keeping the right button's background in step.
		strategyAdapter.clear();
		lv_data.scrollTo(0, 0);
		latv_load_and_tip.showLoading();
		lastPage = new Page<Strategy>();
		if (curTask != null) {
			curTask.cancel(true);
		}
		if (curType == TYPE_NOTE) {
			curTask = new GetNoteListTask();
			btn_selector_right.setBackgroundResource(R.drawable.note_open);
		} else {
			curTask = new GetStrategyListTask();
			btn_selector_right.setBackgroundResource(R.drawable.note_close);
		}
		curTask.execute();
	}
	
	private void loadNote(){
		curType = TYPE_NOTE;
		btn_selector_right.setBackgroundResource(R.drawable.note_open);
		// This task clears the adapter itself when it finishes, replacing the strategy rows. The
		// running load is cancelled, so a strategy page cannot land in the note list.
		if (curTask != null)
			curTask.cancel(true);
		// Notes come in one response; lastPage is left untouched, so the strategy paging state
		// stays as it was.
		curTask = new GetNoteListTask();
		curTask.execute();
		
	}

	/**
	 * 获取游记列表
	 */
	private class GetNoteListTask extends AsyncTask<Object, Object, NoteResult> {
		@Override
		protected void onCancelled() {
			if (curTask == this)
				footerView.setLoadingSuccess(true);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			footerView.startLoading();
			latv_load_and_tip.showLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(NoteResult result) {
			// Rows are cleared before checking the result, so after a failed note load the list is
			// empty and the retry prompt shows.
			strategyAdapter.clear();
			if (result != null && result.resultCode == Result.SUCCESS) {
				if (result.data != null) {
					for (Note note : result.data) {
						// Each Note becomes a Strategy: summary to des, title to name, id to id,
						// and des to url, which decides how a tap opens it.
						Strategy s = new Strategy();
						s.des = note.summary;
						s.name = note.title;
						s.id = note.id;
						s.url = note.des;
						strategyAdapter.add(s);
					}
				}

				// The footer state still follows lastPage.hasMore(), then the footer is removed
				// since notes have no further pages.
				footerView.setLoadingSuccess(lastPage.hasMore());
				lv_data.removeFooterView(footerView);
			} else {
				strategyAdapter.notifyDataSetChanged();
				latv_load_and_tip.showRetry();
				footerView.setLoadingFail();
			}
		}

		@Override
		protected NoteResult doInBackground(Object... params) {
			NoteResult dataResult = null;
			try {
				dataResult = Api.getNotes();
			} catch (AppException e) {
				e.printStackTrace();
			}
			return dataResult;
		}
	}

	/*********** 重写方法 ****************/
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a grid is open the flipper intercepts touches, so they reach onTouch instead of
		// the list below.
		if (OPEN_STATE_NONE != openState) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer: with 20 rows the count is 21, so seeing position 20 while
		// idle, not loading and on strategies with more pages loads the next page.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == lv_data.getCount() - 1
				&& !footerView.isLoading() && curType == TYPE_STRATEGY
				&& (lastPage == null || lastPage.hasMore())) {
			// 下一页
			curTask = new GetStrategyListTask();
			curTask.execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A down press on vs_box while a grid is open closes it and consumes the event, so the
		// list does not get the tap.
		switch (v.getId()) {
		case R.id.vs_box:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (openState) {
				case OPEN_STATE_SCENIC:
					closeSelector();
					return true;
				case OPEN_STATE_FOOD:
					closeSelector();
					return true;
				}
				break;
			}
			break;
		}
		return false;
	}

	@Override
	public void onRetry() {
		// Retry restarts from lastPage, so a failed page is requested again rather than skipped;
		// on the note list it loads the notes again.
		curTask = curType == TYPE_NOTE ? new GetNoteListTask() : new GetStrategyListTask();
		curTask.execute();
	}
}
