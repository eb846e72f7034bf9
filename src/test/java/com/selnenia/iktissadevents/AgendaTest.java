/*
 * Tests the agenda page of an event's pager end to end. Each test reaches the forum's details
 * through EventJourney, then taps rows and buttons through AppDriver, which runs background work
 * and opens each started screen. One test checks that rows group under day headers and that the
 * header pinned at the list's top follows scrolling. The others check that an item opens its info
 * and speakers pages, that a speaker's contact button still reaches that speaker, and that screens
 * rebuilt from saved state show the same content.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.iktissadevents.composites.AmazingListView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The agenda lists its days under a pinned day header and opens an item with its info and
 * speakers pages; a speaker opens their details.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

	/**
	 * Swipes the pager to the AgendaFragment page and returns that page's list, so every test
	 * starts from the agenda page.
	 */
	private static AmazingListView agenda(Activity details) {
		return (AmazingListView) EventJourney.page(details, AgendaFragment.class).findViewById(R.id.agenda_list);
	}

	/** The header the list draws pinned at its top. */
	private static View pinned(AmazingListView list) throws Exception {
		// The pinned header is only reachable through the field mHeaderView, so it is read by
		// reflection. Renaming that field breaks this helper and every test that uses it.
		Field header = AmazingListView.class.getDeclaredField("mHeaderView");
		header.setAccessible(true);
		return (View) header.get(list);
	}

	/**
	 * Works on both a row, whose header part carries agenda_header_name, and the pinned header.
	 */
	private static String day(View header) {
		return ((TextView) header.findViewById(R.id.agenda_header_name)).getText().toString();
	}

	/** Taps the agenda row at position. */
	private static void tap(AmazingListView list, int position) {
		// The row view comes from the adapter, not from the screen, and the id passed is the
		// position itself.
		list.performItemClick(EventJourney.row(list, position), position, position);
	}

	@Test
	public void theAgendaShowsItsDaysUnderAPinnedHeaderAndOpensAnItem() throws Exception {
		Activity details = EventJourney.openEvent("rami.haddad@example.com", "rami1234", EventJourney.FORUM);
		AmazingListView list = agenda(details);
		// Six rows over two days. Rows 0 to 2 belong to DAY 1 and rows 3 to 5 to DAY 2, as the
		// checks below and the second test show.
		assertEquals(6, list.getAdapter().getCount());
		// the first row of a day carries the day's header, the others not
		assertEquals("DAY 1", day(EventJourney.row(list, 0)));
		assertEquals(View.GONE, EventJourney.row(list, 1).findViewById(R.id.agenda_row_header).getVisibility());
		assertEquals("DAY 2", day(EventJourney.row(list, 3)));
		// With the list at its top, the pinned header shows the first day.
		assertEquals("DAY 1", day(pinned(list)));

		tap(list, 1);
		Activity item = AppDriver.follow(details);
		assertTrue(AppDriver.shownText(item).contains("Opening keynote"));
		// The item opens on its info page, and the button for the page already shown is disabled.
		assertFalse(item.findViewById(R.id.agenda_item_info_btn).isEnabled());
		item.findViewById(R.id.agenda_item_speakers_btn).performClick();
		AppDriver.idle(100);
		// After switching, the speakers button is the disabled one. The 100 ms idle lets the page
		// change finish before the checks.
		assertFalse(item.findViewById(R.id.agenda_item_speakers_btn).isEnabled());
		ListView speakers = (ListView) item.findViewById(R.id.agenda_item_speakers_list);
		assertEquals(Arrays.asList("Sarah Mitchell", "Lina Khoury"), EventJourney.names(speakers));
		assertTrue(EventJourney.texts(speakers).containsAll(Arrays.asList("Moderators:", "Speakers:")));

		// Position 1 of the speakers list is the row that opens Lina Khoury, as the name check
		// below confirms.
		speakers.performItemClick(EventJourney.row(speakers, 1), 1, 1);
		Activity speaker = AppDriver.follow(item);
		assertEquals(SpeakerDetailsActivity.class, speaker.getClass());
		assertEquals("Lina Khoury", ((TextView) speaker.findViewById(R.id.speaker_detail_name)).getText().toString());
		// the agenda passes no event on; the message still reaches the speaker
		speaker.findViewById(R.id.speaker_detail_contact_btn).performClick();
		Activity send = AppDriver.follow(speaker);
		SpeakersTest.send(send, "Your outlook slides, please?");
		// The sent text is looked up through SpeakersTest.inbox for "u2". This shows the message
		// went through even though no event was passed along.
		assertTrue(SpeakersTest.inbox("u2").contains("Your outlook slides, please?"));
	}

	@Test
	@Config(qualifiers = "w320dp-h320dp")
	public void theNextDaysFirstRowPushesThePinnedHeaderUpAndTakesItsPlace() throws Exception {
		Activity details = EventJourney.openEvent("rami.haddad@example.com", "rami1234", EventJourney.FORUM);
		AmazingListView list = agenda(details);
		View header = pinned(list);
		// the last row of day 1 leaves less than a header's height at the top
		list.setSelectionFromTop(2, 0);
		AppDriver.idle(100);
		// Leaves row 2's bottom edge at half the header's height. For example, with a 40 px header
		// and a 60 px row, the top becomes 20 - 60 = -40, so row 2 spans -40..20 and row 3 (DAY 2)
		// starts at 20. Row 3 then pushes the header up by 20, to top -20 and bottom 20. The 320dp
		// qualifiers keep rows tall enough that row 3 is laid out just below.
		list.setSelectionFromTop(2, header.getHeight() / 2 - list.getChildAt(0).getHeight());
		AppDriver.idle(100);
		assertEquals(2, list.getFirstVisiblePosition());
		assertEquals("DAY 1", day(header));
		// A header pushed partly off screen has a negative top and a positive bottom.
		assertTrue(header.getTop() < 0 && header.getBottom() > 0);

		// Once DAY 2's first row is at the top, the same header view is filled with DAY 2 and sits
		// flush at 0.
		list.setSelection(3);
		AppDriver.idle(100);
		assertEquals("DAY 2", day(header));
		assertEquals(0, header.getTop());
	}

	@Test
	public void onlyItemsWithFeaturesOpenAndASingleFeatureShowsAlone() throws Exception {
		Activity details = EventJourney.openEvent("rami.haddad@example.com", "rami1234", EventJourney.FORUM);
		AmazingListView list = agenda(details);
		// "Registration and coffee" has nothing more to show
		tap(list, 0);
		assertNull(shadowOf(details).getNextStartedActivity());

		// "Investors' round table" has only speakers
		tap(list, 5);
		Activity item = AppDriver.follow(details);
		// With only one feature, the info button is hidden and the speakers button is disabled, as
		// it is for the shown page.
		assertEquals(View.GONE, item.findViewById(R.id.agenda_item_info_btn).getVisibility());
		assertFalse(item.findViewById(R.id.agenda_item_speakers_btn).isEnabled());
		ListView speakers = (ListView) item.findViewById(R.id.agenda_item_speakers_list);
		assertEquals(Arrays.asList("Omar Farouk"), EventJourney.names(speakers));
	}

	@Test
	public void aRebuiltScreenStillShowsTheAgendaAndTheItemsPages() throws Exception {
		// restore saves and parcels the state, then builds the activity again. The agenda must
		// come back with the same six rows.
		Activity details = AppDriver.restore(EventJourney.openEvent("rami.haddad@example.com", "rami1234", EventJourney.FORUM));
		AmazingListView list = agenda(details);
		assertEquals(6, list.getAdapter().getCount());
		tap(list, 1);
		// The item screen is rebuilt as well, and its speakers page must still load the same two
		// names.
		Activity item = AppDriver.restore(AppDriver.follow(details));
		assertTrue(AppDriver.shownText(item).contains("Opening keynote"));
		item.findViewById(R.id.agenda_item_speakers_btn).performClick();
		AppDriver.idle(100);
		ListView speakers = (ListView) item.findViewById(R.id.agenda_item_speakers_list);
		assertEquals(Arrays.asList("Sarah Mitchell", "Lina Khoury"), EventJourney.names(speakers));
	}
}
