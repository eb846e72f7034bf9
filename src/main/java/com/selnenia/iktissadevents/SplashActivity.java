/*
 * Shows a splash screen for one second, then opens LoginActivity when no user id is stored, or
 * HomeActivity otherwise, and finishes itself. Meanwhile it enables push through PushController.
 * If a registration is stored, SendRegIdTask sends its id together with the current user id to the
 * server. onDestroy removes the pending navigation so a destroyed splash starts nothing.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.selnenia.lib.push.c2dm.PushException;
import com.selnenia.lib.push.c2dm.Registration;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

public class SplashActivity extends BaseActivity {

	/**
	 * In milliseconds, as postDelayed expects.
	 */
	static final long DELAY_SPLASH = 1000;
    private Handler mHandler = new Handler();

    private Runnable mStartHomeActivity = new Runnable() {

        @Override
        public void run() {
        	
        	// An empty user id means logged out, the same test SettingsFragment uses.
        	if(LocalDataProvider.getInstance(SplashActivity.this).getUserId().length() == 0){       	
        		startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        	} else {
        		startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        	}
            finish();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		getSupportActionBar().hide();
        
		// The timer starts before push setup, so navigation runs on its own schedule and does not
		// wait for the registration send.
		mHandler.postDelayed(mStartHomeActivity, DELAY_SPLASH);
		
		PushController pc = new PushController();
		pc.enable(this);
        
        String regId;
        
        try {
        	regId = Registration.getStored(this).getRegistrationID();
        	new SendRegIdTask().execute(regId);
        } catch (PushException e) {
        	// no stored registration, nothing to send
        }
        
	}

	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		return null;
	}

	@Override
	protected void onDestroy() {

		// Releases GCMRegistrar's hold on this context before the superclass teardown; a splash
		// left with Back opens no next screen.
		GCMRegistrar.onDestroy(this);
		mHandler.removeCallbacks(mStartHomeActivity);

		super.onDestroy();
	}

	class SendRegIdTask extends AsyncTask<String, Void, Void>{

		String regId;
		int status;

		@Override
		protected Void doInBackground(String... params) {

			regId = params[0];

			// Reads the user id stored at this moment; a logged-out user sends an empty one.
			String userId = LocalDataProvider.getInstance(SplashActivity.this).getUserId();

			try {
				status = new ApiDataProvider(SplashActivity.this).sendRegId(regId, userId);			
			} catch (DataException | ConnectivityException e) {
				// Both exception types leave the same status, -1.
				status = -1;
			} 

			return null;
		}	
	}
	
}
