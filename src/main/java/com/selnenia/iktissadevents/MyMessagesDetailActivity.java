/*
 * Shows one message handed over by the inbox or outbox list. It reads the parcelable message and
 * an inbox flag from the launching intent, then fills the three text views. The flag picks whether
 * the sender or the recipient is shown.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.selnenia.iktissadevents.server.objects.MyMessage;

import java.util.List;

public class MyMessagesDetailActivity extends BaseActivity {

	private MyMessage mMessage;
	/**
	 * True when opened from the inbox; defaults to true if the extra is absent.
	 */
	private Boolean mInbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_messages_detail_activity);
		setupActionBar(R.string.my_messages);

		Intent intent = getIntent();
		if (intent != null) {
			mMessage = intent.getParcelableExtra("mymessage");
			mInbox = intent.getBooleanExtra("isInbox", true);
		}

		// Runs after the extras are read because it dereferences mMessage.
		initUI();
	}
	
	private void initUI() {
		TextView fromTo = (TextView) findViewById(R.id.my_messages_detail_from_to);
		fromTo.setText(mInbox ? mMessage.getFrom() : mMessage.getTo());

		TextView subject = (TextView) findViewById(R.id.my_messages_detail_subject);
		subject.setText(mMessage.getSubject());

		TextView message = (TextView) findViewById(R.id.my_messages_detail_message);
		// fromHtml followed by toString drops markup and styling, so the body appears as plain
		// text.
		message.setText(Html.fromHtml(mMessage.getMessage()).toString());
	}
	
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		// This screen starts no background work, so it has no tasks to report.
		return null;
	}

}
