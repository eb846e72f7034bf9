package com.selnenia.lib.push.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

/**
 * Push registration against the replacement push server in stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServerRegistrarTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		ReplacementServer.startShared();
	}

	@Test
	public void aRegisteredDeviceTurnsAllItsSettingsOffAndIsUnregistered() throws Exception {
		Registration reg = PushServerRegistrar.register(context, "device-token", "app-id");
		assertFalse(reg.getRegistrationSettings().isEmpty());

		List<RegistrationSetting> settings = PushServerRegistrar.getRegistrationSettings(context, reg.getRegistrationID());
		for (RegistrationSetting setting : settings) {
			setting.setEnabled(false);
		}
		assertTrue(PushServerRegistrar.updateRegistrationSettings(context, settings, reg.getRegistrationID()));
		for (RegistrationSetting setting : PushServerRegistrar.getRegistrationSettings(context, reg.getRegistrationID())) {
			assertFalse(setting.enabled);
		}

		PushServerRegistrar.unregister(context, reg.getRegistrationID());
		try {
			PushServerRegistrar.unregister(context, reg.getRegistrationID());
			fail("already unregistered");
		} catch (PushException expected) {
			assertTrue(expected.getMessage().length() > 0);
		}
		assertEquals(settings.size(), reg.getRegistrationSettings().size());
	}
}
