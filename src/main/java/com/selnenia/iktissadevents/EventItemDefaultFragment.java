/*
 * Shows the details of one event item: it starts from a bare copy of an EventItem, fetches the
 * full record in a background task, then fills in the name, an HTML description and a pager of
 * icons. A Handler repeatedly posts mScrollPage to advance the pager. Two flags gate that loop:
 * mDoScroll is set when a load returns more than one icon, and mStarted tracks onStart/onStop.
 * Whichever happens last, the load finishing or the fragment starting, posts the first scroll, and
 * onStop cancels it. The Handler is created in onCreate, so it exists before onStart or any load
 * can post to it.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenia.iktissadevents.adapters.EventItemIconAdapter;
import com.selnenia.iktissadevents.composites.CustomViewPager;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.EventItem;
import com.selnenia.iktissadevents.server.objects.EventItemDefault;
import com.selnenia.iktissadevents.util.ListTagHandler;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.viewpagerindicator.CirclePageIndicator;

public class EventItemDefaultFragment extends BaseFragment
{
	private LinearLayout			mIconsLayout;
	private CustomViewPager			mPager;
	private EventItemIconAdapter	mAdapter;
	private CirclePageIndicator		mIndicator;
	private TextView				mEventName;
	private TextView				mEventDescription;
	private EventItemDefault		mItem;
	/**
	 * Set once a load returns more than one icon, and never cleared here, so each later onStart
	 * restarts the scrolling.
	 */
	private boolean					mDoScroll	= false;
	/** Between onStart and onStop; a scroll asked for meanwhile starts in onStart. */
	private boolean					mStarted	= false;

	/**
	 * Created in onCreate on the main thread, so mScrollPage runs there and may touch the pager.
	 */
	private Handler					mHandler;

	/**
	 * The item is set directly and also stored in the arguments, so onCreate can rebuild mItem
	 * when the system recreates the fragment with the no-arg constructor and the field is empty.
	 */
	public static EventItemDefaultFragment newInstance(EventItem item)
	{
		EventItemDefaultFragment frag;
		frag = new EventItemDefaultFragment();
		frag.setItem(item);
		Bundle args = new Bundle();
		args.putParcelable("item", item);
		frag.setArguments(args);
		return frag;
	}

	// Advances the icon pager every 3 seconds, wrapping around at the end
	private Runnable				 mScrollPage = new Runnable()
												{

													public void run()
													{
														int currentItem = mPager.getCurrentItem();
														int maxItems = mPager.getAdapter().getCount();
														if (maxItems != 0)
														{
															// With 3 icons and the current page at 2, (2 + 1) %
															// 3 = 0, which wraps back to the first icon.
															mPager.setCurrentItem((currentItem + 1) % maxItems, true);

														}
														else
														{
															mPager.setCurrentItem(0, true);
														}
														// Reposts itself, so the loop runs until onStop or a
														// new load removes the pending callback.
														mHandler.postDelayed(mScrollPage, SCROLL_DELAY);
													}
												};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (mItem == null)
			setItem(getArguments().<EventItem>getParcelable("item"));
		mHandler = new Handler();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		mStarted = true;
		// Removing any pending post first keeps at most one copy of mScrollPage queued, so the
		// scroll speed never doubles.
		mHandler.removeCallbacks(mScrollPage);
		if (mDoScroll)
		{
			mHandler.postDelayed(mScrollPage, SCROLL_DELAY);
		}
	}

	@Override
	public void onStop()
	{
		mHandler.removeCallbacks(mScrollPage);
		mStarted = false;
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.event_item_default_fragment, null);
		initIncludeLoading(view);
		setRetryOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				reload();
			}
		});

		mIconsLayout = (LinearLayout) view.findViewById(R.id.event_info_ll_icons);
		mPager = (CustomViewPager) view.findViewById(R.id.event_items_icon_pager);
		mPager.setPagingEnabled(false);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.circle_indicator);

		mEventName = (TextView) view.findViewById(R.id.event_default_name);
		mEventDescription = (TextView) view.findViewById(R.id.event_default_description);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Loading starts only here, after onCreateView, because onPostExecute writes into the
		// views found there.
		reload();
	}

	public EventItem getItem()
	{
		return mItem;
	}

	/**
	 * Copies only the id, event id and name into a new EventItemDefault; the description and icons
	 * arrive later from GetEventItemTask. A null item throws a NullPointerException on the first
	 * getter.
	 */
	public void setItem(EventItem item)
	{
		mItem = new EventItemDefault();
		mItem.setId(item.getId());
		mItem.setEventId(item.getEventId());
		mItem.setName(item.getName());
	}

	private void reload()
	{
		new GetEventItemTask().execute();
	}

	/**
	 * status starts at 1 (success) and drops to 0 with the exception's message when a data or
	 * connectivity error occurs; onPostExecute switches on it.
	 */
	class GetEventItemTask extends AsyncTask<Void, Void, Void>
	{
		int		status	= 1;
		String	message	= "";

		@Override
		protected void onPreExecute()
		{
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				String userId = LocalDataProvider.getInstance(getActivity()).getUserId();
				// Sends the current id, event id and user id, and replaces mItem with the server's
				// result, cast to EventItemDefault.
				mItem = (EventItemDefault) new ApiDataProvider(getActivity()).getEventItem(mItem, userId, "");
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

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// A result arriving after the fragment is hidden or detached is dropped, so no dead
			// views are touched.
			if (!isVisible())
				return;
			switch (status)
			{
			case 0:
				showRetry(message, View.VISIBLE);
				break;
			case 1:
				hideLoading();
				mAdapter = new EventItemIconAdapter(getActivity());
				mAdapter.setUrls(mItem.getIcons());
				mPager.setAdapter(mAdapter);
				mIndicator.setViewPager(mPager);
				// Icon counts: with 0 icons, both the indicator and the whole icon row are hidden;
				// with 1, only the indicator is hidden and there is no scrolling; with 2 or more,
				// the indicator stays and auto-scroll starts.
				if (mItem.getIcons().size() > 1)
				{
					mDoScroll = true;
					mHandler.removeCallbacks(mScrollPage);
					// If the fragment is stopped, nothing is posted now; onStart sees mDoScroll
					// and starts the loop.
					if (mStarted)
						mHandler.postDelayed(mScrollPage, SCROLL_DELAY);
				}

				if (mItem.getIcons().size() < 2)

				{
					mIndicator.setVisibility(View.GONE);
				}

				if (mItem.getIcons().size() == 0)
				{
					mIconsLayout.setVisibility(View.GONE);
				}

				mEventName.setText(mItem.getName());
				// ListTagHandler is passed as the TagHandler, which Html.fromHtml calls for any
				// tag it does not handle itself.
				mEventDescription.setText(Html.fromHtml(mItem.getDescription(), null,
						new ListTagHandler()));

				break;
			}
		}
	}
}
