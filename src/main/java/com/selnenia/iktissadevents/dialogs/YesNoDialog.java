/*
 * Abstract confirmation dialog with a message and Yes and No buttons; subclasses supply the
 * actions in onYes and onNo.
 */
package com.selnenia.iktissadevents.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnenia.iktissadevents.R;

public abstract class YesNoDialog extends Dialog {

	private TextView mText;
	private Button mYes;
	private Button mNo;
	private String mMessage = "";

	public YesNoDialog(Context context, String message) {
		super(context, R.style.Theme_Sherlock_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = getLayoutInflater().inflate(R.layout.yes_no_dialog, null);

		mText = (TextView) v.findViewById(R.id.message);

		mMessage = message;
		mText.setText(mMessage);

		mYes = (Button) v.findViewById(R.id.yes);
		mYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Yes leaves the dialog open, so onYes must dismiss it if the dialog should close.
				onYes();
			}
		});

		mNo = (Button) v.findViewById(R.id.no);
		mNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No closes the dialog before onNo runs.
				dismiss();
				onNo();
			}
		});

		// The dialog is not cancelable, so the two buttons are the only way to leave it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		setContentView(v);
	}

	public abstract void onYes();

	public abstract void onNo();
}
