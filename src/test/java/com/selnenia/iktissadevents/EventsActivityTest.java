/*
 * Tests the events list and what its rows and pages do. Accounts are made on the replacement
 * server and stored as the signed-in user. Screens are opened through activity controllers so
 * tests can pause, stop and resume them the way the system would. The tests cover each row's
 * register, check-in or pay button, the login round trip for a signed-out user, and the payment
 * page. They also cover the cached list and the days on which check-in is open.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.EventAdapter;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.Event;
import com.selnenia.lib.common.networking.HttpDownload;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The events list, registering and checking in, the web page; the list's cache and check-in days.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

	/**
	 * The password every account from newAccount gets.
	 */
	static final String PASSWORD = "test1234";

	/** A new account on the replacement; returns its email. */
	static String newAccount() throws Exception {
		Application app = AppDriver.app();
		// nanoTime makes each email unique, so repeated tests never register the same account
		// twice.
		String email = "events" + System.nanoTime() + "@example.com";
		new ApiDataProvider(app).register(email, PASSWORD, "Mr.", "Test", "User", "", "", "", "", "", "Lebanon", "");
		return email;
	}

	/** A new account, stored as the signed-in user; returns its id. */
	static String signedInUser() throws Exception {
		String email = newAccount();
		// Logs in through the API directly and stores the id locally, so the app starts signed in
		// without going through the login screen.
		String userId = new ApiDataProvider(AppDriver.app()).login(email, PASSWORD, "").getUserId();
		LocalDataProvider.getInstance(AppDriver.app()).setUserId(userId);
		return userId;
	}

	/** The start command up to Events: splash, then Home (or Login, skipped). */
	static ActivityController<EventsActivity> openEvents() throws Exception {
		Activity home = AppDriver.launch();
		// Launch lands on Login when no user is stored; skipping it reaches Home signed out.
		if (home instanceof LoginActivity) {
			home.findViewById(R.id.login_skip_button).performClick();
			home = AppDriver.follow(home);
		}
		home.findViewById(R.id.home_events_button).performClick();
		return open(home, EventsActivity.class);
	}

	/** Opens the activity that from started, which must be a cls, keeping its controller. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The controller is returned, not the activity, so callers can drive its lifecycle later.
		ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup().visible();
		AppDriver.idle(0);
		return controller;
	}

	static Button rowButton(ListView list, int position) {
		return (Button) list.getAdapter().getView(position, null, list).findViewById(R.id.event_row_register_checkin_pay_btn);
	}

	/** What each row's button shows: its text, "(off)" when disabled, or "none" when hidden. */
	static List<String> buttons(Adapter adapter) {
		List<String> states = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Button b = (Button) adapter.getView(i, null, null).findViewById(R.id.event_row_register_checkin_pay_btn);
			// A hidden button reads "none". A visible one reads its text, with " (off)" when
			// disabled, so one list covers all three states.
			states.add(b.getVisibility() != View.VISIBLE ? "none" : b.getText() + (b.isEnabled() ? "" : " (off)"));
		}
		return states;
	}

	static Button pageButton(Activity details) {
		ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
		// Takes the pager child at the current item index, so the shown page must also be that
		// child.
		return (Button) pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.event_info_button);
	}

	static String shown(Activity activity) {
		return AppDriver.shownText(activity).toString();
	}

	@Test
	public void eventsShowTheirButtonsPayOpensTheLinkAndARowOpensItsDetails() throws Exception {
		String user = signedInUser();
		ApiDataProvider api = new ApiDataProvider(AppDriver.app());
		api.eventRegister(user, "1");
		// Registers for events 1 to 3 and leaves the fourth unregistered. Each row's button then
		// shows that event's state: check-in, pending, pay, or nothing.
		api.eventRegister(user, "2");
		api.eventRegister(user, "3");
		EventsActivity events = openEvents().get();
		ListView list = (ListView) events.findViewById(R.id.events_list);
		assertEquals(Arrays.asList("Check In", "Pending (off)", "Pay", "none"), buttons(list.getAdapter()));

		rowButton(list, 2).performClick();
		Intent web = shadowOf(events).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// Pay opens the web view on the pay URL, which carries the event and user ids.
		assertTrue(web.getStringExtra("url").endsWith("/web/pay?eventId=3&userId=" + user));

		AppDriver.idle(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Event event = shadowOf(events).getNextStartedActivity().getParcelableExtra("event");
		assertEquals("Beirut Economic Forum", event.getName());
	}

	@Test
	public void signedOutRegisteringGoesThroughLoginThenChecksInOnThePageAndTheList() throws Exception {
		String email = newAccount();
		// An empty user id means signed out.
		LocalDataProvider.getInstance(AppDriver.app()).setUserId("");
		ActivityController<EventsActivity> events = openEvents();
		ListView list = (ListView) events.get().findViewById(R.id.events_list);
		rowButton(list, 0).performClick();
		// The events screen is paused and stopped before details opens, as when one screen covers
		// another, so its later restart refreshes the list.
		events.pause().stop();
		ActivityController<EventDetailsActivity> details = open(events.get(), EventDetailsActivity.class);

		pageButton(details.get()).performClick();
		// The login is started for a result. peek leaves the intent queued so open() below can
		// still follow it.
		Intent loginIntent = shadowOf(details.get()).peekNextStartedActivityForResult().intent;
		assertEquals("1", loginIntent.getStringExtra("eventId"));
		details.pause().stop();
		LoginActivity login = open(details.get(), LoginActivity.class).get();
		((EditText) login.findViewById(R.id.login_username_edit)).setText(email);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(PASSWORD);
		login.findViewById(R.id.login_login_button).performClick();
		AppDriver.idle(0);
		assertTrue(login.isFinishing());
		// Login's result is passed back to details by hand, then details restarts as it would when
		// login closes.
		shadowOf(details.get()).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		details.restart().resume();
		AppDriver.idle(0);

		assertEquals("Check In", pageButton(details.get()).getText());
		// checked in on the page, so the list's check-in is refused
		pageButton(details.get()).performClick();
		AppDriver.idle(0);

		details.pause().stop().destroy();
		events.restart().resume();
		AppDriver.idle(0);
		rowButton(list, 0).performClick();
		AppDriver.idle(0);
		assertTrue(shown(events.get()).contains("You are already checked in"));
	}

	@Test
	public void aRegistrationRedirectOpensTheWebViewOnThatPageAndPayingThereShowsOnReturn() throws Exception {
		String user = signedInUser();
		ActivityController<EventsActivity> events = openEvents();
		// Row 2 has not been registered yet, so its button opens the details page, where
		// registering begins.
		rowButton((ListView) events.get().findViewById(R.id.events_list), 2).performClick();
		ActivityController<EventDetailsActivity> details = open(events.get(), EventDetailsActivity.class);
		pageButton(details.get()).performClick();
		AppDriver.idle(0);

		// Registering answers with a redirect, and the web view opens on that pay URL.
		Activity web = open(details.get(), WebViewActivity.class).get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url.endsWith("/web/pay?eventId=3&userId=" + user));
		assertEquals("Pay", pageButton(details.get()).getText());

		// the Pay button opens the page again; paid there, the event shows check-in on return
		pageButton(details.get()).performClick();
		AppDriver.idle(0);
		details.pause().stop();
		open(details.get(), WebViewActivity.class);
		// The payment is posted straight to the pay URL without its query. The page's reply
		// confirms it before details resumes and refreshes.
		HttpDownload.HttpDownloadRequest pay = new HttpDownload.HttpDownloadRequest(url.substring(0, url.indexOf('?')), HttpDownload.HttpDownloadRequest.METHOD_POST);
		pay.addPostParam("eventId", "3");
		pay.addPostParam("userId", user);
		assertTrue(new HttpDownload(pay).startSync().getStringData().contains("Payment received"));
		details.restart().resume();
		AppDriver.idle(0);
		assertEquals("Check In", pageButton(details.get()).getText());
	}

	@Test
	public void cachedEventsShowAtOnceAndOnlyAnEmptyCacheShowsTheLoadingView() throws Exception {
		signedInUser();
		EventsActivity first = Robolectric.buildActivity(EventsActivity.class).setup().get();
		// With an empty cache, the loading view stays until the first load finishes during idle.
		assertEquals(View.VISIBLE, first.findViewById(R.id.include_loading).getVisibility());
		AppDriver.idle(0);
		assertEquals(View.GONE, first.findViewById(R.id.include_loading).getVisibility());

		// A second screen shows the four cached events at once, with no loading view and no idle.
		EventsActivity second = Robolectric.buildActivity(EventsActivity.class).setup().get();
		assertEquals(View.GONE, second.findViewById(R.id.include_loading).getVisibility());
		assertEquals(4, ((ListView) second.findViewById(R.id.events_list)).getCount());
	}

	/**
	 * A registered, open event whose dates are day offsets from today. For example, confirmed(-3,
	 * -1) starts three days ago and, after adding 2 more days, ends yesterday.
	 */
	private static Event confirmed(int startDay, int endDay) throws Exception {
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar day = Calendar.getInstance();
		Event event = new Event();
		event.setOpenForRegistration(1);
		event.setRegistered(1);
		day.add(Calendar.DAY_OF_MONTH, startDay);
		event.setStartDate(ymd.format(day.getTime()));
		day.add(Calendar.DAY_OF_MONTH, endDay - startDay);
		event.setEndDate(ymd.format(day.getTime()));
		return event;
	}

	@Test
	public void checkInIsOpenFromTheFirstDayToTheEndOfTheLastDay() throws Exception {
		AppDriver.app();
		EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
		EventAdapter adapter = new EventAdapter(events, Arrays.asList(confirmed(0, 0),
				confirmed(-3, -1), confirmed(1, 2)));
		// Check-in is enabled for an event running today, and disabled both for one that ended
		// yesterday and for one that starts tomorrow.
		assertEquals(Arrays.asList("Check In", "Check In (off)", "Check In (off)"), buttons(adapter));
	}

	@Test
	public void aCheckInEndingAfterTheScreenWasLeftStillCounts() throws Exception {
		String user = signedInUser();
		ApiDataProvider api = new ApiDataProvider(AppDriver.app());
		api.eventRegister(user, "1");
		EventsActivity events = openEvents().get();
		ListView list = (ListView) events.findViewById(R.id.events_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity details = open(events, EventDetailsActivity.class).get();
		pageButton(details).performClick();
		// The screen is left before idle, so the check-in request finishes after the screen is
		// gone. The server must still have recorded it.
		AppDriver.leave(details);
		AppDriver.idle(0);
		assertEquals("You are already checked in", api.checkMeIn(user, "1").getMessage());
	}
}
