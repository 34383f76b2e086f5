/*
 * Shows the detail of one line passed in as an intent extra. GetDetail loads the line's day-by-day
 * points from Api and fills a sticky-header list; when a map exists, it also puts a marker on each
 * point. vs_box child 0 holds the loading/tip view, child 1 the list and child 2 the map, and the
 * right title button flips between list and map once data exists. Tapping a list row or a marker's
 * info window opens PointInfoActivity for that point. The activity also acts as the map's location
 * source: it passes one network fix to the map and then stops updates.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.bean.DataResult;
import com.velronor.tour.bean.DayLine;
import com.velronor.tour.bean.Line;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.bean.Result;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.MyImageCache;
import com.velronor.tour.comm.util.AMapUtil;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.DayLineDetailAdapter;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.OnRetryListener;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LineDetail2Activity extends BaseFragmentActivity implements
		View.OnClickListener, OnRetryListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, LocationSource,
		AMapLocationListener, AdapterView.OnItemClickListener, AMap.OnMapClickListener {
	/**
	 * Tags for the view that switchListOrMap is showing; showType starts on the list.
	 */
	private static final int SHOW_TYPE_INFO = 21;
	private static final int SHOW_TYPE_MAP = 22;
	private ViewFlipper vs_box;
	private Button btn_right;
	private Line line;
	private LoadAndTipView latv_load_and_tip;
	private RequestQueue mRequestQueue;
	private DayLineDetailAdapter mAdapter;
	private TextView tv_title;
	public static final String EXTRA_LINE = "line";
	private StickyListHeadersListView listView;
	private int showType = SHOW_TYPE_INFO;
	private AMap aMap;
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Single views reused by the info window callbacks; render rewrites their text for each marker
	 * before they are returned.
	 */
	private View mWindow;
	private View mContents;
	/**
	 * Markers added in GetDetail, kept so that onMapClick can close their info windows.
	 */
	private List<Marker> displayMarker = new ArrayList<Marker>();
	/**
	 * Lets activate ignore the first call it receives; only later calls start location updates.
	 */
	private boolean isFirstIn = true;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs first because initData writes into tv_title, listView and vs_box, which
		// initView looks up.
		setContentView(R.layout.activity_line_detail2);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue created in initData, and location updates still waiting for a
		// fix.
		mRequestQueue.stop();
		deactivate();
	}

	private void initData() {
		// The caller must supply the line extra; its name fills the title and GetDetail sends its
		// id.
		line = (Line) getIntent().getSerializableExtra(EXTRA_LINE);
		tv_title.setText(line.name);

		// Adapter images are fetched through this queue, with MyImageCache in the app cache
		// directory; onDestroy stops the queue.
		mRequestQueue = Volley.newRequestQueue(this);
		ImageLoader.ImageCache imageCache = new MyImageCache(getCacheDir());
		ImageLoader mImageLoader = new ImageLoader(mRequestQueue, imageCache);
		mAdapter = new DayLineDetailAdapter(this, mHandler, mImageLoader);
		mAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				// Any rows switch to the list child; an empty result shows the empty-data tip on
				// child 0.
				if (mAdapter.getCount() > 0) {
					vs_box.setDisplayedChild(1);
				} else {
					vs_box.setDisplayedChild(0);
					latv_load_and_tip.showTip(R.string.msg_data_empty);
				}
			}
		});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		new GetDetail().execute();
	}

	private void initView() {
		findViewById(R.id.activity_layout).setBackgroundResource(
				R.drawable.activity_bg_02);
		findViewById(R.id.title_bar).setBackgroundResource(
				R.drawable.title_bar_bg_02);

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(R.string.location);
		tv_title = (TextView) findViewById(R.id.tv_title);

		vs_box = (ViewFlipper) findViewById(R.id.vs_box);
		vs_box.setDisplayedChild(0);

		latv_load_and_tip = (LoadAndTipView) findViewById(R.id.latv_load_and_tip);
		latv_load_and_tip.setOnRetryListener(this);

		listView = (StickyListHeadersListView) findViewById(R.id.section_list_view);
		aMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		// Controls, listeners and the location source are registered only when AMapUtil.checkReady
		// accepts the map.
		if (AMapUtil.checkReady(this, aMap)) {
			setUpMap();
		}
		// Inflated without a parent; they reach the map only through getInfoWindow and
		// getInfoContents.
		mWindow = getLayoutInflater()
				.inflate(R.layout.custom_info_window, null);
		mContents = getLayoutInflater().inflate(R.layout.custom_info_contents,
				null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// The map toggle is ignored until the detail has loaded rows, since child 0 shows the
			// loader or retry until then.
			if(mAdapter.getCount() != 0)
				switchListOrMap();
			break;
		}
	}

	@Override
	public void onRetry() {
		new GetDetail().execute();
	}

	private class GetDetail extends AsyncTask<Void, Void, DataResult<Line>> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Each run, retries included, starts from child 0 so the loader replaces whatever was
			// shown.
			vs_box.setDisplayedChild(0);
			latv_load_and_tip.showLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(DataResult<Line> result) {
			if (result == null || result.resultCode != Result.SUCCESS) {
				// On failure the screen stays on child 0, and the retry control calls onRetry,
				// which runs GetDetail again.
				latv_load_and_tip.showRetry();
			} else {
				// On SUCCESS, result.data and its dayLines must be non-null, since they are read
				// here without checks.
				mAdapter.getData().addAll(result.data.dayLines);
				mAdapter.notifyDataSetChanged();
				if (mAdapter.getCount() > 0)
					vs_box.setDisplayedChild(1);
				// Points are flattened in day order. The camera centres on the first point at zoom
				// 12, and every point gets a marker, when there is a map.
				List<PointInfo> points = new ArrayList<PointInfo>();
				for (DayLine dl : result.data.dayLines) {
					points.addAll(dl.pointList);
				}

				for (int i = 0; aMap != null && i < points.size(); i++) {
					PointInfo pi = points.get(i);
					LatLng ll = new LatLng(pi.geo.latitude, pi.geo.longitude);
					if(i == 0){
						CameraPosition cp = new CameraPosition.Builder()  
				        .target(ll)  
				        .zoom(12)
				        .build();  
						CameraUpdate update = CameraUpdateFactory.newCameraPosition(cp);
						aMap.moveCamera(update);
					}
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_markicon));
					markerOptions.position(ll);
					markerOptions.title(pi.name);
					markerOptions.snippet(pi.address);
					Marker marker = aMap.addMarker(markerOptions);
					displayMarker.add(marker);
					marker.setObject(pi);
				}
			}
		}

		@Override
		protected DataResult<Line> doInBackground(Void... params) {
			DataResult<Line> result = null;
			try {
				result = Api.getLineDetail(line.id);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions for which the adapter returns no PointInfo are ignored.
		PointInfo info = mAdapter.getPointInfoByPosition(position);
		if (info != null) {
			Intent it = new Intent(this, PointInfoActivity.class);
			it.putExtra("id", info.id);
			it.putExtra("name", info.name);
			it.putExtra("type", info.type);
			startActivity(it);
		}
	}

	private void switchListOrMap() {
		// Each call swaps the two views: from the list it shows child 2 and labels the button as
		// list; from the map it shows child 1 and labels it location.
		if (showType == SHOW_TYPE_INFO) {
			btn_right.setText(R.string.list);
			vs_box.setDisplayedChild(2);
			showType = SHOW_TYPE_MAP;
		} else {
			btn_right.setText(R.string.location);
			vs_box.setDisplayedChild(1);
			showType = SHOW_TYPE_INFO;
		}

	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Registers this activity for marker clicks, info window clicks and info window views, and
		// as the location source, so enabling my-location makes the map call activate and
		// deactivate here.
		aMap.getUiSettings().setZoomControlsEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.getUiSettings().setCompassEnabled(true);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);

		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);
		aMap.setOnMapClickListener(this);
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public void render(Marker marker, View view) {
		// Title and snippet hold the point name and address that GetDetail set on the marker.
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		titleUi.setText(title);
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		snippetUi.setText(snippet);
	}

	@Override
	public View getInfoContents(Marker marker) {

		render(marker, mContents);
		return mContents;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Both info window callbacks fill their own cached view with the same title and snippet.
		render(marker, mWindow);
		return mWindow;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// GetDetail attached this object, so it is the PointInfo the marker was built from.
		PointInfo info = (PointInfo) marker.getObject();
		Intent it = new Intent(this, PointInfoActivity.class);
		it.putExtra("id", info.id);
		it.putExtra("name", info.name);
		it.putExtra("type", info.type);
		startActivity(it);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default handling of marker clicks.
		return false;
	}

	/**
	 * 定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The first activation is used up without storing the listener or requesting updates.
		if (isFirstIn) {
			isFirstIn = false;
		} else {
			mListener = listener;
			// deactivate destroys and nulls the manager, so each activation after it gets a new
			// instance.
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy
						.getInstance(LineDetail2Activity.this);
			}
			// 参数：定位provider、最短时间间隔（毫秒）、距离间隔（米）、定位监听者
			mAMapLocationManager.requestLocationUpdates(
					LocationProviderProxy.AMapNetwork, 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Clearing the listener makes onLocationChanged drop any fix that arrives later.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// After the first fix reaches the map, updates stop, so the position is shown once rather
		// than tracked.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			deactivate();
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Closes every info window opened from this activity's markers when the map background is
		// tapped.
		for (Marker marker : displayMarker) {
			marker.hideInfoWindow();
		}
	}

}
