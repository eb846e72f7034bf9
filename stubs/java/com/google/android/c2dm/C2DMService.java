/*
 * Stand-in for the device's C2DM service (part of Google Services Framework, which no registry
 * serves): it answers the REGISTER and UNREGISTER service intents that C2DMessaging sends by
 * broadcasting the REGISTRATION intent to the application named by their "app" PendingIntent,
 * with a made-up "registration_id" or with "unregistered". Senders are not checked.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

public class C2DMService extends Service {

	static final String INTENT_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String app = ((PendingIntent) intent.getParcelableExtra("app")).getCreatorPackage();
		Intent answer = new Intent(INTENT_REGISTRATION);
		answer.setPackage(app);
		answer.addCategory(app);
		if (INTENT_REGISTER.equals(intent.getAction())) {
			answer.putExtra("registration_id", "c2dm-" + UUID.randomUUID().toString());
		} else {
			answer.putExtra("unregistered", app);
		}
		sendBroadcast(answer);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
