/*
 * Stand-in for the GCM client library (gcm.jar), which no registry serves: a plain, local
 * replacement for the device's push service. Registration ids are made up here and kept in this
 * class's own SharedPreferences, and the results reach the app as the usual REGISTRATION
 * broadcast. Only the members the app calls are here.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * Only the API level is checked; the library also throws IllegalStateException when the Google
 * Services Framework package is not installed.
 */
public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException below API 8, the first level with GCM.
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException unless the manifest declares the permission
	 * <package>.permission.C2D_MESSAGE and a receiver for both GCM actions.
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permissionName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}
		checkReceiver(packageManager, packageName, INTENT_REGISTRATION);
		checkReceiver(packageManager, packageName, INTENT_RECEIVE);
	}

	private static void checkReceiver(PackageManager packageManager, String packageName, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(packageName);
		intent.addCategory(packageName);
		// Any receiver in the package passes; the library also requires the receiver to be guarded
		// by the com.google.android.c2dm.permission.SEND permission.
		if (packageManager.queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for action " + action);
		}
	}

	/**
	 * The stored registration id, or "" when there is none.
	 */
	public static String getRegistrationId(Context context) {
		// Unlike the library, the stored id is not cleared when the app's version code changes.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Hands out a new registration id, stores it and delivers it to the app's receiver. The sender
	 * ids are not checked.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = "gcm-" + UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		Intent intent = newRegistrationIntent(context);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}

	/**
	 * Clears the stored id and tells the app's receiver, with the old id as "unregistered".
	 */
	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
		Intent intent = newRegistrationIntent(context);
		intent.putExtra(EXTRA_UNREGISTERED, regId);
		context.sendBroadcast(intent);
	}

	/**
	 * Nothing to release: this stand-in keeps no receiver or reference to the context.
	 */
	public static void onDestroy(Context context) {
	}

	/**
	 * REGISTRATION limited to the app's own package, with the package as category.
	 */
	private static Intent newRegistrationIntent(Context context) {
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		return intent;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
