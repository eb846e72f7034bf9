/*
 * Tests an event's details screen, its pager pages and its sliding menu. The first test goes from
 * Events to the forum and records each page's title and fragment class. It then fires every menu
 * entry, checking the intent each one starts and the call prompt in between. The second test
 * builds the screen from a made-up event that lacks phone, location and link. It checks the
 * messages shown for those and the fallback link used when sharing.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.selnenia.iktissadevents.server.objects.Event;
import com.selnenia.iktissadevents.server.objects.EventItem;
import com.selnenia.iktissadevents.server.objects.EventItemInfoRegister;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * An event's pages and its sliding menu.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsActivityTest {

	/**
	 * Relies on the menu being unscrolled, so that child index equals position. Returns the
	 * activity the tap started, or null if it started none, and consumes that intent.
	 */
	private static Intent pick(EventDetailsActivity details, int position) {
		ListView menu = (ListView) details.findViewById(R.id.sliding_menu_list);
		menu.performItemClick(menu.getChildAt(position), position, position);
		AppDriver.idle(0);
		return shadowOf(details).getNextStartedActivity();
	}

	@Test
	public void detailsPageEachItemByKindAndTheMenuFiresEachIntent() throws Exception {
		EventsActivityTest.signedInUser();
		EventsActivity events = EventsActivityTest.openEvents().get();
		ListView list = (ListView) events.findViewById(R.id.events_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		EventDetailsActivity details = EventsActivityTest.open(events, EventDetailsActivity.class).get();

		ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
		List<String> pages = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
			AppDriver.idle(0);
			// instantiateItem returns the fragment the adapter already holds for position i, so
			// its class name is read without creating another.
			pages.add(pager.getAdapter().getPageTitle(i) + " " + ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i).getClass().getSimpleName());
		}
		assertEquals("[INFO InfoRegisterFragment, SPEAKERS SpeakersFragment, NETWORK NetworkFragment, AGENDA AgendaFragment,"
				+ " PARTICIPATE ParticipateFragment, VENUE EventItemDefaultFragment]", pages.toString());
		assertTrue(EventsActivityTest.shown(details).contains("Main hall"));

		// clickMenuItem returns true when the item exists and was handled.
		assertTrue(shadowOf(details).clickMenuItem(R.id.event_menu));
		AppDriver.idle(0);
		ListView menu = (ListView) details.findViewById(R.id.sliding_menu_list);
		assertTrue(menu.isShown());
		Intent share = pick(details, SlidingMenuFragment.INDEX_SHARE);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check Beirut Economic Forum - "));
		Intent calendar = pick(details, SlidingMenuFragment.INDEX_CALENDAR);
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Beirut Economic Forum", calendar.getStringExtra("title"));
		assertTrue(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) > calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals("geo:33.9,35.5?q=33.9,35.5(Beirut+Economic+Forum)", pick(details, SlidingMenuFragment.INDEX_LOCATION).getDataString());

		// Calling starts nothing at once; it first shows a confirm dialog, and only yes starts the
		// dial intent.
		assertNull(pick(details, SlidingMenuFragment.INDEX_CALL));
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.yes).performClick();
		// the number with its country code keeps every digit, on the info page too
		assertEquals("tel:9611234567", shadowOf(details).getNextStartedActivity().getDataString());
		InfoRegisterFragment info = (InfoRegisterFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
		assertEquals(9611234567L, ((EventItemInfoRegister) info.getItem()).getPhone());
		assertFalse(prompt.isShowing());

		Intent checkedIn = pick(details, SlidingMenuFragment.INDEX_CHECKED_IN);
		assertEquals(CheckedInUsersActivity.class.getName(), checkedIn.getComponent().getClassName());
		// The checked-in screen gets the event's id as the string "1".
		assertEquals("1", checkedIn.getStringExtra("eventId"));
		assertEquals(VotingActivity.class.getName(), pick(details, SlidingMenuFragment.INDEX_VOTE).getComponent().getClassName());

		// The first back closes the sliding menu instead of finishing the activity.
		details.onBackPressed();
		assertFalse(menu.isShown());
		assertFalse(details.isFinishing());
	}

	/** EventDetailsActivity on a made-up event with no phone, coordinates, link or items. */
	private static EventDetailsActivity bareEvent() {
		// Each value stands for "absent": phone "0", a latitude and longitude of 200 beyond any
		// valid range, the link as the text "null", and no items.
		Event event = new Event();
		event.setName("Bare Event");
		event.setPhone("0");
		event.setLatitude(200);
		event.setLongitude(200);
		event.setEventLink("null");
		event.setItems(new ArrayList<EventItem>());
		return Robolectric.buildActivity(EventDetailsActivity.class,
				new Intent(AppDriver.app(), EventDetailsActivity.class).putExtra("event", event)).setup().visible().get();
	}

	@Test
	public void anEventWithoutPhoneLocationOrLinkSaysSoAndSharesTheSite() throws Exception {
		EventDetailsActivity details = bareEvent();
		details.callEvent();
		AppDriver.idle(0);
		assertTrue(EventsActivityTest.shown(details).contains(details.getString(R.string.no_phone)));
		// a shown message holds back the next one on the same screen
		details = bareEvent();
		details.LocateEvent();
		AppDriver.idle(0);
		assertTrue(EventsActivityTest.shown(details).contains(details.getString(R.string.no_location)));
		details.shareEvent();
		// With no event link, sharing ends with the site address instead.
		assertTrue(shadowOf(details).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith(" - http://www.summithub.example"));
		// Sharing started exactly one activity, and locating started none.
		assertNull(shadowOf(details).getNextStartedActivity());
	}
}
