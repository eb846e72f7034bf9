/*
 * Stands in for the Android system in Robolectric tests. app() resets shared state for each test's
 * application and points AsyncTasks at a paused executor. idle() then alternates running those
 * tasks and the main looper, so a step's work completes before the test reads the screen. launch,
 * follow and restore build the activities the app asks for. runStartedServices runs queued
 * IntentService intents synchronously. shownText and screenshot read or draw what a window shows.
 */
package com.selnenia.iktissadevents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selnenia.iktissadevents.local.LocalDataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

import replacement.ReplacementServer;

/**
 * Drives the app as Android would, against the replacement server: starts the activities and
 * services it asks for, and reads or draws what a screen shows.
 */
public class AppDriver {

	/** Runs the app's AsyncTasks when idle() is called, so that each step finishes its work. */
	private static final PausedExecutorService sTasks = new PausedExecutorService();

	/**
	 * The application the LocalDataProvider reset was last done for. It lets app() clear the
	 * singleton once per new application rather than on every call.
	 */
	private static Application sApp;

	/**
	 * The application of the running test. The sandbox keeps statics from test to test, so a new
	 * application also gets a new LocalDataProvider. The screen is in touch mode, as a finger
	 * leaves it.
	 */
	public static Application app() {
		// Runs on every call so each test begins with the server up, the connection restored,
		// tasks going to sTasks and touch mode on, whatever the previous test left behind.
		ReplacementServer.startShared();
		connectionLost(false);
		ShadowPausedAsyncTask.overrideExecutor(sTasks);
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		if (sApp != RuntimeEnvironment.getApplication()) {
			sApp = RuntimeEnvironment.getApplication();
			try {
				// Nulls LocalDataProvider's static INSTANCE so the next getInstance is built for
				// the new application. Otherwise it would keep a previous test's context and
				// stored user.
				Field instance = LocalDataProvider.class.getDeclaredField("INSTANCE");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return sApp;
	}

	/**
	 * Launches the app as the launcher does (SplashActivity), runs the push service it starts,
	 * lets the splash delay pass and returns the screen it goes on to.
	 */
	public static Activity launch() throws Exception {
		app();
		// Order matters: idle(0) lets the splash post its work and start the push service, which
		// runs before the splash delay elapses. Only then is the next screen started, and follow
		// reads it.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
		idle(0);
		runStartedServices();
		idle(SplashActivity.DELAY_SPLASH);
		return follow(splash);
	}

	/**
	 * Makes the replacement's API fail as with a lost connection, or answer again. A system
	 * property, as the server may have been started from another sandbox's class loader.
	 */
	public static void connectionLost(boolean lost) {
		// The value is read back as the string "true" or "false".
		System.setProperty("replacement.lost", String.valueOf(lost));
	}

	/** Runs every service the app has started, each intent on its IntentService's handler. */
	public static void runStartedServices() throws Exception {
		Intent intent;
		// getNextStartedService removes each intent it returns, so the loop ends once the queue is
		// empty. Intents started while a service runs are picked up in the same loop.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Service service = Robolectric.buildService(cls, intent).create().get();
			// onHandleIntent is called directly on the test thread, not on the service's worker
			// thread, so the work is finished when invoke returns. A started service that is not
			// an IntentService makes invoke throw IllegalArgumentException.
			Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service, intent);
			service.onDestroy();
			// Runs whatever the service posted back to the main thread before the next intent.
			ShadowLooper.idleMainLooper();
		}
	}

	/** Runs the app's tasks and main thread until both are idle, then lets millis pass. */
	public static void idle(long millis) {
		// Alternates main looper and tasks until a pass runs no task. A task's result is posted to
		// the main thread, which can start more tasks, so one pass of each is not enough.
		do {
			ShadowLooper.idleMainLooper();
		} while (sTasks.runAll() > 0);
		// Advancing the clock can release delayed messages that queue new tasks. The recursion
		// with 0 drains those without moving the clock further.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		if (sTasks.hasQueuedTasks()) {
			idle(0);
		}
	}

	/** Opens the activity that from started last, as the system would. */
	public static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent, so each started screen is followed once. If
		// nothing was started, next is null and this throws NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, next).setup().visible().get();
		idle(0);
		return activity;
	}

	/**
	 * Rebuilds the screen from its saved state, as Android does when it ended the app's process in
	 * the background and the user comes back: the state goes through a parcel, fragments come back
	 * through their no-argument constructors.
	 */
	public static Activity restore(Activity activity) throws Exception {
		Bundle state = new Bundle();
		// The bundle is written to a parcel and read back so that only state that survives
		// parcelling reaches the new activity. The activity's class loader lets app classes in the
		// bundle be found.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle saved = parcel.readBundle(activity.getClassLoader());
		parcel.recycle();
		// The rebuilt activity keeps the original intent, as the system would deliver it again.
		Activity again = Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(saved).visible().get();
		idle(100);
		return again;
	}

	/** Leaves the screen as the back key does, or the system when it is in the background. */
	public static void leave(Activity activity) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// finish is called first so isFinishing is true in onPause, onStop and onDestroy, as it is
		// after the back key.
		activity.finish();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnStop(activity);
		instrumentation.callActivityOnDestroy(activity);
	}

	/** The texts of the shown text views, buttons and fields, in layout order. */
	public static List<String> shownText(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown also checks ancestors, so a hidden container skips its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint. A missing hint becomes the string "null"
			// through String.valueOf and is left out below.
			String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
			if (!shown.equals("null")) {
				texts.add(shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws what the screen shows into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so the activity must already be visible and
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
