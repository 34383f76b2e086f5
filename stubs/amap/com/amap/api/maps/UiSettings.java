// Stand-in for the AMap SDK (not served by any registry): the map's control switches. The plain
// map view draws no controls, so the settings are only kept.
package com.amap.api.maps;

public final class UiSettings {

	private boolean zoomControlsEnabled;
	private boolean myLocationButtonEnabled;
	private boolean compassEnabled;
	private boolean scaleControlsEnabled;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}
}
