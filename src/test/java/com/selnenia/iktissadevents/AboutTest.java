/*
 * Robolectric tests that open About us from HomeActivity, press each button on both about pages,
 * and check the Intent each one fires. The click helper returns the next Intent recorded as
 * started, or null when none was. aboutUs builds Home and follows its About us button. The second
 * test makes activity resolution fail and checks that both e-mail buttons show the no-client text.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The about pages from Home's About us: links, share, e-mail and the Selnenia page.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * getNextStartedActivity also removes the Intent it returns, so each call sees only the Intent
	 * from its own click.
	 */
	private static Intent click(Activity about, int buttonId) {
		about.findViewById(buttonId).performClick();
		AppDriver.idle(0);
		return shadowOf(about).getNextStartedActivity();
	}

	private static Activity aboutUs() throws Exception {
		AppDriver.app();
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppDriver.idle(0);
		home.findViewById(R.id.home_about_us_button).performClick();
		// AppDriver.follow is expected to give the activity this click opened; the tests check its
		// class before using it.
		return AppDriver.follow(home);
	}

	/** The mail inside the chooser the button opened, to the given address. */
	private static void assertMailTo(String address, Intent chooser) {
		// The mail button fires a chooser, and the actual mail Intent travels inside it as
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// "message/rfc822" is the MIME type of an e-mail message, so the chooser lists mail apps.
		assertEquals("message/rfc822", mail.getType());
		// Exactly one recipient is expected: an array of one element, equal to the given address.
		assertArrayEquals(new String[] {address}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	private static void assertOpens(String url, Intent view) {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// getDataString compares the whole URL as text, so a changed constant breaks this check.
		assertEquals(url, view.getDataString());
	}

	@Test
	public void eachButtonOfBothPagesFiresItsIntent() throws Exception {
		Activity iktissad = aboutUs();
		assertEquals(AboutIktissadActivity.class, iktissad.getClass());
		assertOpens(AboutIktissadActivity.URL_TWITTER, click(iktissad, R.id.about_iktissad_twitter));
		assertOpens(AboutIktissadActivity.URL_FACEBOOK, click(iktissad, R.id.about_iktissad_facebook));
		assertOpens(AboutIktissadActivity.URL_WEBSITE, click(iktissad, R.id.about_iktissad_website));
		// Share sends plain text with the subject and message taken from string resources, rather
		// than opening a URL.
		Intent share = click(iktissad, R.id.about_iktissad_share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(iktissad.getString(R.string.about_iktissad_share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(iktissad.getString(R.string.about_iktissad_share_message), share.getStringExtra(Intent.EXTRA_TEXT));
		assertMailTo(AboutIktissadActivity.EMAIL_IKTISSAD, click(iktissad, R.id.about_iktissad_email));

		// The Selnenia button opens another activity that the test must drive, so this follows it
		// instead of calling click, which only returns the Intent.
		iktissad.findViewById(R.id.about_iktissad_selnenia).performClick();
		Activity selnenia = AppDriver.follow(iktissad);
		assertEquals(AboutSelneniaActivity.class, selnenia.getClass());
		assertOpens(AboutSelneniaActivity.URL_TWITTER, click(selnenia, R.id.about_selnenia_twitter));
		assertOpens(AboutSelneniaActivity.URL_FACEBOOK, click(selnenia, R.id.about_selnenia_facebook));
		assertOpens(AboutSelneniaActivity.URL_WEBSITE, click(selnenia, R.id.about_selnenia_website));
		assertOpens(AboutSelneniaActivity.URL_LINKED_IN, click(selnenia, R.id.about_selnenia_linked_in));
		assertOpens(AboutSelneniaActivity.URL_GOOGLE_PLUS, click(selnenia, R.id.about_selnenia_google_plus));
		assertMailTo(AboutSelneniaActivity.EMAIL_SELNENIA, click(selnenia, R.id.about_selnenia_feedback));
	}

	@Test
	public void withNothingToTakeTheMailBothPagesSayThereIsNoEmailClient() throws Exception {
		Activity iktissad = aboutUs();
		iktissad.findViewById(R.id.about_iktissad_selnenia).performClick();
		// Both pages are opened before resolution is turned off, because opening Selnenia needs a
		// working activity start.
		Activity selnenia = AppDriver.follow(iktissad);
		// the device resolves no activity for the mail from here on
		shadowOf(AppDriver.app()).checkActivities(true);
		String none = iktissad.getString(R.string.no_email_client);

		// A null result means nothing was recorded as started, so the button took its no-client
		// path.
		assertNull(click(iktissad, R.id.about_iktissad_email));
		// The message must appear in the activity's shown text, not only be absent from the
		// started intents.
		assertTrue(AppDriver.shownText(iktissad).contains(none));
		assertNull(click(selnenia, R.id.about_selnenia_feedback));
		assertTrue(AppDriver.shownText(selnenia).contains(none));
	}
}
