// Stand-in for the AMap SDK (not served by any registry): the source of the map's "my location"
// fixes. AMap.setMyLocationEnabled activates it.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	public interface OnLocationChangedListener {

		/** Hands a fix to the map's location layer. */
		void onLocationChanged(Location location);
	}
}
