package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.lib.push.c2dm.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J1: the start opens Login or Home and registers for push.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Activity launch() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppDriver.idle(0);
		AppDriver.runStartedServices();
		AppDriver.idle(SplashActivity.DELAY_SPLASH);
		assertTrue(splash.isFinishing());
		return AppDriver.follow(splash);
	}

	@Test
	public void withNoUserTheStartRegistersForPushAndOpensLogin() throws Exception {
		AppDriver.app();
		assertEquals(LoginActivity.class, launch().getClass());
		assertTrue(Registration.isStored(AppDriver.app()));
	}

	@Test
	public void withAStoredUserTheStartOpensHome() throws Exception {
		LocalDataProvider.getInstance(AppDriver.app()).setUserId("u1");
		assertEquals(HomeActivity.class, launch().getClass());
	}
}
