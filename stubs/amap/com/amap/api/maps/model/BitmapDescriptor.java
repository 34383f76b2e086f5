// Stand-in for the AMap SDK (not served by any registry): a marker icon, kept as its resource id.
package com.amap.api.maps.model;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
