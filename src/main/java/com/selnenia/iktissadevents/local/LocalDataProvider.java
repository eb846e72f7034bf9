/*
 * Process-wide store of user and app settings in one private SharedPreferences file. getInstance
 * creates the single instance on its first call and binds it to that caller's context; every later
 * call returns the same instance and ignores the context passed in. Each setter writes through
 * commit(), which saves synchronously, and each getter falls back to a default when its key is
 * missing.
 */
package com.selnenia.iktissadevents.local;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalDataProvider {

	private static LocalDataProvider INSTANCE;
	private SharedPreferences preferences;
	private static String PREFERENCES_KEY = "iktissad_events_prefs";

	private LocalDataProvider() {
	}

	public static LocalDataProvider getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new LocalDataProvider();
			INSTANCE.preferences = context.getSharedPreferences(
					PREFERENCES_KEY, Context.MODE_PRIVATE);
		}
		return INSTANCE;
	}

	public void clearAll() {
		// Removes every key; after that the getters return their defaults: -1, empty strings, and
		// true for the two flags.
		preferences.edit().clear().commit();
	}

	public void saveDataVersion(int version) {
		preferences.edit().putInt("dataVersion", version).commit();
	}

	public int getDataVersion() {
		// Returns -1 when no version has been saved yet.
		return preferences.getInt("dataVersion", -1);
	}

	public void setUserId(String userid) {
		preferences.edit().putString("userId", userid).commit();
	}

	public String getUserId() {
		return preferences.getString("userId", "");
	}

	public void setUserName(String name) {
		preferences.edit().putString("userName", name).commit();
	}

	public String getUserName() {
		return preferences.getString("userName", "");
	}

	public void setPassword(String password) {
		preferences.edit().putString("password", password).commit();
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	public void setSessionId(String sessionId) {
		preferences.edit().putString("sessionId", sessionId).commit();
	}

	public String getSessionId() {
		return preferences.getString("sessionId", "");
	}

	public void setNotification(boolean enabled) {
		preferences.edit().putBoolean("notification", enabled).commit();
	}

	public boolean getNotification() {
		// Defaults to true, so notifications count as on until they are turned off.
		return preferences.getBoolean("notification", true);
	}

	public void setReloadEvents(boolean reload) {
		preferences.edit().putBoolean("reloadevents", reload).commit();
	}

	public boolean shouldReloadEvents() {
		return preferences.getBoolean("reloadevents", true);
	}
}
