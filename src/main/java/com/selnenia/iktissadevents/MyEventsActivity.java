/*
 * Lists the signed-in user's events, fetched on a background task for the user id held in local
 * storage. Tapping an event opens its details, but only when the event has items. Once the list is
 * laid out, the adapter is given the list's pixel width. Reload and retry replace the shown events
 * in place.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.MyEventAdapter;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.MyEvent;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;

public class MyEventsActivity extends BaseActivity {
	
	//UI
	private ListView mListView;
	
	//Data
	private List<MyEvent> mList;
	
	//Adapter
	private MyEventAdapter mAdapter;
	
	//AssyncTask
	private  AsyncTask<String, Void, Void> mGetEvents;
	
	//Temps
	private String mUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_activity);
		setupActionBar(R.string.my_events);
		initIncludeLoading();
		initUI();
		reload();
		setRetryOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
	}
	
	private void initUI() {
		// Init list view
		mListView = (ListView) findViewById(R.id.events_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Events whose items are null or empty are not opened.
				if(mList.get(position).getItems() == null || mList.get(position).getItems().size() == 0)
					return;
				
				Intent intent = new Intent(MyEventsActivity.this, EventDetailsActivity.class);
				// The row is converted with toEvent and passed under the "event" extra.
				intent.putExtra("event", mList.get(position).toEvent());
				startActivity(intent);
			}
		});
		
		// Init list
		mList = new ArrayList<MyEvent>();
		mAdapter = new MyEventAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
		// Give the adapter the list width once the list is laid out
		mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The layout listener fires on every layout pass. The width is set only while the
                // adapter still reports 0, so a pass where the list width is still 0 simply leaves
                // it for a later pass.
                if (mAdapter.getWidth() == 0)
                	mAdapter.setWidth(mListView.getWidth());
            }
        });
	}
	
	public void reload() {
		LocalDataProvider ldp = LocalDataProvider.getInstance(this);
		// The user id is re-read on each call, so a retry after a login change uses the new id.
		mUserId = ldp.getUserId();
		mGetEvents = new GetMyEventsTask();
		mGetEvents.execute(mUserId);
	}
	
	class GetMyEventsTask extends AsyncTask<String, Void, Void> {

		/**
		 * Stays 1 unless an exception is caught; onPostExecute switches on it.
		 */
		int status = 1;
		String message = "";
		ArrayList<MyEvent> events;

		@Override
		protected void onPreExecute() {
			// show loading layout
			showLoading();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				ApiDataProvider api = new ApiDataProvider(MyEventsActivity.this);
				events = api.getMyEvents(params[0]);
			}
			catch(DataException e) {
				status = 0;
				message = e.getMessage();
			}
			catch(ConnectivityException e) {
				status = 0;
				message = e.getMessage();
			}			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			switch(status) {
				case 1:
					hideLoading();
					// Refills the same list instance the adapter holds; clearing first keeps a
					// reload from duplicating events.
					mList.clear();
					for(MyEvent event : events) {
						mList.add(event);
					}
					mAdapter.notifyDataSetChanged();
					break;
					
				case 0:
					// On failure the previous events stay, and the retry view shows the error
					// message.
					showRetry(message, View.VISIBLE);
					break;
			}
		}
		
	}

	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		// Reports only the most recent events task.
		List<AsyncTask<?, ?, ?>> asyncTasks = new ArrayList<AsyncTask<?,?,?>>();
		asyncTasks.add(mGetEvents);
		return asyncTasks;
	}
}
