/*
 * Exercises LoginActivity under Robolectric against the test server: a successful login, empty
 * fields, a wrong password, login opened for an event, Skip, and the forgotten password link.
 * start reaches Login the way a signed-out user does, through the splash screen. startForEvent
 * builds Login directly with an eventId extra. logIn types the credentials, presses the button and
 * runs the looper so that the server's answer is handled before the test asserts. Stored session
 * values are read back through LocalDataProvider.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.devspark.appmsg.AppMsg;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging in, skipping it, and the forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** Launches the app signed out and follows the splash to Login. */
	static LoginActivity start() throws Exception {
		// No user id is set, so the splash forwards to Login and the cast holds.
		AppDriver.app();
		return (LoginActivity) AppDriver.launch();
	}

	/** Login as InfoRegisterFragment opens it for an event. */
	static LoginActivity startForEvent(String eventId) {
		AppDriver.app();
		Intent intent = new Intent(AppDriver.app(), LoginActivity.class);
		intent.putExtra("eventId", eventId);
		// visible() attaches the window so clicks and editor actions behave as on screen.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().visible().get();
	}

	static void type(Activity login, String username, String password) {
		((EditText) login.findViewById(R.id.login_username_edit)).setText(username);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
	}

	static Activity logIn(Activity login, String username, String password) {
		type(login, username, password);
		login.findViewById(R.id.login_login_button).performClick();
		// idle(0) delivers the login response. The same activity is returned so a test can chain
		// checks on it.
		AppDriver.idle(0);
		return login;
	}

	@Test
	public void logInStoresTheSessionAndOpensHome() throws Exception {
		LoginActivity login = start();
		logIn(login, "fadi.nassar@example.com", "Sun#2024");
		// A successful login finishes Login, starts Home, and stores the server's user id, a
		// session id, the username and the password.
		assertTrue(login.isFinishing());
		assertEquals(HomeActivity.class, AppDriver.follow(login).getClass());
		LocalDataProvider ldp = LocalDataProvider.getInstance(login);
		assertEquals("u7", ldp.getUserId());
		assertFalse(ldp.getSessionId().isEmpty());
		assertEquals("fadi.nassar@example.com", ldp.getUserName());
		assertEquals("Sun#2024", ldp.getPassword());
	}

	@Test
	public void anEmptyFieldOrAWrongPasswordIsShownAndNothingIsStored() throws Exception {
		LoginActivity login = start();
		// A password of one space counts as missing, so the input is checked after whitespace is
		// stripped.
		logIn(login, "rami.haddad@example.com", " ");
		assertTrue(AppDriver.shownText(login).contains(login.getString(R.string.required_fields_missing)));
		// AppMsg shows one message at a time
		AppDriver.idle(AppMsg.LENGTH_LONG);
		// With the first message gone, this is the one shown.
		logIn(login, "rami.haddad@example.com", "wrong");
		assertTrue(AppDriver.shownText(login).contains("Wrong password"));
		assertFalse(login.isFinishing());
		// An empty user id is the signed-out value, so nothing from the failed attempt was kept.
		assertEquals("", LocalDataProvider.getInstance(login).getUserId());
	}

	@Test
	public void withAnEventTheGoKeyLogsInAndReturnsTheEventIdWithoutSkip() throws Exception {
		LoginActivity login = startForEvent("e1");
		// Skip is disabled when Login was opened for an event.
		assertFalse(login.findViewById(R.id.login_skip_button).isEnabled());
		type(login, "lina.khoury@example.com", "lina1234");
		((EditText) login.findViewById(R.id.login_password_edit)).onEditorAction(EditorInfo.IME_ACTION_GO);
		// The GO action on the password field logs in just as the button does; idle(0) handles the
		// reply.
		AppDriver.idle(0);
		assertTrue(login.isFinishing());
		// Nothing new is started. Login returns RESULT_OK with the same eventId to whatever opened
		// it.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("e1", shadowOf(login).getResultIntent().getStringExtra("eventId"));
		assertEquals("u2", LocalDataProvider.getInstance(login).getUserId());
	}

	@Test
	public void skipSignsOutAndOpensHome() throws Exception {
		LoginActivity login = start();
		// A user id is stored first to show that Skip clears it.
		LocalDataProvider.getInstance(login).setUserId("u1");
		login.findViewById(R.id.login_skip_button).performClick();
		assertTrue(login.isFinishing());
		assertEquals("", LocalDataProvider.getInstance(login).getUserId());
		assertEquals(HomeActivity.class, AppDriver.follow(login).getClass());
	}

	@Test
	public void forgotPasswordOpensTheReturnedLinkInABrowserAndCloses() throws Exception {
		LoginActivity login = start();
		login.findViewById(R.id.login_forgot_password_button).performClick();
		// The link comes from a server call, so the looper must run before the browser intent
		// exists.
		AppDriver.idle(0);
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The expected link is URL_BASE with "/api" replaced by "/web/forgotpassword".
		assertEquals(Uri.parse(ApiDataProvider.URL_BASE.replace("/api", "/web/forgotpassword")), browser.getData());
		assertTrue(login.isFinishing());
	}
}
