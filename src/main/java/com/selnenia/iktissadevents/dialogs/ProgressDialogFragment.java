/*
 * Progress dialog held in a fragment, so the framework can recreate it with the activity.
 * newInstance stores the message and the cancel flag as arguments. onCreateDialog builds the
 * window and its cancel behaviour, and onCreateView fills in the message. showDialog first removes
 * any fragment under TAG through removeIfExist, so at most one is shown under that tag at a time.
 */
package com.selnenia.iktissadevents.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.selnenia.iktissadevents.BaseActivity;
import com.selnenia.iktissadevents.R;

public class ProgressDialogFragment extends SherlockDialogFragment {

	public static final String TAG = "progressdialogfragment";

	public static ProgressDialogFragment newInstance(String message,
			boolean cancelable) {
		ProgressDialogFragment frag = new ProgressDialogFragment();
		// The arguments are kept in a Bundle rather than in fields, so the framework restores them
		// when it recreates the fragment.
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putBoolean("cancelable", cancelable);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final boolean cancellable = getArguments().getBoolean("cancelable");

		// The activity is captured once, so a cancel reaches the activity the dialog was created
		// for.
		final Activity activity = getActivity();
		Dialog dialog = new Dialog(getActivity(), R.style.Theme_Sherlock_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(cancellable);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancel can happen only when cancelable is true; a BaseActivity host then gets
				// cancelAsyncTasks called, and any other host just sees the dialog close.
				if (activity instanceof BaseActivity) {
					((BaseActivity) activity).cancelAsyncTasks();
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back is kept from a dialog that may not be cancelled.
				if (keyCode == KeyEvent.KEYCODE_BACK && !cancellable) {
					return true;
				} else {
					return false;
				}
			}
		});

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The returned view becomes the content of the dialog built in onCreateDialog.
		View view = inflater.inflate(R.layout.custom_progressdialog, container);

		mText = (TextView) view.findViewById(R.id.message);
		mText.setText(getArguments().getString("message"));

		return view;
	}

	private TextView mText;
	private String mMessage = "";

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	@Override
	public void dismiss() {
		// Call this only after the dialog has been created, since getDialog() returns null before
		// that.
		getDialog().dismiss();
	}

	public static void removeIfExist(FragmentManager fm) {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction. We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag(ProgressDialogFragment.TAG);
		if (prev != null) {
			ft.remove(prev);
			// commitAllowingStateLoss lets the removal run even after the host has saved its
			// state, where commit() would throw.
			ft.commitAllowingStateLoss();
		}
	}

	public static void showDialog(ProgressDialogFragment frag,
			FragmentManager fm) {
		// The removal runs in its own transaction before show() opens a new one, which is why
		// beginTransaction is called twice.
		removeIfExist(fm);
		FragmentTransaction ft = fm.beginTransaction();
		frag.show(ft, TAG);
	}
}
