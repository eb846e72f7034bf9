/*
 * Saves Session rows and their logs through a bare Robolectric activity. It reads them back with
 * Session.selectClosedSessions and checks the JSON that each closed session builds. Robolectric
 * starts every test with an empty database, so the session helper's ids decide which rows exist.
 */
package com.selnenia.lib.common.eyetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.selnenia.lib.common.eyetracking.data.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EyeTrackingLogTest {

	/**
	 * Built without setup() because only a Context is needed for the database.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	/**
	 * Gives each session a fixed id so the assertions can find it, and fails the test at once if
	 * save reports false.
	 */
	private Session session(long id, String start) {
		Session s = Session.create(activity);
		s.setId(id);
		s.setStart(start);
		assertTrue(s.save());
		return s;
	}

	@Test
	public void closedSessionsComeBackWithTheirSavedLogsAsJson() throws Exception {
		Session first = session(100, "09:00");
		assertTrue(first.log("screen", "open", "home", "m1").save());
		assertTrue(first.log("screen", "tap", "events", null).save());
		// Never saved, so it must not show up in the JSON, which holds only the two saved entries.
		first.log("screen", "never saved", "", "");
		first.setEnd("09:05");
		assertTrue(first.save());
		session(200, "10:00");

		// the last row is the current session and is left out
		ArrayList<Session> closed = Session.selectClosedSessions(activity);
		assertEquals(1, closed.size());
		Session got = closed.get(0);
		assertEquals(100, got.getId());
		assertEquals("09:05", got.getEnd());
		JSONArray json = got.createJSON();
		assertEquals(2, json.length());
		assertEquals("open", json.getJSONObject(0).getString("Action"));
		assertEquals("m1", json.getJSONObject(0).getString("Meta"));
		// A null meta is left out of the JSON object, not written as null.
		assertFalse(json.getJSONObject(1).has("Meta"));

		// no closed cursor is left for the screen to requery when it comes back
		assertTrue(shadowOf(activity).getManagedCursors().isEmpty());
		// a service's context reads the same
		assertEquals(2, Session.selectClosedSessions(activity.getApplicationContext()).get(0).createJSON().length());
	}

	@Test
	public void deleteRemovesASessionAndItsLogsAndReportsFalseWithoutLogs() {
		Session withLogs = session(300, "a");
		withLogs.log("c", "a", "p", "m").save();
		session(400, "b");
		Session last = session(500, "c");

		assertTrue(withLogs.delete());
		// Gives false for a session without logs but still removes it: with 300 and 500 gone, 400
		// is the only row and so the current one, and nothing closed is left.
		assertFalse(last.delete());
		ArrayList<Session> closed = Session.selectClosedSessions(activity);
		assertEquals(0, closed.size());
	}
}
