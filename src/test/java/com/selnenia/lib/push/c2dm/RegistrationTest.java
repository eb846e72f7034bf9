/*
 * Checks that Registration.parse throws PushException for a negative response, for data without a
 * registration and for non-JSON text. It also checks that getStored throws when nothing is stored.
 */
package com.selnenia.lib.push.c2dm;

import static org.junit.Assert.assertEquals;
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
	public void aRefusalOrANonRegistrationFailsToParseAndNothingStoredFailsToLoad() {
		for (String json : new String[] {"{\"response\":-1,\"data\":\"unknown app\"}", "{\"response\":1,\"data\":{}}", "ERROR"}) {
			try {
				Registration.parse(json);
				fail(json);
			} catch (PushException expected) {
				// For a refusal, the message is the data text.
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
