/*
 * Searches points by keyword and lists the matches; tapping a match opens PointInfoActivity for
 * it. The ViewSwitcher vs_box shows the result list as child 0 and the LoadAndTipView as child 1,
 * which covers the loading, empty and retry states. Each search click cancels any SearchTask still
 * running and starts a new one, keeping it in runningTask. Focus changes on the keyword field hide
 * the search-box icon and hint, or show them again.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.velronor.tour.R;
import com.velronor.tour.bean.DataResult;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.bean.Result;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.util.AppUtil;
import com.velronor.tour.comm.util.UIHelper;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.SearchResultAdaper;
import com.velronor.tour.ui.widget.LoadAndTipView;

public class SearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnFocusChangeListener {
	private ViewSwitcher vs_box;
	private EditText et_keyword;
	private TextView tv_empty;
	private ListView lv_searchResult;
	private LoadAndTipView latv_load_and_tip;
	private SearchResultAdaper resultAdapter;

	/**
	 * Holds the most recently started search so that a new search can cancel it before it delivers
	 * stale results.
	 */
	private SearchTask runningTask;
	private int requestHashCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform throws if a window feature is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		initView();
	}

	private void initView() {
		setBgResource(R.drawable.activity_bg_02, R.drawable.title_bar_bg_02);

		et_keyword = (EditText) findViewById(R.id.et_keyword);
		lv_searchResult = (ListView) findViewById(R.id.lv_searchResult);
		vs_box = (ViewSwitcher) findViewById(R.id.vs_box);
		latv_load_and_tip = (LoadAndTipView) findViewById(R.id.latv_load_and_tip);

		latv_load_and_tip.showLoading();
		et_keyword.setOnFocusChangeListener(this);
		lv_searchResult.setOnItemClickListener(this);

		resultAdapter = new SearchResultAdaper(this);
		lv_searchResult.setAdapter(resultAdapter);

		// Starts the adapter with an empty list; the list is filled only by
		// SearchTask.onPostExecute.
		resultAdapter.getData().clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes straight into the adapter's data, which is replaced in full on each
		// successful search.
		PointInfo info = resultAdapter.getData().get(position);
		Intent it = new Intent(this, PointInfoActivity.class);
		// Passes the point's id, name and type to the detail screen under these extra keys.
		it.putExtra("id", info.id);
		it.putExtra("name", info.name);
		it.putExtra("type", info.type);
		startActivity(it);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_keyword:
			if (hasFocus) {
				findViewById(R.id.iv_searchbox_icon).setVisibility(View.GONE);
				findViewById(R.id.tv_searchbox_hint).setVisibility(View.GONE);
			} else {
				// The icon and hint come back only if the field loses focus while still empty, so
				// they never overlap typed text.
				if (et_keyword.getText().toString().length() == 0) {
					findViewById(R.id.iv_searchbox_icon).setVisibility(
							View.VISIBLE);
					findViewById(R.id.tv_searchbox_hint).setVisibility(
							View.VISIBLE);
				}
			}
			break;
		}
	}

	public void onClick(View view) {
		// Only btn_search is handled here; clicks from any other view id do nothing.
		switch (view.getId()) {
		case R.id.btn_search:
			String keyword = et_keyword.getText().toString();
			if (TextUtils.isEmpty(keyword)) {
				UIHelper.showWarnTips(this,
						R.string.msg_search_keyword_cannot_be_empty);
			} else {
				// Hides the soft keyboard so the results area is not covered once the search
				// starts.
				AppUtil.collapseSoftInputMethod(this, et_keyword);
				if (runningTask != null) {
					// Cancelling with interruption means AsyncTask skips onPostExecute for the old
					// task, so only the newest search updates the views.
					runningTask.cancel(true);
				}
				runningTask = new SearchTask();
				runningTask.execute(keyword);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Zero resources turn off the exit animation for this screen.
		overridePendingTransition(0, 0);
	}

	private class SearchTask extends
			AsyncTask<String, Void, DataResult<PointInfo>> {

		@Override
		protected void onPostExecute(DataResult<PointInfo> result) {
			super.onPostExecute(result);

			// There are three outcomes: a non-empty list fills the adapter on child 0; a
			// successful but empty list shows the empty tip; a failure or null result shows retry.
			if (result != null && result.resultCode == Result.SUCCESS) {
				if (result.list != null && result.list.size() > 0) {
					vs_box.setDisplayedChild(0);
					resultAdapter.getData().clear();
					resultAdapter.getData().addAll(result.list);
					resultAdapter.notifyDataSetChanged();
				} else {
					vs_box.setDisplayedChild(1);
					latv_load_and_tip.showTip(R.string.msg_search_result_empty);
				}
			} else {
				vs_box.setDisplayedChild(1);
				latv_load_and_tip.showRetry();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The loading state stays on child 1, and the list page is shown again only when a
			// non-empty result arrives.
			vs_box.setDisplayedChild(1);
			latv_load_and_tip.showLoading();
		}

		@Override
		protected DataResult<PointInfo> doInBackground(String... params) {
			DataResult<PointInfo> result = null;
			try {
				result = Api.search(params[0]);
			} catch (AppException e) {
				e.printStackTrace();
			}

			return result;
		}
	}
}
