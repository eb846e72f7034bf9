/*
 * Stand-in for the GCM client library (gcm.jar), which no registry serves: the receiver for the
 * GCM broadcasts, which hands each one on to the app's intent service.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Starts the service named by getGCMIntentServiceClassName with a copy of the intent, so the
	 * action and extras are kept.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context.getPackageName(), getGCMIntentServiceClassName(context));
		// Unlike the library's receiver, this stub holds no wake lock and sets no result code.
		context.startService(service);
	}

	/**
	 * Default: <package>.GCMIntentService
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
