/*
 * Lists the logged-in user's favorite points of one type, fetched from the server by
 * GetFavoriteList; the type id and the title come from intent extras. A ViewSwitcher flips between
 * the list (child 0) and a load-and-tip view (child 1), which shows loading, an empty or
 * login-required tip, or a retry prompt. A successful fetch also writes the favorites to the local
 * FavoriteDao. When the user returns from a point's detail screen, onResume checks that DAO and
 * drops the point if it is no longer stored. Retrying re-runs the same fetch with the same user id
 * and type.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.bean.DataResult;
import com.velronor.tour.bean.Favorite;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.User;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.db.dao.FavoriteDao;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.PointInfoAdapter;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.OnRetryListener;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnRetryListener {
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_TYPEID = "typeId";

	private Button btn_right;
	private LoadAndTipView latv_load_and_tip;
	private ListView lv_data;
	private PointInfoAdapter mListAdapter;
	private ViewSwitcher vs_box;
	private FavoriteDao fDao;
	private RequestQueue mRequestQueue;
	/**
	 * The type id from EXTRA_TYPEID; it is sent as the second request parameter on both the first
	 * load and each retry.
	 */
	private String type = null;
	/**
	 * Stays null when nobody is logged in; in that case no fetch is started and the login-required
	 * tip is shown instead.
	 */
	private User loginUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_list);

		initView();
		initData();
	}

	private void initView() {
		// This queue is handed to the adapter and stopped in onDestroy.
		mRequestQueue = Volley.newRequestQueue(this);
		setBgResource(R.drawable.activity_bg_06, R.drawable.title_bar_bg_06);
		findViewById(R.id.btn_left).setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(R.string.edit);
		btn_right.setVisibility(View.INVISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra(EXTRA_NAME));

		vs_box = (ViewSwitcher) findViewById(R.id.vs_box);
		latv_load_and_tip = (LoadAndTipView) findViewById(R.id.latv_load_and_tip);
		latv_load_and_tip.setOnRetryListener(this);
		lv_data = (ListView) findViewById(R.id.lv_data);
		mListAdapter = new PointInfoAdapter(this, null, true, null, mRequestQueue);
		// Fires on every notifyDataSetChanged. For example, when onResume removes the last
		// remaining item, the count drops to 0 and the empty tip replaces the list.
		mListAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				if (mListAdapter.getCount() > 0) {
					vs_box.setDisplayedChild(0);
				} else {
					vs_box.setDisplayedChild(1);
					latv_load_and_tip.showTip(R.string.msg_data_empty);
				}
			}

		});
		lv_data.setAdapter(mListAdapter);
		lv_data.setOnItemClickListener(this);
	}

	private void initData() {
		type = getIntent().getStringExtra(EXTRA_TYPEID);
		fDao = new FavoriteDao(this);
		loginUser = AppContext.getInstance().getLoginUser();
		if (loginUser == null) {
			vs_box.setDisplayedChild(1);
			latv_load_and_tip.showTip(R.string.msg_only_loginUser_can_favorite);
		} else {
			// Parameter order is user id, then type, matching params[0] and params[1] in
			// doInBackground.
			new GetFavoriteList().execute(loginUser.id, type);
		}
	}

	/**
	 * Holds the id of the point opened from this list until the next onResume checks it; null
	 * means there is nothing to check.
	 */
	private String clickedId = null;

	@Override
	public void onResume() {
		super.onResume();

		// Drop the item from the list if it was unfavorited in the detail screen
		if (clickedId != null) {
			// A count of 0 means the point is no longer stored locally, so it was unfavorited
			// while the detail screen was open.
			if (fDao.queryCount("id=?", new String[] { clickedId }) == 0) {
				for (PointInfo pi : mListAdapter.getData()) {
					if (pi.id.equals(clickedId)) {
						mListAdapter.getData().remove(pi);
						mListAdapter.notifyDataSetChanged();
						// Breaking right after the removal stops the for-each loop before its
						// iterator can see the modified list and throw
						// ConcurrentModificationException.
						break;
					}
				}
			}
			// Cleared on every path so later resumes, such as returning from another app, don't
			// repeat the check.
			clickedId = null;
		}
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
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PointInfo info = (PointInfo) mListAdapter.getItem(position);
		Intent it = new Intent(FavoriteListActivity.this, PointInfoActivity.class);

		// Recorded before starting the detail screen so the following onResume knows which point
		// to recheck.
		clickedId = info.id;
		it.putExtra("id", info.id);
		it.putExtra("name", info.name);
		it.putExtra("type", info.type);
		startActivity(it);
	}

	private class GetFavoriteList extends AsyncTask<String, Void, DataResult<PointInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			vs_box.setDisplayedChild(1);
			latv_load_and_tip.showLoading();
		}

		@Override
		protected void onPostExecute(DataResult<PointInfo> result) {
			if (result != null && result.resultCode == Result.SUCCESS) {
				if (result.list != null && result.list.size() > 0) {
					vs_box.setDisplayedChild(0);
					mListAdapter.addAll(result.list);
					// Turns each fetched point into a Favorite carrying its id (as mid) and type,
					// then saves the whole set through replaceList into the local store that
					// onResume queries.
					List<Favorite> favoriteList = new ArrayList<Favorite>(result.list.size());

					for (int i = 0; i < result.list.size(); i++) {
						Favorite f = new Favorite();
						f.mid = result.list.get(i).id;
						f.type = result.list.get(i).type;
						favoriteList.add(f);
					}
					fDao.replaceList(favoriteList);
				} else {
					vs_box.setDisplayedChild(1);
					latv_load_and_tip.showTip(R.string.msg_favorite_list_empty);
				}
			} else {
				vs_box.setDisplayedChild(1);
				latv_load_and_tip.showRetry();
			}
		}

		@Override
		protected DataResult<PointInfo> doInBackground(String... params) {
			DataResult<PointInfo> result = null;
			try {
				result = Api.getFavoriteList(params[0], params[1]);
			} catch (AppException e) {
				e.printStackTrace();
			}

			return result;
		}
	}

	@Override
	public void onRetry() {
		// Re-fetches with the same user id and type that initData used.
		new GetFavoriteList().execute(loginUser.id, type);
	}
}
