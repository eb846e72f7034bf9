/*
 * Shows tweets matching a search string and lets the signed-in user post a tweet tagged with that
 * search. The search string arrives through newInstance and lives in both a field and the
 * arguments bundle. onActivityCreated builds the TwitterApp client and calls reload, which either
 * shows the sign-in layout or starts GetTweetsTask; login, the retry button and pull-to-refresh
 * all lead back to that task. GetTweetsTask fills mList, the same list the adapter displays, and
 * UpdateStatusTask posts the typed text with the search terms appended. mTwitter is only set in
 * onActivityCreated, so the click handlers and reload depend on that having run.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.TwitterAdapter;
import com.selnenia.iktissadevents.dialogs.ProgressDialogFragment;
import com.selnenia.iktissadevents.util.Utils;
import com.devspark.appmsg.AppMsg;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.twitter.android.TwitterApp;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import twitter4j.TwitterException;

public class TwitterFragment extends BaseFragment
{
	
	private LinearLayout		mSignInLayout;
	private Button				mSignIn;
	
	private PullToRefreshListView	mListView;
	private TwitterAdapter			mAdapter;
	private TwitterApp				mTwitter;
	
	private List<twitter4j.Status>	mList;
	
	private EditText				mTweetET;
	private Button					mTweetBtn;
	
	private String					mSearchCriteria;
	
	/**
	 * Keeps the criteria in the arguments too, because a fragment recreated by the system goes
	 * through the no-argument constructor and loses the field value.
	 */
	public static TwitterFragment newInstance(String searchCriteria)
	{
		TwitterFragment frag = new TwitterFragment();
		frag.setSearchCriteria(searchCriteria);
		Bundle args = new Bundle();
		args.putString("searchCriteria", searchCriteria);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The field is still set on a fresh newInstance call, so the bundle is only read when the
		// fragment was recreated.
		if (mSearchCriteria == null)
			setSearchCriteria(getArguments().getString("searchCriteria"));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.twitter_fragment, null);
		initIncludeLoading(view);
		initUI(view);
		setRetryOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				reload();
			}
		});
		return view;
	}
	
	private void initUI(View v)
	{
		mSignInLayout = (LinearLayout) v.findViewById(R.id.twitter_sign_in_ll);
		
		mSignIn = (Button) v.findViewById(R.id.twitter_sign_in_btn);
		mSignIn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				login();
			}
		});
		
		mListView = (PullToRefreshListView) v.findViewById(R.id.twitter_list);
		mList = new ArrayList<twitter4j.Status>();
		mAdapter = new TwitterAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				reload();
			}
		});
		
		// Gives the adapter the list's width once a layout reports a non-zero width; while the
		// list still measures 0, the check keeps passing and is tried again on the next layout
		// pass.
		mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout()
			{
				if (mAdapter.getWidth() == 0)
					mAdapter.setWidth(mListView.getWidth());
			}
		});
		
		mTweetET = (EditText) v.findViewById(R.id.twitter_tweet_edit);
		mTweetBtn = (Button) v.findViewById(R.id.twitter_tweet_btn);
		mTweetBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The posted text is the typed tweet, a space, then the URL-decoded criteria with
				// " OR " turned into spaces; for example "Hi" with criteria "%23a%20OR%20%23b"
				// decodes to "#a OR #b" and posts "Hi #a #b".
				String tweet = mTweetET.getText().toString();
				if (validateFields(tweet))
				{
					if (mTwitter.hasAccessToken())
						new UpdateStatusTask().execute(tweet + " " + URLDecoder.decode(mSearchCriteria).replaceAll(" OR ", " ").trim());
				}
				else
				{
					AppMsg.makeText(getActivity(), R.string.required_fields_missing, AppMsg.STYLE_ALERT).show();
				}
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mTwitter = new TwitterApp(getActivity(), Utils.CONSUMER_KEY, Utils.CONSUMER_SECRET);
		reload();
	}
	
	/**
	 * Load tweets when signed in, otherwise show the sign-in layout
	 */
	private void reload()
	{
		if (mTwitter.hasAccessToken())
		{
			mSignInLayout.setVisibility(View.GONE);
			new GetTweetsTask().execute();
		}
		else
		{
			mSignInLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void login()
	{
		mTwitter.authorize();
		// On success the sign-in layout is hidden and tweets load straight away; on failure the
		// sign-in layout is also hidden and the retry view takes its place.
		mTwitter.setListener(new TwitterApp.TwDialogListener()
		{
			
			@Override
			public void onError(String value)
			{
				mSignInLayout.setVisibility(View.GONE);
				showRetry("Authorization Failed", View.VISIBLE);
			}
			
			@Override
			public void onComplete(String value)
			{
				mSignInLayout.setVisibility(View.GONE);
				new GetTweetsTask().execute();
			}
		});
	}
	
	public String getSearchCriteria()
	{
		return mSearchCriteria;
	}
	
	public void setSearchCriteria(String searchCriteria)
	{
		this.mSearchCriteria = searchCriteria;
	}
	
	class GetTweetsTask extends AsyncTask<String, Void, Void>
	{
		/**
		 * Starts at 1 (success) and drops to 0 only when the query throws, which selects the
		 * branch in onPostExecute.
		 */
		int						status	= 1;
		String					message;
		List<twitter4j.Status>	tweets	= new ArrayList<twitter4j.Status>();
		
		@Override
		protected void onPreExecute()
		{
			showLoading();
		}
		
		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				tweets = mTwitter.query(mSearchCriteria);
			}
			catch (TwitterException e)
			{
				status = 0;
				message = e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Results are dropped if the fragment is no longer visible, so views of a closed
			// screen are not touched.
			if (isVisible())
			{
				switch (status)
				{
					case 0:
						showRetry(message, View.VISIBLE);
					break;
					case 1:
						hideLoading();
						// The adapter was built on mList itself, so the list is refilled in place
						// and then notifyDataSetChanged redraws it.
						mList.clear();
						for (twitter4j.Status tweet : tweets)
							mList.add(tweet);
						mAdapter.notifyDataSetChanged();
					break;
				}
				// Ends the pull-to-refresh indicator after both success and failure.
				mListView.onRefreshComplete();
			}
		}
	}
	
	class UpdateStatusTask extends AsyncTask<String, Void, Void>
	{
		int	status	= 1;
		String	message;
		
		@Override
		protected void onPreExecute()
		{
			ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(getString(R.string.update_status_progress), false);
			ProgressDialogFragment.showDialog(dialog, getActivity().getSupportFragmentManager());
		}
		
		protected Void doInBackground(String... params)
		{
			try
			{
				// params[0] is the full text composed in the tweet button handler, with the search
				// terms already appended.
				mTwitter.updateStatus(params[0]);
			}
			catch (TwitterException e)
			{
				status = 0;
				message = e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// The dialog is removed before the visibility check, so it is dismissed even when the
			// fragment is no longer visible. A screen left meanwhile took it with it.
			if (getActivity() == null)
				return;
			ProgressDialogFragment.removeIfExist(getActivity().getSupportFragmentManager());
			if (isVisible())
				switch (status)
				{
					case 0:
						AppMsg.makeText(getActivity(), message, AppMsg.STYLE_ALERT).show();
					break;
					case 1:
						// The input is cleared only after a successful post, so a failed tweet
						// stays in the box to be sent again.
						mTweetET.setText("");
					break;
				}
		}
	};
}
