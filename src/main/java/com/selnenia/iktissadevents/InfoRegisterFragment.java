/*
 * Shows one event item: a pager of its icons that pages forward on its own, its name, date and
 * HTML description, and one action button whose label and action follow the item's registration
 * scenario. GetEventItemTask fetches the item for the stored user, fills the views and calls
 * updateButton. That button leads to login (startActivityForResult), registration
 * (RegisterEventTask), check-in (CheckMeInTask) or a payment page, and each task ends by loading
 * the item again. A load starts from onActivityCreated, from the retry button, and from onResume
 * when the stored user id has changed or the payment page was opened. An activity result is only
 * recorded when it arrives, and it is acted on in onResume or at the end of a successful load.
 */
package com.selnenia.iktissadevents;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenia.iktissadevents.adapters.EventItemIconAdapter;
import com.selnenia.iktissadevents.composites.CustomViewPager;
import com.selnenia.iktissadevents.dialogs.ProgressDialogFragment;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.Event;
import com.selnenia.iktissadevents.server.objects.EventItem;
import com.selnenia.iktissadevents.server.objects.EventItemInfoRegister;
import com.selnenia.iktissadevents.server.objects.EventRegistration;
import com.selnenia.iktissadevents.server.objects.GeneralResp;
import com.selnenia.iktissadevents.util.ListTagHandler;
import com.selnenia.iktissadevents.util.Utils;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.devspark.appmsg.AppMsg;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Calendar;

public class InfoRegisterFragment extends BaseFragment
{
	/**
	 * Request code for the login screen; handleActivityResult acts only on results with this code
	 * and RESULT_OK.
	 */
	public static final int REQUEST_LOGIN = 0;

	private LinearLayout mIconsLayout;
	private CustomViewPager mPager;
	private CirclePageIndicator mIndicator;
	private TextView mEventName;
	private TextView mEventDate;
	private TextView mEventDescription;
	private Button mButton;

	private EventItemInfoRegister mItem;

	private EventItemIconAdapter mAdapter;

	private Handler mHandler;

	/**
	 * Set once the loaded item has more than one icon; onStart uses it to decide whether to post
	 * the scroll.
	 */
	private boolean mDoScroll = false;

	/**
	 * Between onStart and onStop; a scroll asked for meanwhile starts in onStart.
	 */
	private boolean mStarted = false;

	/**
	 * Starts empty, so the first onResume reloads only when a non-empty user id is stored.
	 */
	private String mUserId = "";

	/**
	 * Set when the payment page opens; the next onResume fetches the item again.
	 */
	private boolean mReloadOnResume = false;

	/**
	 * An activity result is stored in these four fields and handled later by handleActivityResult,
	 * which clears the flag.
	 */
	private boolean mHandleActivityResult = false;
	private int mRequestCode;
	private int mResultCode;
	private Intent mData;

	private Runnable mScrollPage = new Runnable()
	{
		@Override
		public void run()
		{
			int currentPage = mPager.getCurrentItem();
			int totalPages = mPager.getAdapter().getCount();

			// Same wrap as the home pager: with 3 icons, page 2 goes to (2+1)%3 = 0, and a count
			// of zero avoids the modulo.
			if (totalPages != 0)
				mPager.setCurrentItem((currentPage + 1) % totalPages, true);
			else
				mPager.setCurrentItem(0, true);

			mHandler.postDelayed(mScrollPage, SCROLL_DELAY);
		}
	};

