/*
 * Shows the home screen: a pager of featured events that pages forward on its own, four buttons
 * that open other screens, and a sliding menu that holds a settings fragment. At start the list
 * stored in the private file "featuredEvents" is shown at once if it has any events, and then
 * GetFeaturedEventsTask always fetches the list from the server, rewrites that file and shows the
 * new list on success. Both paths fill the shared mList in place and pass it to setAdapter. The
 * Runnable mScrollPage drives the auto-advance: setAdapter turns it on, onStart posts it, and
 * onStop removes it.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selnenia.iktissadevents.adapters.FeaturedEventsIconAdapter;
import com.selnenia.iktissadevents.composites.CustomViewPager;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.Event;
import com.selnenia.iktissadevents.util.Utils;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity
{
	/**
	 * Created on the main thread in onCreate, so mScrollPage always runs on the UI thread.
	 */
	private Handler mHandler;

	private ImageView mLogo;
	private CustomViewPager mPager;
	private CirclePageIndicator mIndicator;
	private Button mEventsBT;
	private Button mMyAccountBT;
	private Button mMediaBT;
	private Button mAbousUsBT;

	/**
	 * Set once the list holds more than one event; nothing in this class clears it, so later
	 * onStart calls keep restarting the scroll.
	 */
	private boolean mDoScroll = false;
	/** Between onStart and onStop; a scroll asked for meanwhile starts in onStart. */
	private boolean mStarted = false;

	private FeaturedEventsIconAdapter mAdapter;

	private SlidingMenu mSlidingMenu;
	
	/**
	 * One list object for the whole activity, cleared and refilled in place by the cache load and
	 * by the fetch, and handed to each new adapter.
	 */
	private List<Event> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mHandler = new Handler();

		setContentView(R.layout.home_activity);

		mList = new ArrayList<Event>();
		
		setupActionBar(R.string.app_name, false);

		initUI();
		setupSlidingMenu();
		// Must follow initUI, because a non-empty cache calls setAdapter at once, and setAdapter
		// uses mLogo, mPager and mIndicator.
		loadFeaturedEventsFromCache();
	}

	private void setupSlidingMenu()
	{
		mSlidingMenu = new SlidingMenu(this);
		
		mSlidingMenu.setMode(1);
		mSlidingMenu.setTouchModeAbove(2);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);

		// 250 dp is converted to pixels, so the menu has the same physical width on screens of any
		// density.
		int behindWidth = Utils.convertDip2Pixels(this, 250);

		mSlidingMenu.setBehindWidth(behindWidth);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setFadeDegree(0.35f);

		mSlidingMenu.attachToActivity(this, 0);
		mSlidingMenu.setMenu(R.layout.menu_frame);

		// R.id.menu_frame exists only after setMenu has inflated R.layout.menu_frame above, so the
		// fragment transaction has to come after it.
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.menu_frame, SettingsFragment.newInstance());
		t.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.home_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retVal = false;

		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.home_menu:
				if (mSlidingMenu.isMenuShowing())
					mSlidingMenu.showContent(true);
				else
					mSlidingMenu.showMenu(true);
				
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		mStarted = true;

		// Removing the callback before posting keeps a single scroll chain running even if onStart
		// follows an earlier post.
		mHandler.removeCallbacks(mScrollPage);

		if (mDoScroll)
			mHandler.postDelayed(mScrollPage, SCROLL_DELAY);
	}

	@Override
	public void onStop()
	{
		// Stops the self-reposting chain while the screen is not visible; onStart starts it again.
		mHandler.removeCallbacks(mScrollPage);
		mStarted = false;

		super.onStop();
	}

	private Runnable mScrollPage = new Runnable()
	{
		@Override
		public void run()
		{
			int currentPage = mPager.getCurrentItem();
			int totalPages = mPager.getAdapter().getCount();

			// With 3 pages the pager moves 0 → 1 → 2 → (2+1)%3 = 0, so it wraps to the start; a
			// count of zero skips the modulo, which would divide by zero.
			if (totalPages != 0)
				mPager.setCurrentItem((currentPage + 1) % totalPages, true);
			else
				mPager.setCurrentItem(0, true);

			// The Runnable reposts itself, so one post yields a loop that ends only when
			// removeCallbacks is called.
			mHandler.postDelayed(mScrollPage, SCROLL_DELAY);
		}
	};

	private void initUI()
	{
		mLogo = (ImageView) findViewById(R.id.home_logo);
		mPager = (CustomViewPager) findViewById(R.id.home_featured_pager);
		mPager.setPagingEnabled(true);

		mIndicator = (CirclePageIndicator) findViewById(R.id.circle_indicator);
		mEventsBT = (Button) findViewById(R.id.home_events_button);
		mMediaBT = (Button) findViewById(R.id.home_media_button);
		mAbousUsBT = (Button) findViewById(R.id.home_about_us_button);
		mMyAccountBT = (Button) findViewById(R.id.home_my_account_button);

		mEventsBT.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(HomeActivity.this, EventsActivity.class));
			}
		});

		mMyAccountBT.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LocalDataProvider localDataProvider = LocalDataProvider.getInstance(HomeActivity.this);
				String userId = localDataProvider.getUserId();

				// An empty stored user id means no user is logged in, so the login screen opens
				// instead of the account screen.
				if (userId.length() == 0)
				{
					Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
					intent.putExtra("skip", false);
					startActivity(intent);
				}
				else
					startActivity(new Intent(HomeActivity.this, MyAccountActivity.class));
			}
		});

		mMediaBT.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(HomeActivity.this, MediaActivity.class));
			}
		});

		mAbousUsBT.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(HomeActivity.this, AboutIktissadActivity.class));
			}
		});
	}

	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks()
	{
		return null;
	}

	public void reload()
	{
		new GetFeaturedEventsTask().execute();
	}

	public void loadFeaturedEventsFromCache()
	{
		ArrayList<Event> list;

		try
		{
			// On first launch the file does not exist, and openFileInput throws
			// FileNotFoundException, an IOException, so the list falls back to empty; a null
			// result from Gson is skipped by the check below.
			list = getCachedFeaturedEvents();
		}
		catch (JsonSyntaxException e)
		{
			list = new ArrayList<Event>();
		}
		catch (IOException e)
		{
			list = new ArrayList<Event>();
		}

		// Only a non-empty list replaces what is shown; otherwise the logo stays visible until the
		// fetch succeeds.
		if (list != null && list.size() != 0)
		{
			mList.clear();
			
			for(Event event: list)
				mList.add(event);
			
			setAdapter(mList);
		}

		// The server fetch runs even when cached events were shown, so the cache only fills the
		// screen until fresh data comes in.
		reload();
	}

	private void cacheFeaturedEvents(ArrayList<Event> list) throws IOException
	{
		// The anonymous TypeToken subclass keeps the generic type List<Event>, which a plain Class
		// object cannot carry because of erasure.
		Type type = new TypeToken<List<Event>>()
		{
		}.getType();
		// MODE_PRIVATE overwrites the file, so each successful fetch fully replaces the previous
		// cache.
		FileOutputStream fos = openFileOutput("featuredEvents", MODE_PRIVATE);
		Gson gson = new Gson();
		String result = gson.toJson(list, type);
		fos.write(result.getBytes());
		fos.flush();
		fos.close();
	}

	private ArrayList<Event> getCachedFeaturedEvents() throws IOException, JsonSyntaxException
	{
		ArrayList<Event> retVal = null;
		Type type = new TypeToken<List<Event>>()
		{
		}.getType();
		Gson gson = new Gson();
		FileInputStream fis = openFileInput("featuredEvents");
		InputStreamReader reader = new InputStreamReader(fis);
		try {
			retVal = gson.fromJson(reader, type);
		} finally {
			// Closing in finally releases the file even when Gson throws JsonSyntaxException on a
			// corrupt cache.
			fis.close();
		}

		return retVal;
	}

	class GetFeaturedEventsTask extends AsyncTask<Void, Void, Void>
	{
		// 1 = success, 0 = error
		int status;
		String message;

		ArrayList<Event> events;

		public GetFeaturedEventsTask()
		{
			this.status = 1;
			this.message = "";
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				LocalDataProvider localDataProvider = LocalDataProvider.getInstance(HomeActivity.this);
				String userId = localDataProvider.getUserId();
				events = new ApiDataProvider(HomeActivity.this).getEvents(userId, true);
				// The cache is written only after the fetch returns. An IOException from writing
				// is caught below without changing status, so the fetched events are still shown.
				cacheFeaturedEvents(events);
			}
			catch (DataException e)
			{
				status = 0;
				message = e.getMessage();
			}
			catch (ConnectivityException e)
			{
				status = 0;
				message = e.getMessage();
			}
			catch (IOException e)
			{
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread after the fetch. Only status 1 touches the screen; on an error
			// the cached list, or the logo, stays as it was.
			switch (status)
			{
				case 1:
					
					mList.clear();
					
					for(Event event: events)
						mList.add(event);
					
					setAdapter(mList);
					break;
			}
		}

	}

	private void setAdapter(List<Event> list)
	{
		mLogo.setVisibility(View.GONE);
		mPager.setVisibility(View.VISIBLE);
		mIndicator.setVisibility(View.VISIBLE);

		// With mStarted false the scroll is only marked as wanted, and onStart posts it later.
		if (mList.size() > 1)
		{
			mDoScroll = true;
			mHandler.removeCallbacks(mScrollPage);
			if (mStarted)
				mHandler.postDelayed(mScrollPage, SCROLL_DELAY);
		}

		// With zero or one event the dots indicator is hidden, and no auto-scroll is started.
		if (mList.size() < 2)
			mIndicator.setVisibility(View.GONE);

		// The pager is cleared and then given a fresh adapter, so a changed list rebuilds every
		// page rather than reusing the old adapter's.
		mPager.setAdapter(null);
		mAdapter = new FeaturedEventsIconAdapter(HomeActivity.this);
		mAdapter.setEvents(mList);
		mPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mPager);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first closes an open sliding menu, and leaves the screen only when the menu is
		// already closed.
		if (mSlidingMenu.isMenuShowing())
			mSlidingMenu.showContent(true);
		else
			super.onBackPressed();
	}
}
