/*
 * Shows one speaker received as a Parcelable extra: the icon through Universal Image Loader, then
 * the name, the company, and an HTML description rendered with ListTagHandler. The contact button
 * is enabled only when the speaker allows contact. It opens SendMessageActivity with the event id,
 * the speaker id and type "speaker".
 */
package com.selnenia.iktissadevents;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.iktissadevents.server.objects.Speaker;
import com.selnenia.iktissadevents.util.ListTagHandler;
import com.selnenia.iktissadevents.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SpeakerDetailsActivity extends BaseActivity{

	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;

	private Button mContact;
	private Speaker mSpeaker;
	private String mEventId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speaker_detail_activity);

		//get intent extras
		mEventId = getIntent().getStringExtra("eventId");
		// The speaker extra is required; without it the getName call below throws.
		mSpeaker = getIntent().getParcelableExtra("speaker");
		
		setupActionBar(mSpeaker.getName());
		
		//imageloader setup
		mImageLoader = ImageLoader.getInstance();
		// Must run before initUI, which calls displayImage on this loader.
		mImageLoader.init(Utils.getImageLoaderConfiguration(this));
		
		initUI();

	}


	private void initUI() {
		
		ImageView speakerIcon = (ImageView) findViewById(R.id.speaker_detail_icon);
		mImageLoader.displayImage(mSpeaker.getIcon(), speakerIcon, mImageOptions);

		TextView speakerName = (TextView) findViewById(R.id.speaker_detail_name);
		speakerName.setText(mSpeaker.getName());

		TextView speakerCompany = (TextView) findViewById(R.id.speaker_detail_company);
		speakerCompany.setText(mSpeaker.getCompany());

		TextView speakerDescription = (TextView) findViewById(R.id.speaker_detail_description);
		String description = mSpeaker.getDescription();
		// Html.fromHtml passes tags it does not handle itself, such as list tags, to
		// ListTagHandler.
		speakerDescription.setText(Html.fromHtml(description, null, new ListTagHandler()));

		mContact = (Button) findViewById(R.id.speaker_detail_contact_btn);
		mContact.setEnabled(mSpeaker.isAllowToContact());
		
		mContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SpeakerDetailsActivity.this, SendMessageActivity.class);
				i.putExtra("eventId", mEventId);
				i.putExtra("speakerNetworkId", mSpeaker.getId());
				i.putExtra("type", "speaker");
				startActivity(i);
			}
		});

	}
	
	/**
	 * applyDimension scales by display density and the cast truncates: 10 dip at density 1.5 gives
	 * 15, while 3 dip gives 4.5, cast to 4.
	 */
	public static int convertDip2Pixels(Context context, int dip) {

		return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
	}

	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		return null;
	}

}
