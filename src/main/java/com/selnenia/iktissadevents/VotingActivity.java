/*
 * Loads the voting form for the event id passed in the intent, builds its question widgets at
 * runtime and sends the answers back. GetVotingTask fetches an EventVoting into mVoting, and on
 * success displayQuestions adds a title per question followed by radio buttons, checkboxes or a
 * spinner. Each widget's listener holds the question index and answer index, and writes the choice
 * straight into the matching Question inside mVoting. The Send button checks hasMissingAnswers
 * before SendVotingTask posts the whole mVoting object. The listeners look questions up by
 * position, so the question list must keep its order after display.
 */
package com.selnenia.iktissadevents;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnenia.iktissadevents.dialogs.ProgressDialogFragment;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.Answer;
import com.selnenia.iktissadevents.server.objects.EventVoting;
import com.selnenia.iktissadevents.server.objects.GeneralResp;
import com.selnenia.iktissadevents.server.objects.Question;
import com.selnenia.iktissadevents.util.Utils;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Spinner;

public class VotingActivity extends BaseActivity
{
	private String		mEventId;
	private EventVoting	mVoting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voting_activity);
		// The event id is read from the intent, and both the fetch and the send use it along with
		// the stored user id.
		mEventId = getIntent().getStringExtra("eventId");
		setupActionBar(R.string.feedback);
		initIncludeLoading();
		setRetryOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reload();
			}
		});
		reload();
	}
	
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks()
	{
		return null;
	}
	
	private void reload()
	{
		new GetVotingTask().execute();
	}
	
	/**
	 * Display voting
	 */
	private void displayQuestions()
	{
		ArrayList<Question> questions = mVoting.getQuestions();
		LinearLayout root = (LinearLayout) findViewById(R.id.voting_ll);
		for (int i = 0; i < questions.size(); i++)
		{
			Question question = questions.get(i);
			ArrayList<Answer> answers = question.getAnswers();
			
			TextView q = (TextView) getLayoutInflater().inflate(R.layout.vote_question_textview, null);
			LinearLayout.LayoutParams qLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			qLayoutParams.setMargins(0, Utils.convertDip2Pixels(this, 12), 0, Utils.convertDip2Pixels(this, 12));
			// Mandatory questions get " (Required)" appended, so the user can see which answers
			// the Send check will require.
			q.setText(question.getQuestion() + (question.isMandatory() ? " (Required)" : ""));
			root.addView(q, qLayoutParams);
			
			// Only "radio", "checkboxes" and "dropdown" produce answer widgets; a question of any
			// other type shows just its title.
			if (question.getType().equals("radio"))
			{
				RadioGroup rg = new RadioGroup(this);
				rg.setOrientation(RadioGroup.VERTICAL);
				LinearLayout.LayoutParams rgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				for (int j = 0; j < answers.size(); j++)
				{
					Answer answer = answers.get(j);
					RadioButton rb = new RadioButton(this);
					LinearLayout.LayoutParams rbLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					rb.setText(answer.getValue());
					rb.setTextColor(getResources().getColor(R.color.grey));
					rb.setOnCheckedChangeListener(new RBCheckChangeListener(i, j));
					rg.addView(rb, rbLayoutParams);
				}
				root.addView(rg, rgLayoutParams);
			}
			else if (question.getType().equals("checkboxes"))
			{
				// Checkboxes are added straight to the root layout rather than into a group,
				// because several answers may be selected at once.
				for (int j = 0; j < answers.size(); j++)
				{
					Answer answer = answers.get(j);
					CheckBox cb = new CheckBox(this);
					LinearLayout.LayoutParams cbLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					cb.setText(answer.getValue());
					cb.setTextColor(getResources().getColor(R.color.grey));
					cb.setOnCheckedChangeListener(new CBCheckChangeListener(i, j));
					root.addView(cb, cbLayoutParams);
				}
			}
			else if (question.getType().equals("dropdown"))
			{
				// The array is one longer than the answers because slot 0 holds the "select
				// answer" placeholder; with three answers it has four entries and answer j sits at
				// j + 1.
				String answersArr[] = new String[answers.size() + 1];
				answersArr[0] = getString(R.string.select_answer);
				for (int j = 0; j < answers.size(); j++)
					answersArr[j + 1] = answers.get(j).getValue();
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.vote_spinner_row_textview, answersArr);
				Spinner sp = (Spinner) getLayoutInflater().inflate(R.layout.vote_spinner, null);
				sp.setPrompt("Choose an answer");
				sp.setAdapter(adapter);
				sp.setOnItemSelectedListener(new SPItemSelectedListener(i));
				root.addView(sp);
			}
		}
		Button send = new Button(this);
		LinearLayout.LayoutParams sendLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sendLayoutParams.setMargins(Utils.convertDip2Pixels(this, 32), Utils.convertDip2Pixels(this, 12), Utils.convertDip2Pixels(this, 32), 0);
		send.setText("Send");
		// The click handler does not read the widgets; the answers were already written into
		// mVoting by the per-widget listeners.
		send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Check for any required fields
				if (mVoting.hasMissingAnswers())
					AppMsg.makeText(VotingActivity.this, R.string.missing_answer, AppMsg.STYLE_ALERT).show();
				else
					new SendVotingTask().execute();
			}
		});
		root.addView(send, sendLayoutParams);
	}
	
	class CBCheckChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		private int	qIndex;
		private int	aIndex;
		
		CBCheckChangeListener(int q, int a)
		{
			qIndex = q;
			aIndex = a;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Each checkbox toggles only its own answer, so any number of answers in the question
			// can be selected.
			mVoting.getQuestions().get(qIndex).setSelected(aIndex, isChecked);
		}
	}
	
	class RBCheckChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		private int	qIndex;
		private int	aIndex;
		
		RBCheckChangeListener(int q, int a)
		{
			qIndex = q;
			aIndex = a;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The RadioGroup unchecks the previously selected button, whose listener then fires
			// with false for its own answer. Clearing all flags on a check as well guarantees that
			// the question ends up with exactly one selected answer.
			if (isChecked)
			{
				// Clear other selected flags
				mVoting.getQuestions().get(qIndex).clearSelection();
			}
			mVoting.getQuestions().get(qIndex).setSelected(aIndex, isChecked);
		}
	}
	
	class SPItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
		private int	qIndex;
		
		SPItemSelectedListener(int q)
		{
			qIndex = q;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		{
			// Position 0 is the placeholder and changes nothing, so going back to it keeps the
			// earlier answer; position 3 selects answer index 2.
			if (position != 0)
			{
				mVoting.getQuestions().get(qIndex).clearSelection();
				mVoting.getQuestions().get(qIndex).setSelected(position - 1, true);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
	}
	
	class GetVotingTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoading();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// The user id is read on the background thread along with the network call.
			String userId = LocalDataProvider.getInstance(VotingActivity.this).getUserId();
			try
			{
				mVoting = new ApiDataProvider(VotingActivity.this).getVoting(userId, mEventId);
			}
			catch (DataException e)
			{
				// Data and connectivity failures both turn into a status of -1 with the exception
				// message. This keeps them apart from a server-reported 0 in onPostExecute.
				mVoting = new EventVoting();
				mVoting.setStatus(-1);
				mVoting.setMessage(e.getMessage());
			}
			catch (ConnectivityException e)
			{
				mVoting = new EventVoting();
				mVoting.setStatus(-1);
				mVoting.setMessage(e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// -1 shows the retry button because the request itself failed, 0 shows only the
			// server's message, and 1 builds the form unless it has no questions.
			switch (mVoting.getStatus())
			{
				/* Request failed, offer a retry */
				case -1:
					showRetry(mVoting.getMessage(), View.VISIBLE);
				break;
				/* Server reported a failure, no retry */
				case 0:
					showRetry(mVoting.getMessage(), View.GONE);
				break;
				/* Display data */
				case 1:
					hideLoading();
					if (mVoting.getQuestions().size() == 0)
					{
						showRetry(getString(R.string.no_questions_available), View.GONE);
					}
					else
					{
						displayQuestions();
					}
				break;
			}
		}
	}
	
	class SendVotingTask extends AsyncTask<Void, Void, Void>
	{
		GeneralResp	resp;
		
		@Override
		protected void onPreExecute()
		{
			ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(getString(R.string.voting_progress), true);
			ProgressDialogFragment.showDialog(dialog, getSupportFragmentManager());
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				String userId = LocalDataProvider.getInstance(VotingActivity.this).getUserId();
				resp = new ApiDataProvider(VotingActivity.this).sendVoting(userId, mEventId, mVoting);
			}
			catch (DataException e)
			{
				// Data and connectivity failures are mapped to status 0, so they show the same
				// alert as a server-side rejection.
				resp = new GeneralResp();
				resp.setStatus(0);
				resp.setMessage(e.getMessage());
			}
			catch (ConnectivityException e)
			{
				resp = new GeneralResp();
				resp.setStatus(0);
				resp.setMessage(e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// The progress dialog is removed before either branch, so it goes away on both failure
			// and success.
			ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
			switch (resp.getStatus())
			{
				case 0:
					AppMsg.makeText(VotingActivity.this, resp.getMessage(), AppMsg.STYLE_ALERT).show();
				break;
				case 1:
					AppMsg.makeText(VotingActivity.this, resp.getMessage(), Utils.APPMSG_CONFIRM).show();
					// The activity closes only when the server accepts the vote; after a failure
					// the form stays filled in so it can be sent again.
					finish();
				break;
			}
		}
	}
}
