/*
 * Drives HomeActivity under Robolectric and checks four things: its featured events pager, the
 * cache the pager reads at start, the buttons that open other screens, and how the sliding menu
 * and Back interact. Most tests start from the private "featuredEvents" file, written before the
 * activity is built so that its first layout reads it. AppDriver.idle then runs the pending server
 * refresh and the timed page advances on the main looper. The helpers read the pager adapter's
 * URLs and click a button to get the class of the activity it starts.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnenia.iktissadevents.adapters.FeaturedEventsIconAdapter;
import com.selnenia.iktissadevents.local.LocalDataProvider;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Home's featured events pager, its cache and its buttons; the sliding menu and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * The cast holds only while the pager's adapter is a FeaturedEventsIconAdapter; getUrls gives
	 * the images in page order.
	 */
	private static List<String> shownUrls(Activity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_featured_pager);
		return ((FeaturedEventsIconAdapter) pager.getAdapter()).getUrls();
	}

	/**
	 * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only what
	 * its own click started. A click that starts nothing yields null and fails here.
	 */
	private static String opened(Activity from, int buttonId) {
		from.findViewById(buttonId).performClick();
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Writes the private "featuredEvents" file as a former run left it. */
	private static void cache(String json) throws Exception {
		// MODE_PRIVATE replaces any earlier content. The tests rely on HomeActivity reading this
		// same file name.
		FileOutputStream out = AppDriver.app().openFileOutput("featuredEvents", Context.MODE_PRIVATE);
		out.write(json.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void homeShowsTheFeaturedEventsAdvancingAndItsButtonsOpenTheirScreens() throws Exception {
		// A stored user id makes My Account open MyAccountActivity, where signed out it opens
		// Login.
		LocalDataProvider.getInstance(AppDriver.app()).setUserId("u1");
		Activity home = AppDriver.launch();

		List<String> urls = shownUrls(home);
		assertEquals(2, urls.size());
		assertTrue(urls.get(0).endsWith("/img/event1.png") && urls.get(1).endsWith("/img/event2.png"));
		assertEquals(View.GONE, home.findViewById(R.id.home_logo).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.circle_indicator).getVisibility());
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_featured_pager);
		// One SCROLL_DELAY moves one page. With two pages it goes 0 to 1, and the next delay wraps
		// back to 0.
		AppDriver.idle(BaseActivity.SCROLL_DELAY);
		assertEquals(1, pager.getCurrentItem());
		AppDriver.idle(BaseActivity.SCROLL_DELAY);
		assertEquals(0, pager.getCurrentItem());

		assertEquals(EventsActivity.class.getName(), opened(home, R.id.home_events_button));
		assertEquals(MyAccountActivity.class.getName(), opened(home, R.id.home_my_account_button));
		assertEquals(MediaActivity.class.getName(), opened(home, R.id.home_media_button));
		assertEquals(AboutIktissadActivity.class.getName(), opened(home, R.id.home_about_us_button));
	}

	@Test
	public void theCachedEventsShowFirstAndTheRefreshReplacesThem() throws Exception {
		cache("[{\"icon\":\"http://localhost/img/cached.png\"}]");
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("[http://localhost/img/cached.png]", shownUrls(home).toString());
		// one event: no indicator
		assertEquals(View.GONE, home.findViewById(R.id.circle_indicator).getVisibility());

		// Running the looper delivers the refresh, which returns two events in place of the single
		// cached one.
		AppDriver.idle(0);
		assertEquals(2, shownUrls(home).size());
		// A new activity shows the refreshed list, so the refresh also rewrote the cache.
		Activity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(shownUrls(home), shownUrls(next));
	}

	@Test
	public void anUnreadableCacheKeepsTheLogoUntilTheRefresh() throws Exception {
		// Invalid JSON leaves nothing to show, so the logo stays and the pager is hidden until
		// data arrives.
		cache("{not json");
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_logo).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.home_featured_pager).getVisibility());

		AppDriver.idle(0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_featured_pager).getVisibility());
		assertEquals(2, shownUrls(home).size());
	}

	@Test
	public void signedOutMyAccountOpensLoginAndBackClosesTheMenuFirst() throws Exception {
		// No user id is set here, so My Account counts as signed out.
		AppDriver.app();
		// visible() attaches the window; isShown is false for any view that is not attached.
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		AppDriver.idle(0);
		assertEquals(LoginActivity.class.getName(), opened(home, R.id.home_my_account_button));

		View menu = home.findViewById(R.id.settings_username);
		assertFalse(menu.isShown());
		// Each menu click toggles the sliding menu: open, closed, then open again.
		shadowOf(home).clickMenuItem(R.id.home_menu);
		assertTrue(menu.isShown());
		shadowOf(home).clickMenuItem(R.id.home_menu);
		assertFalse(menu.isShown());
		shadowOf(home).clickMenuItem(R.id.home_menu);
		// The first Back only closes the open menu and does not finish the activity; the second
		// Back finishes it.
		home.onBackPressed();
		assertFalse(menu.isShown());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
