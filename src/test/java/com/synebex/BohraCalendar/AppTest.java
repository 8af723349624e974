package com.synebex.BohraCalendar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared start for the tests: the device has an id, as a real one does, and the app's background
 * tasks run when they are started, so that a test sees their results after idling the main
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MainActivity activity;

	@Before
	public void setUpDevice() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5f3c1a7e9b2d4c60");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Starts the app as the launcher does. */
	protected MainActivity startApp() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	protected void click(int id) {
		View view = activity.findViewById(id);
		view.performClick();
		idle();
	}
}
