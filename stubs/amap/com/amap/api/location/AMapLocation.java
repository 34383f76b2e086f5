// Stand-in for the AMap location SDK (not served by any registry): a fix, copied from the
// android.location.Location that Android's LocationManager delivered.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
