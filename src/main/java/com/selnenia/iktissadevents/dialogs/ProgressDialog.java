/*
 * Modal dialog without a title that shows a single message from the custom_progressdialog layout.
 */
package com.selnenia.iktissadevents.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selnenia.iktissadevents.R;

public class ProgressDialog extends Dialog {

	private TextView mText;
	private String mMessage = "";

	public ProgressDialog(Context context, String message) {
		super(context, R.style.Theme_Sherlock_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = getLayoutInflater().inflate(R.layout.custom_progressdialog,
				null);

		mText = (TextView) v.findViewById(R.id.message);

		mMessage = message;
		mText.setText(mMessage);

		// Neither Back nor a touch outside closes it, so the caller must call dismiss() when the
		// work ends.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		setContentView(v);
	}
}
