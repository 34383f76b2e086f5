package com.velronor.tour.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import tourapi.TourApiServer;

/**
 * Test helpers: the tour API stand-in, and waiting for the app's AsyncTasks, whose work runs on
 * real threads and whose results come back on the main looper.
 */
public final class Host {

	private Host() {
	}

	public static void startServer() {
		TourApiServer.ensureStarted();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met in 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
