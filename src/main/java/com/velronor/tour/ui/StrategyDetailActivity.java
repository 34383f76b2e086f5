/*
 * Shows one strategy's details. A background AsyncTask fetches the strategy by the id in the
 * Intent, then fills a list of its points, a description and map markers. Three children of a
 * ViewFlipper are used: child 0 for loading or retry, child 1 for the list and child 2 for the
 * map. Once the list has entries, the right title button swaps between list and map. Tapping a
 * list row or a marker's info window opens PointInfoActivity for that point. The activity is also
 * the map's location source: it forwards one fix per activation and then unregisters.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.bean.DataResult;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.Strategy;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.util.AMapUtil;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.PointInfoAdapter;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.OnRetryListener;

import java.util.ArrayList;
import java.util.List;

public class StrategyDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
		OnRetryListener, AdapterView.OnItemClickListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, LocationSource,
		AMapLocationListener, AMap.OnMapClickListener {

	/**
	 * Intent extra keys: EXTRA_ID selects the strategy to fetch and EXTRA_NAME is shown as the
	 * title.
	 */
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_NAME = "name";

	/**
	 * These values track which vs_box child the right button last switched to; they only need to
	 * differ from each other.
	 */
	private static final int SHOW_TYPE_INFO = 21;
	private static final int SHOW_TYPE_MAP = 22;

	private ViewFlipper vs_box;
	private ListView lv_list;
	private PointInfoAdapter adapter;
	private LoadAndTipView latv_load_and_tip;
	private Button btn_right;
	private RequestQueue mRequestQueue;

	private String id;

	private int showType = SHOW_TYPE_INFO;
	private AMap aMap;
	/**
	 * These inflated views are reused for every marker's info window; render overwrites their text
	 * each time.
	 */
	private View mWindow;
	private View mContents;
	/**
	 * The first activate call clears this flag and then returns without requesting any location.
	 */
	private boolean isFirstIn = true;
	/**
	 * Every marker added in onPostExecute is kept here so that a map click can hide their info
	 * windows.
	 */
	private List<Marker> displayMarker = new ArrayList<Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_strategy_detail);

		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes location updates still waiting for their first fix.
		deactivate();
	}

	private void initView() {
		findViewById(R.id.activity_layout).setBackgroundResource(
				R.drawable.activity_bg_07);
		findViewById(R.id.title_bar).setBackgroundResource(
				R.drawable.title_bar_bg_07);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		String title = getIntent().getStringExtra(EXTRA_NAME);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		// The button starts with the location label because the list is shown before the map.
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(R.string.location);

		vs_box = (ViewFlipper) findViewById(R.id.vs_box);
		// Child 0 holds the loading or retry view.
		vs_box.setDisplayedChild(0);
		latv_load_and_tip = (LoadAndTipView) findViewById(R.id.latv_load_and_tip);
		latv_load_and_tip.setOnRetryListener(this);

		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setOnItemClickListener(this);

		// setUpMap wires the listeners and location source only when AMapUtil.checkReady accepts
		// the map.
		aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.map)).getMap();
		if (AMapUtil.checkReady(this, aMap)) {
			setUpMap();
		}
		// These are inflated without a parent because they are handed to the map through
		// getInfoWindow and getInfoContents.
		mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
	}

	private void initData() {
		// The queue is passed to the PointInfoAdapter created in onPostExecute.
		mRequestQueue = Volley.newRequestQueue(this);
		id = getIntent().getStringExtra(EXTRA_ID);
		new GetStrategyDetail().execute(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// The button does nothing until a successful load has put at least one point in the
			// list, so an empty or failed load never shows the map.
			if (adapter != null && adapter.getCount() != 0)
				switchListOrMap();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRetry() {
		// This is reached from the retry view shown after a failed or null result, and it reloads
		// the same id.
		new GetStrategyDetail().execute(id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null item opens nothing; otherwise the point's id, name and type are passed to
		// PointInfoActivity.
		PointInfo info = (PointInfo) adapter.getItem(position);
		if (info != null) {
			Intent intent = new Intent(this, PointInfoActivity.class);
			intent.putExtra("id", info.id);
			intent.putExtra("name", info.name);
			intent.putExtra("type", info.type);
			startActivity(intent);
		}
	}

	/**
	 * This toggles between child 2 (map) and child 1 (list), and the button label names the other
	 * view. Example: while showType is SHOW_TYPE_INFO, a tap shows the map and sets the button to
	 * the list string.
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

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	private void setUpMap() {
		aMap.getUiSettings().setZoomControlsEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.getUiSettings().setCompassEnabled(true);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		aMap.setOnMapClickListener(this);
	}

	/**
	 * Copies the marker's title and snippet into the view's title and snippet TextViews;
	 * onPostExecute set these to the point's name and address.
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = (TextView) view.findViewById(R.id.title);
		titleUi.setText(title);

		String snippet = marker.getSnippet();
		TextView snippetUi = (TextView) view.findViewById(R.id.snippet);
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
		// This is the PointInfo attached with setObject in onPostExecute.
		PointInfo info = (PointInfo) marker.getObject();
		Intent it = new Intent(this, PointInfoActivity.class);
		it.putExtra("id", info.id);
		it.putExtra("name", info.name);
		it.putExtra("type", info.type);
		startActivity(it);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The first activation is skipped; later ones request a single location update
		if (isFirstIn) {
			isFirstIn = false;
			return;
		} else {
			mListener = listener;
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy.getInstance(this);
			}
			// Registers for network location with 5000 ms and 10 m as the time and distance
			// parameters. onLocationChanged removes these updates after the first fix.
			mAMapLocationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// The listener is cleared first so that late callbacks are not forwarded. The manager is
		// destroyed and nulled so the next activate builds a new one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Left empty because only the AMapLocation overload below forwards fixes.
	 */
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
		// mListener is null outside an activation, so stray fixes are dropped. After forwarding
		// one fix, deactivate unregisters, so each activation yields at most one fix.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);
			deactivate();
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		for (Marker marker : displayMarker) {
			marker.hideInfoWindow();
		}
	}

	private class GetStrategyDetail extends AsyncTask<String, Void, DataResult<Strategy>> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// The loading view in child 0 is shown before every fetch, including retries.
			vs_box.setDisplayedChild(0);
			latv_load_and_tip.showLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(DataResult<Strategy> result) {
			// A null result means the request threw in doInBackground; any code other than SUCCESS
			// is also treated as a failure.
			if (result != null && result.resultCode == Result.SUCCESS) {
				adapter = new PointInfoAdapter(StrategyDetailActivity.this,
						result.data.r_messages, false, null, mRequestQueue);
				lv_list.setAdapter(adapter);
				((TextView) findViewById(R.id.tv_des)).setText(result.data.des);
				vs_box.setDisplayedChild(1);
				List<PointInfo> points = result.data.r_messages;
				// With no map (checkReady failed in initView) no markers are added.
				for (int i = 0; aMap != null && i < points.size(); i++) {
					PointInfo pi = points.get(i);
					LatLng ll = new LatLng(pi.geo.latitude, pi.geo.longitude);
					// The camera is centred only on the first point, at zoom 12.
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
					// setObject stores the PointInfo on the marker so onInfoWindowClick can open
					// it later.
					marker.setObject(pi);

				}
			} else {
				latv_load_and_tip.showRetry();
			}
		}

		@Override
		protected DataResult<Strategy> doInBackground(String... params) {
			DataResult<Strategy> result = null;
			try {
				// AppException is logged and swallowed, which leaves null so that onPostExecute
				// shows the retry view.
				result = Api.getStrageryDetail(params[0]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}

	}

}
