/*
 * Lists an event item's speakers with a text filter and opens SpeakerDetailsActivity on a tap.
 * setSpeakers builds the request object mSpeakers from an EventItem, called either in newInstance
 * or, for a recreated fragment, with the "item" argument in onCreate. onActivityCreated and the
 * retry button both call reload. Its GetEventItemTask shows loading and replaces mSpeakers with
 * the server's Speakers response. For status -1 it then shows retry, for 0 a message, and for 1 it
 * refills mList and builds a new SpeakerAdapter. Filter text reaches the adapter once it exists.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.SpeakerAdapter;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.EventItem;
import com.selnenia.iktissadevents.server.objects.Speaker;
import com.selnenia.iktissadevents.server.objects.Speakers;
import com.selnenia.iktissadevents.util.Utils;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;

import java.util.ArrayList;
import java.util.List;

public class SpeakersFragment extends BaseFragment  {

	private ListView mListView;
	private SpeakerAdapter mAdapter;
	private EditText mFilter;
	private List<Speaker> mList;
	private Speakers mSpeakers;

	/**
	 * Use this factory: mSpeakers is set only through setSpeakers, and reload sends it as the
	 * request. The item also goes in the arguments, for a fragment the system rebuilds.
	 */
	public static SpeakersFragment newInstance(EventItem item) {

		SpeakersFragment frag = new SpeakersFragment();
		frag.setSpeakers(item);
		Bundle args = new Bundle();
		args.putParcelable("item", item);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Keeps the object newInstance built; only a null field is rebuilt from the bundle.
		if (mSpeakers == null)
			setSpeakers(getArguments().<EventItem>getParcelable("item"));

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.speakers_fragment, null);

		initIncludeLoading(view);

		initUI(view);

		setRetryOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				reload();
			}
		});
		return view;
	}

	private void initUI(View v){

		mListView = (ListView) v.findViewById(R.id.speakers_list);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity(), SpeakerDetailsActivity.class);
				// The speaker travels as a Parcelable and is read back with getParcelableExtra in
				// SpeakerDetailsActivity.
				intent.putExtra("speaker", mList.get(position));
				intent.putExtra("eventId", mSpeakers.getEventId());
				startActivity(intent);
			}
		});

		// Created once and refilled in place on each successful load, so every new adapter gets
		// this same list object.
		mList = new ArrayList<Speaker>();

		mFilter = (EditText) v.findViewById(R.id.speakers_filter);

		mFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// the adapter only exists once the speakers have been loaded
				if (mAdapter != null) {
					mAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		reload();
	}

	/**
	 * Returns the current Speakers; after a load this is the server response, not the object
	 * setSpeakers built.
	 */
	public EventItem getSpeaker() {
		return mSpeakers;
	}

	public void setSpeakers(EventItem item) {

		// Only id, event id and name are copied; that is all the request object holds before its
		// first load.
		mSpeakers = new Speakers();
		mSpeakers.setId(item.getId());
		mSpeakers.setEventId(item.getEventId());
		mSpeakers.setName(item.getName());
	}

	private void reload() {

		new GetEventItemTask().execute();
	}


	class GetEventItemTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				String userId = LocalDataProvider.getInstance(getActivity()).getUserId();
				// On success the response replaces mSpeakers, cast to Speakers. On either
				// exception the old object stays and is marked with status -1 and the exception
				// message.
				mSpeakers = (Speakers) new ApiDataProvider(getActivity()).getEventItem(mSpeakers, userId, "");
			} catch (DataException e) {
				mSpeakers.setStatus(-1);
				mSpeakers.setMessage(e.getMessage());
			} catch (ConnectivityException e) {
				mSpeakers.setStatus(-1);
				mSpeakers.setMessage(e.getMessage());
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			// Results are dropped when the fragment is no longer visible, for example after the
			// user left the screen during the load.
			if(isVisible()){
				switch(mSpeakers.getStatus()){
				case -1:
					showRetry(mSpeakers.getMessage(), View.VISIBLE);	
					break;
				case 0:
					hideLoading();
					showRetry(mSpeakers.getMessage(), View.GONE);					
					break;
				case 1:
					hideLoading();
					// Clearing first makes a reload replace the shown speakers instead of adding
					// to them.
					mList.clear();
					for(Speaker s : mSpeakers.getSpeakers()){
						mList.add(s);
					}
					setAdapter(mList);
					break;
				}
			}
		}
	}

	private void setAdapter(List<Speaker> list){
		int width = Utils.getScreenDimensions(getActivity())[0];		
		// mAdapter is reassigned to the new adapter, so later filter text reaches the rows now
		// shown.
		mListView.setAdapter(null);
		mAdapter = new SpeakerAdapter(SpeakersFragment.this, list, mSpeakers.getEventId());
		mListView.setAdapter(mAdapter);
		mAdapter.setWidth(width);
	}


}
