/*
 * Lets the signed-in user write a message and send it to the server with the event id, speaker
 * network id and type carried by the launching intent. The email shown is the stored user name
 * from LocalDataProvider. A tap on send trims the text and, if validateFields accepts it, runs
 * SendMessageTask. That task shows a progress dialog and calls ApiDataProvider.sendMessage off the
 * main thread. On return it removes the dialog and shows the response message, as an alert for
 * status 0 or as a confirmation for status 1.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenia.iktissadevents.dialogs.ProgressDialogFragment;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.GeneralResp;
import com.selnenia.iktissadevents.util.Utils;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.devspark.appmsg.AppMsg;

import java.util.List;

public class SendMessageActivity extends BaseActivity{

	private EditText mMessage;
	private Button mSend;
	private TextView mEmail;
	private String mType;
	private String mEventId;
	private String mSpeakerNetworkId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message_activity);
		
		// Each extra may be null if the caller leaves it out; all three go unchanged to the server
		// call. SpeakerDetailsActivity fills them with the speaker id and type "speaker".
		mEventId = getIntent().getStringExtra("eventId");
		mSpeakerNetworkId = getIntent().getStringExtra("speakerNetworkId");
		mType = getIntent().getStringExtra("type");
		
		setupActionBar(R.string.send_message);
		initUI();
		
	}

	private void initUI(){
		mEmail = (TextView) findViewById(R.id.send_message_email);
		
		String email = LocalDataProvider.getInstance(this).getUserName();
		mEmail.setText(email);
		
		mMessage = (EditText) findViewById(R.id.send_message_message);
		mSend = (Button) findViewById(R.id.send_message_send);
		
		mSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means a message of only spaces reaches validateFields as an empty
				// string.
				String message = mMessage.getText().toString().trim();
				sendMessage(message);
			}
		});
	}
	
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		return null;
	}
	
	public void sendMessage(String message) {

		// For a rejected message no task starts; only the required-fields alert is shown.
		if (validateFields(message)) {
			
			new SendMessageTask().execute(message);
		} else {
			AppMsg.makeText(SendMessageActivity.this, R.string.required_fields_missing, AppMsg.STYLE_ALERT).show();
		}
	} 
	
	class SendMessageTask extends AsyncTask<String, Void, Void>
	{
		/**
		 * Starts as a fresh GeneralResp, so the catch blocks have an object to receive status 0
		 * and the exception message when the server call throws before resp is reassigned.
		 */
		GeneralResp resp = new GeneralResp();
		String message;
		
		@Override
		protected void onPreExecute() {
			ProgressDialogFragment dialog = ProgressDialogFragment.newInstance
					(SendMessageActivity.this.getString(R.string.send_message_progress), false);
			
			ProgressDialogFragment.showDialog(dialog, getSupportFragmentManager());
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				
				message = params[0];
				
				String userId = LocalDataProvider.getInstance(SendMessageActivity.this).getUserId(); 
				
				resp = new ApiDataProvider(SendMessageActivity.this).sendMessage
						(userId, mType, mEventId,mSpeakerNetworkId, message);
						
			} catch (DataException e) {
				resp.setStatus(0);
				resp.setMessage(e.getMessage());
			} catch (ConnectivityException e) {
				resp.setStatus(0);
				resp.setMessage(e.getMessage());
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
			
			// Only statuses 0 and 1 show a message; any other status just closes the dialog.
			switch (resp.getStatus())
			{
			case 0:
				AppMsg.makeText(SendMessageActivity.this, resp.getMessage(), AppMsg.STYLE_ALERT).show();
				break;

			case 1:
				ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
				AppMsg.makeText(SendMessageActivity.this, resp.getMessage(), Utils.APPMSG_CONFIRM).show();
				break;
			}
		}
	}
}
