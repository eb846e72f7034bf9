/*
 * Drives a C2DMReceiver subclass through registration, using the C2DMService from stubs and the
 * shared ReplacementServer. Service requests that the app sends to the C2DM package are run by
 * hand on C2DMService. The REGISTRATION broadcasts it sends are then passed to the receiver's
 * onHandleIntent, so every enable or disable needs a c2dm() call to finish the round trip.
 */
package com.selnenia.lib.push.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.C2DMService;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

/**
 * C2DMReceiver as a library user subclasses it, with the device's C2DM service (the stand-in
 * in stubs/java) and the replacement push server.
 */
@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

	/** A library user's receiver, the service its manifest names for the C2DM intents. */
	public static class SampleReceiver extends C2DMReceiver {
		/**
		 * Last error id passed to onError, read by the error test.
		 */
		String mError;

		@Override
		public String getAppID() {
			return "c2dm-sample";
		}

		@Override
		public String getSenderID() {
			return "sender@example.com";
		}

		@Override
		protected void onMessage(Context aContext, Intent aIntent) {
		}

		@Override
		public void onError(Context aContext, String aErrorId) {
			mError = aErrorId;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created through Robolectric so the service has a context, but its intent handling is called
	 * directly from c2dm().
	 */
	private final SampleReceiver receiver = Robolectric.buildService(SampleReceiver.class).create().get();

	@BeforeClass
	public static void startServer() {
		ReplacementServer.startShared();
	}

	/**
	 * Runs the device's C2DM service on each request the app sent it and hands the REGISTRATION
	 * intents it broadcast to the receiver. Returns the number of requests.
	 */
	private int c2dm() {
		int requests = 0;
		Intent request;
		// Drains every service start the app made, but runs only those addressed to the C2DM
		// package; the others are dropped.
		while ((request = shadowOf(app).getNextStartedService()) != null) {
			if (C2DMessaging.GSF_PACKAGE.equals(request.getPackage())) {
				// startCommand runs onStartCommand, which broadcasts the answer that the loop
				// below picks up.
				Robolectric.buildService(C2DMService.class, request).create().startCommand(0, 1);
				requests++;
			}
		}
		for (Intent answer : shadowOf(app).getBroadcastIntents()) {
			if (C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT.equals(answer.getAction())) {
				receiver.onHandleIntent(answer);
			}
		}
		// Cleared so the next call does not hand the same answers to the receiver again.
		shadowOf(app).clearBroadcastIntents();
		return requests;
	}

	private static Intent registration(String extra, String value) {
		return new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).putExtra(extra, value);
	}

	@Test
	public void enableRegistersSettingsChangeAtThePushServerAndDisableUnregisters() throws Exception {
		receiver.enable(app);
		assertEquals(1, c2dm());
		assertTrue(receiver.isEnabled(app));
		String id = Registration.getStored(app).getRegistrationID();
		// Enabling when already enabled sends no new request to C2DM.
		receiver.enable(app);
		assertEquals(0, c2dm());

		List<RegistrationSetting> settings = receiver.getRegistrationSettings(app);
		assertEquals(3, settings.size());
		assertTrue(settings.get(0).enabled);
		settings.get(0).setEnabled(false);
		settings.get(2).setEnabled(true);
		assertTrue(receiver.updateRegistrationSettings(app, settings));
		settings = receiver.getRegistrationSettings(app);
		// Only the first and third settings were changed; the second was already on.
		assertEquals("false true true", settings.get(0).enabled + " " + settings.get(1).enabled + " " + settings.get(2).enabled);

		receiver.disable(app);
		assertEquals(1, c2dm());
		assertFalse(receiver.isEnabled(app));
		try {
			// Asks the push server directly with the old id, because the device no longer holds a
			// registration.
			PushServerRegistrar.getRegistrationSettings(app, id);
			fail("the push server has dropped the registration");
		} catch (PushException expected) {
		}
		receiver.disable(app);
		// A second disable, like a second enable, sends nothing.
		assertEquals(0, c2dm());
	}

	@Test
	public void anErrorOrARefusedRegistrationStoresNothingAndARefusedUnregistrationKeepsTheStoredOne() throws Exception {
		receiver.onHandleIntent(registration("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("SERVICE_NOT_AVAILABLE", receiver.mError);
		// the push server refuses an empty token
		receiver.onHandleIntent(registration("registration_id", ""));
		assertFalse(receiver.isEnabled(app));
		try {
			receiver.getRegistrationSettings(app);
			fail("nothing is stored");
		} catch (PushException expected) {
		}

		// Stores a registration that the push server does not know, so the unregistered answer
		// below fails there and leaves it stored.
		Registration.parse("{\"response\":1,\"data\":{\"Id\":\"r-unknown\",\"RegSettings\":[]}}").store(app);
		receiver.onHandleIntent(registration("unregistered", app.getPackageName()));
		assertTrue(receiver.isEnabled(app));
		try {
			receiver.updateRegistrationSettings(app, Registration.getStored(app).getRegistrationSettings());
			fail("the push server does not know r-unknown");
		} catch (PushException expected) {
		}
	}
}
