package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.MyMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The speakers page filters, opens a speaker, and a message to the speaker reaches their
 * inbox at the replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {

	/** The texts of the messages in a user's inbox at the replacement. */
	static List<String> inbox(String userId) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (MyMessage m : new ApiDataProvider(AppDriver.app()).getMyMessages(userId, MyMessage.Type.INBOX))
			texts.add(m.getMessage());
		return texts;
	}

	/** Types a message on SendMessageActivity and sends it. */
	static void send(Activity send, String text) {
		((EditText) send.findViewById(R.id.send_message_message)).setText(text);
		send.findViewById(R.id.send_message_send).performClick();
		AppDriver.idle(100);
	}

	@Test
	public void aSpeakerFoundByTheFilterGetsAMessageInTheirInbox() throws Exception {
		Activity details = EventJourney.openEvent("rami.haddad@example.com", "rami1234", EventJourney.FORUM);
		View page = EventJourney.page(details, SpeakersFragment.class);
		ListView list = (ListView) page.findViewById(R.id.speakers_list);
		assertEquals(Arrays.asList("Lina Khoury", "Omar Farouk", "Sarah Mitchell"), EventJourney.names(list));

		// the filter matches names and companies, whatever their case
		((EditText) page.findViewById(R.id.speakers_filter)).setText("NILE");
		EventJourney.filtered();
		assertEquals(Arrays.asList("Omar Farouk"), EventJourney.names(list));

		list.performItemClick(EventJourney.row(list, 0), 0, 0);
		Activity speaker = AppDriver.follow(details);
		assertEquals("Omar Farouk", ((TextView) speaker.findViewById(R.id.speaker_detail_name)).getText().toString());
		speaker.findViewById(R.id.speaker_detail_contact_btn).performClick();
		Activity send = AppDriver.follow(speaker);
		assertEquals("speaker", send.getIntent().getStringExtra("type"));
		send(send, "Could we meet after the banking panel?");

		assertTrue(AppDriver.shownText(send).contains("Your message has been sent to Omar Farouk"));
		assertTrue(inbox("u3").contains("Could we meet after the banking panel?"));
	}

	@Test
	public void anEmptyMessageIsRefusedAndASpeakerWhoTakesNoMessagesCannotBeContacted() throws Exception {
		Activity details = EventJourney.openEvent("rami.haddad@example.com", "rami1234", EventJourney.FORUM);
		ListView list = (ListView) EventJourney.page(details, SpeakersFragment.class).findViewById(R.id.speakers_list);

		// Sarah Mitchell (row 2) does not accept messages: no contact on her row nor her page
		assertFalse(EventJourney.row(list, 2).findViewById(R.id.speaker_contact_btn).isEnabled());
		list.performItemClick(EventJourney.row(list, 2), 2, 2);
		assertFalse(AppDriver.follow(details).findViewById(R.id.speaker_detail_contact_btn).isEnabled());

		// Lina Khoury's row button opens the message screen; blanks alone count as empty
		EventJourney.row(list, 0).findViewById(R.id.speaker_contact_btn).performClick();
		Activity send = AppDriver.follow(details);
		int before = inbox("u2").size();
		send(send, "   ");
		assertTrue(AppDriver.shownText(send).contains("Please fill in all required fields."));
		assertNull(shadowOf(send).getNextStartedActivity());
		assertEquals(before, inbox("u2").size());
	}

	@Test
	public void aRebuiltScreenLoadsTheSpeakersAgain() throws Exception {
		Activity details = AppDriver.restore(EventJourney.openEvent("rami.haddad@example.com", "rami1234", EventJourney.FORUM));
		ListView list = (ListView) EventJourney.page(details, SpeakersFragment.class).findViewById(R.id.speakers_list);
		assertEquals(Arrays.asList("Lina Khoury", "Omar Farouk", "Sarah Mitchell"), EventJourney.names(list));
	}
}
