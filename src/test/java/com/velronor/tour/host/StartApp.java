package com.velronor.tour.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.velronor.tour.R;
import com.velronor.tour.ui.HomeActivity;
import com.velronor.tour.ui.MainActivity;
import com.velronor.tour.ui.WelcomeActivity;

/**
 * Starts the app as a phone does: the tour API stand-in up, WelcomeActivity from the launcher
 * intent, then the MainActivity it opens, until the Home tab shows the banner; prints the
 * screen's visible texts. Run by the README's start command; the default test run skips it (its
 * name matches none of surefire's default includes).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Launches WelcomeActivity with the launcher intent, runs its boot animation until its three
	 * steps are done, and builds the MainActivity it started.
	 */
	public static ActivityController<MainActivity> launch() {
		Host.startServer();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.velronor.tour", WelcomeActivity.class.getName());
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher)
				.setup();
		// the boot animation takes 1.5 s of the main looper's clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Host.until(() -> welcome.get().isFinishing());
		Intent next = shadowOf(welcome.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		welcome.pause().stop().destroy();
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/** The activity the main screen's current tab runs. */
	public static Activity currentTab(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void start() {
		MainActivity main = launch().get();
		HomeActivity home = (HomeActivity) currentTab(main);
		TextView name = (TextView) home.findViewById(R.id.tv_name);
		Host.until(() -> name.getText().length() > 0);

		System.out.println("== " + main.getClass().getSimpleName() + ", tab "
				+ main.getTabHost().getCurrentTabTag() + " (" + home.getClass().getSimpleName() + ")");
		printTexts(main.getWindow().getDecorView(), "  ");
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("== dialog over it:");
			printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
		}
		Intent started = shadowOf((Activity) main).getNextStartedActivity();
		if (started != null) {
			System.out.println("== started over it: " + started.getComponent().getShortClassName());
		}
	}

	private static void printTexts(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}
}
