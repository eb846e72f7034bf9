/*
 * Shows the account menu as a fixed five-row list of icon and title. The INDEX_ constants tie two
 * places together: getList puts each row at its index, and the click handler switches on the
 * tapped position to start the matching screen. No data is loaded from the network here.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.MyAccountAdapter;
import com.selnenia.iktissadevents.server.objects.MyAccountItem;

import java.util.ArrayList;
import java.util.List;

public class MyAccountActivity extends BaseActivity {
	/**
	 * Row positions shared by getList and the click switch; reorder one and you must reorder the
	 * other. Positions with no matching case are ignored.
	 */
	public static final int INDEX_MY_EVENTS = 0;
	public static final int INDEX_MY_CONTACTS = 1;
	public static final int INDEX_MY_MESSAGES = 2;
	public static final int INDEX_MY_PROFILE = 3;
	public static final int INDEX_MY_QR = 4;
	
	//UI
	private ListView mListView;
	
	//Data
	private List<MyAccountItem> mList;
	
	//Adapter
	private MyAccountAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_activity);
		setupActionBar(R.string.my_account);
		initUI();
	}
	
	private void initUI() {
		// Init list view
		mListView = (ListView) findViewById(R.id.my_account_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The list has no header rows, so the tapped position equals the index used in
				// getList.
				switch (position) {
				case INDEX_MY_EVENTS:
					startActivity(new Intent(MyAccountActivity.this, MyEventsActivity.class));
					break;
					
				case INDEX_MY_CONTACTS:
					startActivity(new Intent(MyAccountActivity.this, MyContactsActivity.class));
					break;
					
				case INDEX_MY_MESSAGES:
					startActivity(new Intent(MyAccountActivity.this, MyMessagesActivity.class));
					break;
					
				case INDEX_MY_PROFILE:
					startActivity(new Intent(MyAccountActivity.this, MyProfileActivity.class));
					break;
					
				case INDEX_MY_QR:
					startActivity(new Intent(MyAccountActivity.this, MyQRActivity.class));
					break;
					
				default:
					break;
				}
			}
		});
		
		// Init list
		mList = getList();
		mAdapter = new MyAccountAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Get the main list with icon and name
	 */
	private List<MyAccountItem> getList() {
		List<MyAccountItem> list = new ArrayList<MyAccountItem>();
		// ArrayList.add(index, item) throws if index exceeds the current size. These calls must
		// therefore stay in ascending index order from 0, here 0,1,2,3,4.
		list.add(INDEX_MY_EVENTS, new MyAccountItem(R.drawable.my_events, getString(R.string.my_events))); //My events
		list.add(INDEX_MY_CONTACTS, new MyAccountItem(R.drawable.my_contacts, getString(R.string.my_contacts))); //My contacts
		list.add(INDEX_MY_MESSAGES, new MyAccountItem(R.drawable.my_messages, getString(R.string.my_messages))); //My messages
		list.add(INDEX_MY_PROFILE, new MyAccountItem(R.drawable.my_profile, getString(R.string.my_profile))); //My Profile
		list.add(INDEX_MY_QR, new MyAccountItem(R.drawable.my_qr, getString(R.string.my_qr))); //My QR
		return list;
	}

	/**
	 * Runs no background tasks, so there is nothing to report.
	 */
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		// no need
		return null;
	}
}
