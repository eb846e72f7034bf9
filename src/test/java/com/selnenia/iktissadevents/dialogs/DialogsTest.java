/*
 * Checks the dialog classes on a Robolectric-built activity. Each test shows a dialog, reads its
 * message view, sends a Back key press and then reads isShowing to see which actions close it. The
 * fragment test also drives the support FragmentManager. It idles the main looper after every show
 * or remove because fragment transactions run later on that looper.
 */
package com.selnenia.iktissadevents.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selnenia.iktissadevents.AboutIktissadActivity;
import com.selnenia.iktissadevents.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dialogs as the screens use them.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * setup() runs the activity through create, start and resume, so dialogs and fragment
	 * transactions behave as they would on a visible screen.
	 */
	private final AboutIktissadActivity screen = Robolectric.buildActivity(AboutIktissadActivity.class).setup().get();

	/**
	 * Sends a full press, down then up, because Dialog acts on Back at the key-up; the key-down
	 * alone would not show whether Back is handled.
	 */
	private static void back(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Expects the dialog's layout to hold a TextView with id message; without one, getText fails
	 * with a NullPointerException.
	 */
	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void yesNoAsksAndOnlyNoClosesItselfWhileBackLeavesItOpen() {
		final List<String> answers = new ArrayList<String>();
		YesNoDialog dialog = new YesNoDialog(screen, "Delete this message?") {
			@Override
			public void onYes() {
				answers.add("yes");
			}

			@Override
			public void onNo() {
				answers.add("no");
			}
		};
		dialog.show();
		assertEquals("Delete this message?", message(dialog));
		back(dialog);
		assertTrue(dialog.isShowing());
		// the screens dismiss it themselves in onYes
		dialog.findViewById(R.id.yes).performClick();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.no).performClick();
		// No closes the dialog after calling onNo, while Yes did not, so answers ends as [yes,
		// no].
		assertFalse(dialog.isShowing());
		assertEquals("[yes, no]", answers.toString());
	}

	@Test
	public void progressShowsItsMessageAndBackDoesNotCloseIt() {
		ProgressDialog dialog = new ProgressDialog(screen, "Updating settings");
		dialog.show();
		assertEquals("Updating settings", message(dialog));
		back(dialog);
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void progressFragmentShowsOneAtATimeGoesOnBackOnlyWhenCancelableAndIsRemoved() {
		FragmentManager fm = screen.getSupportFragmentManager();
		ProgressDialogFragment first = ProgressDialogFragment.newInstance("Loading", false);
		ProgressDialogFragment.showDialog(first, fm);
		ShadowLooper.idleMainLooper();
		// The first fragment was made with cancelable false, so Back leaves its dialog up.
		back(first.getDialog());
		assertTrue(first.getDialog().isShowing());
		ProgressDialogFragment second = ProgressDialogFragment.newInstance("Sending", true);
		ProgressDialogFragment.showDialog(second, fm);
		ShadowLooper.idleMainLooper();
		// showDialog removed the first fragment before adding the second, so one fragment at a
		// time sits under TAG.
		assertFalse(first.isAdded());
		assertEquals(second, fm.findFragmentByTag(ProgressDialogFragment.TAG));
		Dialog dialog = second.getDialog();
		assertEquals("Sending", message(dialog));

		back(dialog);
		// The second was made with cancelable true, so Back closes it.
		assertFalse(dialog.isShowing());

		ProgressDialogFragment.showDialog(ProgressDialogFragment.newInstance("Sending", false), fm);
		ShadowLooper.idleMainLooper();
		// The dialog is taken before removal so that its state can still be checked after the
		// fragment is gone.
		dialog = ((ProgressDialogFragment) fm.findFragmentByTag(ProgressDialogFragment.TAG)).getDialog();
		ProgressDialogFragment.removeIfExist(fm);
		ShadowLooper.idleMainLooper();
		assertNull(fm.findFragmentByTag(ProgressDialogFragment.TAG));
		assertFalse(dialog.isShowing());
	}
}
