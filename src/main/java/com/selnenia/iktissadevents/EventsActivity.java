/*
 * Lists events, showing the cached copy from the private file "events" first and then refreshing
 * it from the server. Each successful fetch rewrites that file and replaces the shown list.
 * Registration and check-in each run a task behind a progress dialog, show the outcome as an
 * AppMsg, and then reload. onResume fetches again when the stored user id has changed or
 * LocalDataProvider asks for a reload. A login result is saved in onActivityResult and acted on at
 * the end of onResume, after the user id is refreshed, by registering for the returned event.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.EventAdapter;
import com.selnenia.iktissadevents.dialogs.ProgressDialogFragment;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.Event;
import com.selnenia.iktissadevents.server.objects.EventItem;
import com.selnenia.iktissadevents.server.objects.EventRegistration;
import com.selnenia.iktissadevents.server.objects.GeneralResp;
import com.selnenia.iktissadevents.util.Utils;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.devspark.appmsg.AppMsg;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EventsActivity extends BaseActivity
{
	private ListView				mListView;
	private List<Event>				mList;
	private EventAdapter			mAdapter;
	/**
	 * Holds only the most recent fetch; getAsyncTasks hands it to the base class.
	 */
	private AsyncTask<String, Void, Void>	mGetEvents;
	private String					mUserId						= "";
	public static final int			REQUEST_LOGIN				= 0;

	private Intent					mData;

	private int						mRequestCode;
	private int						mResultCode;
	/**
	 * When true, the three fields above hold a result that handleActivityResult still has to
	 * process.
	 */
	private boolean					mHandleActivityResult		= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_activity);
		setupActionBar(R.string.events);

		initUI();
		initIncludeLoading();
		setRetryOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loadEventsFromCache();
			}
		});
		loadEventsFromCache();
	}

	private void initUI()
	{
		mListView = (ListView) findViewById(R.id.events_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(EventsActivity.this, EventDetailsActivity.class);
				// Indexes mList, the same list the adapter shows, so each position maps to the
				// event that was tapped.
				intent.putExtra("event", mList.get(position));
				startActivity(intent);
			}
		});
		mList = new ArrayList<Event>();
		setAdapter(mList);
	}

	private void setAdapter(List<Event> list)
	{
		// Element 0 of the screen dimensions is given to each new adapter as its width.
		int width = Utils.getScreenDimensions(this)[0];

		mListView.setAdapter(null);

		mAdapter = new EventAdapter(this, list);
		mListView.setAdapter(mAdapter);
		mAdapter.setWidth(width);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handled later in onResume, once the activity is active again
		mHandleActivityResult = true;
		mRequestCode = requestCode;
		mResultCode = resultCode;
		mData = data;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// onCreate already called reload, which set mUserId, so on the first resume the ids match
		// and nothing is fetched twice unless the reload flag is set. A login or logout made
		// elsewhere changes the stored id and triggers a fetch here.
		String oldId = mUserId;
		mUserId = LocalDataProvider.getInstance(EventsActivity.this).getUserId();
		LocalDataProvider ldp = LocalDataProvider.getInstance(EventsActivity.this);
		if (!oldId.equals(mUserId) || ldp.shouldReloadEvents())
		{
			reload();
			if (ldp.shouldReloadEvents())
			{
				// The flag is cleared after the fetch starts, so later resumes do not fetch again
				// until something sets it.
				ldp.setReloadEvents(false);
			}
		}
		if (mHandleActivityResult)
		{
			handleActivityResult();
		}
	}

	public void registerEvent(String id)
	{
		new RegisterEventTask().execute(mUserId, id);
	}

	public void checkMeIn(String id)
	{
		new CheckMeInTask().execute(mUserId, id);
	}

	/**
	 * Finds the first item whose id is "register", and setting i to the size ends the loop there.
	 * For ids [info, register, map], itemPos is 1; if none match, it stays 0.
	 */
	public void goToRegistrationPage(int position)
	{
		ArrayList<EventItem> items = mList.get(position).getItems();

		int itemPos = 0;
		for(int i=0; i<items.size(); i++){
			if(items.get(i).getId().equals("register")){
				itemPos = i;
				i = items.size();
			}
		}

		Intent intent = new Intent(this, EventDetailsActivity.class);
		intent.putExtra("event", mList.get(position));
		intent.putExtra("goto", itemPos);
		startActivity(intent);
	}

	public void reload()
	{
		// Reads the user id again, so every fetch uses whoever is logged in right now.
		mUserId = LocalDataProvider.getInstance(this).getUserId();
		mGetEvents = new GetEventsTask().execute(mUserId);
	}

	class GetEventsTask extends AsyncTask<String, Void, Void>
	{
		ArrayList<Event>	events;
		int					status	= 1;
		String				message	= "";

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				events = new ApiDataProvider(EventsActivity.this).getEvents(params[0], false);
				cacheEvents(events);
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
			switch (status)
			{
			case 0:
				// If cached events are already on screen, a failed refresh leaves them in place,
				// and the retry view appears only when the list is empty.
				if (mList.size() == 0)
					showRetry(message, View.VISIBLE);
				break;
			case 1:
				hideLoading();
				// Refills the same mList object instead of replacing it, since the click handlers
				// read mList by position.
				mList.clear();
				for (Event event : events)
					mList.add(event);
				setAdapter(mList);
				break;
			}
		}
	}

	class RegisterEventTask extends AsyncTask<String, Void, Void>
	{
		EventRegistration	reg;

		@Override
		protected void onPreExecute()
		{
			ProgressDialogFragment dialog;
			dialog = ProgressDialogFragment.newInstance(getString(R.string.events_register_event_progress), false);
			ProgressDialogFragment.showDialog(dialog, getSupportFragmentManager());
		}

		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				reg = new ApiDataProvider(EventsActivity.this).eventRegister(params[0], params[1]);
			}
			catch (DataException e)
			{
				// A failure becomes a status-0 registration carrying the error message, so
				// onPostExecute always has a reg to read.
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
			ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
			switch (reg.getStatus())
			{
			case 0:
				AppMsg.makeText(EventsActivity.this, reg.getMessage(), AppMsg.STYLE_ALERT).show();
				break;
			case 1:
				// open the redirect URL if the server returned one
				if(reg.getRedirect().length() != 0)
				{
					openWebView(reg.getRedirect());
				}else{
					AppMsg.makeText(EventsActivity.this, "Registration Successful.", AppMsg.STYLE_CONFIRM).show();
				}
				break;
			}
			// Refetches after either outcome, so the list shows the new registration state.
			reload();
		}
	}

	class CheckMeInTask extends AsyncTask<String, Void, Void>
	{
		/**
		 * Created up front so the catch blocks can set status 0 and the message on it.
		 */
		GeneralResp	resp	= new GeneralResp();

		@Override
		protected void onPreExecute()
		{
			ProgressDialogFragment dialog;
			dialog = ProgressDialogFragment.newInstance(getString(R.string.check_in_progress), false);
			ProgressDialogFragment.showDialog(dialog, getSupportFragmentManager());
		}

		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				resp = new ApiDataProvider(EventsActivity.this).checkMeIn(params[0], params[1]);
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
			ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
			switch (resp.getStatus())
			{
			case 0:
				AppMsg.makeText(EventsActivity.this, resp.getMessage(), AppMsg.STYLE_ALERT).show();
				break;
			case 1:
				AppMsg.makeText(EventsActivity.this, R.string.check_in_success_msg, Utils.APPMSG_CONFIRM).show();
				break;
			}
			reload();
		}
	}

	private void handleActivityResult()
	{
		// Cleared first, so each saved result is handled only once.
		mHandleActivityResult = false;
		switch (mRequestCode)
		{
		case REQUEST_LOGIN:
			if (mResultCode == RESULT_OK)
			{
				// This runs after onResume has refreshed mUserId, so the registration uses the
				// newly logged-in user.
				String eventId = mData.getStringExtra("eventId");
				registerEvent(eventId);
			}
			break;
		}
	}

	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks()
	{
		List<AsyncTask<?, ?, ?>> tasks = new ArrayList<AsyncTask<?, ?, ?>>(); 
		tasks.add(mGetEvents);
		return tasks;
	}

	public void loadEventsFromCache()
	{
		// The loading view is shown again only when there is no cache to display. In either case
		// reload follows, so cached data stays on screen while fresh data loads.
		hideLoading();
		ArrayList<Event> events;
		try
		{
			events = getCachedEvents();
		}
		catch (JsonSyntaxException e1)
		{
			events = new ArrayList<Event>();
		}
		catch (IOException e1)
		{
			events = new ArrayList<Event>();
		}
		// A missing file throws FileNotFoundException, an IOException, which gives an empty list.
		// Empty file content makes Gson return null, so both cases fall through to the loading
		// view.
		if (events == null || events.size() == 0)
		{
			showLoading();
		}
		else
		{
			mList.clear();
			for (Event event : events)
				mList.add(event);
			setAdapter(mList);
		}
		reload();
	}

	private void cacheEvents(ArrayList<Event> events) throws IOException
	{
		// The anonymous TypeToken subclass keeps the generic type List<Event>, which Gson needs to
		// write and read the list elements.
		Type listType = new TypeToken<List<Event>>()
		{
		}.getType();
		// MODE_PRIVATE replaces the file each time, and getCachedEvents reads it back under the
		// same name, "events".
		FileOutputStream fos = openFileOutput("events", MODE_PRIVATE);
		Gson gson = new Gson();
		String data = gson.toJson(events, listType);
		fos.write(data.getBytes());
		fos.flush();
		fos.close();
	}

	private ArrayList<Event> getCachedEvents() throws IOException, JsonSyntaxException
	{
		Type listType = new TypeToken<List<Event>>()
		{
		}.getType();
		Gson gson = new Gson();
		FileInputStream fis = openFileInput("events");

		try {
			return gson.fromJson(new InputStreamReader(fis), listType);
		} finally {
			// The finally block closes the stream even when parsing throws JsonSyntaxException.
			fis.close();
		}
	}
}
