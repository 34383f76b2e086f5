// Stand-in for the AMap SDK (not served by any registry): a marker on the map. AMap.addMarker
// makes it; its info window shows in the map's view.
package com.amap.api.maps.model;

public class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;
	private Object object;

	/**
	 * Only AMap makes markers: it overrides showInfoWindow, hideInfoWindow, isInfoWindowShown and
	 * remove to work on its own view and marker list.
	 */
	protected Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	/**
	 * Shows this marker's info window (the adapter's view) in the map, in place of any other
	 * marker's; a click on that view goes to the map's OnInfoWindowClickListener.
	 */
	public void showInfoWindow() {
	}

	public void hideInfoWindow() {
	}

	public boolean isInfoWindowShown() {
		return false;
	}

	/** Takes the marker (and its info window) off the map. */
	public void remove() {
	}
}
