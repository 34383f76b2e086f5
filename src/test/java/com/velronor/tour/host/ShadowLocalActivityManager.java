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
 * window, as the phone's LocalActivityManager (single mode) does: only the current tab is resumed
 * while the group is; switching tabs pauses the one left and resumes the one shown; the group's
 * pause, stop and destroy reach its tabs.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	private enum State { STARTED, RESUMED, STOPPED, DESTROYED }

	@RealObject
	private LocalActivityManager realManager;

	private final Map<String, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
	private final Map<String, State> states = new LinkedHashMap<>();
	private String currentId;
	private boolean groupResumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		if (currentId != null && !currentId.equals(id) && states.get(currentId) == State.RESUMED) {
			controllers.get(currentId).pause();
			states.put(currentId, State.STARTED);
		}
		currentId = id;
		ActivityController<? extends Activity> controller = controllers.get(id);
		if (controller == null) {
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			Class<? extends Activity> cls;
			try {
				cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			controller = Robolectric.buildActivity(cls, intent);
			shadowOf(controller.get()).setParent(parent);
			controllers.put(id, controller);
			// not visible(): TabHost itself puts the window's decor view into tabcontent
			controller.create().start().postCreate(null);
			states.put(id, State.STARTED);
		}
		if (groupResumed) {
			resumeCurrent();
		}
		return controller.get().getWindow();
	}

	private void resumeCurrent() {
		State state = states.get(currentId);
		if (state == State.STOPPED) {
			controllers.get(currentId).restart();
		}
		if (state == State.STARTED || state == State.STOPPED) {
			controllers.get(currentId).resume();
			states.put(currentId, State.RESUMED);
		}
	}

	@Implementation
	protected void dispatchResume() {
		groupResumed = true;
		if (currentId != null) {
			resumeCurrent();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		groupResumed = false;
		if (currentId != null && states.get(currentId) == State.RESUMED) {
			controllers.get(currentId).pause();
			states.put(currentId, State.STARTED);
		}
	}

	@Implementation
	protected void dispatchStop() {
		for (Map.Entry<String, State> e : states.entrySet()) {
			if (e.getValue() == State.STARTED) {
				controllers.get(e.getKey()).stop();
				e.setValue(State.STOPPED);
			}
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (Map.Entry<String, State> e : states.entrySet()) {
			if (e.getValue() != State.DESTROYED) {
				controllers.get(e.getKey()).destroy();
				e.setValue(State.DESTROYED);
			}
		}
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : controllers.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = controllers.get(id);
		return controller == null ? null : controller.get();
	}
}
