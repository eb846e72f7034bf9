/*
 * Checks My Account and the screens it opens against the test server, each time for a freshly made
 * account. newAccount registers an account and pays for event 3 through the web form. newMember
 * adds a pending registration for event 2 and four messages. myAccount then logs in through the UI
 * with PASSWORD and opens My Account from Home, and open taps an entry and follows the started
 * screen. The last test sets the user id directly and builds each screen with the connection
 * marked lost, to check the error, Retry and recovery. loaded waits for the QR image so that
 * background image loading does not outlive a test.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.iktissadevents.adapters.objects.IContactRow;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.Event;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My Account, My Events, My Contacts, and how the account screens fail and retry.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

	/**
	 * Every account newAccount registers uses this password, and myAccount logs in with it.
	 */
	static final String PASSWORD = "test1234";
	static final String CAIRO = "Cairo Fintech Day";

	/** A new account that has paid for the Cairo day (event 3), whose attendees no test counts: id, email. */
	static String[] newAccount() throws Exception {
		AppDriver.app();
		// nanoTime makes each email unique, so repeated runs never register the same address
		// twice.
		String email = "member" + System.nanoTime() + "@example.com";
		ApiDataProvider api = new ApiDataProvider(AppDriver.app());
		String id = api.register(email, PASSWORD, "Mr.", "Test", "Member", "01111111", "03111111", "Analyst",
				"Example Co", "Beirut", "Lebanon", "").getUserId();
		// Registration for event 3 is followed by the payment form, which is why event 3 later
		// shows as Confirmed.
		api.eventRegister(id, "3");
		// the payment page's form
		HttpURLConnection pay = (HttpURLConnection) new URL(ApiDataProvider.URL_BASE.replace("/api", "/web/pay")).openConnection();
		// setDoOutput makes the request a POST. Reading the input stream sends it and waits for
		// the reply, whose body is discarded.
		pay.setDoOutput(true);
		pay.getOutputStream().write(("eventId=3&userId=" + id).getBytes("UTF-8"));
		pay.getInputStream().close();
		// Index 0 is the user id, index 1 the email.
		return new String[] { id, email };
	}

	/**
	 * A new account that also waits for the summit (event 2) and has exchanged messages: Karim,
	 * then Nadia wrote to it at the Cairo day; it wrote to the speakers Lina there, then Omar.
	 */
	static String[] newMember() throws Exception {
		String[] member = newAccount();
		ApiDataProvider api = new ApiDataProvider(AppDriver.app());
		// Event 2 is registered without payment, so it stays Pending.
		api.eventRegister(member[0], "2");
		// Contacts come from these messages. The two network messages and the event 3 speaker
		// appear under event 3, and the event 2 speaker appears under event 2.
		api.sendMessage("u5", "network", "3", member[0], "Hello from Karim");
		api.sendMessage("u6", "network", "3", member[0], "Hello from Nadia");
		api.sendMessage(member[0], "speaker", "3", "u2", "Hello Lina");
		api.sendMessage(member[0], "speaker", "2", "u3", "Hello Omar");
		return member;
	}

	/** From the start screen: log in, then Home's My Account. */
	static Activity myAccount(String email) throws Exception {
		LoginActivity login = LoginActivityTest.start();
		LoginActivityTest.logIn(login, email, PASSWORD);
		Activity home = AppDriver.follow(login);
		home.findViewById(R.id.home_my_account_button).performClick();
		return AppDriver.follow(home);
	}

	/** Taps an entry of My Account and opens its screen. */
	static Activity open(Activity account, int index) throws Exception {
		ListView list = (ListView) account.findViewById(R.id.my_account_list);
		list.performItemClick(EventJourney.row(list, index), index, index);
		Activity screen = AppDriver.follow(account);
		// idle(100) gives the new screen time to handle its data request.
		AppDriver.idle(100);
		return screen;
	}

	/**
	 * Waits for Universal Image Loader, which loads on its own threads, to show the image; My QR
	 * is left only then, or its loader would finish in the next test.
	 */
	static void loaded(ImageView view) throws InterruptedException {
		// Polls for up to 2000 rounds of 10 ms, about 20 seconds, running the looper each round so
		// the loader's posted callback can set the drawable.
		for (int i = 0; i < 2000 && view.getDrawable() == null; i++) {
			Thread.sleep(10);
			AppDriver.idle(0);
		}
		assertNotNull(view.getDrawable());
	}

	@Test
	public void myAccountListsFiveEntriesWithTheirIconsAndEachOpensItsScreen() throws Exception {
		Activity account = myAccount(newAccount()[1]);
		ListView list = (ListView) account.findViewById(R.id.my_account_list);
		List<String> names = Arrays.asList("My Events", "My Contacts", "My Messages", "My Profile", "My QR Code");
		int[] icons = { R.drawable.my_events, R.drawable.my_contacts, R.drawable.my_messages, R.drawable.my_profile, R.drawable.my_qr };
		List<Class<?>> screens = Arrays.<Class<?>>asList(MyEventsActivity.class, MyContactsActivity.class,
				MyMessagesActivity.class, MyProfileActivity.class, MyQRActivity.class);
		Activity screen = null;
		// Every entry is opened from the same My Account screen; only the last screen, My QR, is
		// kept.
		for (int i = 0; i < 5; i++) {
			TextView row = (TextView) EventJourney.row(list, i);
			assertEquals(names.get(i), row.getText().toString());
			// Index 0 of getCompoundDrawables is the row's left drawable, compared by the resource
			// it was created from.
			assertEquals(icons[i], shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
			screen = open(account, i);
			assertEquals(screens.get(i), screen.getClass());
		}
		loaded((ImageView) screen.findViewById(R.id.my_qr_image));
	}

	@Test
	public void myEventsShowTheirStateAndAnEventOpensItsDetails() throws Exception {
		Activity events = open(myAccount(newMember()[1]), MyAccountActivity.INDEX_MY_EVENTS);
		ListView list = (ListView) events.findViewById(R.id.events_list);
		// Two events: the pending event 2 first, then the confirmed event 3.
		assertEquals(2, list.getAdapter().getCount());
		List<String> summit = EventJourney.texts(EventJourney.row(list, 0));
		assertTrue(summit.contains("Gulf Investment Summit") && summit.contains("Pending"));
		List<String> cairo = EventJourney.texts(EventJourney.row(list, 1));
		assertTrue(cairo.contains(CAIRO) && cairo.contains("Confirmed"));

		list.performItemClick(EventJourney.row(list, 1), 1, 1);
		Activity details = AppDriver.follow(events);
		assertEquals(EventDetailsActivity.class, details.getClass());
		// The details screen gets the whole Event, with its items, as the "event" extra.
		Event event = details.getIntent().getParcelableExtra("event");
		assertEquals("3", event.getId());
		assertEquals(3, event.getItems().size());
	}

	@Test
	public void myContactsAreGroupedByEventInAlternatingColours() throws Exception {
		Activity contacts = open(myAccount(newMember()[1]), MyAccountActivity.INDEX_MY_CONTACTS);
		ListView list = (ListView) contacts.findViewById(R.id.my_contacts_list);
		int light = contacts.getResources().getColor(R.color.bg_secondary);
		int dark = contacts.getResources().getColor(R.color.bg_3);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = EventJourney.row(list, i);
			// Section rows are event headers and use the header layout's ids; the other rows are
			// contacts.
			boolean section = ((IContactRow) list.getAdapter().getItem(i)).isSection();
			TextView name = (TextView) row.findViewById(section ? R.id.my_contacts_header_row_event_name : R.id.my_contacts_row_name);
			int colour = ((ColorDrawable) row.findViewById(section ? R.id.my_contacts_row_header_ll : R.id.my_contacts_row_ll).getBackground()).getColor();
			// A colour other than the two expected ones gets no suffix, so the comparison below
			// fails.
			rows.add(name.getText() + (colour == light ? " (light)" : colour == dark ? " (dark)" : ""));
		}
		// Colours alternate by event group, not by row: every row of the first group is light and
		// every row of the second is dark.
		assertEquals(Arrays.asList(CAIRO + " (light)", "Karim Saleh (light)", "Nadia Aziz (light)",
				"Lina Khoury (light)", "Gulf Investment Summit (dark)", "Omar Farouk (dark)"), rows);
	}

	@Test
	public void eachAccountScreenShowsAFailedLoadWithRetryAndRetries() throws Exception {
		String member = newMember()[0];
		List<Class<? extends Activity>> screens = Arrays.<Class<? extends Activity>>asList(MyEventsActivity.class,
				MyContactsActivity.class, MyMessagesActivity.class, MyProfileActivity.class, MyQRActivity.class);
		// The user id is set directly instead of logging in, because each screen is built on its
		// own.
		LocalDataProvider.getInstance(AppDriver.app()).setUserId(member);
		Activity screen = null;
		for (Class<? extends Activity> cls : screens) {
			// Marked lost before each build so the screen's first load fails.
			AppDriver.connectionLost(true);
			screen = Robolectric.buildActivity(cls).setup().visible().get();
			AppDriver.idle(100);
			View retry = screen.findViewById(R.id.include_loading_retry);
			assertEquals(cls.getSimpleName(), View.VISIBLE, retry.getVisibility());
			assertTrue(AppDriver.shownText(screen).contains(screen.getString(R.string.connectivity_exception)));

			AppDriver.connectionLost(false);
			// With the connection back, Retry loads again and the loading view goes away.
			retry.performClick();
			AppDriver.idle(100);
			assertEquals(cls.getSimpleName(), View.GONE, screen.findViewById(R.id.include_loading).getVisibility());
		}
		// The last screen built is My QR, whose image must finish loading before the test ends.
		loaded((ImageView) screen.findViewById(R.id.my_qr_image));
	}
}
