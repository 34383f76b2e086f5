// Stand-in for the AMap location SDK (not served by any registry): provider names.
package com.amap.api.location;

public final class LocationProviderProxy {

	/** AMap's own network location; LocationManagerProxy serves it from every Android provider. */
	public static final String AMapNetwork = "lbs";

	private LocationProviderProxy() {
	}
}
