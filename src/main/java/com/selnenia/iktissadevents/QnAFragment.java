/*
 * Shows a question-and-answer screen for one event. The user types a question, and
 * SendQuestionTask posts it to the server with the stored user ID and the event ID. On success the
 * question is appended to a list drawn by QuestionAdapter. The event ID is kept both in a field
 * and in the fragment arguments, so onCreateView can restore it when the framework recreates the
 * fragment without newInstance. The list lives only in memory and is rebuilt empty in
 * onActivityCreated, so it holds only questions sent since then.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.selnenia.iktissadevents.adapters.QuestionAdapter;
import com.selnenia.iktissadevents.dialogs.ProgressDialogFragment;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.GeneralResp;
import com.selnenia.iktissadevents.util.Utils;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;

public class QnAFragment extends BaseFragment {
	
	private EditText mQuestionET;
	private Button mSendBtn;
	private ListView mListView;
	private ArrayList<String> mList;
	private ArrayAdapter<String> mAdapter;
	private String mEventId;
	
	/**
	 * Use this factory rather than the constructor. Only the arguments Bundle survives recreation,
	 * and onCreateView reads "eventId" from it when the field is null.
	 */
	public static QnAFragment newInstance(String eventId){
		QnAFragment frag = new QnAFragment();
		frag.setEventId(eventId);
		Bundle args = new Bundle();
		args.putString("eventId", eventId);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mEventId == null)
			setEventId(getArguments().getString("eventId"));
		View view = inflater.inflate(R.layout.qna_fragment, null);
		mQuestionET = (EditText) view.findViewById(R.id.qna_question);
		mSendBtn = (Button) view.findViewById(R.id.qna_send);
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendQuestion("");
			}
		});
		mListView = (ListView) view.findViewById(R.id.qna_list);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// onCreateView has already run, so mListView exists. The adapter shares mList, so later
		// adds appear after notifyDataSetChanged.
		mList = new ArrayList<String>();
		mAdapter = new QuestionAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * An empty argument means the text box is read, as the send button does; a non-empty argument
	 * is sent as is. Text that fails validateFields raises an alert instead of starting a request.
	 */
	public void sendQuestion(String question){
		if (question.length() == 0)
			question = mQuestionET.getText().toString();
		if (validateFields(question)){
			new SendQuestionTask().execute(question);
		}
		else{
			AppMsg.makeText(getActivity(), R.string.required_fields_missing, AppMsg.STYLE_ALERT).show();
		}
	}
	
	public String getEventId() {
		return mEventId;
	}

	public void setEventId(String eventId) {
		this.mEventId = eventId;
	}
	
	class SendQuestionTask extends AsyncTask<String, Void, Void>{
		/**
		 * Starts as an empty response so the catch blocks can mark a failure as status 0 with the
		 * exception message. Status 1 means the question was accepted.
		 */
		GeneralResp resp = new GeneralResp();
		/**
		 * Kept so onPostExecute can add the sent text to the list.
		 */
		String question;
		
		@Override	
		protected void onPreExecute() {
			ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(getString(R.string.send_question_progress), false);
			ProgressDialogFragment.showDialog(dialog, getActivity().getSupportFragmentManager());
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try{
				question = params[0];
				String userId = LocalDataProvider.getInstance(getActivity()).getUserId();
				resp = new ApiDataProvider(getActivity()).sendQuestion(userId, mEventId, question);
			}
			catch(DataException e){
				resp.setStatus(0);
				resp.setMessage(e.getMessage());
			}
			catch(ConnectivityException e){
				resp.setStatus(0);
				resp.setMessage(e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog is dismissed before the visibility check, so it goes away even
			// when the result is then ignored. A screen left meanwhile took it with it.
			if (getActivity() == null)
				return;
			ProgressDialogFragment.removeIfExist(getActivity().getSupportFragmentManager());
			if (isVisible()){
				switch(resp.getStatus()){
					case 0: 
						AppMsg.makeText(getActivity(), resp.getMessage(), AppMsg.STYLE_ALERT).show();
						break;
					case 1:
						ProgressDialogFragment.removeIfExist(getActivity().getSupportFragmentManager());
						AppMsg.makeText(getActivity(), resp.getMessage(), Utils.APPMSG_CONFIRM).show();
						mList.add(question);
						mAdapter.notifyDataSetChanged();
						break;
				}
			}
		}
	}
}
