/*
 * Shows a paged list of lines under sticky section headers and opens a detail screen for a tapped
 * row. initData shows any cached list first and then starts GetLineListTask. That task requests
 * the page after lastPage off the UI thread, then appends the rows, rewrites the cache file and
 * updates the load-more footer. A DataSetObserver switches the ViewSwitcher between the list and a
 * loading/tip view. More pages load when scrolling stops on the final row, including footer and
 * header views, or when retry is pressed.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velronor.tour.R;
import com.velronor.tour.bean.Line;
import com.velronor.tour.bean.Page;
import com.velronor.tour.bean.PageResult;
import com.velronor.tour.bean.Result;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.util.FileUtil;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.LineAdapter2;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.LoadMoreView;
import com.velronor.tour.ui.widget.OnRetryListener;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@Deprecated
public class LineActivity2 extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, OnRetryListener,
		AbsListView.OnScrollListener {

	private ViewSwitcher vs_box;
	private LoadAndTipView latv_load_and_tip;
	
	private StickyListHeadersListView lv_data;
	private LoadMoreView footerView;
	
	/**
	 * The last page the server returned; the next request uses its pageNumber plus one and its
	 * pageSize, and pageNumber 0 means nothing has been loaded yet.
	 */
	private Page<Line> lastPage = new Page<>();
	private LineAdapter2 lineAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line2);
		initView();
		initData();
	}
	
	private void initData() {
		lineAdapter = new LineAdapter2(this);
		// Runs on every notifyDataSetChanged: child 0 shows the list when rows exist; otherwise
		// child 1 shows the empty-data tip.
		lineAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				if (lineAdapter.getCount() > 0)
					vs_box.setDisplayedChild(0);
				else {
					vs_box.setDisplayedChild(1);
					latv_load_and_tip.showTip(R.string.msg_data_empty);
				}
			}
		});
		@SuppressWarnings("unchecked")
		List<Line> cacheList = (List<Line>) FileUtil.readObj(this, Constant.CACHE_FILE_LINE_LIST);
		// Cached rows fill the list at once while the first network page is fetched.
		if(cacheList != null) {
			lineAdapter.getData().addAll(cacheList);
			lineAdapter.notifyDataSetChanged();
		}
		// The scroll listener goes on the list itself, so onScrollStateChanged sees the list's
		// scroll state.
		lv_data.setOnScrollListener(this);
		lv_data.setAdapter(lineAdapter);
		new GetLineListTask().execute();
	}
	
	private void initView() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.line);
		setBgResource(R.drawable.activity_bg_02, R.drawable.title_bar_bg_02);
		
		vs_box = (ViewSwitcher) findViewById(R.id.vs_box);
		// Starts on the tip child, with its loading indicator, until the observer sees rows.
		vs_box.setDisplayedChild(1);
		
		latv_load_and_tip = (LoadAndTipView) findViewById(R.id.latv_load_and_tip);
		latv_load_and_tip.showLoading();
		latv_load_and_tip.setOnRetryListener(this);
		
		lv_data = (StickyListHeadersListView) findViewById(R.id.lv_data);
		footerView = new LoadMoreView(this);
		footerView.setOnRetryListener(this);
		lv_data.addFooterView(footerView);
		lv_data.setOnItemClickListener(this);
	}

	@Override
	public void onRetry() {
		// Both the tip view and the footer call this; it requests the page after lastPage, so the
		// page that failed is requested again.
		new GetLineListTask().execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps beyond the data, such as on the footer row, do nothing.
		if (position < 0 || position >= lineAdapter.getData().size())
			return;
		Line line = lineAdapter.getData().get(position);
		if (line != null) {
			Intent intent = new Intent(this, LineDetail2Activity.class);
			intent.putExtra("line", line);
			startActivity(intent);
		}
	}
    
	private class GetLineListTask extends AsyncTask<Void, Void, PageResult<Line>> {
		@Override
		protected void onCancelled() {
			footerView.setLoadingSuccess(true);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// The footer is removed after the final page and is put back only before the first
			// page is loaded, if the list has none.
			if (lastPage.pageNumber == 0
					&& lv_data.getFooterViewsCount() == 0)
				lv_data.addFooterView(footerView);
			footerView.startLoading();
			// The tip view also shows loading, which is only visible while the switcher shows
			// child 1, such as when the list is empty.
			latv_load_and_tip.showLoading();
			super.onPreExecute();
		}

		@Override
		protected PageResult<Line> doInBackground(Void... params) {
			PageResult<Line> page = null;
			try {
				// An AppException is logged and null returned, which onPostExecute handles as a
				// failed load.
				page = Api.getLineList(lastPage.pageNumber + 1, lastPage.pageSize);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return page;
		}

		@Override
		protected void onPostExecute(PageResult<Line> result) {
			// The failed footer state is set first; a successful result overrides it through
			// setLoadingSuccess below.
			footerView.setLoadingFail();
			if (result == null || result.resultCode != Result.SUCCESS) {
				// The retry screen shows only when the list has no rows at all; with rows present,
				// the footer's failed state offers the retry.
				if (lineAdapter.getCount() == 0) {
					latv_load_and_tip.showRetry();
				}
				return;
			}
			lastPage = result.page;
			footerView.setLoadingSuccess(lastPage != null
					&& lastPage.hasMore());
			// Page 1 means a fresh load: earlier or cached rows are dropped and the cache file is
			// cleared first.
			if (lastPage == null || lastPage.pageNumber == 1) {
				lineAdapter.getData().clear();
				FileUtil.writeObj(LineActivity2.this, Constant.CACHE_FILE_LINE_LIST, null);
			}
			// Each nonempty page overwrites the cache file, which therefore holds the page
			// received last, not every row shown.
			if (lastPage != null && lastPage.list != null
					&& lastPage.list.size() > 0)
				FileUtil.writeObj(LineActivity2.this, Constant.CACHE_FILE_LINE_LIST, lastPage.list);
			if (lastPage != null && lastPage.list != null)
				lineAdapter.getData().addAll(lastPage.list);
			// With no more pages, the footer is removed and the scroll check below starts no
			// further loads.
			if (lastPage != null && !lastPage.hasMore()) {
				lv_data.removeFooterView(footerView);
			}
			lineAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// The target position counts header and footer views as well as adapter rows. Example:
			// 20 rows, one footer and no header give 20 + 1 + 0 - 1 = 20, so the load starts when
			// the footer row at position 20 is the last visible row.
			if (view.getLastVisiblePosition() == (lv_data.getAdapter()
					.getCount() + lv_data.getFooterViewsCount() + lv_data
					.getHeaderViewsCount() - 1)
					&& !footerView.isLoading()
					&& (lastPage == null || lastPage.hasMore())) {
				new GetLineListTask().execute();
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
