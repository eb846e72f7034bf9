/*
 * Binds each MyMessage in the inbox list to a row inflated from my_messages_row_inbox. Each row's
 * child views are cached in a ViewHolder stored as the view's tag, so recycled rows skip the
 * lookups. Read messages get the read icon and light grey text, while unread ones get a black
 * sender, a blue subject and a grey preview. The delete icon hands the row position back to the
 * fragment's deleteMessage, so the fragment performs the removal.
 */
package com.selnenia.iktissadevents.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.iktissadevents.MyMessagesInboxFragment;
import com.selnenia.iktissadevents.R;
import com.selnenia.iktissadevents.server.objects.MyMessage;

import java.util.List;

public class MyMessagesInboxAdapter extends ArrayAdapter<MyMessage> {
	private final MyMessagesInboxFragment mFragment;
	private final List<MyMessage> mList;

	public MyMessagesInboxAdapter(MyMessagesInboxFragment frag,
			List<MyMessage> list) {
		super(frag.getActivity(), R.layout.my_messages_row_inbox, list);
		this.mFragment = frag;
		this.mList = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// Only a new row is inflated and searched; a recycled convertView already carries the
		// ViewHolder tag set in this branch.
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
			viewHolder.from = (TextView) view.findViewById(R.id.my_messages_from);
			viewHolder.subject = (TextView) view.findViewById(R.id.my_messages_subject);
			viewHolder.preview = (TextView) view
					.findViewById(R.id.my_messages_preview);

			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();

		// Both branches set the icon and all three colours, because a recycled row may still show
		// the other state.
		if (mList.get(position).isRead()) {
			int color = mFragment.getResources().getColor(R.color.grey_light);
			// Read - change colors to grey
			holder.readIcon
					.setImageResource(R.drawable.my_messages_inbox_read);
			holder.from.setTextColor(color);
			holder.subject.setTextColor(color);
			holder.preview.setTextColor(color);
		} else {
			holder.readIcon.setImageResource(R.drawable.my_messages_inbox);
			holder.from.setTextColor(mFragment.getResources().getColor(
					R.color.black));
			holder.subject.setTextColor(mFragment.getResources().getColor(
					R.color.blue));
			holder.preview.setTextColor(mFragment.getResources().getColor(
					R.color.grey));
		}
		
		holder.from.setText(mList.get(position).getFrom());
		// The subject stays styled HTML, while the preview is parsed and then flattened with
		// toString, so its markup is dropped and only plain text shows.
		holder.subject.setText(Html.fromHtml(mList.get(position).getSubject()));
		holder.preview.setText(Html.fromHtml(mList.get(position).getMessage()).toString());
		
		// A new listener is set on every bind so it captures this row's position, not the position
		// the recycled view was last bound to.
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
		protected TextView from;
		protected TextView subject;
		protected TextView preview;
	}
}
