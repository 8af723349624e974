package com.synebex.BohraCalendar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared start for the tests: the device has an id and is used by touch, as a phone is, and the
 * app's background tasks run when they are started, so that a test sees their results after
 * idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MainActivity activity;

	@Before
	public void setUpDevice() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5f3c1a7e9b2d4c60");
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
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

	/** The view of the screen on top, the last one added to the fragment container. */
	protected View screen() {
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.activityFrame);
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	/** Clicks the view with this id on the screen on top, or else anywhere in the window. */
	protected void click(int id) {
		View view = screen() == null ? null : screen().findViewById(id);
		(view != null ? view : activity.findViewById(id)).performClick();
		idle();
	}

	protected String text(int id) {
		return ((TextView) screen().findViewById(id)).getText().toString();
	}
}
