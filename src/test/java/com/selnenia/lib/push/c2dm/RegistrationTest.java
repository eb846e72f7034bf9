package com.selnenia.lib.push.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aParsedRegistrationIsStoredAndReadBackWithItsSettings() throws Exception {
		assertFalse(Registration.isStored(context));
		Registration reg = Registration.parse("{\"response\":1,\"data\":{\"Id\":\"r7\",\"RegSettings\":"
				+ "[{\"Id\":\"3\",\"Enabled\":true},{\"Id\":\"5\",\"Enabled\":false}]}}");
		reg.store(context);
		Registration.setAppPackageName(context, "com.example.app");

		assertTrue(Registration.isStored(context));
		Registration stored = Registration.getStored(context);
		assertEquals("r7", stored.getRegistrationID());
		assertEquals(2, stored.getRegistrationSettings().size());
		assertEquals("3", stored.getRegistrationSettings().get(0).id);
		assertTrue(stored.getRegistrationSettings().get(0).enabled);
		assertFalse(stored.getRegistrationSettings().get(1).enabled);

		Registration.clearStored(context);
		assertFalse(Registration.isStored(context));
		assertEquals(Registration.PREFERENCES, Registration.getAppPackageName(context));
	}

	@Test
	public void aRefusalOrANonRegistrationFailsToParseAndNothingStoredFailsToLoad() {
		for (String json : new String[] {"{\"response\":-1,\"data\":\"unknown app\"}", "{\"response\":1,\"data\":{}}", "ERROR"}) {
			try {
				Registration.parse(json);
				fail(json);
			} catch (PushException expected) {
				if (json.contains("unknown")) assertEquals("unknown app", expected.getMessage());
			}
		}
		try {
			Registration.getStored(context);
			fail("nothing is stored");
		} catch (PushException expected) {
		}
	}
}
