/*
 * Checks push handling end to end: AppDriver.launch registers with the push server and stores the
 * registration, and a later launch keeps it unless it was cleared. Messages are delivered as the
 * C2DM RECEIVE broadcast, then the started services are run, and a message with a "msg" text posts
 * a notification whose tap opens PopupActivity. The popup's buttons are checked both with the app
 * running beneath it and with the popup alone in its task.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.selnenia.lib.push.c2dm.Registration;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Push registration from the start, messages as notifications, and PopupActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PushControllerTest {

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads every notification posted so far through the Robolectric shadow.
		return shadowOf(nm).getAllNotifications();
	}

	/** What the device's push service delivers for a message: the RECEIVE broadcast to the app. */
	private static void deliver(Intent message) throws Exception {
		Context app = AppDriver.app();
		// The action, package and category together make the broadcast look like one sent by the
		// device's push service.
		message.setAction("com.google.android.c2dm.intent.RECEIVE");
		message.setPackage(app.getPackageName());
		message.addCategory(app.getPackageName());
		app.sendBroadcast(message);
		// Runs the broadcast, then any services it started, so the notification exists before the
		// caller checks.
		AppDriver.idle(0);
		AppDriver.runStartedServices();
	}

	private static Activity popup(String msg) {
		// The popup takes its text from the "msg" extra.
		Intent intent = new Intent(AppDriver.app(), PopupActivity.class).putExtra("msg", msg);
		Activity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
		AppDriver.idle(200);
		return popup;
	}

	@Test
	public void theStartRegistersAndAMessageShowsANotificationThatOpensThePopup() throws Exception {
		AppDriver.launch();
		// the push server's id, stored
		String id = Registration.getStored(AppDriver.app()).getRegistrationID();
		// The stored id must match the form r followed by digits.
		assertTrue(id.matches("r\\d+"));

		// the next start keeps it and asks for no new registration
		AppDriver.launch();
		assertEquals(id, Registration.getStored(AppDriver.app()).getRegistrationID());
		// with no push-server registration stored, the next start registers again
		Registration.clearStored(AppDriver.app());
		AppDriver.launch();
		assertTrue(Registration.isStored(AppDriver.app()));

		deliver(new Intent().putExtra("msg", "Doors open at 9"));
		Notification notification = notifications().get(0);
		assertEquals(R.drawable.ic_notification, notification.icon);
		ShadowPendingIntent tap = shadowOf(notification.contentIntent);
		assertTrue(tap.isActivity());
		// The activity is built from the pending intent's saved intent, the same one a tap would
		// start.
		Activity popup = Robolectric.buildActivity(PopupActivity.class, tap.getSavedIntent()).setup().get();
		AppDriver.idle(200);
		assertTrue(AppDriver.shownText(popup).contains("Doors open at 9"));
	}

	@Test
	public void aMessageWithoutTextShowsNoNotification() throws Exception {
		AppDriver.launch();
		// on the same path a message with text posts one notification, one without adds none
		deliver(new Intent().putExtra("msg", "Doors open at 9"));
		assertEquals(1, notifications().size());
		// A message with only a "title" extra adds no notification.
		deliver(new Intent().putExtra("title", "no msg"));
		assertEquals(1, notifications().size());
	}

	@Test
	public void dismissClosesThePopupAndOpenAppStartsTheAppOnlyWhenThePopupIsAlone() throws Exception {
		AppDriver.app();
		Activity dismissed = popup("Hello");
		dismissed.findViewById(R.id.popup_dismiss_btn).performClick();
		assertTrue(dismissed.isFinishing());

		// the app runs beneath the popup: Open app reveals it
		Activity running = popup("Hello");
		running.findViewById(R.id.popup_open_app_btn).performClick();
		assertTrue(running.isFinishing());
		// With the app running, Open app only closes the popup and starts nothing.
		assertNull(shadowOf(running).getNextStartedActivity());

		// the popup started its own task
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(AppDriver.app(), PopupActivity.class);
		ActivityManager am = (ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Arrays.asList(task));
		Activity alone = popup("Hello");
		alone.findViewById(R.id.popup_open_app_btn).performClick();
		Intent next = shadowOf(alone).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// Splash is started with CLEAR_TOP, checked by masking that single flag out of the
		// intent's flags.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
