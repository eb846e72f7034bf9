/*
 * Shows one event's agenda as a list grouped by day, with a pinned day header. The fragment holds
 * an Agenda built from the EventItem given to newInstance, or read back from its arguments.
 * onActivityCreated calls reload, which runs GetEventItemTask: it shows the loading view, fetches
 * the full agenda in the background using the stored user id, and then either turns each AgendaDay
 * into a header/items pair for a new AgendaAdapter or shows a retry view whose click reloads.
 * Tapping a row whose item has features opens AgendaItemActivity.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.selnenia.iktissadevents.adapters.AgendaAdapter;
import com.selnenia.iktissadevents.composites.AmazingListView;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.Agenda;
import com.selnenia.iktissadevents.server.objects.AgendaDay;
import com.selnenia.iktissadevents.server.objects.AgendaItem;
import com.selnenia.iktissadevents.server.objects.EventItem;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AgendaFragment extends BaseFragment {
	
	private AmazingListView mListView;
	private AgendaAdapter mAdapter;
	/**
	 * One pair per day: the String array holds the upper-cased day name at index 0 and the date at
	 * index 1, and the list holds that day's items.
	 */
	private List<Pair<String[], List<AgendaItem>>> mList;
	/**
	 * At first this holds only the id, event id and name copied from the EventItem. After a
	 * successful fetch it is replaced by the object the server returns.
	 */
	private Agenda mAgenda;
	
	/**
	 * The item also goes in the fragment arguments, so a fragment the system rebuilds finds it.
	 */
	public static AgendaFragment newInstance(EventItem item) {
		AgendaFragment frag = new AgendaFragment();
		frag.setAgenda(item);
		Bundle args = new Bundle();
		args.putParcelable("item", item);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system rebuilds the fragment, newInstance is not called and mAgenda is null, so
		// the agenda is rebuilt from the "item" argument.
		if (mAgenda == null)
			setAgenda(getArguments().<EventItem>getParcelable("item"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.agenda_fragment, null);
		initIncludeLoading(view);
		initUI(view);
		setRetryOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		return view;
	}
	
	private void initUI(View v) {
		mListView = (AmazingListView) v.findViewById(R.id.agenda_list);
		mListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(
				R.layout.agenda_row_header, mListView, false));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows with a non-null, non-empty feature list open the detail screen,
				// because AgendaItemActivity builds its pages from that list.
				if (mAdapter.getItem(position).getFeatures() != null && mAdapter.getItem(position).getFeatures().size() != 0) {
				Intent intent = new Intent(getActivity(), AgendaItemActivity.class);
				intent.putExtra("agendaitem", mAdapter.getItem(position));
				startActivity(intent);
				}
			}
		});
		// An empty list gives the view an adapter before the first fetch ends; a successful
		// onPostExecute then replaces both the list and the adapter.
		mList = new ArrayList<Pair<String[],List<AgendaItem>>>();
		mAdapter = new AgendaAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}
	
	public EventItem getAgenda() {
		return mAgenda;
	}

	/**
	 * item must be non-null. Only its id, event id and name go into the new Agenda, which the
	 * fetch sends as its request.
	 */
	public void setAgenda(EventItem item) {
		mAgenda = new Agenda();
		mAgenda.setId(item.getId());
		mAgenda.setEventId(item.getEventId());
		mAgenda.setName(item.getName());
	}
	
	private static List<Pair<String[], List<AgendaItem>>> getList(List<AgendaDay> items) {
		List<Pair<String[], List<AgendaItem>>> list = new ArrayList<Pair<String[],List<AgendaItem>>>();
		for (AgendaDay day : items) {
			// Example: a day named "Day 1" with date d gives the header {"DAY 1", d}; the
			// upper-casing uses the device's default locale.
			String[] header = new String[] {day.getName().toUpperCase(Locale.getDefault()), day.getDate()};
			Pair<String[], List<AgendaItem>> pair = new Pair<String[],List<AgendaItem>>(header, day.getAgendaItems());
			list.add(pair);
		}
		return list;
	}
	
	private void reload() {
		new GetEventItemTask().execute();
	}
	
	/**
	 * An asynchronous task that will fetch the agenda from the server and
	 * occupy the UI while fetching. if an exception is thrown, a retry view will
	 * appear instead
	 *
	 */
	class GetEventItemTask extends AsyncTask<Void, Void, Void> {
		// 1 = success, 0 = failure
		int status = 1;
		String message;
		@Override
		protected void onPreExecute() {
			showLoading();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
		    	// Runs off the UI thread; the user id and the fetch both use the hosting activity
		    	// as their context.
		    	String userId = LocalDataProvider.getInstance(getActivity()).getUserId();
		    	// The result is cast to Agenda, since the request object passed in is an Agenda.
		    	mAgenda = (Agenda) new ApiDataProvider(getActivity()).getEventItem(mAgenda, userId, "");
			} catch (DataException e) {
				status = 0;
				message = e.getMessage();
			} catch (ConnectivityException e) {
				status = 0;
				message = e.getMessage();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// If the fragment is no longer visible when the fetch ends, the result is dropped and
			// the views are left as they are.
			if (isVisible()) {
				switch (status) {
				case 1:
					hideLoading();
					mList = getList(mAgenda.getDays());
					mAdapter = new AgendaAdapter(AgendaFragment.this, mList);
					mListView.setAdapter(mAdapter);
					break;
				case 0:
					showRetry(message, View.VISIBLE);
				default:
					break;
				}
			}
		}
	}
}
