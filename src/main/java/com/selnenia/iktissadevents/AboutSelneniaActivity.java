/*
 * Shows a contact screen whose six image buttons all report to this activity's onClick. Five of
 * them lead, by view id, to ACTION_VIEW intents for fixed web addresses. The feedback button sends
 * a message/rfc822 intent to EMAIL_SELNENIA through a chooser. No background work runs here, so
 * getAsyncTasks returns null.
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

public class AboutSelneniaActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Fixed addresses read by onClick; each one is parsed into a Uri at the moment its button is
	 * tapped.
	 */
	public static final String URL_WEBSITE = "http://www.studio.example";
	public static final String URL_TWITTER = "https://twitter.com/samplestudio";
	public static final String URL_FACEBOOK = "https://www.facebook.com/sample.studio";
	public static final String URL_LINKED_IN = "http://www.linkedin.com/company/sample-studio";
	public static final String URL_GOOGLE_PLUS = "https://plus.google.com/000000000000000000000";
	public static final String EMAIL_SELNENIA = "info@studio.example";

	// UI references.
	ImageButton mTwitter;
	ImageButton mFacebook;
	ImageButton mWebsite;
	ImageButton mLinkedIn;
	ImageButton mGooglePlus;
	ImageButton mFeedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, since its findViewById calls search this content
		// view.
		setContentView(R.layout.about_selnenia_activity);
		setupActionBar(R.string.about_selnenia);
		initUI();
	}
	
	/**
	 * Every id must exist in about_selnenia_activity. A missing view comes back null and fails on
	 * setOnClickListener.
	 */
	private void initUI() {
		mTwitter = (ImageButton) findViewById(R.id.about_selnenia_twitter);
		mFacebook = (ImageButton) findViewById(R.id.about_selnenia_facebook);
		mWebsite = (ImageButton) findViewById(R.id.about_selnenia_website);
		mLinkedIn = (ImageButton) findViewById(R.id.about_selnenia_linked_in);
		mGooglePlus = (ImageButton) findViewById(R.id.about_selnenia_google_plus);
		mFeedback = (ImageButton) findViewById(R.id.about_selnenia_feedback);
		mTwitter.setOnClickListener(this);
		mFacebook.setOnClickListener(this);
		mWebsite.setOnClickListener(this);
		mLinkedIn.setOnClickListener(this);
		mGooglePlus.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
	}
	
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Each case ends in break, so the case order has no effect; a new button needs both a case
		// here and a listener in initUI.
		switch (v.getId()) {
		case R.id.about_selnenia_twitter:
			Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TWITTER));
			startActivity(twitterIntent);
			break;
		case R.id.about_selnenia_linked_in:
			Intent linkedInIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_LINKED_IN));
			startActivity(linkedInIntent);
			break;
		case R.id.about_selnenia_facebook:
			Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FACEBOOK));
			startActivity(facebookIntent);
			break;
		case R.id.about_selnenia_website:
			Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_WEBSITE));
			startActivity(websiteIntent);
			break;
		case R.id.about_selnenia_google_plus:
			Intent gplusIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_GOOGLE_PLUS));
			startActivity(gplusIntent);
			break;
		case R.id.about_selnenia_feedback:
			Intent i = new Intent(Intent.ACTION_SEND);
			// The flag drops the mail app from this task when the task is reset, so a relaunch
			// returns to the app's own screens.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			i.setType("message/rfc822");
			// EXTRA_EMAIL expects an array, here holding one recipient.
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL_SELNENIA});
			// When startActivity throws ActivityNotFoundException, an alert message is shown and
			// the screen stays open.
			try {
				startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (ActivityNotFoundException ex) {
				AppMsg.makeText(this, R.string.no_email_client, AppMsg.STYLE_ALERT).show();
			}
			break;
		// Any other view id is ignored.
		default:
			break;
		}
	}
}
