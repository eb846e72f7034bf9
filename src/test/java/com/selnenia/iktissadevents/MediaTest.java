/*
 * Tests the news list, a single news item and the web pages of MediaActivity. Each screen is
 * driven through Robolectric, and AppDriver runs the server replies and timed work. media() signs
 * in and reaches Media from Home. openNews taps a row and follows the started activity to
 * NewsItemActivity. The remaining helpers read the list names, the item's image adapter and the
 * WebViews held by the media fragments. Several tests write the private "news" cache before
 * building the activity, to check what shows before and after the refresh. Others use
 * ActivityController to move an item through its lifecycle and check that image cycling follows
 * visibility.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.iktissadevents.adapters.MediaFragmentAdapter;
import com.selnenia.iktissadevents.adapters.NewsItemIconAdapter;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.objects.NewsItem;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The news and the media pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/** From the start screen, signed in, through Home to Media. */
	static Activity media() throws Exception {
		// The same signed-in start as the Home tests, so Home's Media button leads straight to
		// Media.
		LocalDataProvider.getInstance(AppDriver.app()).setUserId("u1");
		Activity home = AppDriver.launch();
		home.findViewById(R.id.home_media_button).performClick();
		return AppDriver.follow(home);
	}

	private static List<String> newsNames(Activity media) {
		// Names are read from the adapter's NewsItem objects, not from row views, so rows that are
		// not laid out still count; an empty adapter gives an empty list.
		ListView list = (ListView) media.findViewById(R.id.news_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((NewsItem) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/** Taps the news row at position and opens the news item it starts. */
	private static Activity openNews(Activity media, int position) throws Exception {
		ListView list = (ListView) media.findViewById(R.id.news_list);
		// The row view is passed as the clicked view, with the position used as both position and
		// id.
		list.performItemClick(EventJourney.row(list, position), position, position);
		return AppDriver.follow(media);
	}

	private static NewsItemIconAdapter images(Activity item) {
		// The cast holds only while the image pager uses a NewsItemIconAdapter.
		return (NewsItemIconAdapter) ((ViewPager) item.findViewById(R.id.news_item_icon_pager)).getAdapter();
	}

	/** The web views of the media pages in page order. */
	private static List<WebView> webViews(Activity media) {
		List<WebView> views = new ArrayList<WebView>();
		// Only WebViewFragment instances count, in the fragment manager's order. The news page is
		// not one, so five pages give four WebViews.
		for (Fragment f : ((FragmentActivity) media).getSupportFragmentManager().getFragments())
			if (f instanceof WebViewFragment)
				views.add((WebView) ((ViewGroup) f.getView()).getChildAt(0));
		return views;
	}

	private static String loadedUrls(List<WebView> pages) {
		List<String> urls = new ArrayList<String>();
		for (WebView page : pages)
			urls.add(shadowOf(page).getLastLoadedUrl());
		return urls.toString();
	}

	/**
	 * Gives a web view the focus a touch gives it. Android's web view takes it through View's own
	 * requestFocus; Robolectric's stands in without it, so that step is called here.
	 */
	private static void touch(WebView view) {
		// The assertion fails the test when the view refuses focus, so a later Back check never
		// runs on an unfocused page.
		assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(View.class, view, "requestFocusNoSearch",
				ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null)));
	}

	@Test
	public void mediaShowsTheNewsAndAnItemItsImagesCyclingAndItsText() throws Exception {
		Activity media = media();
		// The server's three stories, in the order the list shows them.
		assertEquals("[Forum opens in Beirut, Gulf Investment Summit announced, Energy roundtable report published]",
				newsNames(media).toString());
		// the rows read plain text
		assertTrue(EventJourney.texts(EventJourney.row((ListView) media.findViewById(R.id.news_list), 0))
				.contains("The Beirut Economic Forum opened with a keynote on the regional outlook. Over 500 attendees 30 speakers"));

		Activity item = openNews(media, 0);
		assertEquals("Forum opens in Beirut", ((TextView) item.findViewById(R.id.news_item_name)).getText().toString());
		// the list items on lines of their own, each with a bullet
		Spanned text = (Spanned) ((TextView) item.findViewById(R.id.news_item_description)).getText();
		// The first paragraph must hold no leftover "<". Each list item must start after at least
		// one newline, and only whitespace may trail the last one.
		assertTrue(text.toString(), text.toString().matches("The Beirut Economic Forum opened[^<]*\\n+Over 500 attendees\\n+30 speakers\\s*"));
		// One BulletSpan per list item, two in all.
		assertEquals(2, text.getSpans(0, text.length(), BulletSpan.class).length);
		assertEquals(View.GONE, item.findViewById(R.id.include_loading).getVisibility());
		List<String> urls = images(item).getUrls();
		// The pager's URLs are exactly the article's two images, in order.
		assertTrue(urls.toString(), urls.size() == 2 && urls.get(0).endsWith("/img/news1_a.png") && urls.get(1).endsWith("/img/news1_b.png"));
		assertEquals(View.VISIBLE, item.findViewById(R.id.circle_indicator).getVisibility());
		ViewPager pager = (ViewPager) item.findViewById(R.id.news_item_icon_pager);
		// Two images cycle like Home's pager: one delay moves to 1, the next wraps to 0.
		AppDriver.idle(BaseActivity.SCROLL_DELAY);
		assertEquals(1, pager.getCurrentItem());
		AppDriver.idle(BaseActivity.SCROLL_DELAY);
		assertEquals(0, pager.getCurrentItem());
		// swiping is off: the pager takes no touches
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}

	@Test
	public void theMediaPagesLoadTheirSitesAndBackGoesBackInAFocusedPageFirst() throws Exception {
		Activity media = media();
		MediaFragmentAdapter adapter = (MediaFragmentAdapter) ((ViewPager) media.findViewById(R.id.media_pager)).getAdapter();
		// Five pages. Page 0 carries the RSS icon and holds the news list; the four web pages
		// follow it.
		assertEquals(5, adapter.getCount());
		assertEquals(R.drawable.media_rss, adapter.getIconResId(0));
		List<WebView> pages = webViews(media);
		String sites = "[" + MediaFragmentAdapter.URL_TWITTER + ", " + MediaFragmentAdapter.URL_FACEBOOK + ", "
				+ MediaFragmentAdapter.URL_YOUTUBE + ", " + MediaFragmentAdapter.URL_LINKEDIN + "]";
		// Each web page loaded its own site when its fragment was created.
		assertEquals(sites, loadedUrls(pages));
		// Android rebuilds the screen from its saved state: the pages load their sites again
		ActivityController<MediaActivity> rebuilt = Robolectric.buildActivity(MediaActivity.class, media.getIntent()).setup().visible();
		// recreate rebuilds from saved state; idle(0) lets the restored fragments run their loads
		// before the URLs are read.
		rebuilt.recreate();
		AppDriver.idle(0);
		assertEquals(sites, loadedUrls(webViews(rebuilt.get())));

		// the user goes to the Twitter page, touches it and follows a link
		((ViewPager) media.findViewById(R.id.media_pager)).setCurrentItem(1, false);
		// The first WebView is the Twitter page, which the pager shows at position 1.
		WebView twitter = pages.get(0);
		touch(twitter);
		// Two history entries make goBack possible. Back therefore steps back once in the focused
		// page instead of leaving.
		shadowOf(twitter).pushEntryToHistory(MediaFragmentAdapter.URL_TWITTER);
		shadowOf(twitter).pushEntryToHistory(MediaFragmentAdapter.URL_TWITTER + "/status/1");
		media.onBackPressed();
		assertEquals(1, shadowOf(twitter).getGoBackInvocations());
		assertFalse(media.isFinishing());
		// no page left behind: Back leaves
		media.onBackPressed();
		// goBack is not called a second time.
		assertEquals(1, shadowOf(twitter).getGoBackInvocations());
		assertTrue(media.isFinishing());
	}

	@Test
	public void backLeavesWhenTheFocusedPageIsNoLongerTheWebView() throws Exception {
		Activity media = media();
		WebView twitter = webViews(media).get(0);
		touch(twitter);
		shadowOf(twitter).pushEntryToHistory(MediaFragmentAdapter.URL_TWITTER);
		shadowOf(twitter).pushEntryToHistory(MediaFragmentAdapter.URL_TWITTER + "/status/1");
		// With focus moved to the news list, Back leaves even though the page still has history.
		media.findViewById(R.id.news_list).requestFocus();
		media.onBackPressed();
		assertEquals(0, shadowOf(twitter).getGoBackInvocations());
		assertTrue(media.isFinishing());
	}

	@Test
	public void theCachedNewsShowFirstAndTheRefreshReplacesThem() throws Exception {
		// The cache is written before the activity is built, so onCreate reads it.
		FileOutputStream out = AppDriver.app().openFileOutput("news", Context.MODE_PRIVATE);
		out.write("[{\"id\":\"old\",\"name\":\"Cached story\",\"description\":\"x\"}]".getBytes("UTF-8"));
		out.close();
		Intent intent = new Intent(AppDriver.app(), MediaActivity.class);
		Activity media = Robolectric.buildActivity(MediaActivity.class, intent).setup().visible().get();
		assertEquals("[Cached story]", newsNames(media).toString());
		// Cached news counts as content, so the loading view is hidden at once.
		assertEquals(View.GONE, media.findViewById(R.id.include_loading).getVisibility());

		// The refresh replaces the one cached story with the server's three.
		AppDriver.idle(0);
		assertEquals(3, newsNames(media).size());
		Activity next = Robolectric.buildActivity(MediaActivity.class, intent).setup().visible().get();
		// A new screen built from the same intent shows the refreshed list, so the cache was
		// rewritten.
		assertEquals(newsNames(media), newsNames(next));
	}

	@Test
	public void anUnreadableCacheShowsLoadingUntilTheNewsArrive() throws Exception {
		FileOutputStream out = AppDriver.app().openFileOutput("news", Context.MODE_PRIVATE);
		// Invalid JSON gives an empty list, so the loading view stays until the server answers.
		out.write("{not json".getBytes("UTF-8"));
		out.close();
		Activity media = Robolectric.buildActivity(MediaActivity.class).setup().visible().get();
		assertEquals(View.VISIBLE, media.findViewById(R.id.include_loading).getVisibility());
		assertEquals(0, newsNames(media).size());
		AppDriver.idle(0);
		assertEquals(View.GONE, media.findViewById(R.id.include_loading).getVisibility());
		assertEquals(3, newsNames(media).size());
	}

	@Test
	public void oneImageShowsNoIndicatorNorCyclesAndNoImageHidesTheImages() throws Exception {
		Activity media = media();
		Activity one = openNews(media, 1);
		// One image shows without an indicator. Row 2 has no images, and its whole image area is
		// hidden.
		assertEquals(1, images(one).getCount());
		assertEquals(View.GONE, one.findViewById(R.id.circle_indicator).getVisibility());
		assertEquals(View.VISIBLE, one.findViewById(R.id.news_item_ll_icons).getVisibility());
		Activity none = openNews(media, 2);
		assertEquals(0, images(none).getCount());
		assertEquals(View.GONE, none.findViewById(R.id.news_item_ll_icons).getVisibility());
		// trim allows whitespace around the converted text.
		assertEquals("The report of the Amman roundtable is available.",
				((TextView) none.findViewById(R.id.news_item_description)).getText().toString().trim());
	}

	@Test
	public void cyclingStopsWhileTheItemIsHiddenAndGoesOnWhenItShowsAgain() throws Exception {
		Activity media = media();
		ListView list = (ListView) media.findViewById(R.id.news_list);
		// The started intent is built into an ActivityController by hand so the test can move the
		// item through pause, stop and resume.
		list.performItemClick(EventJourney.row(list, 0), 0, 0);
		ActivityController<NewsItemActivity> item = Robolectric.buildActivity(NewsItemActivity.class,
				shadowOf(media).getNextStartedActivity()).setup().visible();
		// the article arrives while the item is hidden
		item.pause().stop();
		// The fetch and one delay run while the item is stopped, and the pager stays at 0.
		AppDriver.idle(BaseActivity.SCROLL_DELAY);
		ViewPager pager = (ViewPager) item.get().findViewById(R.id.news_item_icon_pager);
		assertEquals(0, pager.getCurrentItem());
		// Showing the item again starts the cycling: one delay moves it to 1.
		item.restart().start().resume();
		AppDriver.idle(BaseActivity.SCROLL_DELAY);
		assertEquals(1, pager.getCurrentItem());
		item.pause().stop();
		// Stopped again, the pager stays at 1 through a full delay.
		AppDriver.idle(BaseActivity.SCROLL_DELAY);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aFailedArticleShowsTheErrorAndRetryAsksAgain() throws Exception {
		AppDriver.app();
		// Only the id and name are passed, so the item has to fetch its article.
		NewsItem news = new NewsItem();
		news.setId("n1");
		news.setName("Forum opens in Beirut");
		Intent intent = new Intent(AppDriver.app(), NewsItemActivity.class);
		intent.putExtra("newsitem", news);
		// The connection is marked lost before the build, so the first fetch fails.
		AppDriver.connectionLost(true);
		Activity item = Robolectric.buildActivity(NewsItemActivity.class, intent).setup().visible().get();
		AppDriver.idle(0);
		assertTrue(AppDriver.shownText(item).contains(item.getString(R.string.connectivity_exception)));
		View retry = item.findViewById(R.id.include_loading_retry);
		assertEquals(View.VISIBLE, retry.getVisibility());
		// Retry swaps itself for the progress view at once. The connection is still lost, so after
		// the looper runs Retry shows again.
		retry.performClick();
		assertEquals(View.VISIBLE, item.findViewById(R.id.include_loading_progress).getVisibility());
		assertEquals(View.GONE, retry.getVisibility());
		AppDriver.idle(0);
		assertEquals(View.VISIBLE, retry.getVisibility());
	}
}
