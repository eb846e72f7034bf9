/*
 * Stand-in for the TwitterApp helper (com.twitter.android), which no registry serves. Sign-in is a
 * plain stand-in with no real OAuth: authorize() stores a made-up access token and secret. Search
 * and posting go through twitter4j with that token; twitter4j takes its endpoints from its own
 * system-property configuration.
 */
package com.twitter.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.UUID;

import twitter4j.Query;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterApp {

	static final String PREFERENCES = "com.twitter.android.TwitterApp";
	static final String KEY_ACCESS_TOKEN = "accessToken";
	static final String KEY_ACCESS_TOKEN_SECRET = "accessTokenSecret";

	private Context mContext;
	private String mConsumerKey;
	private String mConsumerSecret;
	private TwDialogListener mListener;
	private Handler mHandler;

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	public TwitterApp(Context context, String consumerKey, String consumerSecret) {
		mContext = context;
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	/**
	 * True once authorize() has stored a token; it stays stored across instances.
	 */
	public boolean hasAccessToken() {
		return getPreferences().getString(KEY_ACCESS_TOKEN, null) != null;
	}

	/**
	 * Posted to the UI thread, so a listener set right after this call is the one told: stores a
	 * stand-in token and secret, then calls onComplete with the token.
	 */
	public void authorize() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String token = UUID.randomUUID().toString();
				getPreferences().edit()
					.putString(KEY_ACCESS_TOKEN, token)
					.putString(KEY_ACCESS_TOKEN_SECRET, UUID.randomUUID().toString())
					.commit();
				if (mListener != null)
					mListener.onComplete(token);
			}
		});
	}

	/**
	 * searchCriteria is URL-encoded (UTF-8), e.g. "%23a"; the decoded text is the search query.
	 */
	public List<Status> query(String searchCriteria) throws TwitterException {
		String criteria;
		try {
			criteria = URLDecoder.decode(searchCriteria, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			criteria = searchCriteria;
		}
		return getTwitter().search(new Query(criteria)).getTweets();
	}

	public void updateStatus(String tweet) throws TwitterException {
		getTwitter().updateStatus(tweet);
	}

	private Twitter getTwitter() {
		SharedPreferences preferences = getPreferences();
		ConfigurationBuilder builder = new ConfigurationBuilder()
			.setOAuthConsumerKey(mConsumerKey)
			.setOAuthConsumerSecret(mConsumerSecret)
			.setOAuthAccessToken(preferences.getString(KEY_ACCESS_TOKEN, null))
			.setOAuthAccessTokenSecret(preferences.getString(KEY_ACCESS_TOKEN_SECRET, null));
		return new TwitterFactory(builder.build()).getInstance();
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