	public static InfoRegisterFragment newInstance(EventItem item)
	{
		InfoRegisterFragment f = new InfoRegisterFragment();

		// The item is set on the new instance and also stored in the arguments, so a fragment the
		// system recreates without newInstance can rebuild mItem in onCreate.
		f.setItem(item);
		Bundle args = new Bundle();
		args.putParcelable("item", item);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// mItem is null only when newInstance did not run on this instance, for example after
		// recreation; then the item is rebuilt from the arguments.
		if (mItem == null)
			setItem(getArguments().<EventItem>getParcelable("item"));

		mHandler = new Handler();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		mStarted = true;

		mHandler.removeCallbacks(mScrollPage);

		if (mDoScroll)
			mHandler.postDelayed(mScrollPage, SCROLL_DELAY);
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
		View view = inflater.inflate(R.layout.info_register_fragment, null);

		initIncludeLoading(view);

		setRetryOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reload();
			}
		});

		mIconsLayout = (LinearLayout) view.findViewById(R.id.event_info_ll_icons);
		mPager = (CustomViewPager) view.findViewById(R.id.event_items_icon_pager);
		mPager.setPagingEnabled(false);

		mIndicator = (CirclePageIndicator) view.findViewById(R.id.circle_indicator);
		mEventName = (TextView) view.findViewById(R.id.event_info_name);
		mEventDate = (TextView) view.findViewById(R.id.event_info_date);
		mEventDescription = (TextView) view.findViewById(R.id.event_info_description);
		mButton = (Button) view.findViewById(R.id.event_info_button);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The first load waits for onActivityCreated, since the task needs getActivity() for the
		// data providers.
		reload();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		mHandleActivityResult = true;
		mRequestCode = requestCode;
		mResultCode = resultCode;
		mData = data;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		String previousUserId = mUserId;

		mUserId = LocalDataProvider.getInstance(getActivity()).getUserId();

		// A login or logout changes the stored user id and with it the button scenario, so the
		// item is fetched again, as it is on return from the payment page.
		if (!previousUserId.equals(mUserId) || mReloadOnResume)
			reload();
		// Cleared after the check, so one return from the payment page causes exactly one extra
		// reload.
		mReloadOnResume = false;

		if (mHandleActivityResult)
			handleActivityResult();
	}

	public EventItem getItem()
	{
		return mItem;
	}

	public void setItem(EventItem item)
	{
		// Only id, event id and name are copied into a fresh EventItemInfoRegister; the other
		// fields stay unset until GetEventItemTask replaces mItem with the server's copy.
		mItem = new EventItemInfoRegister();
		mItem.setId(item.getId());
		mItem.setEventId(item.getEventId());
		mItem.setName(item.getName());
	}

	class GetEventItemTask extends AsyncTask<Void, Void, Void>
	{
		// 1 = success, 0 = error
		int status = 1;
		String message = "";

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
				LocalDataProvider localDataProvider = LocalDataProvider.getInstance(getActivity());
				String userId = localDataProvider.getUserId();
				// Runs off the UI thread and replaces mItem with the result cast to
				// EventItemInfoRegister, which updateButton and the views then read.
				mItem = (EventItemInfoRegister) new ApiDataProvider(getActivity()).getEventItem(mItem, userId, "");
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
			// If the fragment is not visible the results are not applied, and the loading view
			// stays up until a later load.
			if (!isVisible())
				return;

			switch (status)
			{
				case 1:
					hideLoading();

					mAdapter = new EventItemIconAdapter(getActivity());
					mAdapter.setUrls(mItem.getIcons());
					mPager.setAdapter(mAdapter);
					mIndicator.setViewPager(mPager);

					// The icon count picks the layout: two or more start auto-scroll, fewer than
					// two hide the indicator, and zero hides the whole icons area.
					if (mItem.getIcons().size() > 1)
					{
						mDoScroll = true;
						mHandler.removeCallbacks(mScrollPage);
						if (mStarted)
							mHandler.postDelayed(mScrollPage, SCROLL_DELAY);
					}

					if (mItem.getIcons().size() < 2)
						mIndicator.setVisibility(View.GONE);

					if (mItem.getIcons().size() == 0)
						mIconsLayout.setVisibility(View.GONE);

					mEventName.setText(mItem.getName());
					mEventDate.setText(mItem.getDate());
					// Html.fromHtml passes tags it does not handle itself to the given
					// ListTagHandler.
					mEventDescription.setText(Html.fromHtml(mItem.getDescription(), null, new ListTagHandler()));

					updateButton();

					// A login result that arrived during the load is acted on here, after the item
					// and button are ready.
					if (mHandleActivityResult)
						handleActivityResult();
					break;
				case 0:
					showRetry(message, View.VISIBLE);
					break;
			}
		}
	}

	private void updateButton()
	{
		// The scenario comes from two values only: whether registration is open and the item's
		// registered value.
		int scenario = Event.getScenario(mItem.isOpenForRegistration(), mItem.getRegistered());

		switch (scenario)
		{
			case Event.SCENARIO_CLOSED:
				mButton.setVisibility(View.GONE);
				break;
			case Event.SCENARIO_NOT_LOGGED_IN:
				mButton.setText(R.string.register);
				mButton.setVisibility(View.VISIBLE);
				mButton.setEnabled(true);
				mButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						goToLoginForRegistration(mItem.getEventId());
					}
				});
				break;
			case Event.SCENARIO_NOT_REGISTERED:
				mButton.setText(R.string.register);
				mButton.setVisibility(View.VISIBLE);
				mButton.setEnabled(true);
				mButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						registerEvent(mItem.getEventId());
					}
				});
				break;
			case Event.SCENARIO_REGISTERED:
				mButton.setText(R.string.check_in);
				mButton.setVisibility(View.VISIBLE);

				long startDate = mItem.getStartDate();
				// The end date is the midnight that starts the last day, so check-in runs until the next.
				long endDate = mItem.getEndDate() + 24 * 60 * 60 * 1000L;
				long dateNow = Calendar.getInstance().getTimeInMillis();

				// Check-in is only possible while the event is running
				if (dateNow >= startDate && dateNow < endDate)
				{
					mButton.setEnabled(true);
					mButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							checkMeIn(mItem.getEventId());
						}
					});
				}
				else
					mButton.setEnabled(false);

				break;
			case Event.SCENARIO_PENDING:
				mButton.setText(R.string.pending);
				mButton.setVisibility(View.VISIBLE);
				mButton.setEnabled(false);
				break;
			case Event.SCENARIO_PAY:
				mButton.setText(R.string.pay);
				mButton.setVisibility(View.VISIBLE);
				mButton.setEnabled(true);
				mButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openWebView(mItem.getLink());

						// fetched again once the user is back from paying
						mReloadOnResume = true;
					}
				});
				break;
		}
	}

	private void goToLoginForRegistration(String eventId)
	{
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("eventId", eventId);
		// The result returns through onActivityResult with REQUEST_LOGIN; handleActivityResult
		// then reads an "eventId" extra from the result data.
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	private void registerEvent(String eventId)
	{
		LocalDataProvider localDataProvider = LocalDataProvider.getInstance(getActivity());
		String userId = localDataProvider.getUserId();

		new RegisterEventTask().execute(userId, eventId);
	}

	public void checkMeIn(String eventId)
	{
		LocalDataProvider localDataProvider = LocalDataProvider.getInstance(getActivity());
		String userId = localDataProvider.getUserId();

		new CheckMeInTask().execute(userId, eventId);
	}

	private void handleActivityResult()
	{
		// Cleared first, so one stored result is handled only once, whether from onResume or after
		// a load.
		mHandleActivityResult = false;

		if (mRequestCode == REQUEST_LOGIN && mResultCode == Activity.RESULT_OK)
		{
			String eventId = mData.getStringExtra("eventId");
			registerEvent(eventId);
		}
	}

	private void reload()
	{
		new GetEventItemTask().execute();
	}

	/**
	 * Sends a check-in, shows the outcome, then reloads so the button reflects the new
	 * state. Data and connectivity errors become status 0 carrying the exception message.
	 */
	class CheckMeInTask extends AsyncTask<String, Void, Void>
	{
		/**
		 * Starts as a fresh object so the catch blocks can set status and message on it when the
		 * call throws.
		 */
		GeneralResp resp = new GeneralResp();

		@Override
		protected void onPreExecute()
		{
			ProgressDialogFragment f = ProgressDialogFragment.newInstance(getString(R.string.check_in_progress), false);
			ProgressDialogFragment.showDialog(f, getActivity().getSupportFragmentManager());
		}

		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				resp = new ApiDataProvider(getActivity()).checkMeIn(params[0], params[1]);
			}
			catch (DataException e)
			{
				resp.setStatus(0);
				resp.setMessage(e.getMessage());
			}
			catch (ConnectivityException e)
			{
				resp.setStatus(0);
				resp.setMessage(e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// A screen left meanwhile took its dialog with it.
			if (getActivity() == null)
				return;

			// The progress dialog is removed before the outcome message is shown.
			ProgressDialogFragment.removeIfExist(getActivity().getSupportFragmentManager());

			switch (resp.getStatus())
			{
				case 0:
					AppMsg.makeText(getActivity(), resp.getMessage(), AppMsg.STYLE_ALERT).show();
					break;
				case 1:
					AppMsg.makeText(getActivity(), R.string.check_in_success_msg, Utils.APPMSG_CONFIRM).show();
					break;
			}

			// Reloads after both success and failure, so the button reflects the server's current
			// state.
			reload();
		}
	}

	class RegisterEventTask extends AsyncTask<String, Void, Void>
	{
		EventRegistration reg;

		@Override
		protected void onPreExecute()
		{
			ProgressDialogFragment f = ProgressDialogFragment.newInstance(getString(R.string.events_register_event_progress), false);
			ProgressDialogFragment.showDialog(f, getActivity().getSupportFragmentManager());
		}

		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				reg = new ApiDataProvider(getActivity()).eventRegister(params[0], params[1]);
			}
			catch (DataException e)
			{
				// A failure becomes status 0 with an empty redirect, and the exception message is
				// shown as an alert.
				reg = new EventRegistration(0, "", e.getMessage());
			}
			catch (ConnectivityException e)
			{
				reg = new EventRegistration(0, "", e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// The dialog goes before the visibility check; a screen left meanwhile took it with it.
			if (getActivity() == null)
				return;

			ProgressDialogFragment.removeIfExist(getActivity().getSupportFragmentManager());

			if (!isVisible())
				return;

			switch (reg.getStatus())
			{
				case 0:
					AppMsg.makeText(getActivity(), reg.getMessage(), AppMsg.STYLE_ALERT).show();
					break;
				case 1:

					// The redirect is the payment page: the item is fetched again on return.
					mReloadOnResume = reg.getRedirect().length() != 0;
					if (mReloadOnResume)
						openWebView(reg.getRedirect());
					else
						AppMsg.makeText(getActivity(), "success - temp", Utils.APPMSG_CONFIRM).show();

					// Sets the reload-events flag on LocalDataProvider after any successful
					// registration, with or without a redirect.
					LocalDataProvider.getInstance(getActivity()).setReloadEvents(true);
					break;
			}

			// Reached after either status but not when the fragment is hidden, so a hidden
			// fragment skips both the message and the reload.
			reload();
		}
	}
}
