package com.velronor.tour.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setup: replaces Robolectric's TabHost shadow with an empty one, so that the real TabHost
 * runs its tabs through the LocalActivityManager.
 */
@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {

	/** Host setup: the real TabSpec instead of Robolectric's shadow. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpecReal {
	}
}
