package com.velronor.tour.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host setup: replaces Robolectric's TabActivity shadow with an empty one, so that the real
 * TabActivity code (getTabHost finding @android:id/tabhost in the content) runs.
 */
@Implements(TabActivity.class)
public class ShadowTabActivityReal extends ShadowActivityGroup {
}
