// Stand-in for the AMap SDK (not served by any registry): the map of a SupportMapFragment. It
// keeps its markers, camera, listeners and the last "my location" fix; no tiles are drawn.
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {

	public interface InfoWindowAdapter {

		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {

		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {

		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}

	private final FrameLayout mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	/** Kept only: markers are not drawn, so none can be tapped. */
	private OnMarkerClickListener onMarkerClickListener;
	private LocationSource locationSource;
	private Location myLocation;

	/** The marker whose info window is open (at most one), and that window's view. */
	private Marker infoWindowMarker;
	private View infoWindow;

	/** Fixes from the location source become the map's "my location". */
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	AMap(FrameLayout mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * A click on the map's view (a tap at its centre) reports the camera target.
	 */
	public void setOnMapClickListener(final OnMapClickListener listener) {
		mapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMapClick(cameraPosition == null ? null : cameraPosition.target);
			}
		});
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/**
	 * true activates the location source, on every call (as the my-location button does on the
	 * real map); false deactivates it.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(myLocationListener);
		} else {
			locationSource.deactivate();
		}
	}

	/** The last fix the location source handed to the map, or null. */
	public Location getMyLocation() {
		return myLocation;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options) {
			@Override
			public void showInfoWindow() {
				openInfoWindow(this);
			}

			@Override
			public void hideInfoWindow() {
				if (infoWindowMarker == this) {
					closeInfoWindow();
				}
			}

			@Override
			public boolean isInfoWindowShown() {
				return infoWindowMarker == this;
			}

			@Override
			public void remove() {
				hideInfoWindow();
				markers.remove(this);
			}
		};
		markers.add(marker);
		return marker;
	}

	/** Every marker on the map (the plain view shows the whole map). */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.cameraPosition;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * The adapter's window view, or its contents view when it gives no window, goes into the map
	 * view; clicking it calls the OnInfoWindowClickListener.
	 */
	private void openInfoWindow(final Marker marker) {
		closeInfoWindow();
		if (infoWindowAdapter == null) {
			return;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			return;
		}
		// The callers reuse one view for every marker.
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInfoWindowClickListener != null) {
					onInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mapView.addView(window, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		infoWindowMarker = marker;
		infoWindow = window;
	}

	private void closeInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow);
		}
		infoWindowMarker = null;
		infoWindow = null;
	}
}
