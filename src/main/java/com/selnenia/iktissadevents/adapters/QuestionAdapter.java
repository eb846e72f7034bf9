/*
 * Lists question strings using question_row. Each row has a resend button that passes that
 * question's text back to the fragment's sendQuestion. Rows are recycled through a ViewHolder tag
 * holding the text view and the button.
 */
package com.selnenia.iktissadevents.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selnenia.iktissadevents.QnAFragment;
import com.selnenia.iktissadevents.R;

import java.util.List;

public class QuestionAdapter extends ArrayAdapter<String> {
	private final QnAFragment mFragment;
	private final List<String> mList;

	public QuestionAdapter(QnAFragment frag, List<String> list) {
		// This layout id is only the ArrayAdapter default; getView inflates question_row itself.
		super(frag.getActivity(), R.layout.speaker_row, list);
		this.mFragment = frag;
		this.mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			LayoutInflater inflater = mFragment.getActivity()
					.getLayoutInflater();
			view = inflater.inflate(R.layout.question_row, null);
			// Do some initialization
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.question = (TextView) view.findViewById(R.id.question_row_text);
			viewHolder.resend = (Button) view.findViewById(R.id.question_row_resend);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		// The listener captures the text bound now. A new listener is set on every bind, so a
		// recycled row always resends the question it currently shows.
		final String question = mList.get(position);
		holder.question.setText(question);
		holder.resend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mFragment.sendQuestion(question);
			}
		});
		return view;
	}

	static class ViewHolder {
		protected TextView question;
		protected Button resend;
	}
}
