package com.selnenia.iktissadevents.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selnenia.iktissadevents.server.objects.Event;
import com.selnenia.iktissadevents.server.objects.EventRegistration;
import com.selnenia.iktissadevents.server.objects.MyEvent;
import com.selnenia.iktissadevents.server.objects.MyMessage;
import com.selnenia.iktissadevents.server.objects.Session;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

/**
 * The data layer against the replacement server in stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiDataProviderTest {

	@BeforeClass
	public static void startServer() {
		ReplacementServer.startShared();
	}

	private ApiDataProvider api() {
		Application app = RuntimeEnvironment.getApplication();
		return new ApiDataProvider(app);
	}

	@Test
	public void aNewAccountLogsInAndAWrongPasswordOrAUsedEmailIsRefused() throws Exception {
		Session created = api().register("nadia.test@example.com", "secret9", "Ms.", "Nadia", "Test", "011", "033",
				"Analyst", "Test Co", "Beirut", "Lebanon", "");
		assertEquals(created.getMessage(), 1, created.getStatus());

		Session login = api().login("nadia.test@example.com", "secret9", "");
		assertEquals(1, login.getStatus());
		assertEquals(created.getUserId(), login.getUserId());
		assertFalse(login.getSessionId().isEmpty());

		Session wrong = api().login("nadia.test@example.com", "nope", "");
		assertEquals(0, wrong.getStatus());
		assertFalse(wrong.getMessage().isEmpty());

		Session again = api().register("nadia.test@example.com", "x", "Ms.", "N", "T", "1", "2", "t", "c", "c",
				"Lebanon", "");
		assertEquals(0, again.getStatus());
	}

	@Test
	public void anEventRegistrationShowsInMyEventsAsTheEventSays() throws Exception {
		Session user = api().login("omar.farouk@example.com", "omar1234", "");
		ArrayList<Event> events = api().getEvents(user.getUserId(), false);
		Event approval = null;
		for (Event event : events) {
			if (event.getName().equals("Gulf Investment Summit")) approval = event;
		}
		EventRegistration reg = api().eventRegister(user.getUserId(), approval.getId());
		assertEquals(reg.getMessage(), 1, reg.getStatus());

		boolean found = false;
		for (MyEvent mine : api().getMyEvents(user.getUserId())) {
			if (mine.getName().equals(approval.getName())) {
				found = true;
				assertFalse("waits for the organisers", mine.getRegistered());
			}
		}
		assertTrue(found);
	}

	@Test
	public void aMessageGoesFromOneUsersOutboxToTheOthersInboxAndIsReadAndDeleted() throws Exception {
		Session rami = api().login("rami.haddad@example.com", "rami1234", "");
		Session lina = api().login("lina.khoury@example.com", "lina1234", "");
		assertEquals(1, api().sendMessage(rami.getUserId(), ApiDataProvider.MESSAGE_SPEAKER, "1", lina.getUserId(),
				"See you at the panel").getStatus());

		ArrayList<MyMessage> outbox = api().getMyMessages(rami.getUserId(), MyMessage.Type.OUTBOX);
		assertEquals("See you at the panel", outbox.get(0).getMessage());
		MyMessage received = null;
		for (MyMessage m : api().getMyMessages(lina.getUserId(), MyMessage.Type.INBOX)) {
			if (m.getMessage().equals("See you at the panel")) received = m;
		}
		assertFalse(received.isRead());
		assertEquals(1, api().readMessage(lina.getUserId(), received.getId()));
		assertEquals(1, api().deleteMessage(lina.getUserId(), received.getId()));
		for (MyMessage m : api().getMyMessages(lina.getUserId(), MyMessage.Type.INBOX)) {
			assertFalse(m.getId().equals(received.getId()));
		}
	}
}
