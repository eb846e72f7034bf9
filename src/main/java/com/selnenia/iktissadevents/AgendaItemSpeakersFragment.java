/*
 * Shows the moderators and speakers of an agenda item as a sectioned list with a pinned header,
 * and opens a speaker's details when a row is tapped. The SpeakersInfo arrives through newInstance
 * and is kept both in a field and in the arguments. initUI turns it into titled groups via getList
 * before handing them to the adapter. onCreate restores the field from the arguments when it is
 * empty, and the fragment lifecycle runs onCreate before onCreateView calls initUI.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.selnenia.iktissadevents.adapters.AgendaItemSpeakersAdapter;
import com.selnenia.iktissadevents.composites.AmazingListView;
import com.selnenia.iktissadevents.server.objects.Speaker;
import com.selnenia.iktissadevents.server.objects.SpeakersInfo;

import java.util.ArrayList;
import java.util.List;

public class AgendaItemSpeakersFragment extends BaseFragment {
	private SpeakersInfo mSpeakersInfo;
	private AmazingListView mListView;
	private AgendaItemSpeakersAdapter mAdapter;
	private List<Pair<String, List<Speaker>>> mList;

	/**
	 * The info is kept in a field and initUI reads it. It also goes in the arguments bundle, from
	 * which onCreate takes it when the system rebuilt the fragment.
	 */
	public static AgendaItemSpeakersFragment newInstance(SpeakersInfo speakersInfo) {
		AgendaItemSpeakersFragment frag = new AgendaItemSpeakersFragment();
		frag.setSpeakersInfo(speakersInfo);
		Bundle args = new Bundle();
		args.putParcelable("speakersInfo", speakersInfo);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built by newInstance already has the field set; one recreated by the system
		// starts with it null and reads it back from the "speakersInfo" argument.
		if (mSpeakersInfo == null)
			setSpeakersInfo(getArguments().<SpeakersInfo>getParcelable("speakersInfo"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.agenda_item_speakers_fragment, null);
		initUI(view);
		return view;
	}

	private void initUI(View v) {
		mListView = (AmazingListView) v.findViewById(R.id.agenda_item_speakers_list);
		View head = LayoutInflater.from(getActivity()).inflate(R.layout.agenda_item_speakers_row_header, mListView, false);
		mListView.setPinnedHeaderView(head);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent(getActivity(), SpeakerDetailsActivity.class);

				// The adapter maps the list position to a Speaker, which goes to
				// SpeakerDetailsActivity as the "speaker" extra.
				intent.putExtra("speaker", mAdapter.getItem(pos));
				startActivity(intent);
			}
		});
		mList = getList(mSpeakersInfo);
		mAdapter = new AgendaItemSpeakersAdapter(AgendaItemSpeakersFragment.this, mList);
		mListView.setAdapter(mAdapter);

		// The list has no width until it is laid out, so its width is handed to the adapter from a
		// layout pass; once the adapter's width is non-zero, later passes leave it unchanged.
		ViewTreeObserver vto = mListView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mAdapter.getWidth() == 0) {
					mAdapter.setWidth(mListView.getWidth());
				}
			}
		});
	}

	public SpeakersInfo getSpeakersInfo() {
		return mSpeakersInfo;
	}

	public void setSpeakersInfo(SpeakersInfo mSpeakersInfo) {
		this.mSpeakersInfo = mSpeakersInfo;
	}

	/**
	 * Builds at most two groups, moderators first, each only when its list is non-null and
	 * non-empty; with no moderators and three speakers the result holds one "Speakers:" group of
	 * three, and with neither it is empty.
	 */
	private static List<Pair<String, List<Speaker>>> getList(SpeakersInfo speakersInfo) {
		List<Pair<String, List<Speaker>>> list = new ArrayList<Pair<String, List<Speaker>>>();
		List<Speaker> moderators = speakersInfo.getModerators();
		List<Speaker> speakers = speakersInfo.getSpeakers();
		if (moderators != null && moderators.size() != 0) {
			list.add(new Pair<String, List<Speaker>>("Moderators:", moderators));
		}
		if (speakers != null && speakers.size() != 0) {
			list.add(new Pair<String, List<Speaker>>("Speakers:", speakers));
		}
		return list;
	}

}
