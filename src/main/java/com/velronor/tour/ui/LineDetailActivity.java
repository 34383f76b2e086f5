/*
 * Shows one tour line's day-by-day stops as a sectioned list or as markers on a map, starting from
 * the Line passed in the launching intent. initData starts a background fetch of the line detail.
 * Its result fills the list adapter and adds one marker per point, and the camera moves to the
 * first point. The ViewFlipper vs_box holds three children: 0 is the loading/tip view, 1 the list
 * and 2 the map, and the right title button flips between 1 and 2. The activity is the map's
 * location source. From its second activation on, it requests network updates, forwards the first
 * fix to the map and then stops.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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
import com.velronor.tour.ui.adapter.DayLineSectionAdapter;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.OnRetryListener;
import com.velronor.tour.ui.widget.PinnedHeadListView;

import java.util.ArrayList;
import java.util.List;

public class LineDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, OnRetryListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, LocationSource,
		AMapLocationListener, AMap.OnMapClickListener {

	/**
	 * SHOW_TYPE_INFO means the list child (1) is displayed, SHOW_TYPE_MAP the map child (2); only
	 * showType compares against them.
	 */
	private static final int SHOW_TYPE_INFO = 21;
	private static final int SHOW_TYPE_MAP = 22;
	private Button btn_right;
	private TextView tv_title;
	private ViewFlipper vs_box;
	private LoadAndTipView latv_load_and_tip;
	private PinnedHeadListView listView;
	private DayLineSectionAdapter dayLineSectionAdapter;

	private AMap aMap;

	private Line line;
	private int showType = SHOW_TYPE_INFO;

	public static final String EXTRA_LINE = "line";

	private RequestQueue mRequestQueue;
	private Handler mHandler;

	/**
	 * Set by activate and cleared by deactivate, so it is non-null only while a location request
	 * is open.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate, then destroyed and nulled in deactivate, so each request gets a
	 * fresh proxy.
	 */
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Every marker added from the detail result, kept so onMapClick can hide their info windows.
	 */
	private List<Marker> displayMarker = new ArrayList<Marker>();

	/**
	 * One view returned by getInfoWindow for every marker and refilled by render each time.
	 */
	private View mWindow;

	/**
	 * One view returned by getInfoContents for every marker, refilled by render like mWindow.
	 */
	private View mContents;

	/**
	 * Cleared by the first activate call; every later activate requests location.
	 */
	private boolean isFirstIn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so it is bound to the main looper; initData hands it to the list
		// adapter.
		mHandler = new Handler();
		setContentView(R.layout.activity_line_detail);
		// initView must run first because initData writes to tv_title, vs_box and listView, which
		// initView looks up.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops queued Volley requests, including image loads; deactivate then releases any
		// location request still open.
		mRequestQueue.stop();
		deactivate();
	}

	private void initData() {
		// The intent must carry a Line under EXTRA_LINE, because its name and id are read without
		// a null check.
		line = (Line) getIntent().getSerializableExtra(EXTRA_LINE);
		tv_title.setText(line.name);
		mRequestQueue = Volley.newRequestQueue(this);
		MyImageCache imageCache = new MyImageCache(getCacheDir());
		ImageLoader mImageLoader = new ImageLoader(mRequestQueue, imageCache);
		dayLineSectionAdapter = new DayLineSectionAdapter(this, mHandler,
				mImageLoader);
		// Keeps vs_box in step with the adapter: a change with rows shows the list, and a change
		// with no rows shows the tip view with the empty-data message.
		dayLineSectionAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				if (dayLineSectionAdapter.getCount() > 0) {
					vs_box.setDisplayedChild(1);
				} else {
					vs_box.setDisplayedChild(0);
					latv_load_and_tip.showTip(R.string.msg_data_empty);
				}
			}
		});
		listView.setAdapter(dayLineSectionAdapter);
		// Loading starts at once; GetDetail.onPreExecute shows the spinner on child 0.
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
		listView = (PinnedHeadListView) findViewById(R.id.section_list_view);
		// Header template for the pinned list, inflated against listView for its layout params but
		// not attached to it.
		View topHeaderView = LayoutInflater.from(this).inflate(
				R.layout.view_dayline_header, listView, false);
		listView.setPinnedHeaderView(topHeaderView);

		aMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		// Controls, listeners and the location source are set only when AMapUtil.checkReady passes
		// for aMap.
		if (AMapUtil.checkReady(this, aMap)) {
			setUpMap();
		}

		// Null parent because these views go to the map as info windows, not into this layout.
		mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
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
			// The toggle does nothing while the adapter is empty, for example during loading or
			// after a failed request.
			if (dayLineSectionAdapter.getCount() != 0) {
				switchListOrMap();
			}
			break;
		}
	}

	@Override
	public void onRetry() {
		new GetDetail().execute();
	}

	/**
	 * The button label names the view the next click will show, so it reads "list" while the map
	 * is displayed.
	 */
	private void switchListOrMap() {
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
	 * Fetches the full line for line.id off the main thread; a null result stands for a failed
	 * request.
	 */
	private class GetDetail extends
			AsyncTask<Void, Void, DataResult<Line>> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Child 0 is shown again here so that a retry also displays the spinner.
			vs_box.setDisplayedChild(0);
			latv_load_and_tip.showLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(DataResult<Line> result) {
			// A null result (an AppException caught in doInBackground) and any code other than
			// SUCCESS both lead to the retry view.
			if (result != null && result.resultCode == Result.SUCCESS) {
				// Day lines are appended to the adapter's list. notifyDataSetChanged then makes
				// the observer choose child 1 or the empty tip.
				dayLineSectionAdapter.getData().addAll(result.data.dayLines);
				dayLineSectionAdapter.notifyDataSetChanged();
				if (dayLineSectionAdapter.getCount() > 0)
					vs_box.setDisplayedChild(1);
				List<PointInfo> points = new ArrayList<PointInfo>();

				// All days' points are flattened in day order, so index 0 is the first stop of the
				// first day.
				for (DayLine dl : result.data.dayLines) {
					points.addAll(dl.pointList);
				}

				// With no map (checkReady failed in initView) no markers are added.
				for (int i = 0; aMap != null && i < points.size(); i++) {
					PointInfo pi = points.get(i);
					LatLng ll = new LatLng(pi.geo.latitude, pi.geo.longitude);
					// Only the first point moves the camera, centring it at zoom 12; later points
					// only add markers.
					if (i == 0) {
						CameraPosition cp = new CameraPosition.Builder()
								.target(ll).zoom(12).build();
						CameraUpdate update = CameraUpdateFactory
								.newCameraPosition(cp);
						aMap.moveCamera(update);
					}
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_markicon));
					markerOptions.position(ll);
					markerOptions.title(pi.name);
					markerOptions.snippet(pi.address);
					Marker marker = aMap.addMarker(markerOptions);
					displayMarker.add(marker);
					// onInfoWindowClick reads this PointInfo back to open the point's detail
					// screen.
					marker.setObject(pi);
				}
			} else {
				latv_load_and_tip.showRetry();
			}
		}

		@Override
		protected DataResult<Line> doInBackground(Void... params) {
			DataResult<Line> result = null;
			try {
				// Blocks on the network; an AppException is logged and leaves result null.
				result = Api.getLineDetail(line.id);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	private void setUpMap() {
		aMap.getUiSettings().setZoomControlsEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.getUiSettings().setCompassEnabled(true);
		aMap.getUiSettings().setScaleControlsEnabled(true);

		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);

		// With the location source set and my-location enabled, the map calls activate and
		// deactivate on this activity.
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		aMap.setOnMapClickListener(this);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	/**
	 * Copies the marker's title (point name) and snippet (address) into the title and snippet
	 * TextViews, which both info layouts must contain.
	 */
	public void render(Marker marker, View view) {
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
		render(marker, mWindow);
		return mWindow;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Every marker got a PointInfo in onPostExecute; its id, name and type go to
		// PointInfoActivity as extras.
		PointInfo info = (PointInfo) marker.getObject();
		Intent it = new Intent(this, PointInfoActivity.class);
		it.putExtra("id", info.id);
		it.putExtra("name", info.name);
		it.putExtra("type", info.type);
		startActivity(it);
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// the first activation (when the map opens) does not request location
		if (isFirstIn) {
			isFirstIn = false;
		} else {
			// The listener is kept so that the fix arriving in onLocationChanged can be forwarded
			// to the map.
			mListener = listener;
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy.getInstance(this);
			}
			// Network provider, at most every 5000 ms or 10 m of movement; in practice one fix,
			// since onLocationChanged calls deactivate.
			mAMapLocationManager.requestLocationUpdates(
					LocationProviderProxy.AMapNetwork, 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Called by the map, by onDestroy and after the first fix; the null check lets it run when
		// nothing was started.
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
		// Forwards only while a request is open, then deactivate ends the updates, so each
		// activation gives the map one fix.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);
			deactivate();
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// A tap on the map closes any open marker info window.
		for (Marker marker : displayMarker) {
			marker.hideInfoWindow();
		}
	}
}
