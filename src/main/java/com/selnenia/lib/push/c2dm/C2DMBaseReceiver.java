package com.selnenia.lib.push.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Service that takes the C2DM intents (registration results and messages) and hands them to the
 * callbacks below.
 */
public abstract class C2DMBaseReceiver extends IntentService {

	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver() {
		super("C2DMBaseReceiver");
	}

	public abstract String getAppID();

	public abstract String getSenderID();

	/** Called when a message arrives. */
	protected abstract void onMessage(Context aContext, Intent aIntent);

	/** Called when registering or unregistering fails. */
	public abstract void onError(Context aContext, String aErrorId);

	/** Called with the id that C2DM gave this device. */
	public void onRegistered(Context aContext, String aRegistrationId) {
	}

	/** Called when C2DM has unregistered this device. */
	public void onUnregistered(Context aContext) {
	}

	@Override
	protected void onHandleIntent(Intent aIntent) {
		Context context = getApplicationContext();
		if (REGISTRATION_CALLBACK_INTENT.equals(aIntent.getAction())) {
			String error = aIntent.getStringExtra("error");
			if (error != null) {
				onError(context, error);
			} else if (aIntent.getStringExtra("unregistered") != null) {
				onUnregistered(context);
			} else {
				onRegistered(context, aIntent.getStringExtra("registration_id"));
			}
		} else if (C2DM_INTENT.equals(aIntent.getAction())) {
			onMessage(context, aIntent);
		}
	}
}
