/*
 * Creates the eye-tracking database with two tables, a sessions table and a tracks table, where
 * each track row refers to a session by session_id. Android calls onCreate on first open and
 * onUpgrade when DATABASE_VERSION rises.
 */
package com.selnenia.lib.common.eyetracking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The eye-tracking database: sessions and their track logs. Every access is made while holding
 * getSyncObject.
 */
public class EyeTrackingSQLAdapter extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "eyetracking.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Static, so every adapter instance in the process hands out the same lock.
	 */
	private static final Object sSyncObject = new Object();

	public EyeTrackingSQLAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static Object getSyncObject() {
		return sSyncObject;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sessions (id INTEGER PRIMARY KEY, sessionstart TEXT, sessionend TEXT)");
		// session_id holds the id of a sessions row, but no constraint enforces it, so a track can
		// name a session that does not exist.
		db.execSQL("CREATE TABLE tracks (session_id INTEGER, timestamp INTEGER, actioncategory TEXT, action TEXT, param TEXT, meta TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables and recreates them empty, so every stored session and track
		// is lost.
		db.execSQL("DROP TABLE IF EXISTS sessions");
		db.execSQL("DROP TABLE IF EXISTS tracks");
		onCreate(db);
	}
}
