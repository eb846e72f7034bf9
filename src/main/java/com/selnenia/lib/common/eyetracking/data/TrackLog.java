/*
 * Holds one tracked action, tied to a session id and stamped in seconds, and moves it between
 * memory, the tracks table and JSON. Session.log builds instances and callers fill or read the
 * public fields; save inserts one row, while deleteAllForSession and selectAllForSession work on
 * every row with a given session id. Each database method holds the lock from
 * EyeTrackingSQLAdapter.getSyncObject while it opens and closes its own adapter, the same lock
 * Session uses, so database work from the two classes does not overlap.
 */
package com.selnenia.lib.common.eyetracking.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnenia.lib.common.eyetracking.EyeTrackingSQLAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackLog{
	
	public long sessionid;
	Context context;
	public long timestamp;
	public String actionCategory;
	public String action;
	public String param;
	public String meta;
	
		
	public long getSessionid() {
		return sessionid;
	}

	public void setSessionid(long sessionid) {
		this.sessionid = sessionid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getActionCategory() {
		return actionCategory;
	}

	public void setActionCategory(String actionCategory) {
		this.actionCategory = actionCategory;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	/**
	 * Protected, so outside this package and its subclasses entries come only from Session.log or
	 * selectAllForSession.
	 */
	protected TrackLog(Context context, long sessionid) {
		this.context = context;
		this.sessionid = sessionid;
	}
	
	public boolean save(){
	    boolean success = true;
	    synchronized (EyeTrackingSQLAdapter.getSyncObject()) {
			EyeTrackingSQLAdapter sqlAdapter = new EyeTrackingSQLAdapter(context);
			SQLiteDatabase writableDb = sqlAdapter.getWritableDatabase();
			ContentValues initialValues = new ContentValues();							
			initialValues.put("session_id", sessionid);
			initialValues.put("timestamp", timestamp);
			initialValues.put("actioncategory", actionCategory);
			initialValues.put("action", action);
			initialValues.put("param", param);									
			initialValues.put("meta", meta);						
			// Plain insert with no conflict rule, so each call adds a new row even for identical
			// values; -1 from insert makes the result false.
			success &= writableDb.insert("tracks", null, initialValues) > -1 ;
			writableDb.close();
			sqlAdapter.close();
		}
	    return success;
	}
	
	public static boolean deleteAllForSession(Context context, long sessionid) {
		boolean success = true;		
	    synchronized (EyeTrackingSQLAdapter.getSyncObject()) {
			EyeTrackingSQLAdapter sqlAdapter = new EyeTrackingSQLAdapter(context);
			SQLiteDatabase writableDb = sqlAdapter.getWritableDatabase();
			String[] whereArgs = { String.valueOf(sessionid) };
			// The result is true only when at least one row matched, so a session with no logs
			// yields false.
			success &= writableDb.delete("tracks", "session_id=?", whereArgs ) > 0;
			writableDb.close();
			sqlAdapter.close();
		}
		return success;
	}
	
	public static ArrayList<TrackLog> selectAllForSession(Context context, long sessionid) {
		ArrayList<TrackLog> ret;
		synchronized (EyeTrackingSQLAdapter.getSyncObject()) {
			Cursor readableCursor = null;
			SQLiteDatabase readableDb = null;
			EyeTrackingSQLAdapter sqlAdapter = null;
			ret = new ArrayList<TrackLog>();
			try {
				String[] columns = {"session_id", "timestamp", "actioncategory", "action", "param",
						"meta"};
				String selection = "session_id=?";
				String[] selectionArgs = { String.valueOf(sessionid) };
				sqlAdapter = new EyeTrackingSQLAdapter(context);
				readableDb = sqlAdapter.getReadableDatabase();
				readableCursor = readableDb.query("tracks", columns, selection, selectionArgs, null, null, null);
				// Only an activity manages cursors, and it lets go of this one before it is closed.
				if (context instanceof Activity)
					((Activity) context).startManagingCursor(readableCursor);

				// A query with no matching rows gives an empty list, as does a failure before the
				// first row is read.
				if (null != readableCursor && readableCursor.getCount() > 0) {	
					readableCursor.moveToFirst();				
					// Rows are read by position in the columns array, index 1 for timestamp
					// through 5 for meta, so reordering that array means changing these indices
					// too.
					for(int i = 0; i < readableCursor.getCount(); ++i) {
						TrackLog item = new TrackLog(context, sessionid);
						long timestamp = readableCursor.getLong(1);
						String actionCategory = readableCursor.getString(2);
						String action = readableCursor.getString(3);
						String param = readableCursor.getString(4);
						String meta = readableCursor.getString(5);
						
						item.setTimestamp(timestamp);
						item.setAction(action);
						item.setActionCategory(actionCategory);
						item.setParam(param);
						item.setMeta(meta);
						
						ret.add(item);
						readableCursor.moveToNext();
					}					
				}
			} catch (Exception e) {
				// on failure the logs read so far are returned
			} finally {
				if (null != readableCursor) {
					if (context instanceof Activity)
						((Activity) context).stopManagingCursor(readableCursor);
					readableCursor.close();
				}
				if (null != readableDb) {
					readableDb.close();
				}
				if (null != sqlAdapter) {
					sqlAdapter.close();
				}
			}
		}		
		return ret;
	}
	
	/**
	 * The keys are capitalised and the session id is left out, so Session.createJSON yields
	 * entries without their session; a null field is dropped from the object by JSONObject.put.
	 */
	public JSONObject createJSON() throws JSONException{
		JSONObject ret = new JSONObject();
		ret.put("Timestamp", timestamp);
		ret.put("ActionCategory", actionCategory);
		ret.put("Action", action);
		ret.put("Param", param);
		ret.put("Meta", meta);
		return ret;
	}
}
