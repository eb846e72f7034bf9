package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.lib.push.c2dm.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start opens Login or Home and registers for push.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void withNoUserTheStartRegistersForPushAndOpensLogin() throws Exception {
		assertEquals(LoginActivity.class, AppDriver.launch().getClass());
		assertTrue(Registration.isStored(AppDriver.app()));
	}

	@Test
	public void withAStoredUserTheStartOpensHome() throws Exception {
		LocalDataProvider.getInstance(AppDriver.app()).setUserId("u1");
		assertEquals(HomeActivity.class, AppDriver.launch().getClass());
	}
}
