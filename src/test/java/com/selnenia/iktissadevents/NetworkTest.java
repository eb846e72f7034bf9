/*
 * Opens the forum's network page and checks that the attendee list loads one page at a time as it
 * is scrolled. While another page is expected, the adapter holds one pending row beyond the names,
 * so count minus names tells whether loading has ended. The tests also cover the filter over later
 * pages, connection failure on the first and on later pages, a refusal for a user who is not
 * confirmed, a rebuilt screen, and a message sent to one attendee.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network page loads the event's confirmed attendees page by page as the list scrolls,
 * filters them, and a message to one reaches their inbox at the replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	private static final String EMAIL = "rami.haddad@example.com";
	private static final String PASSWORD = "rami1234";

	@Test
	public void theNetworkLoadsPageByPageAndAMemberGetsAMessage() throws Exception {
		Activity details = EventJourney.openEvent(EMAIL, PASSWORD, EventJourney.FORUM);
		View page = EventJourney.page(details, NetworkFragment.class);
		ListView list = (ListView) page.findViewById(R.id.network_list);
		assertEquals(Arrays.asList("Karim Saleh", "Nadia Aziz", "Fadi Nassar", "Maya Sfeir"), EventJourney.names(list));
		// Five rows for four names: the fifth is the pending row that loads the next page.
		assertEquals(5, list.getAdapter().getCount());

		EventJourney.scrollToEnd(list);
		// A single scroll to the end brings the second page, for eight names.
		assertEquals(8, EventJourney.names(list).size());
		// the last page has no next page, so the pending row goes (other tests may add members)
		for (int i = 0; i < 10 && list.getAdapter().getCount() != EventJourney.names(list).size(); i++)
			EventJourney.scrollToEnd(list);
		// At least ten names, since other tests may add members.
		assertTrue(EventJourney.names(list).size() >= 10);
		assertEquals(EventJourney.names(list).size(), list.getAdapter().getCount());

		((EditText) page.findViewById(R.id.network_filter)).setText("byblos");
		// Lets the filter run before the names are read.
		EventJourney.filtered();
		assertEquals(Arrays.asList("Fadi Nassar"), EventJourney.names(list));
		EventJourney.row(list, 0).findViewById(R.id.network_contact_btn).performClick();
		Activity send = AppDriver.follow(details);
		// The send screen is started with the "network" type.
		assertEquals("network", send.getIntent().getStringExtra("type"));
		SpeakersTest.send(send, "Shall we talk about the grid project?");

		assertTrue(AppDriver.shownText(send).contains("Your message has been sent to Fadi Nassar"));
		// The message must reach the chosen attendee's inbox on the server, not only show a
		// success text.
		assertTrue(SpeakersTest.inbox("u7").contains("Shall we talk about the grid project?"));
	}

	@Test
	public void theFilterAlsoAppliesToPagesLoadedLater() throws Exception {
		Activity details = EventJourney.openEvent(EMAIL, PASSWORD, EventJourney.FORUM);
		View page = EventJourney.page(details, NetworkFragment.class);
		ListView list = (ListView) page.findViewById(R.id.network_list);
		// no one on the first page matches, so the pending row shows and the next pages load
		((EditText) page.findViewById(R.id.network_filter)).setText("university");
		// Loops while the pending row is still there; filtered lets each page that loads be
		// filtered too.
		for (int i = 0; i < 10 && list.getAdapter().getCount() != EventJourney.names(list).size(); i++)
			EventJourney.filtered();
		assertEquals(Arrays.asList("Rana Hijazi"), EventJourney.names(list));
		// Once paging ends, only the one matching row is left, with no pending row.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aFailedFirstPageOffersRetryAndAFailedLaterPageRetriesInPlace() throws Exception {
		Activity events = EventJourney.events(EMAIL, PASSWORD);
		AppDriver.connectionLost(true);
		Activity details = EventJourney.open(events, EventJourney.FORUM);
		View page = EventJourney.page(details, NetworkFragment.class);
		ListView list = (ListView) page.findViewById(R.id.network_list);
		// A failed first page leaves the list empty and shows the retry block with the
		// connectivity message.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.include_loading_retry).getVisibility());
		assertTrue(EventJourney.texts(page).contains(details.getString(R.string.connectivity_exception)));

		AppDriver.connectionLost(false);
		page.findViewById(R.id.include_loading_retry).performClick();
		AppDriver.idle(100);
		// Retry loads only the first page, four names, and hides the loading view.
		assertEquals(4, EventJourney.names(list).size());
		assertEquals(View.GONE, page.findViewById(R.id.include_loading).getVisibility());

		// a later page fails: the message shows without retry and the pending row stays
		AppDriver.connectionLost(true);
		EventJourney.scrollToEnd(list);
		// Five rows: the four names plus the pending row, which stays after the failure.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(View.GONE, page.findViewById(R.id.include_loading_retry).getVisibility());
		assertTrue(EventJourney.texts(page).contains(details.getString(R.string.connectivity_exception)));
		// the pending row asks again when it shows, and the page comes in
		AppDriver.connectionLost(false);
		// Showing the pending row again asks for the page once more.
		EventJourney.scrollToEnd(list);
		assertEquals(8, EventJourney.names(list).size());
		assertEquals(View.GONE, page.findViewById(R.id.include_loading).getVisibility());
	}

	@Test
	public void someoneNotConfirmedForTheEventGetsTheServersMessage() throws Exception {
		Activity details = EventJourney.openEvent("lina.khoury@example.com", "lina1234", EventJourney.FORUM);
		View page = EventJourney.page(details, NetworkFragment.class);
		assertEquals(0, ((ListView) page.findViewById(R.id.network_list)).getAdapter().getCount());
		// A server refusal shows its own message and no retry.
		assertEquals(View.GONE, page.findViewById(R.id.include_loading_retry).getVisibility());
		assertTrue(EventJourney.texts(page).contains("The attendee list is open to confirmed attendees"));
	}

	@Test
	public void aRebuiltScreenLoadsTheNetworkAgain() throws Exception {
		// restore rebuilds the activity, and the new network page must load its list again.
		Activity details = AppDriver.restore(EventJourney.openEvent(EMAIL, PASSWORD, EventJourney.FORUM));
		ListView list = (ListView) EventJourney.page(details, NetworkFragment.class).findViewById(R.id.network_list);
		assertEquals(Arrays.asList("Karim Saleh", "Nadia Aziz", "Fadi Nassar", "Maya Sfeir"), EventJourney.names(list));
	}
}
