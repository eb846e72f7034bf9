/*
 * Binds each sent MyMessage to a row that reuses the inbox row layout, with the sender field
 * showing the recipient. Every row gets the same look, light grey text and the outbox-read icon,
 * without any check of read state. Subject and message are set as raw text with no HTML parsing.
 * The delete icon passes the row position to the fragment's deleteMessage.
 */
package com.selnenia.iktissadevents.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.iktissadevents.MyMessagesOutboxFragment;
import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.server.objects.MyMessage;

import java.util.List;

public class MyMessagesOutboxAdapter extends ArrayAdapter<MyMessage> {
	private final MyMessagesOutboxFragment mFragment;
	private final List<MyMessage> mList;

	public MyMessagesOutboxAdapter(MyMessagesOutboxFragment frag,
			List<MyMessage> list) {
		super(frag.getActivity(), R.layout.my_messages_row_inbox, list);
		this.mFragment = frag;
		this.mList = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			LayoutInflater inflater = mFragment.getActivity()
					.getLayoutInflater();
			view = inflater.inflate(R.layout.my_messages_row_inbox, null);
			// Do some initialization
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.readIcon = (ImageView) view
					.findViewById(R.id.my_messages_read_icon);
			viewHolder.delete = (ImageView) view
					.findViewById(R.id.my_messages_delete);
			// This is the inbox layout's "from" view; in this adapter it shows the value from
			// getTo.
			viewHolder.to = (TextView) view.findViewById(R.id.my_messages_from);
			viewHolder.subject = (TextView) view
					.findViewById(R.id.my_messages_subject);
			viewHolder.preview = (TextView) view
					.findViewById(R.id.my_messages_preview);

			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();

		// Icon and colours are applied on every bind, so recycled rows end up in the same grey
		// style as new ones.
		int color = mFragment.getResources().getColor(R.color.grey_light);
		holder.readIcon.setImageResource(R.drawable.my_messages_outbox_read);
		holder.to.setTextColor(color);
		holder.subject.setTextColor(color);
		holder.preview.setTextColor(color);

		holder.to.setText(mList.get(position).getTo());
		holder.subject.setText((mList.get(position).getSubject()));
		holder.preview.setText((mList.get(position).getMessage()));

		// The listener is rebuilt on each bind to capture the current position rather than the one
		// the recycled row last had.
		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragment.deleteMessage(position);
			}
		});

		return view;
	}

	static class ViewHolder {
		protected ImageView readIcon;
		protected ImageView delete;
		protected TextView to;
		protected TextView subject;
		protected TextView preview;
	}
}
