/*
 * Walks the app from launch to one page of an event, for the event-item tests. openEvent chains
 * events() and open(), and each step follows the activity the last tap started. page() then
 * switches the pager to a fragment class. The other helpers read lists: a row as the adapter
 * builds it, the texts under a view, and the names a people list holds. They also let list filters
 * publish and scroll a paged list to its end.
 */
package com.selnenia.iktissadevents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.iktissadevents.server.objects.Event;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/**
 * The way into an event's pages for the event-item tests: start, log in, Events, the event's row,
 * then one page of its pager.
 */
class EventJourney {

	/**
	 * The event name the item tests open, matched against Event.getName on the events list.
	 */
	static final String FORUM = "Beirut Economic Forum";

	/** From the start screen through Login, Home and Events to the named event's details. */
	static Activity openEvent(String email, String password, String eventName) throws Exception {
		return open(events(email, password), eventName);
	}

	/** From the start screen through Login and Home to the events list. */
	static Activity events(String email, String password) throws Exception {
		// Resets the app state first, so a stored user from an earlier test cannot skip the login
		// screen launch expects.
		AppDriver.app();
		Activity login = AppDriver.launch();
		((EditText) login.findViewById(R.id.login_username_edit)).setText(email);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
		login.findViewById(R.id.login_login_button).performClick();
		// Login's request runs in a task, which must finish before Home is started and can be
		// followed.
		AppDriver.idle(0);
		Activity home = AppDriver.follow(login);
		home.findViewById(R.id.home_events_button).performClick();
		Activity events = AppDriver.follow(home);
		AppDriver.idle(100);
		return events;
	}

	/** Taps the named event's row on the events list and opens its details. */
	static Activity open(Activity events, String eventName) throws Exception {
		ListView list = (ListView) events.findViewById(R.id.events_list);
		// Matches by the event's name, not its position, so the order of events on the list does
		// not matter.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Event) list.getAdapter().getItem(i)).getName().equals(eventName)) {
				list.performItemClick(row(list, i), i, i);
				Activity details = AppDriver.follow(events);
				AppDriver.idle(100);
				return details;
			}
		}
		// An event missing from the list fails the test here, not later with a null screen.
		throw new AssertionError(eventName + " is not listed");
	}

	/** Swipes the event's pager to the page of the given fragment class and returns its view. */
	static View page(Activity details, Class<? extends Fragment> cls) {
		List<Fragment> pages = new ArrayList<Fragment>();
		// Only fragments held by the pager (id R.id.pager) count. The index among them is used as
		// the pager position, so they must be listed in page order.
		for (Fragment f : ((FragmentActivity) details).getSupportFragmentManager().getFragments())
			if (f != null && f.getId() == R.id.pager)
				pages.add(f);
		for (int i = 0; i < pages.size(); i++) {
			if (cls.isInstance(pages.get(i))) {
				((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(i, false);
				AppDriver.idle(100);
				return pages.get(i).getView();
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** Lets the adapters' filters publish: their worker loopers first, then the main thread. */
	static void filtered() {
		// Filter results are made on the Filter worker looper and published on the main thread, so
		// that looper is run first, then the main thread. Dead Filter threads are skipped.
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper.getThread().getName().equals("Filter") && looper.getThread().isAlive())
				shadowOf(looper).idle();
		AppDriver.idle(100);
	}

	/** Drags a list up until its last row shows, then lets it load what that row asks for. */
	static void scrollToEnd(ListView list) {
		// Drags by half the list's height at a time, at most 50 times, until the last adapter row
		// is visible. The idle then runs the page load that row triggers.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++)
			list.scrollListBy(list.getHeight() / 2);
		AppDriver.idle(100);
	}

	/** The view the list's adapter gives for a position, as the list would show it. */
	static View row(ListView list, int position) {
		// A fresh view for the position: no recycled view is passed, so it is not the view on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of the shown text views under view, in layout order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Checks only each view's own visibility, unlike AppDriver's shownText, so the view passed
		// in is read even when an ancestor hides it.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// EditTexts are left out, so typed input does not show among the texts.
		if (view instanceof TextView && !(view instanceof EditText))
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The names of the people a list holds (speakers or networks), without its pending row. */
	static List<String> names(ListView list) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null item is the pending row and is skipped. getName is called by reflection so
			// lists of speakers and of network users both work.
			Object item = list.getAdapter().getItem(i);
			if (item != null)
				names.add((String) item.getClass().getMethod("getName").invoke(item));
		}
		return names;
	}
}
