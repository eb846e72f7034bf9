/*
 * Builds a Participate from an EventItem (id, event id and name) and fetches the full version
 * through ApiDataProvider.getEventItem, using the user id from LocalDataProvider. The status of
 * the result picks the screen. A status of -1 comes from fetch errors and shows retry with the
 * error message. A status of 0 hides the QnA button and builds the pager adapter with false, and 1
 * builds it with true. The QnA and Twitter buttons switch the pager between pages 0 and 1,
 * disabling whichever button is current.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selnenia.iktissadevents.adapters.ParticipateFragmentAdapter;
import com.selnenia.iktissadevents.composites.CustomViewPager;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.EventItem;
import com.selnenia.iktissadevents.server.objects.Participate;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;

public class ParticipateFragment extends BaseFragment {
	private Participate mItem;

	private CustomViewPager mPager;
	private ParticipateFragmentAdapter mAdapter;

	private Button mQnAButton;
	private Button mTwitterButton;

	public static ParticipateFragment newInstance(EventItem item) {
		ParticipateFragment frag = new ParticipateFragment();
		frag.setItem(item);
		Bundle args = new Bundle();
		args.putParcelable("item", item);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The item is restored here rather than in onCreate; it is null only after system
		// recreation.
		if (mItem == null)
			setItem(getArguments().<EventItem>getParcelable("item"));
		View view = inflater.inflate(R.layout.participate_fragment, null);

		initIncludeLoading(view);
		setRetryOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload();
			}
		});

		mPager = (CustomViewPager) view.findViewById(R.id.participate_pager);
		mPager.setPagingEnabled(false);

		mQnAButton = (Button) view.findViewById(R.id.participate_qna_btn);
		mTwitterButton = (Button) view
				.findViewById(R.id.participate_twitter_btn);

		mQnAButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The disabled button marks the page now showing; pressing it again is blocked.
				mQnAButton.setEnabled(false);
				mTwitterButton.setEnabled(true);
				mPager.setCurrentItem(0);
			}
		});

		mTwitterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mQnAButton.setEnabled(true);
				mTwitterButton.setEnabled(false);
				mPager.setCurrentItem(1);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}

	public EventItem getItem() {
		return mItem;
	}

	public void setItem(EventItem item) {
		// Starts with only id, event id and name; status and message come from the fetch.
		mItem = new Participate();
		mItem.setId(item.getId());
		mItem.setEventId(item.getEventId());
		mItem.setName(item.getName());
	}

	private void reload() {
		new GetEventItemTask().execute();
	}

	class GetEventItemTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String userId = LocalDataProvider.getInstance(getActivity())
						.getUserId();
				// The fetched object replaces mItem, so getItem then returns the server's version.
				mItem = (Participate) new ApiDataProvider(getActivity())
						.getEventItem(mItem, userId, "");
			} catch (DataException e) {
				// parse Error
				mItem.setStatus(-1);
				mItem.setMessage(e.getMessage());
			} catch (ConnectivityException e) {
				mItem.setStatus(-1);
				mItem.setMessage(e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isVisible())
				return;
			// A status other than -1, 0 or 1 matches no case and leaves the loading view showing.
			switch (mItem.getStatus()) {
			case -1:
				showRetry(mItem.getMessage(), View.VISIBLE);
				break;
			case 0:
				mQnAButton.setVisibility(View.GONE);
				hideLoading();
				mAdapter = new ParticipateFragmentAdapter(
						getChildFragmentManager(), false);
				mAdapter.setParticipate(mItem);
				mPager.setAdapter(mAdapter);
				break;
			case 1:
				hideLoading();
				mAdapter = new ParticipateFragmentAdapter(
						getChildFragmentManager(), true);
				mAdapter.setParticipate(mItem);
				mPager.setAdapter(mAdapter);
				break;
			}
		}
	}
}
