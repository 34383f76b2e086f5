package com.velronor.tour.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setup: Robolectric has no LocalActivityManager, so a tab's activity would never run. This
 * one builds each tab's activity once, as a child of the activity group, and hands TabHost its
 * window, as the phone's LocalActivityManager does.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	@RealObject
	private LocalActivityManager realManager;

	private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Activity child = activities.get(id);
		if (child == null) {
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			Class<? extends Activity> cls;
			try {
				cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			child = controller.get();
			shadowOf(child).setParent(parent);
			activities.put(id, child);
			// not visible(): TabHost itself puts the window's decor view into tabcontent
			controller.create().start().postCreate(null).resume();
		}
		currentId = id;
		return child.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : activities.get(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}
}
