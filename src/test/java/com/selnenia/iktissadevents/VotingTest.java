package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.devspark.appmsg.AppMsg;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An event's voting, one control per question, mandatory answers checked.
 */
@RunWith(RobolectricTestRunner.class)
public class VotingTest {

	/** A new account confirmed for the forum (event 1); returns its email. */
	private static String attendee() throws Exception {
		String email = EventsActivityTest.newAccount();
		ApiDataProvider api = new ApiDataProvider(AppDriver.app());
		api.eventRegister(api.login(email, EventsActivityTest.PASSWORD, "").getUserId(), "1");
		return email;
	}

	/** Opens Voting from the event's sliding menu. */
	private static Activity vote(Activity details) throws Exception {
		shadowOf(details).clickMenuItem(R.id.event_menu);
		AppDriver.idle(0);
		ListView menu = (ListView) details.findViewById(R.id.sliding_menu_list);
		menu.performItemClick(menu.getChildAt(SlidingMenuFragment.INDEX_VOTE), SlidingMenuFragment.INDEX_VOTE, SlidingMenuFragment.INDEX_VOTE);
		AppDriver.idle(0);
		return AppDriver.follow(details);
	}

	/** Taps Send, the last control, and tells whether the missing-answer alert shows. */
	private static boolean sendIsRefused(Activity voting) {
		ViewGroup root = (ViewGroup) voting.findViewById(R.id.voting_ll);
		root.getChildAt(root.getChildCount() - 1).performClick();
		AppDriver.idle(100);
		boolean refused = AppDriver.shownText(voting).contains(voting.getString(R.string.missing_answer));
		AppMsg.cancelAll(voting);
		return refused;
	}

	@Test
	public void aVotingOfEachKindIsAnsweredAndStored() throws Exception {
		Activity details = EventJourney.openEvent(attendee(), EventsActivityTest.PASSWORD, EventJourney.FORUM);
		Activity voting = vote(details);
		ViewGroup root = (ViewGroup) voting.findViewById(R.id.voting_ll);
		List<String> controls = new ArrayList<String>();
		for (int i = 0; i < root.getChildCount(); i++)
			controls.add(root.getChildAt(i).getClass().getSimpleName());
		// radio, checkboxes, dropdown, and a text question with no answers to give
		assertEquals("[TextView, RadioGroup, TextView, CheckBox, CheckBox, CheckBox, CheckBox, TextView, Spinner, TextView, Button]",
				controls.toString());
		assertTrue(AppDriver.shownText(voting).contains("Which day was the most useful? (Required)"));

		assertTrue(sendIsRefused(voting));
		RadioGroup rating = (RadioGroup) root.getChildAt(1);
		rating.getChildAt(0).performClick();
		rating.getChildAt(1).performClick();
		root.getChildAt(3).performClick();
		root.getChildAt(5).performClick();
		root.getChildAt(3).performClick();
		// the mandatory dropdown is still unanswered
		assertTrue(sendIsRefused(voting));
		Spinner day = (Spinner) root.getChildAt(8);
		day.setSelection(2);
		AppDriver.idle(0);
		// the prompt at the top keeps the answer chosen before
		day.setSelection(0);
		AppDriver.idle(0);
		// the replacement takes a single answer for the radio and all mandatory ones answered
		assertFalse(sendIsRefused(voting));
		assertTrue(voting.isFinishing());

		Activity again = vote(details);
		assertTrue(AppDriver.shownText(again).contains("You have already voted"));
		assertFalse(again.findViewById(R.id.include_loading_retry).isShown());
	}

	@Test
	public void aRefusedVotingOffersNoRetryAndAFailedLoadOffersOne() throws Exception {
		LocalDataProvider user = LocalDataProvider.getInstance(AppDriver.app());
		user.setUserId("u2");
		Intent intent = new Intent(AppDriver.app(), VotingActivity.class).putExtra("eventId", "1");
		Activity voting = Robolectric.buildActivity(VotingActivity.class, intent).setup().visible().get();
		AppDriver.idle(100);
		assertTrue(AppDriver.shownText(voting).contains("Voting is open to confirmed attendees"));
		assertFalse(voting.findViewById(R.id.include_loading_retry).isShown());

		AppDriver.connectionLost(true);
		voting = Robolectric.buildActivity(VotingActivity.class, intent).setup().visible().get();
		AppDriver.idle(100);
		assertTrue(AppDriver.shownText(voting).contains(voting.getString(R.string.connectivity_exception)));
		AppDriver.connectionLost(false);
		ApiDataProvider api = new ApiDataProvider(AppDriver.app());
		user.setUserId(api.login(attendee(), EventsActivityTest.PASSWORD, "").getUserId());
		voting.findViewById(R.id.include_loading_retry).performClick();
		AppDriver.idle(100);
		assertFalse(voting.findViewById(R.id.include_loading).isShown());
		assertEquals(11, ((ViewGroup) voting.findViewById(R.id.voting_ll)).getChildCount());
	}
}
