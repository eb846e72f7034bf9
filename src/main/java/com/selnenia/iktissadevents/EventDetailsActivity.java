/*
 * Shows one event, passed as the "event" parcelable extra, as a swipeable set of pages with a
 * title indicator, plus a sliding side menu toggled from the action bar. The public actions
 * (calling, adding to the calendar, sharing, showing on a map, opening the check-in list and
 * voting) read the stored event and either show an alert or start another activity or system
 * intent. A page may register its WebView with setWebView so that the back key can step back
 * through that page's history.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selnenia.iktissadevents.adapters.EventFragmentAdapter;
import com.selnenia.iktissadevents.dialogs.YesNoDialog;
import com.selnenia.iktissadevents.server.objects.Event;
import com.selnenia.iktissadevents.util.Utils;
import com.devspark.appmsg.AppMsg;
import com.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TitlePageIndicator;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

public class EventDetailsActivity extends BaseActivity {
	private Event mEvent;
	private int mGoTo;
	private ViewPager mPager;
	private EventFragmentAdapter mAdapter;
	private TitlePageIndicator mIndicator;
	private SlidingMenu mSlidingMenu;
	private WeakReference<WebView> mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details_activity);

		// The "goto" extra picks the page shown first and defaults to 0; the event extra is
		// needed, since its name titles the action bar right after.
		Intent intent = getIntent();
		if (intent != null) {
			mEvent = intent.getParcelableExtra("event");
			mGoTo = intent.getIntExtra("goto", 0);
		}

		setupActionBar(mEvent.getName());

		initUI();
		setupSlidingMenu();
	}

	private void initUI() {
		mAdapter = new EventFragmentAdapter(getSupportFragmentManager());
		mAdapter.setItems(mEvent.getItems());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// Up to five pages on each side of the current one are kept alive, and pages are separated
		// by 10 dp converted to pixels for this screen.
		mPager.setOffscreenPageLimit(5);
		mPager.setPageMargin(Utils.convertDip2Pixels(EventDetailsActivity.this, 10));

		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// Set after the indicator is bound, so both show the starting page.
		mPager.setCurrentItem(mGoTo);
	}

	private void setupSlidingMenu() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(1);
		mSlidingMenu.setTouchModeAbove(2);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
		// The menu behind the content is 72 dp wide, converted to pixels.
		int width = Utils.convertDip2Pixels(this, 72);
		mSlidingMenu.setBehindWidth(width);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.attachToActivity(this, 0);
		mSlidingMenu.setMenu(R.layout.menu_frame);
		// The fragment goes into R.id.menu_frame, which comes from the menu layout set on the line
		// before.
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_frame, SlidingMenuFragment.newInstance()).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.event_details_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.event_menu:
			if (mSlidingMenu.isMenuShowing())
				mSlidingMenu.showContent(true);
			else
				mSlidingMenu.showMenu(true);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		return null;
	}
	
	/**
	 * Held weakly, so this activity does not keep the WebView from being collected after its page
	 * goes away.
	 */
	public void setWebView(WebView webView) {
		mWebView = new WeakReference<WebView>(webView);
	}
	
	@Override
	public void onBackPressed() {
		// Order of checks: an open menu closes; otherwise a focused WebView with history goes back
		// one page; otherwise the BaseActivity handling cancels tasks and leaves.
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent(true);
		} else if (mWebView != null && mWebView.get() != null && mWebView.get().isFocused() && mWebView.get().canGoBack()) {
			mWebView.get().goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	public void callEvent() {		
		// A phone value of "0" is treated as no number and only shows an alert; otherwise the user
		// confirms a prompt with the number filled in, and "yes" dials it directly via
		// ACTION_CALL.
		if ("0".equals(mEvent.getPhone())) {
			AppMsg.makeText(this, R.string.no_phone, AppMsg.STYLE_ALERT).show();
		} else {
			String message = getString(R.string.dial_number_prompt);
			message = String.format(message, mEvent.getPhone());
			YesNoDialog dialog = new YesNoDialog(this, message) {
				@Override
				public void onYes() {
					dismiss();
					String url = "tel:" + mEvent.getPhone();
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
				}
				@Override
				public void onNo() {
				}
			};
			dialog.show();
		}
	}
	
	public void addEventToCalendar() {
		// Opens the calendar's edit screen prefilled as an all-day entry with the event's start
		// and end, name and location; the user saves it there.
		Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
		calendarIntent.setType("vnd.android.cursor.item/event");
		calendarIntent.putExtra("beginTime", mEvent.getStartDate());
		calendarIntent.putExtra("allDay", true);
		calendarIntent.putExtra("endTime", mEvent.getEndDate());
		calendarIntent.putExtra("title", mEvent.getName());
		calendarIntent.putExtra("location", mEvent.getLocation());
		startActivity(calendarIntent);
	}
	
	public void shareEvent() {
		String link = mEvent.getEventLink();
		Intent shareEvent = new Intent(android.content.Intent.ACTION_SEND);
		shareEvent.setType("text/plain");
		shareEvent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareEvent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Summit Hub");
		// A link that is the literal text "null" is swapped for a fixed site address; the shared
		// text then reads "Check <name> - <date> - <link>".
		if (link.equals("null"))
			link = "http://www.summithub.example";
		shareEvent.putExtra(android.content.Intent.EXTRA_TEXT, "Check " + mEvent.getName() + " - " + mEvent.getDate() + " - " + link);
		startActivity(shareEvent);

	}
	
	public void LocateEvent () {	
		// When either coordinate equals 200, no map is opened and only an alert is shown.
		if (mEvent.getLatitude() == 200 || mEvent.getLongitude() == 200) {
			AppMsg.makeText(this, R.string.no_location, AppMsg.STYLE_ALERT).show();
		} else {
			// For latitude 1.5, longitude 2.5 and name "A B" this gives
			// geo:1.5,2.5?q=1.5,2.5(A+B), so the map app centres on the point and labels it with
			// the encoded name.
			String uri = "geo:" + mEvent.getLatitude() + "," + mEvent.getLongitude() + "?q=" + mEvent.getLatitude() + "," + mEvent.getLongitude() + "(" + URLEncoder.encode(mEvent.getName()) + ")";
			Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(mapIntent);
		}
	}
	
	/**
	 * Both screens below receive only the event id, as the "eventId" extra.
	 */
	public void viewCheckedIn() {
		Intent i = new Intent(EventDetailsActivity.this, CheckedInUsersActivity.class);
		i.putExtra("eventId", mEvent.getId());
		startActivity(i);
	}
	public void getVoting() {
		Intent i = new Intent(EventDetailsActivity.this, VotingActivity.class);
		i.putExtra("eventId", mEvent.getId());
		startActivity(i);
	}
}
