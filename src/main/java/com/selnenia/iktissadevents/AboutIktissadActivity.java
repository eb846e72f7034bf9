/*
 * Shows the app's about screen. onCreate inflates the layout, sets the action bar title and then
 * wires six image buttons to this activity as their one shared click listener. onClick picks an
 * action from the tapped view's id. Three buttons open fixed web pages through ACTION_VIEW
 * intents, one shares a fixed subject and message as plain text, and one opens a mail chooser
 * addressed to EMAIL_IKTISSAD. The last one starts AboutSelneniaActivity.
 */
package com.selnenia.iktissadevents;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.devspark.appmsg.AppMsg;

import java.util.List;

public class AboutIktissadActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Targets for the intents built in onClick; each string goes through Uri.parse only when its
	 * button is tapped.
	 */
	public static final String URL_WEBSITE = "http://www.events.example";
	public static final String URL_TWITTER = "https://twitter.com/sampleevents";
	public static final String URL_FACEBOOK = "http://www.facebook.com/SampleEventsPage";
	public static final String EMAIL_IKTISSAD = "forums@events.example";

	// UI references.
	ImageButton mTwitter;
	ImageButton mFacebook;
	ImageButton mWebsite;
	ImageButton mSelnenia;
	ImageButton mShare;
	ImageButton mMail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_iktissad_activity);
		setupActionBar(R.string.about_us);
		// initUI has to come after setContentView, because findViewById searches the inflated
		// layout and returns null before that.
		initUI();
	}
	
	/**
	 * Every button reports to onClick, which tells them apart by id. An id missing from
	 * about_iktissad_activity gives null here, and the setOnClickListener call on it then throws.
	 */
	private void initUI() {
		mTwitter = (ImageButton) findViewById(R.id.about_iktissad_twitter);
		mFacebook = (ImageButton) findViewById(R.id.about_iktissad_facebook);
		mWebsite = (ImageButton) findViewById(R.id.about_iktissad_website);
		mShare = (ImageButton) findViewById(R.id.about_iktissad_share);
		mMail = (ImageButton) findViewById(R.id.about_iktissad_email);
		mSelnenia = (ImageButton) findViewById(R.id.about_iktissad_selnenia);
		mTwitter.setOnClickListener(this);
		mFacebook.setOnClickListener(this);
		mWebsite.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mMail.setOnClickListener(this);
		mSelnenia.setOnClickListener(this);
	}

	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		return null; // No async tasks here
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_iktissad_twitter:
			Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TWITTER));
			startActivity(twitterIntent);
			break;
		case R.id.about_iktissad_facebook:
			Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FACEBOOK));
			startActivity(facebookIntent);
			break;
		case R.id.about_iktissad_website:
			Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_WEBSITE));
			startActivity(websiteIntent);
			break;
		case R.id.about_iktissad_share:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			// With this flag, the shared-to activity is dropped from this app's task when the task
			// is reset, such as on a relaunch from the launcher.
			share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_iktissad_share_subject));
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.about_iktissad_share_message));
			startActivity(share);
			break;
		case R.id.about_iktissad_email:
			Intent i = new Intent(Intent.ACTION_SEND);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			i.setType("message/rfc822");
			// EXTRA_EMAIL takes an array of recipients; here it holds the single address.
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL_IKTISSAD});
			// If startActivity throws ActivityNotFoundException, the user sees an alert message
			// instead of the activity crashing.
			try {
				startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				AppMsg.makeText(this, R.string.no_email_client, AppMsg.STYLE_ALERT).show();
			}
			
			break;
		case R.id.about_iktissad_selnenia:
			startActivity(new Intent(this, AboutSelneniaActivity.class));
			break;
		// Views with any other id are ignored.
		default:
			break;
		}
	}
}
