package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.lib.common.networking.HttpDownload;
import com.selnenia.lib.push.c2dm.Registration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings in Home's sliding menu: who is logged in, Login/Logout and the notifications
 * switch against the push server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	/** Home with its sliding menu open. */
	private static Activity homeWithMenu() {
		AppDriver.app();
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		AppDriver.idle(0);
		shadowOf(home).clickMenuItem(R.id.home_menu);
		return home;
	}

	/** Whether each of the push server's settings of the stored registration is on, as it answers them. */
	private static List<Boolean> serverSettings() throws Exception {
		String url = AppDriver.app().getString(com.selnenia.lib.push.R.string.selnenia_push_get_registration_settings);
		HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url, HttpDownload.HttpDownloadRequest.METHOD_POST);
		req.addPostParam("rid", Registration.getStored(AppDriver.app()).getRegistrationID());
		JSONArray settings = new JSONArray(new JSONObject(new HttpDownload(req).startSync().getStringData()).getString("data"));
		List<Boolean> on = new ArrayList<Boolean>();
		for (int i = 0; i < settings.length(); i++)
			on.add(settings.getJSONObject(i).getBoolean("Enabled"));
		return on;
	}

	@Test
	public void theSwitchTurnsThePushSettingsOffAndOnAtThePushServer() throws Exception {
		LocalDataProvider ldp = LocalDataProvider.getInstance(AppDriver.app());
		ldp.setUserId("u1");
		ldp.setUserName("Rami Haddad");
		Activity home = AppDriver.launch();
		shadowOf(home).clickMenuItem(R.id.home_menu);
		assertTrue(AppDriver.shownText(home).contains("Logged in as:\r\nRami Haddad"));
		CompoundButton notifications = (CompoundButton) home.findViewById(R.id.settings_notifications);
		assertTrue(notifications.isChecked());

		notifications.setChecked(false);
		AppDriver.idle(0);
		assertFalse(ldp.getNotification());
		assertEquals(Arrays.asList(false, false, false), serverSettings());

		notifications.setChecked(true);
		AppDriver.idle(0);
		assertTrue(ldp.getNotification());
		assertEquals(Arrays.asList(true, true, true), serverSettings());

		// an update that ends after Home was left is still stored
		notifications.setChecked(false);
		AppDriver.leave(home);
		AppDriver.idle(0);
		assertFalse(ldp.getNotification());
		assertEquals(Arrays.asList(false, false, false), serverSettings());
	}

	@Test
	public void aFailedUpdateAlertsAndKeepsTheStoredChoice() throws Exception {
		// no push registration stored: the push server cannot be asked
		Activity home = homeWithMenu();
		((CompoundButton) home.findViewById(R.id.settings_notifications)).setChecked(false);
		AppDriver.idle(0);
		assertTrue(LocalDataProvider.getInstance(home).getNotification());
		assertTrue(AppDriver.shownText(home).contains(home.getString(R.string.update_settings_failure)));
	}

	@Test
	public void logoutClearsTheStoredUserAndOpensLogin() throws Exception {
		LocalDataProvider ldp = LocalDataProvider.getInstance(AppDriver.app());
		ldp.setUserId("u2");
		ldp.setUserName("Lina Khoury");
		ldp.setSessionId("s2");
		Activity home = homeWithMenu();
		TextView logout = (TextView) home.findViewById(R.id.settings_login_logout);
		assertEquals("Logout", logout.getText().toString());

		logout.performClick();
		assertEquals("", ldp.getUserId());
		assertEquals("", ldp.getUserName());
		assertEquals("", ldp.getSessionId());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void signedOutTheMenuSaysSoAndLoginOpensLogin() throws Exception {
		AppDriver.app();
		Activity home = homeWithMenu();
		assertTrue(AppDriver.shownText(home).contains(home.getString(R.string.settings_not_logged_in)));
		home.findViewById(R.id.settings_login_logout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
