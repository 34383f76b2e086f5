/*
 * Shows a paged list of news points in a pull-to-refresh list, first from rows cached on disk and
 * then from pages fetched by the GetInfoList task. Every load starts a GetInfoList that requests
 * the page after lastPage and, on success, replaces lastPage with the page returned. A load can
 * come from the first run, a pull-down, reaching the last row, or a retry. Page 1 clears the
 * adapter and is written back to the cache, and later pages are appended. A data-set observer
 * switches the ViewFlipper between the list and the loading/tip view, depending on whether the
 * adapter has rows.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.bean.Page;
import com.velronor.tour.bean.PageResult;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.bean.Result;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.FileUtil;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.PointInfoAdapter;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.LoadMoreView;
import com.velronor.tour.ui.widget.OnRetryListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 
 * 资讯界面
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRetryListener, AbsListView.OnScrollListener {
	
	/**
	 * Child 0 holds the list and child 1 the loading/tip view; the adapter observer chooses
	 * between them.
	 */
	private ViewFlipper vs_box;
	private PullToRefreshListView pull_refresh_list;
	private ListView lv_data;
	private LoadMoreView footerView;
	private LoadAndTipView latv_load_and_tip;
	
	/**
	 * Page state of the last successful load: its pageNumber and pageSize set the next request,
	 * and hasMore() decides whether reaching the end fetches again.
	 */
	private Page<PointInfo> lastPage = new Page<PointInfo>();  //当前显示的页面
	private PointInfoAdapter adapter;

	private RequestQueue mRequestQueue;
	/** The latest load, cancelled by a pull-down refresh. */
	private AsyncTask<Void, Void, PageResult<PointInfo>> getInfoTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue that initView handed to the adapter.
		mRequestQueue.stop();
	}
	
	private void initData() {
		// Rows that onPostExecute cached from the last page 1 are shown before the network
		// answers; a null read, with no cache yet, just skips them.
		@SuppressWarnings("unchecked")
		List<PointInfo> cacheList = (List<PointInfo>) FileUtil.readObj(this, Constant.CACHE_FILE_NEWS_LIST);
		if(cacheList != null){
			adapter.addAll(cacheList);
		}
		getInfoTask = new GetInfoList().execute();
	}
	
	private void initView() {
		setBgResource(R.drawable.activity_bg_08, R.drawable.title_bar_bg_08);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.info);
		
		vs_box = (ViewFlipper) findViewById(R.id.vs_box);
		// Starts on the loading view until rows arrive.
		vs_box.setDisplayedChild(1);
		latv_load_and_tip = (LoadAndTipView) findViewById(R.id.latv_load_and_tip);
		latv_load_and_tip.showLoading();
		latv_load_and_tip.setOnRetryListener(this);
		
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		//设置刷新模式
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		//设置刷新监听
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Old rows stay visible until page 1 arrives, because onPostExecute clears the
				// adapter only then. A load still running is cancelled so that its later page
				// cannot be appended after page 1 or move lastPage.
				lastPage = new Page<PointInfo>();
				if(getInfoTask != null) {
					getInfoTask.cancel(true);
				}
				getInfoTask = new GetInfoList().execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		//设置滚动监听
		pull_refresh_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Skips while a page or a pull-down refresh is already loading, so two tasks do
				// not fetch the same page from here.
				if(footerView.isLoading() || pull_refresh_list.isRefreshing()) {
					return;
				}
				// A response without a page leaves a new Page here, so another fetch is still allowed.
				if(lastPage == null || lastPage.hasMore() ){
					//查询数据
					getInfoTask = new GetInfoList().execute();
				}
			}
		});
		
		//获取内容ListView
		lv_data = pull_refresh_list.getRefreshableView();
		lv_data.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
		
		//添加FooterView
		footerView = new LoadMoreView(this);
		footerView.setOnRetryListener(this);
		lv_data.addFooterView(footerView);
		
		// Created before the adapter, which takes the queue as an argument.
		mRequestQueue = Volley.newRequestQueue(this);
		
		//设置响应器
		adapter = new PointInfoAdapter(this, null, true, null,mRequestQueue);
		adapter.setShowIcon(true);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				// Runs on each adapter change, so a list left empty after clear() falls back to
				// the empty-data tip.
				if(adapter.getCount() > 0) {
					vs_box.setDisplayedChild(0);
				}else{
					vs_box.setDisplayedChild(1);
					latv_load_and_tip.showTip(R.string.msg_data_empty);
				}
			}
		});
		lv_data.setAdapter(adapter);
		lv_data.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions count header rows, so they are shifted first; the footer's position
		// lands at adapter.getCount() and fails the range check.
		int index = position - lv_data.getHeaderViewsCount();
		if(index >= 0 && index < adapter.getCount()){
			PointInfo info = (PointInfo) adapter.getItem(index);
			Class<?> clazz = BizUtil.getDetailClassByType(info.type);
			Intent intent = new Intent(this, clazz);
			intent.putExtra("id", info.id);
			intent.putExtra("name", info.name);
			intent.putExtra("type", info.type);
			startActivity(intent);
		}
	}

	@Override
	public void onRetry() {
		// Shared by the footer and the load/tip view; lastPage is left unchanged after a failure,
		// so this asks for the same page again.
		getInfoTask = new GetInfoList().execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getAdapter().getCount() -1 && !footerView.isLoading() ){
			if(lastPage == null || lastPage.hasMore() ){
				//查询数据
				getInfoTask = new GetInfoList().execute();
			}
		}
	}
	
