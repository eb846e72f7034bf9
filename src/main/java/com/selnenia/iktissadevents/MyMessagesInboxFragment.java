/*
 * Lists the signed-in user's inbox and handles opening, marking read and deleting messages.
 * GetMessagesTask fetches on a background thread and replaces the shared mList. The adapter, the
 * row click listener and the delete and read tasks all index that list by row position. Tapping an
 * unread row starts ReadMessageTask and opens the detail screen at once. deleteMessage asks for
 * confirmation before DeleteMessageTask removes the message on the server and then locally.
 * Loading runs once the activity exists and again from the retry button.
 */
package com.selnenia.iktissadevents;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.MyMessagesInboxAdapter;
import com.selnenia.iktissadevents.dialogs.ProgressDialogFragment;
import com.selnenia.iktissadevents.dialogs.YesNoDialog;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.MyMessage;
import com.selnenia.iktissadevents.util.Utils;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;
import java.util.List;

public class MyMessagesInboxFragment extends BaseFragment {

	private ListView mListView;
	/**
	 * Replaced wholesale by each successful fetch; row positions from the list view index into it,
	 * so it must match the adapter's data.
	 */
	private List<MyMessage> mList;
	private MyMessagesInboxAdapter mAdapter;

	public static MyMessagesInboxFragment newInstance() {
		return new MyMessagesInboxFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_messages_fragment, null);
		initIncludeLoading(view);
		initUI(view);
		setRetryOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		return view;
	}

	private void initUI(View v) {
		mListView = (ListView) v.findViewById(R.id.my_messages_list);
		// Starts empty; GetMessagesTask swaps in the fetched list.
		mList = new ArrayList<MyMessage>();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The read request goes out only for unread rows, and the detail screen opens
				// without waiting for it.
				if (!mList.get(position).isRead()) {
					new ReadMessageTask().execute(position);
				}
				Intent intent = new Intent(getActivity(), MyMessagesDetailActivity.class);
				// True makes the detail screen show the sender rather than the recipient.
				intent.putExtra("isInbox", true);
				intent.putExtra("mymessage", mList.get(position));
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here rather than in onCreateView because the tasks need getActivity() for
		// their data providers.
		reload();
	}
	
	private void reload() {
		new GetMessagesTask().execute();
	}

	/**
	 * position is the row's index in mList when the dialog is shown; onYes dismisses the dialog
	 * itself before starting the delete, and onNo does nothing.
	 */
	public void deleteMessage(final int position) {
		Dialog dialog = new YesNoDialog(getActivity(),
				getString(R.string.delete_message_question)) {
			@Override
			public void onYes() {
				dismiss();
				new DeleteMessageTask().execute(position);
			}

			@Override
			public void onNo() {
			}
		};
		dialog.show();
	}

	class GetMessagesTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays 1 (success) unless a caught exception sets it to 0.
		 */
		int status = 1;
		List<MyMessage> myMessages = new ArrayList<MyMessage>();
		String message;

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String userId = LocalDataProvider.getInstance(getActivity()).getUserId();
				// Assigned from the background thread, replacing the list object rather than
				// clearing it.
				mList = new ApiDataProvider(getActivity()).getMyMessages(userId,
						MyMessage.Type.INBOX);
			} catch (DataException e) {
				status = 0;
				message = e.getMessage();
			} catch (ConnectivityException e) {
				status = 0;
				message = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Results are applied only while the fragment is visible; otherwise nothing is shown,
			// though mList has already been replaced.
			if (MyMessagesInboxFragment.this.isVisible()) {
				switch (status) {
				case 0:
					// On failure the exception's message is shown with the retry button visible.
					showRetry(message, View.VISIBLE);
					break;
				case 1:
					hideLoading();
					if (mList.size() == 0) {
						// An empty result reuses the retry area for the no-messages text, with the
						// button hidden.
						showRetry(getString(R.string.no_messages), View.GONE);
					} else {
						// A fresh adapter wraps the newly fetched list on each load.
						mAdapter = new MyMessagesInboxAdapter(MyMessagesInboxFragment.this,
								mList);
						mListView.setAdapter(mAdapter);
					}
					break;
				}
			}
		}
	}

	class DeleteMessageTask extends AsyncTask<Integer, Void, Void> {

		/**
		 * 1 and 0 come from the server call; -1 marks a caught exception whose text is in message;
		 * other values match no case and show nothing.
		 */
		int status;
		String message;
		int position;

		@Override
		protected void onPreExecute() {
			// The progress dialog lives in the child fragment manager and is removed in
			// onPostExecute.
			ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(
					getString(R.string.delete_message_progress), true);
			ProgressDialogFragment.showDialog(dialog,
					getChildFragmentManager());
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// Kept so onPostExecute removes the same row; the id is read before the network call.
			position = params[0];
			String messageId = mList.get(position).getId();
			try {
				String userId = LocalDataProvider.getInstance(getActivity())
						.getUserId();
				status = new ApiDataProvider(getActivity()).deleteMessage(userId,
						messageId);
			} catch (DataException e) {
				status = -1;
				message = e.getMessage();
			} catch (ConnectivityException e) {
				status = -1;
				message = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A screen left meanwhile took its dialog and list with it.
			if (getActivity() == null)
				return;
			ProgressDialogFragment
					.removeIfExist(getChildFragmentManager());
			switch (status) {
			case 0:
				message = getString(R.string.delete_message_failure);
				AppMsg.makeText(getActivity(), message, AppMsg.STYLE_ALERT)
						.show();
				break;
			case 1:
				message = getString(R.string.delete_message_success);
				AppMsg.makeText(getActivity(), message, Utils.APPMSG_CONFIRM)
						.show();
				// position is an int, so remove(int) drops by index; deleting row 1 of three
				// shifts the old row 2 to index 1.
				mList.remove(position);
				mAdapter.notifyDataSetChanged();
				// Deleting the last message switches to the empty-state text.
				if (mList.size() == 0) {
					showRetry(getString(R.string.no_messages), View.GONE);
				}
				break;
			case -1:
				// Shows the exception's own message rather than a fixed string.
				AppMsg.makeText(getActivity(), message, AppMsg.STYLE_ALERT)
						.show();
				break;
			}
		}
	}

	/**
	 * Runs silently with no progress dialog; only a status of 1 changes anything.
	 */
	class ReadMessageTask extends AsyncTask<Integer, Void, Void> {

		int status;
		String message;
		int position;

		@Override
		protected Void doInBackground(Integer... params) {
			position = params[0];
			String messageId = mList.get(position).getId();
			try {
				String userId = LocalDataProvider.getInstance(getActivity())
						.getUserId();
				status = new ApiDataProvider(getActivity()).readMessage(userId,
						messageId);
			} catch (DataException e) {
				status = -1;
				message = e.getMessage();
			} catch (ConnectivityException e) {
				status = -1;
				message = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ProgressDialogFragment
					.removeIfExist(getChildFragmentManager());
			switch (status) {
			case 1:
				// The local flag is set so the next tap skips the server call, and the adapter
				// redraws the row.
				mList.get(position).setRead(1);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

}
