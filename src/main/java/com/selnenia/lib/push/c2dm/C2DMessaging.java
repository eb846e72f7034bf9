package com.selnenia.lib.push.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the device's C2DM service to register or unregister this application. The answer comes
 * back as a REGISTRATION intent to the application's C2DMBaseReceiver.
 */
public class C2DMessaging {

	public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	public static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
	public static final String GSF_PACKAGE = "com.google.android.gsf";

	public static void register(Context aContext, String aSenderId) {
		Intent intent = new Intent(REQUEST_REGISTRATION_INTENT);
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(aContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", aSenderId);
		aContext.startService(intent);
	}

	public static void unregister(Context aContext) {
		Intent intent = new Intent(REQUEST_UNREGISTRATION_INTENT);
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(aContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		aContext.startService(intent);
	}
}
