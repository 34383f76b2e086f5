// Stand-in for the AMap SDK (not served by any registry): the map as a support-v4 Fragment. Its
// view is a plain FrameLayout that shows no tiles, only the open info window.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private AMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout mapView = new FrameLayout(getActivity());
		map = new AMap(mapView);
		return mapView;
	}

	/**
	 * The map of this fragment's view; null until the view is created, as with the real map. A
	 * fragment declared in a layout has its view once the layout is inflated.
	 */
	public AMap getMap() {
		return map;
	}
}
