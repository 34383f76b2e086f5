// Stand-in for the AMap location SDK (not served by any registry): receives the fixes that
// LocationManagerProxy requested.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