/*-------------------------------------------异步任务类--------------------------------------------------*/
	private class GetInfoList extends AsyncTask<Void, Void, PageResult<PointInfo>> {
		@Override
		protected void onCancelled() {
			// A cancelled task never reaches onPostExecute, so the footer is settled here instead.
			footerView.setLoadingSuccess(true);
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The footer is removed after the last page, so it is put back when paging restarts
			// (the pull-to-refresh list has a footer of its own, so the count cannot tell).
			if(lastPage.pageNumber == 0) {
				lv_data.removeFooterView(footerView);
				lv_data.addFooterView(footerView);
			}
			footerView.startLoading();
		}
		@Override
		protected PageResult<PointInfo> doInBackground(Void... params) {
			PageResult<PointInfo> result = null;
			try {
				// Requests the page after lastPage with the same page size: after page 2 it asks
				// for page 3. An AppException is logged and becomes a null result, which
				// onPostExecute handles as a failure.
				result = Api.getPointList(lastPage.pageNumber + 1, 
						lastPage.pageSize, BizUtil.TYPE_NEWS, null, null, null, null, null);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(PageResult<PointInfo> result) {
			// Ends the pull-down spinner on success and failure alike.
			pull_refresh_list.onRefreshComplete();
			if(null != result && result.resultCode == Result.SUCCESS){
				// A response without a page restarts paging from page 1 on the next fetch.
				lastPage = result.page != null ? result.page : new Page<PointInfo>();
				//清除
				if(lastPage.pageNumber == 1){
					adapter.clear();
				}
				//添加
				if(lastPage.list != null && lastPage.list.size() > 0){
					adapter.addAll(lastPage.list);
				}
				//若存在另一页
				if(lastPage.hasMore()){
					footerView.setLoadingSuccess(true);
				}else{
					// With no page after this one, the footer is dropped; onPreExecute puts it
					// back once paging restarts.
					footerView.setLoadingSuccess(false);
					lv_data.removeFooterView(footerView);
				}
				// Only page 1 is written, so the cache file holds the head of the list that
				// initData shows on the next launch.
				if(lastPage.pageNumber == 1){	//如果是第一页那么将缓存存放到文件中
					FileUtil.writeObj(NewsActivity.this, Constant.CACHE_FILE_NEWS_LIST, lastPage.list);
				}
			}else{
				// The notify lets the observer flip to the tip view if no rows are left, and
				// showRetry then replaces its empty-data tip with a retry prompt, so the order
				// matters.
				adapter.notifyDataSetChanged();
				latv_load_and_tip.showRetry();
				footerView.setLoadingFail();
			}
		}
	}
}
