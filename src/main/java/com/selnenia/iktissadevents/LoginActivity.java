/*
 * Shows a login form and signs the user in through the API on a background task. On success it
 * stores the session locally, then either opens the home screen or returns a result to its caller.
 * The caller asks for that result by passing an "eventId" extra, which also turns off Skip and
 * makes registration come back here. Skip blanks the stored user and opens home. Forgot-password
 * fetches a link and opens it in a browser.
 */
package com.selnenia.iktissadevents;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenia.iktissadevents.dialogs.ProgressDialogFragment;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.Session;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.selnenia.lib.push.c2dm.PushException;
import com.selnenia.lib.push.c2dm.Registration;
import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {
	
	/**
	 * Stays true only when no "eventId" extra was passed. onCreate sets it before initUI, so the
	 * Skip button gets the final value.
	 */
	private boolean mSkipEnabled = true;
	
	// UI
	private Button mSkipBT;
	private Button mLoginBT;
	private Button mCreateNewBT;
	private Button mForgotPassBT;
	private EditText mUsernameET;
	private EditText mPasswordET;
	
	/**
	 * An asyncTask to call login api
	 */
	private AsyncTask<String, Void, Void> mLogin;
	
	/** 
	 * An optional field to return back to specific event details 
	 */
	private String mEventId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		getSupportActionBar().hide();
		
		// A non-null eventId means the caller wants to return to that event, so a successful login
		// ends with a result instead of opening home.
		mEventId = getIntent().getStringExtra("eventId");
		if(mEventId != null)
			mSkipEnabled = false;
		
		initUI();
	}
	
	private void initUI() {
		mUsernameET = (EditText)findViewById(R.id.login_username_edit);
		mPasswordET = (EditText)findViewById(R.id.login_password_edit);
		mLoginBT = (Button)findViewById(R.id.login_login_button);
		mCreateNewBT = (Button)findViewById(R.id.login_create_new_button);
		mForgotPassBT = (Button)findViewById(R.id.login_forgot_password_button);
		mSkipBT = (Button)findViewById(R.id.login_skip_button);
		mSkipBT.setEnabled(mSkipEnabled);
		
		// The keyboard's Go action in the password field runs the same path as tapping Login.
		// Other actions return false so their default handling still runs.
		mPasswordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean returnValue = false;
				if(actionId == EditorInfo.IME_ACTION_GO) {
					mLoginBT.performClick();
					returnValue = true;
				}
				return returnValue;
			}
		});
		
		// Login button click event
		mLoginBT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				String username = mUsernameET.getText().toString();
				String password = mPasswordET.getText().toString();
								
				// check fields errors
				if(validateFields(username, password)) {
					// A new task is built on each click because an AsyncTask instance can be
					// executed only once. mLogin keeps the latest one so getAsyncTasks can report
					// it.
					mLogin = new LoginTask();
					mLogin.execute(username, password);
				}
				else {
					// show required fields missing msg
					AppMsg.makeText(LoginActivity.this, 
							R.string.required_fields_missing, 
							AppMsg.STYLE_ALERT).show();
				}
			}
		});
		
		mCreateNewBT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without an event, registration is started plainly. With one, it is started for a
				// result with request code 0 and gets the eventId, so onActivityResult can close
				// this screen too.
				if(mEventId == null) {
					startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
				}
				else {
					Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
					intent.putExtra("eventId", mEventId);
					startActivityForResult(intent, 0);					
				}
			}
		});
		
		mSkipBT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clear user session
				LocalDataProvider ldp = LocalDataProvider.getInstance(LoginActivity.this);
				// Blanking the stored user id, name and session means home runs with no logged-in
				// user.
				ldp.setUserId("");
				ldp.setUserName("");
				ldp.setSessionId("");
				
				// Remove activity from history and start home activity
				Intent i = new Intent(LoginActivity.this, HomeActivity.class);
				// CLEAR_TOP together with SINGLE_TOP reuses a HomeActivity already in the task and
				// drops the activities above it. finish() then removes this screen as well.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			}
		});
		
		mForgotPassBT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ForgotPasswordTask().execute();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the register flow started for an event. On RESULT_OK this screen hands
		// the same eventId back to its own caller and closes. Any other result leaves the login
		// screen open.
		if(requestCode == 0) {
			if(resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("eventId", mEventId);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * Login asyncTask
	 */
	class LoginTask extends AsyncTask<String, Void, Void> {
		
		/**
		 * Set in doInBackground and read in onPostExecute. On either caught exception it becomes a
		 * status 0 session carrying the error message, so onPostExecute has a session to switch
		 * on.
		 */
		Session session;
		
		// Temps values need to save them.
		String username, password;

		@Override
		protected void onPreExecute() {
			// show progress dialog
			ProgressDialogFragment progressDialog = 
					ProgressDialogFragment.newInstance(getString(R.string.login_progress), true);
			ProgressDialogFragment.showDialog(progressDialog, getSupportFragmentManager());
		}

		@Override
		protected Void doInBackground(String... params) {
			//get registration id
			String regId = "";
			// If no stored push registration can be read, the PushException is dropped and login
			// goes ahead with regId still empty.
			try {
				regId = Registration.getStored(LoginActivity.this).getRegistrationID();
			} catch (PushException e) { }
			
			try {
				ApiDataProvider api = new ApiDataProvider(LoginActivity.this);
				session = api.login(
						username = params[0], 
						password = params[1],
						regId); 
			}
			catch(DataException e) {
				session = new Session(0, "", "", e.getMessage());
			}
			catch(ConnectivityException e) {
				session = new Session(0, "", "", e.getMessage());
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// remove progress dialog
			ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
			
			// Status 0 shows the server or network message. Status 1 saves the session and leaves.
			// Any other status only removes the progress dialog, with no message shown.
			switch (session.getStatus()) {
			case 0:
				// show error message
				AppMsg.makeText(LoginActivity.this, 
						session.getMessage(), 
						AppMsg.STYLE_ALERT).show();
				break;
			case 1:
				// Save session
				LocalDataProvider ldp = LocalDataProvider.getInstance(LoginActivity.this);
				ldp.setUserId(session.getUserId());
				ldp.setSessionId(session.getSessionId());
				// The entered password and username are saved alongside the server's user and
				// session ids; they were captured from params when the login call was made.
				ldp.setPassword(password);
				ldp.setUserName(username);
				
				// new intent
				if(mEventId == null)
					startActivity(new Intent(LoginActivity.this, HomeActivity.class));
				else {
					Intent intent = new Intent();
					intent.putExtra("eventId", mEventId);
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	class ForgotPasswordTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Starts at 1 and drops to 0 on either caught exception; onPostExecute switches on it.
		 */
		int status = 1;
		String message = "";
		String link;

		@Override
		protected void onPreExecute() {
			// show progress dialog
			ProgressDialogFragment progressDialog = 
					ProgressDialogFragment.newInstance(getString(R.string.loading), true);
			ProgressDialogFragment.showDialog(progressDialog, getSupportFragmentManager());
		}

		@Override
		protected Void doInBackground(Void... params) {			
			try {
				ApiDataProvider api = new ApiDataProvider(LoginActivity.this);
				link = api.forgotPassword();
			}
			catch(DataException e) {
				status = 0;
				message = e.getMessage();
			}
			catch(ConnectivityException e) {
				status = 0;
				message = e.getMessage();
			}	
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// On success the dialog is removed, the returned link is opened with ACTION_VIEW, and
			// the login screen finishes. On failure the message is shown and the screen stays.
			switch(status) {
				case 1:
					// Remove progress dialog
					ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
					// Open browser
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(browserIntent);
					finish();
					break;
					
				case 0:
					// Remove progress dialog
					ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
					// Show message
					AppMsg.makeText(LoginActivity.this, 
							message, 
							AppMsg.STYLE_ALERT).show();
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		// Only the login task is listed; the forgot-password task is not kept in a field.
		ArrayList<AsyncTask<?,?,?>> asyncTasks = new ArrayList<AsyncTask<?,?,?>>();
		asyncTasks.add(mLogin);
		return asyncTasks;
	}
}
