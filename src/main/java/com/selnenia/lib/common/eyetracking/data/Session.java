/*
 * Keeps one tracking session as an id plus start and end strings, stored as a row of the sessions
 * table, while its TrackLog entries live in a separate table keyed by that id. create stamps a new
 * session, log builds entries tied to it, and save and delete write or remove the row. Every
 * database step takes the lock from EyeTrackingSQLAdapter.getSyncObject, opens its own adapter and
 * closes it before releasing the lock. selectClosedSessions reads stored rows and then fills each
 * session's logs through getChildren, which createJSON turns into a JSON array.
 */
package com.selnenia.lib.common.eyetracking.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnenia.lib.common.eyetracking.EyeTrackingSQLAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Session{
	
	long id;
	Context context;
	String start;
	String end;
	/**
	 * Starts empty and is filled only by setLogs or getChildren, so createJSON gives an empty
	 * array until one of them runs.
	 */
	ArrayList<TrackLog> logs = new ArrayList<TrackLog>();
	
	private Session(Context context, long id) {
		this.context = context;
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ArrayList<TrackLog> getLogs() {
		return logs;
	}

	public void setLogs(ArrayList<TrackLog> logs) {
		this.logs = logs;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public static Session create(Context context){
		// The id is whole seconds since the epoch, e.g. 12,345 ms gives 12, so two sessions
		// created within the same second get the same id.
		long id = System.currentTimeMillis() / 1000;
		return new Session(context,id);
	}
	
	/**
	 * The entry is neither saved nor added to logs; the caller must call save on it, after which
	 * getChildren reads it back. Its timestamp uses the same seconds scale as the session id.
	 */
	public TrackLog log(String actionCategory, String action, String param, String meta){
		TrackLog log = new TrackLog(context,this.id);
		log.actionCategory = actionCategory;
		log.action = action;
		log.meta = meta;
		log.param = param;
		log.timestamp = System.currentTimeMillis() / 1000;
		return log;
	}
	
	public boolean save(){
	    boolean success = true;
	    synchronized (EyeTrackingSQLAdapter.getSyncObject()) {
			EyeTrackingSQLAdapter sqlAdapter = new EyeTrackingSQLAdapter(context);
			SQLiteDatabase writableDb = sqlAdapter.getWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("id", getId());
			initialValues.put("sessionstart", getStart());
			initialValues.put("sessionend", getEnd());
			// The row is keyed by id with replace on conflict, so saving again, or saving another
			// session with the same id, overwrites the earlier row; insert returns -1 on error,
			// which makes the result false.
			success &= writableDb.insertWithOnConflict("sessions", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE) > -1 ;
			writableDb.close();
			sqlAdapter.close();
			return success;
		}
	}
	
	public boolean delete(){
	    boolean success = true;
	    // Track rows go first; the result is true only when both deletes removed at least one row,
	    // so a session with no saved logs reports false even after its own row is gone.
	    success &= TrackLog.deleteAllForSession(context, this.id);
	    synchronized (EyeTrackingSQLAdapter.getSyncObject()) {
			EyeTrackingSQLAdapter sqlAdapter = new EyeTrackingSQLAdapter(context);
			SQLiteDatabase writableDb = sqlAdapter.getWritableDatabase();
			String[] whereArgs = { String.valueOf(this.id) };
			success &= writableDb.delete("sessions", "id=?", whereArgs ) > 0;
			writableDb.close();
			sqlAdapter.close();
			return success;
		}
	}
	
	public void getChildren(){
    	logs = TrackLog.selectAllForSession(context, this.id);
    }
	
	public static ArrayList<Session> selectClosedSessions(Context context){
		ArrayList<Session> ret = new ArrayList<Session>();
		
		synchronized (EyeTrackingSQLAdapter.getSyncObject()) {
        	Cursor readableCursor = null;
    		SQLiteDatabase readableDb = null;
    		EyeTrackingSQLAdapter sqlAdapter = null;
    		try {
    			String[] columns = {"id", "sessionstart", "sessionend"};
    			
    			sqlAdapter = new EyeTrackingSQLAdapter(context);
    			readableDb = sqlAdapter.getReadableDatabase();
    			readableCursor = readableDb.query("sessions", columns, null, null, null, null, null);
    			// Only an activity manages cursors, and it lets go of this one before it is closed.
    			if (context instanceof Activity)
    				((Activity)context).startManagingCursor(readableCursor);
    			// With 3 rows the loop reads the first 2 and leaves the last unread; with a single
    			// row nothing is returned.
    			if(null != readableCursor && readableCursor.getCount() > 0){
    				readableCursor.moveToFirst();
    				for(int i=0; i < readableCursor.getCount() - 1; i++){//we don't get current session
    					long id = readableCursor.getLong(0);
    					Session item = new Session(context,id);
    					String sessionStart = readableCursor.getString(1);
    					String sessionEnd = readableCursor.getString(2);
    					item.setStart(sessionStart);
    					item.setEnd(sessionEnd);
    					ret.add(item);
    					readableCursor.moveToNext();
    				}
    			}
    		} catch (Exception e) {
    			// on failure the sessions read so far are returned without their logs
    			return ret;
    		} finally {
    			if (null != readableCursor) {
    				if (context instanceof Activity)
    					((Activity)context).stopManagingCursor(readableCursor);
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
        
    	// Logs are loaded after the lock is released; each selectAllForSession call takes the lock
    	// on its own.
    	for(int i=0;i<ret.size();i++){
    		ret.get(i).getChildren();
    	}
		return ret;
	}
	
	public JSONArray createJSON() throws JSONException{
		JSONArray ret = new JSONArray();
		for(int i = 0; i < logs.size(); i++){
			ret.put(logs.get(i).createJSON());
		}
		return ret;
	}
}
