/*
 * Opens the forum's Participate page signed in as a given user and works its Q&A and Twitter pages
 * through their buttons and a pager. Alerts are read from the shown text and then cleared with
 * AppMsg.cancelAll, so each check sees only the latest message. The tests cover sending, failing
 * and resending a question, page switching, the Twitter-only page for a non-attendee, signing in,
 * reading and posting tweets with pull-to-refresh, a rebuilt screen, and requests that finish
 * after the screen is left.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.devspark.appmsg.AppMsg;
import com.selnenia.iktissadevents.local.LocalDataProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Participate page with its Q&A, and its Twitter page.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticipateTest {

	/** The Participate page of the forum, signed in as email. */
	private static View participate(String email, String password) throws Exception {
		// Every helper below works on this page view, and activity() gets back to its activity.
		return EventJourney.page(EventJourney.openEvent(email, password, EventJourney.FORUM), ParticipateFragment.class);
	}

	private static Activity activity(View page) {
		// The page's context is its activity, so the cast holds for views taken from a fragment.
		return (Activity) page.getContext();
	}

	/** Whether the screen shows text, then clears its messages so that the next one can show. */
	private static boolean alerted(View page, String text) {
		// The alerts are cleared even when the text is missing, so a stale alert can't satisfy a
		// later check.
		boolean shown = AppDriver.shownText(activity(page)).toString().contains(text);
		AppMsg.cancelAll(activity(page));
		return shown;
	}

	private static void type(View page, int field, String text) {
		((EditText) page.findViewById(field)).setText(text);
	}

	private static void click(View page, int id) {
		page.findViewById(id).performClick();
		AppDriver.idle(100);
	}

	/** Drags a finger down the list from its top and lets go. */
	private static void pull(View list) {
		// One timestamp serves as both down time and event time for every event of the gesture.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
		// Moves in 20-pixel steps from the top down to the list's height; a height of 100 gives
		// moves at y 0, 20, 40, 60, 80 and 100.
		for (int y = 0; y <= list.getHeight(); y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		// Lifting at the bottom finishes the pull so the list refreshes.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, list.getHeight(), 0));
		AppDriver.idle(100);
	}

	@Test
	public void aQuestionIsSentListedAndResentAndTheButtonsSwitchPages() throws Exception {
		View page = participate("rami.haddad@example.com", "rami1234");
		click(page, R.id.qna_send);
		// An empty question is refused before any request is made.
		assertTrue(alerted(page, activity(page).getString(R.string.required_fields_missing)));
		type(page, R.id.qna_question, "Will rates fall next year?");
		// a request that fails lists nothing
		LocalDataProvider user = LocalDataProvider.getInstance(AppDriver.app());
		String userId = user.getUserId();
		// Adding " lost" to the stored user id makes the send fail with a connectivity error; the
		// real id is put back afterwards.
		user.setUserId(userId + " lost");
		click(page, R.id.qna_send);
		assertTrue(alerted(page, activity(page).getString(R.string.connectivity_exception)));
		ListView list = (ListView) page.findViewById(R.id.qna_list);
		// A failed send adds no row.
		assertEquals(0, list.getAdapter().getCount());
		user.setUserId(userId);
		click(page, R.id.qna_send);
		assertTrue(alerted(page, "Your question has been sent to the speakers"));
		// A sent question is listed with its text and a Resend action.
		assertEquals("[Will rates fall next year?, Resend]", EventJourney.texts(EventJourney.row(list, 0)).toString());
		EventJourney.row(list, 0).findViewById(R.id.question_row_resend).performClick();
		AppDriver.idle(100);
		// Resending adds a second row instead of replacing the first.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(alerted(page, "Your question has been sent to the speakers"));

		ViewPager pager = (ViewPager) page.findViewById(R.id.participate_pager);
		click(page, R.id.participate_twitter_btn);
		assertEquals(1, pager.getCurrentItem());
		// The button of the page being shown is disabled and the other one enabled.
		assertFalse(page.findViewById(R.id.participate_twitter_btn).isEnabled());
		click(page, R.id.participate_qna_btn);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(page.findViewById(R.id.participate_twitter_btn).isEnabled());
	}

	@Test
	public void aNonAttendeeGetsOnlyTheTwitterPage() throws Exception {
		View page = participate("lina.khoury@example.com", "lina1234");
		assertEquals(View.GONE, page.findViewById(R.id.participate_qna_btn).getVisibility());
		// For a non-attendee the Q&A button is gone and the pager has only the Twitter page.
		assertEquals(1, ((ViewPager) page.findViewById(R.id.participate_pager)).getAdapter().getCount());
		assertTrue(page.findViewById(R.id.twitter_sign_in_btn).isShown());
	}

	@Test
	public void afterSignInTheHashtagsTweetsShowAndAPostedTweetAppearsOnRefresh() throws Exception {
		View page = participate("rami.haddad@example.com", "rami1234");
		click(page, R.id.participate_twitter_btn);
		click(page, R.id.twitter_sign_in_btn);
		assertFalse(page.findViewById(R.id.twitter_sign_in_btn).isShown());
		View list = page.findViewById(R.id.twitter_list);
		List<String> tweets = EventJourney.texts(list);
		// the event's hashtag is "#BEForum OR #BeirutEconomy"
		assertTrue(tweets.contains("Slides of my keynote are online #BEForum #BeirutEconomy"));
		assertTrue(tweets.contains("Panel on banking starts in 10 minutes #BeirutEconomy"));
		// A tweet with neither hashtag stays out of the list.
		assertFalse(tweets.contains("Looking forward to Dubai next month #GulfInvest"));

		click(page, R.id.twitter_tweet_btn);
		assertTrue(alerted(page, activity(page).getString(R.string.required_fields_missing)));
		// nanoTime makes the text unique, so Twitter doesn't refuse it as a repeat of an earlier
		// run.
		String tweet = "Great panel " + System.nanoTime();
		type(page, R.id.twitter_tweet_edit, tweet);
		click(page, R.id.twitter_tweet_btn);
		// A successful post clears the field.
		assertEquals("", ((EditText) page.findViewById(R.id.twitter_tweet_edit)).getText().toString());
		// The new tweet doesn't show until the list is refreshed.
		assertFalse(EventJourney.texts(list).contains(tweet + " #BEForum #BeirutEconomy"));
		pull(list);
		// After the pull, the newest tweet is first: the poster's name, then the text with the
		// event's hashtags added.
		assertEquals("[Rami Haddad, " + tweet + " #BEForum #BeirutEconomy]", EventJourney.texts(list).subList(0, 2).toString());

		// Twitter refuses the same status twice: its message shows and the text stays
		type(page, R.id.twitter_tweet_edit, tweet);
		click(page, R.id.twitter_tweet_btn);
		assertTrue(alerted(page, "Status is a duplicate"));
		assertEquals(tweet, ((EditText) page.findViewById(R.id.twitter_tweet_edit)).getText().toString());
	}

	@Test
	public void aRebuiltScreenStillSendsQuestionsAndTweetsWithTheEvent() throws Exception {
		// Both sends must still carry the event after the screen is rebuilt.
		Activity details = AppDriver.restore(EventJourney.openEvent("rami.haddad@example.com", "rami1234", EventJourney.FORUM));
		View page = EventJourney.page(details, ParticipateFragment.class);
		type(page, R.id.qna_question, "Is the forum streamed?");
		click(page, R.id.qna_send);
		assertTrue(alerted(page, "Your question has been sent to the speakers"));
		click(page, R.id.participate_twitter_btn);
		click(page, R.id.twitter_sign_in_btn);
		String tweet = "See you there " + System.nanoTime();
		type(page, R.id.twitter_tweet_edit, tweet);
		click(page, R.id.twitter_tweet_btn);
		pull(page.findViewById(R.id.twitter_list));
		assertTrue(EventJourney.texts(page.findViewById(R.id.twitter_list)).contains(tweet + " #BEForum #BeirutEconomy"));
	}

	@Test
	public void aQuestionOrTweetEndingAfterTheScreenWasLeftChangesNothingOnIt() throws Exception {
		Activity events = EventJourney.events("rami.haddad@example.com", "rami1234");
		View page = EventJourney.page(EventJourney.open(events, EventJourney.FORUM), ParticipateFragment.class);
		type(page, R.id.qna_question, "Any seats left?");
		// Each request is started and the screen is left before idling, so its result comes after
		// the activity is gone; the test passes as long as nothing throws.
		page.findViewById(R.id.qna_send).performClick();
		AppDriver.leave(activity(page));
		AppDriver.idle(100);

		page = EventJourney.page(EventJourney.open(events, EventJourney.FORUM), ParticipateFragment.class);
		click(page, R.id.participate_twitter_btn);
		click(page, R.id.twitter_sign_in_btn);
		type(page, R.id.twitter_tweet_edit, "On my way " + System.nanoTime());
		page.findViewById(R.id.twitter_tweet_btn).performClick();
		AppDriver.leave(activity(page));
		AppDriver.idle(100);
	}
}
