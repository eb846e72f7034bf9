/*
 * Tests the checked-in users screen opened from an event's sliding menu. The list loads in pages
 * from the replacement server as the user scrolls, and a trailing pending row stands for the next
 * page until there is none. A failed first load shows the connectivity message, and its retry
 * button loads the list again.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The event menu opens the list of who checked in, loaded page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckedInUsersTest {

	/** Opens the event's menu and taps its checked-in users row. */
	private static Activity checkedIn(Activity details) throws Exception {
		// Opens the sliding menu, taps its checked-in row by index and follows the activity that
		// tap starts.
		shadowOf(details).clickMenuItem(R.id.event_menu);
		AppDriver.idle(100);
		ListView menu = (ListView) details.findViewById(R.id.sliding_menu_list);
		int row = SlidingMenuFragment.INDEX_CHECKED_IN;
		menu.performItemClick(EventJourney.row(menu, row), row, row);
		Activity users = AppDriver.follow(details);
		AppDriver.idle(100);
		return users;
	}

	@Test
	public void theEventMenuListsWhoCheckedInPageByPage() throws Exception {
		Activity users = checkedIn(EventJourney.openEvent("rami.haddad@example.com", "rami1234", EventJourney.FORUM));
		ListView list = (ListView) users.findViewById(R.id.network_list);
		assertEquals(Arrays.asList("Karim Saleh", "Nadia Aziz", "Fadi Nassar", "Maya Sfeir"), EventJourney.names(list));
		// Four people plus one pending row, which names() leaves out because its item is null.
		assertEquals(5, list.getAdapter().getCount());
		// Scrolling to the pending row loads the next page, which appends two more people in
		// order.
		EventJourney.scrollToEnd(list);
		assertEquals(Arrays.asList("Karim Saleh", "Nadia Aziz", "Fadi Nassar", "Maya Sfeir", "Khalid Otaibi", "Claire Martin"),
				EventJourney.names(list).subList(0, 6));
		// the last page has no next page, so the pending row goes (other tests may check people in)
		for (int i = 0; i < 10 && list.getAdapter().getCount() != EventJourney.names(list).size(); i++)
			EventJourney.scrollToEnd(list);
		assertEquals(EventJourney.names(list).size(), list.getAdapter().getCount());
	}

	@Test
	public void aFailedFirstPageOffersRetryThatReloadsTheList() throws Exception {
		Activity details = EventJourney.openEvent("rami.haddad@example.com", "rami1234", EventJourney.FORUM);
		// The connection is cut after reaching the event, so only the checked-in list's first page
		// fails.
		AppDriver.connectionLost(true);
		Activity users = checkedIn(details);
		ListView list = (ListView) users.findViewById(R.id.network_list);
		// A failed first page leaves the adapter empty, with no pending row.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(AppDriver.shownText(users).contains(users.getString(R.string.connectivity_exception)));

		AppDriver.connectionLost(false);
		// Retry reloads from the start. Four names and a hidden loading view show the list
		// replaced the error.
		users.findViewById(R.id.include_loading_retry).performClick();
		AppDriver.idle(100);
		assertEquals(4, EventJourney.names(list).size());
		assertEquals(View.GONE, users.findViewById(R.id.include_loading).getVisibility());
	}
}
