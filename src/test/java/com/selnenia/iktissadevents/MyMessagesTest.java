/*
 * Drives the My Messages screen from a new account's menu and checks each action twice: on the
 * screen, and in the inbox list that `kept` reads back from the server through ApiDataProvider.
 * Rows are reached through the inbox or outbox fragment's view, found by class among the
 * activity's fragments. Deleting goes through the yes/no dialog that `delete` answers, and reading
 * goes through `open`, which follows to the activity a tapped row starts. Each test makes its own
 * member or account first, so counts such as two inbox messages come from that fresh setup.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.MyMessage;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * My Messages: inbox and outbox, reading a message and deleting one after a yes/no question.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMessagesTest {

	/** The inbox or outbox page. */
	private static View page(Activity messages, Class<? extends Fragment> cls) {
		// Scans every fragment the support manager holds and returns the view of the first one of
		// the asked class. If none matches, the error names the class, so a pager that never built
		// that page fails here instead of with a null view later.
		for (Fragment f : ((FragmentActivity) messages).getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f.getView();
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static ListView list(Activity messages, Class<? extends Fragment> cls) {
		// Both boxes use the same list id, so only the fragment class picks inbox or outbox.
		return (ListView) page(messages, cls).findViewById(R.id.my_messages_list);
	}

	/**
	 * Always reads the INBOX type; the last test checks the outbox with its own OUTBOX call.
	 */
	private static List<MyMessage> kept(String userId) throws Exception {
		return new ApiDataProvider(AppDriver.app()).getMyMessages(userId, MyMessage.Type.INBOX);
	}

	/** Taps a row's delete icon and answers the question. */
	private static void delete(ListView list, int position, int answer) {
		EventJourney.row(list, position).findViewById(R.id.my_messages_delete).performClick();
		// The dialog is taken as the latest one shown, so no other dialog may open between the tap
		// and this line.
		Dialog question = ShadowDialog.getLatestDialog();
		// Checking the question text first makes sure the tap opened the delete confirmation and
		// not some other dialog.
		assertEquals(list.getContext().getString(R.string.delete_message_question),
				((TextView) question.findViewById(R.id.message)).getText().toString());
		// answer is a view id inside the dialog, R.id.yes or R.id.no, and either one must close
		// the dialog.
		question.findViewById(answer).performClick();
		assertFalse(question.isShowing());
		AppDriver.idle(100);
	}

	private static Activity open(Activity messages, ListView list, int position) throws Exception {
		// The position is passed as both position and row id.
		list.performItemClick(EventJourney.row(list, position), position, position);
		AppDriver.idle(100);
		// Returns the activity that messages started for the tapped row.
		return AppDriver.follow(messages);
	}

	@Test
	public void aMemberReadsOneMessageDeletesAnotherAndSeesWhatTheySent() throws Exception {
		String[] member = MyAccountTest.newMember();
		Activity messages = MyAccountTest.open(MyAccountTest.myAccount(member[1]), MyAccountActivity.INDEX_MY_MESSAGES);
		ListView inbox = list(messages, MyMessagesInboxFragment.class);
		// A new member starts with two inbox messages, newest first.
		assertEquals(2, inbox.getAdapter().getCount());

		// the newest, Nadia's, is read: the replacement marks it, the row turns grey
		Activity read = open(messages, inbox, 0);
		assertTrue(AppDriver.shownText(read).containsAll(Arrays.asList("Nadia Aziz",
				"Message from Nadia Aziz (" + MyAccountTest.CAIRO + ")", "Hello from Nadia")));
		// Only the opened message is marked read on the server; the second stays unread.
		assertTrue(kept(member[0]).get(0).isRead());
		assertFalse(kept(member[0]).get(1).isRead());
		// The adapter's item is updated in place, so the row changes without the list being
		// reloaded.
		assertTrue(((MyMessage) inbox.getAdapter().getItem(0)).isRead());

		// Karim's: No keeps it, Yes deletes it
		delete(inbox, 1, R.id.no);
		// Answering No sends nothing, so the server still holds both messages.
		assertEquals(2, kept(member[0]).size());
		delete(inbox, 1, R.id.yes);
		assertEquals(1, kept(member[0]).size());
		// After Yes the one left is the first message, which shows the second row was the one
		// removed.
		assertEquals("Hello from Nadia", kept(member[0]).get(0).getMessage());
		assertEquals(1, inbox.getAdapter().getCount());
		assertTrue(AppDriver.shownText(messages).contains(messages.getString(R.string.delete_message_success)));

		// the outbox shows the recipient
		messages.findViewById(R.id.my_messages_outbox_btn).performClick();
		AppDriver.idle(100);
		// The pager's page 1 is the outbox; the button for the page being shown is the disabled
		// one.
		assertEquals(1, ((ViewPager) messages.findViewById(R.id.my_messages_pager)).getCurrentItem());
		assertTrue(messages.findViewById(R.id.my_messages_inbox_btn).isEnabled());
		assertFalse(messages.findViewById(R.id.my_messages_outbox_btn).isEnabled());
		Activity sent = open(messages, list(messages, MyMessagesOutboxFragment.class), 0);
		assertTrue(AppDriver.shownText(sent).containsAll(Arrays.asList("Omar Farouk", "Hello Omar")));
	}

	@Test
	public void anEmptyBoxAndTheLastDeletedMessageShowNoMessages() throws Exception {
		String[] account = MyAccountTest.newAccount();
		// Sending one message to the new account gives it a one-message inbox while its outbox
		// stays empty.
		new ApiDataProvider(AppDriver.app()).sendMessage("u5", "network", "3", account[0], "Hello from Karim");
		Activity messages = MyAccountTest.open(MyAccountTest.myAccount(account[1]), MyAccountActivity.INDEX_MY_MESSAGES);
		View outbox = page(messages, MyMessagesOutboxFragment.class);
		assertTrue(EventJourney.texts(outbox).contains(messages.getString(R.string.no_messages)));
		// An empty box shows its placeholder text, not the loading/retry block.
		assertEquals(View.GONE, outbox.findViewById(R.id.include_loading_retry).getVisibility());

		// Deleting the only inbox message must bring back the same placeholder.
		delete(list(messages, MyMessagesInboxFragment.class), 0, R.id.yes);
		assertTrue(kept(account[0]).isEmpty());
		assertTrue(EventJourney.texts(page(messages, MyMessagesInboxFragment.class)).contains(messages.getString(R.string.no_messages)));
	}

	@Test
	public void aMessageDeletedElsewhereStaysWithTheRefusal() throws Exception {
		String[] member = MyAccountTest.newMember();
		Activity messages = MyAccountTest.open(MyAccountTest.myAccount(member[1]), MyAccountActivity.INDEX_MY_MESSAGES);
		// The message is deleted on the server after the screen has already loaded it, so row 0
		// still shows.
		new ApiDataProvider(messages).deleteMessage(member[0], kept(member[0]).get(0).getId());
		ListView inbox = list(messages, MyMessagesInboxFragment.class);
		delete(inbox, 0, R.id.yes);
		assertTrue(AppDriver.shownText(messages).contains(messages.getString(R.string.delete_message_failure)));
		// On a refused delete the list keeps both rows.
		assertEquals(2, inbox.getAdapter().getCount());
	}

	@Test
	public void aDeleteEndingAfterTheScreenWasLeftStillDeletes() throws Exception {
		String[] member = MyAccountTest.newMember();
		Activity account = MyAccountTest.myAccount(member[1]);
		// Runs once per box, each time opening a fresh messages screen from the same account
		// activity.
		for (Class<? extends Fragment> box : Arrays.<Class<? extends Fragment>>asList(MyMessagesInboxFragment.class, MyMessagesOutboxFragment.class)) {
			Activity messages = MyAccountTest.open(account, MyAccountActivity.INDEX_MY_MESSAGES);
			EventJourney.row(list(messages, box), 0).findViewById(R.id.my_messages_delete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
			// The screen is left before idling, so the delete's answer arrives after the activity
			// is gone.
			AppDriver.leave(messages);
			AppDriver.idle(100);
		}
		// Each delete still counts: both the inbox and the outbox hold one message afterwards.
		assertEquals(1, kept(member[0]).size());
		assertEquals(1, new ApiDataProvider(account).getMyMessages(member[0], MyMessage.Type.OUTBOX).size());
	}
}
