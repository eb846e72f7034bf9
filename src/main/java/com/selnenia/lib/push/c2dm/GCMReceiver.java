/*
 * Routes GCM broadcasts to a PushController intent service in the package saved by
 * Registration.setAppPackageName.
 */
package com.selnenia.lib.push.c2dm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Receiver for GCM events
 */
public class GCMReceiver extends GCMBroadcastReceiver{


	@Override
	  protected String getGCMIntentServiceClassName(Context context) {
	    return getDefaultIntentServiceClassName(context);
	  }
	
	  /**
	   * For a stored package "a.b" this gives "a.b.PushController"; before enable stores one, the
	   * preferences name is used instead.
	   */
	  static final String getDefaultIntentServiceClassName(Context context) {
		  String packageName=Registration.getAppPackageName(context);
	    return packageName+".PushController";
	  }
}
