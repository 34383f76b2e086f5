/*
 * Shows a paged list of lines. Rows cached from an earlier visit are displayed at once, then
 * GetLineListTask fetches pages from Api one at a time, each request asking for the page after
 * lastPage. A DataSetObserver switches vs_box between the list and the load/tip view whenever the
 * adapter changes. A page numbered 1 replaces the list and the cache, and later pages are
 * appended. The footer is removed once the server reports no more pages. Scrolling to the footer
 * while idle, or tapping a retry control, starts the next fetch.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.velronor.tour.ui.adapter.LineAdapter3;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.LoadMoreView;
import com.velronor.tour.ui.widget.OnRetryListener;

import java.util.List;

public class LineActivity3 extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, OnRetryListener, AbsListView.OnScrollListener {
	/**
	 * Last page the server returned; its pageNumber and pageSize drive the next request, and each
	 * successful result replaces it.
	 */
	private Page<Line> lastPage = new Page<Line>();
	private LoadAndTipView latv_load_and_tip;
	private ViewSwitcher vs_box;
	private ListView lv_data;
	private LoadMoreView footerView;
	private LineAdapter3 lineAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line3);

		initView();
		initData();
	}

	/**
	 * Runs after initView, because the observer and the list setup use vs_box, latv_load_and_tip
	 * and lv_data.
	 */
	private void initData() {
		lineAdapter = new LineAdapter3(LineActivity3.this);
		lineAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				// Child 0 holds the list and child 1 the loading/tip view, matching initView's
				// choice of child 1 while the first load runs.
				if (lineAdapter.getCount() > 0) {
					vs_box.setDisplayedChild(0);
				} else {
					vs_box.setDisplayedChild(1);
					latv_load_and_tip.showTip(R.string.msg_data_empty);
				}
			}
		});

		@SuppressWarnings("unchecked")
		List<Line> cacheList = (List<Line>) FileUtil.readObj(
				LineActivity3.this, Constant.CACHE_FILE_LINE_LIST);
		// Cached rows fill the screen before any network result arrives; the first successful
		// page-1 response clears them.
		if (null != cacheList) {
			lineAdapter.getData().addAll(cacheList);
			lineAdapter.notifyDataSetChanged();
		}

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
		vs_box.setDisplayedChild(1);

		latv_load_and_tip = (LoadAndTipView) findViewById(R.id.latv_load_and_tip);
		latv_load_and_tip.showLoading();
		latv_load_and_tip.setOnRetryListener(this);

		lv_data = (ListView) findViewById(R.id.lv_data);

		footerView = new LoadMoreView(this);
		footerView.setOnRetryListener(this);
		lv_data.addFooterView(footerView);
		lv_data.setOnItemClickListener(this);
	}

	@Override
	public void onRetry() {
		new GetLineListTask().execute();
	}

	private class GetLineListTask extends
			AsyncTask<Void, Void, PageResult<Line>> {

		@Override
		protected void onCancelled() {
			footerView.setLoadingSuccess(true);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// The footer is dropped when the last page arrives, and it is re-added only while
			// lastPage has page number 0.
			if (lastPage.pageNumber == 0 && lv_data.getFooterViewsCount() == 0) {
				lv_data.addFooterView(footerView);
			}
			footerView.startLoading();
			latv_load_and_tip.showLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(PageResult<Line> result) {
			// Set to failed first, so an empty or error response leaves the footer in its failed
			// state, where its retry listener restarts the task; a success overwrites this just
			// below.
			footerView.setLoadingFail();
			if (result == null || result.resultCode != Result.SUCCESS) {
				// With rows already shown, the error stays in the footer; the full-screen retry
				// appears only when the list is empty.
				if (lineAdapter.getCount() == 0) {
					latv_load_and_tip.showRetry();
				}
			} else {
				lastPage = result.page;
				footerView.setLoadingSuccess(null != lastPage
						&& lastPage.hasMore());

				// A first page means a fresh load, so the displayed rows and the cache are
				// discarded before the new rows are added.
				if (null == lastPage || lastPage.pageNumber == 1) {
					lineAdapter.getData().clear();
					FileUtil.writeObj(LineActivity3.this, Constant.CACHE_FILE_LINE_LIST, null);
				}

				// The cache file is overwritten with this page's items only, so after pages 1 and
				// 2 have loaded it holds just page 2's rows.
				if (null != lastPage && null != lastPage.list
						&& lastPage.list.size() > 0) {
					FileUtil.writeObj(LineActivity3.this, Constant.CACHE_FILE_LINE_LIST,
							lastPage.list);
				}

				if (null != lastPage && null != lastPage.list) {
					lineAdapter.getData().addAll(lastPage.list);
				}

				if (null != lastPage && !lastPage.hasMore()) {
					lv_data.removeFooterView(footerView);
				}
				lineAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected PageResult<Line> doInBackground(Void... params) {
			PageResult<Line> page = null;
			try {
				page = Api.getLineList(lastPage.pageNumber + 1,
						lastPage.pageSize);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return page;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer takes the position after the last data row, for example position 20 when
		// there are 20 rows, so this check keeps footer taps away from getData().
		if (position >= 0 && position < lineAdapter.getData().size()) {
			Line line = lineAdapter.getData().get(position);
			if (line != null) {
				Intent intent = new Intent(this, LineDetail2Activity.class);
				intent.putExtra(LineDetail2Activity.EXTRA_LINE, line);
				startActivity(intent);
			}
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
			// getCount includes the footer, so the last visible position equals getCount() - 1
			// only when the footer is on screen; with 20 rows that is position 20.
			if (view.getLastVisiblePosition() == lv_data.getCount() - 1
					&& !footerView.isLoading()) {
				if (lastPage == null || lastPage.hasMore()) {
					new GetLineListTask().execute();
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
