/*
 * Loads the signed-in user's contacts, grouped by event, on a background task. Each event is
 * flattened into one section row followed by its contact rows, and all share a group number. The
 * task fills the list the adapter already holds, then notifies it. Loading and retry views come
 * from the base class; the retry button simply calls reload again.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.MyContactsAdapter;
import com.selnenia.iktissadevents.adapters.objects.ContactRow;
import com.selnenia.iktissadevents.adapters.objects.ContactRowSection;
import com.selnenia.iktissadevents.adapters.objects.IContactRow;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.MyContact;
import com.selnenia.iktissadevents.server.objects.MyContactsEvent;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;

public class MyContactsActivity extends BaseActivity {
	
	//UI
	private ListView mListView;
	
	//Data
	private List<IContactRow> mList;
	
	//Adapter
	private MyContactsAdapter mAdapter;
	
	//AssyncTask
	private  AsyncTask<Void, Void, Void> mGetMyContacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_contacts_activity);
		setupActionBar(R.string.my_contacts);
		// Set up before reload, whose task shows the loading layout in onPreExecute.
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
		mListView = (ListView) findViewById(R.id.my_contacts_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		// Init list
		mList = new ArrayList<IContactRow>();
		mAdapter = new MyContactsAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}
	
	public void reload() {
		// A new task is built on each call because an AsyncTask can run once. The field holds the
		// latest one for getAsyncTasks.
		mGetMyContacts = new GetMyContactsTask();
		mGetMyContacts.execute();
	}
	
	class GetMyContactsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays 1 unless an exception is caught; onPostExecute switches on it.
		 */
		int status = 1;
		String message = "";
		ArrayList<MyContactsEvent> events;
		
		@Override
		protected void onPreExecute() {
			// show loading layout
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				LocalDataProvider ldp = LocalDataProvider.getInstance(MyContactsActivity.this);
				// The user id is read from local storage on the background thread at run time, so
				// each reload uses the current login.
				String userId = ldp.getUserId();
				ApiDataProvider api = new ApiDataProvider(MyContactsActivity.this);
				events = api.getMyContacts(userId);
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
					// Cleared before refilling so a reload does not duplicate rows.
					mList.clear();
					
					// set data
					int group = 0;
					for(MyContactsEvent event : events) {
						mList.add(new ContactRowSection(
								event.getEvent(),
								event.getFlag(),
								event.getDate(),
								group));
						
						for(MyContact contact : event.getContacts()) {
							mList.add(new ContactRow(
									contact.getId(), 
									contact.getName(), 
									contact.getCompany(), 
									contact.getPosition(), 
									contact.getCountry(), 
									contact.getIcon(),
									contact.getEmail(), 
									group));
						}
						
						group++;
					}
					mAdapter.notifyDataSetChanged();
					break;
					
				case 0:
					// On failure the list keeps its previous rows, and the retry view shows the
					// error message.
					showRetry(message, View.VISIBLE);
					break;
			}
		}
		
	}

	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		// Reports only the most recent contacts task.
		List<AsyncTask<?, ?, ?>> asyncTasks = new ArrayList<AsyncTask<?,?,?>>();
		asyncTasks.add(mGetMyContacts);
		return asyncTasks;
	}
}
