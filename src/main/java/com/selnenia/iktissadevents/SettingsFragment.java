/*
 * Shows the login state, a login/logout link and a push-notification switch. The user counts as
 * logged in when LocalDataProvider holds a non-empty user id. When logged in, the link clears the
 * stored user id, name and session id; in either state it then opens LoginActivity and finishes
 * the host activity. Toggling the switch runs an AsyncTask that sets every push
 * RegistrationSetting to the new state through PushController. Only on success is the state stored
 * locally; on failure an alert appears if the fragment is still visible.
 */
package com.selnenia.iktissadevents;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnenia.iktissadevents.dialogs.ProgressDialog;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.lib.push.c2dm.PushException;
import com.selnenia.lib.push.c2dm.RegistrationSetting;
import com.devspark.appmsg.AppMsg;

import java.util.List;

import org.holoeverywhere.widget.Switch;

public class SettingsFragment extends BaseFragment {
	
	private TextView mUsername;
	private TextView mLoginLogout;
	private Switch mSwitch;
	private boolean mLoggedIn = false;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings_fragment, null);
	
		mUsername = (TextView) v.findViewById(R.id.settings_username);
		mLoginLogout = (TextView) v.findViewById(R.id.settings_login_logout);
		mSwitch = (Switch) v.findViewById(R.id.settings_notifications);
		
		final LocalDataProvider ldp = LocalDataProvider.getInstance(getActivity());
		String userId = ldp.getUserId();
		
		// An empty stored user id, as left by the logout branch below, means logged out.
		mLoggedIn = userId.length() != 0;
		
		if(mLoggedIn){
			String logout = getString(R.string.logout);
			mLoginLogout.setText(logout);
			mUsername.setText(getString(R.string.settings_logged_in) + "\r\n"+ ldp.getUserName());
		} else {
			mLoginLogout.setText(R.string.login);
			mUsername.setText(R.string.settings_not_logged_in);
		}
		
		// Set before the change listener is attached, so restoring the saved state does not start
		// a server update.
		mSwitch.setChecked(ldp.getNotification());

		mLoginLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				if (mLoggedIn) {
					LocalDataProvider ldp = LocalDataProvider.getInstance(getActivity());
					ldp.setUserId("");
					ldp.setUserName("");
					ldp.setSessionId("");
				}

				startActivity(intent);
				// Finishing the host keeps Back in LoginActivity from returning to these settings.
				getActivity().finish();
			}
		});
		
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updatePushSettings(isChecked);
			}
		});

		return v;
	}
	
	public void updatePushSettings(final boolean newStatus){

		// The task keeps the application, so it still finishes when the screen is left meanwhile.
		final Context context = getActivity().getApplicationContext();

		new AsyncTask<Void, Void, Boolean>() {

			private ProgressDialog dialog;

			@Override
			protected void onPreExecute(){
				dialog = new ProgressDialog(getActivity(), getString(R.string.updating_settings));
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					PushController pc = new PushController();
					List<RegistrationSetting> settings = pc.getRegistrationSettings(context);

					// Every setting gets the same flag; an empty list is sent as an empty update.
					for(int i = 0 ; i < settings.size() ; i ++){
						settings.get(i).setEnabled(newStatus);
					}
					
					return pc.updateRegistrationSettings(context, settings);
					
				} catch (PushException e) {
					e.printStackTrace();
				} 
				// A PushException from any step, including reading the settings, lands here and
				// counts as failure.
				return false;
			}


			@Override
			protected void onPostExecute(Boolean result) {
				
				dialog.dismiss();

				// The stored flag changes only when updateRegistrationSettings returned true.
				if (result) {
					
					LocalDataProvider.getInstance(context).setNotification(newStatus);
                    
				} else {
					// Skips the alert once the fragment is no longer visible, for example after
					// the user left the screen while the task ran.
					if(isVisible()){
                       
					   AppMsg.makeText(getActivity(), R.string.update_settings_failure, AppMsg.STYLE_ALERT).show();
					}
				}
			}
		}.execute();
	}	
	
	
}
