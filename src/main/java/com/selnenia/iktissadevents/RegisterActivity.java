/*
 * Collects a new user's profile, registers the user with the server and can upload a profile
 * picture. The picture comes from a camera or gallery chooser, passes through FixImageOrientation
 * and CropImage, and ends up as mProfileBitmap. On Create, the fields are validated and the two
 * e-mails must match. RegisterTask then sends them with a generated password and the stored push
 * registration ID. On success the session and credentials are saved locally, and
 * SendProfilePicTask uploads any chosen picture before leaving. Leaving opens HomeActivity, or
 * returns RESULT_OK to the caller when an "eventId" extra was supplied.
 */
package com.selnenia.iktissadevents;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selnenia.crop.CropImage;
import com.selnenia.iktissadevents.dialogs.ProgressDialogFragment;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.GeneralResp;
import com.selnenia.iktissadevents.server.objects.Session;
import com.selnenia.iktissadevents.util.FixImageOrientation;

import com.selnenia.iktissadevents.util.Utils;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.selnenia.lib.push.c2dm.PushException;
import com.selnenia.lib.push.c2dm.Registration;
import com.devspark.appmsg.AppMsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.holoeverywhere.widget.Spinner;

public class RegisterActivity extends BaseActivity {

	/**
	 * REQUEST_SELECT_IMAGE marks the source chooser and REQUEST_CROP_IMAGE the crop screen it
	 * leads to; onActivityResult dispatches on them.
	 */
	private static final int REQUEST_CROP_IMAGE = 1;
	private static final int REQUEST_SELECT_IMAGE = 0;

	/**
	 * Names the file the camera is told to write to. startPicker sets it before the chooser opens,
	 * it is read when the camera result returns, and deleteTempImage deletes it.
	 */
	private Uri mOutputUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			mOutputUri = savedInstanceState.getParcelable("outputUri");
		setContentView(R.layout.register_activity);
		setupActionBar(R.string.register);
		Intent intent = getIntent();
		if (intent != null){
			// A non-null event ID means the caller waits for a result, so success finishes with
			// RESULT_OK instead of opening HomeActivity.
			mEventId = intent.getStringExtra("eventId");
		}
		initUI();
	}

	/** The camera writes to mOutputUri, which a screen rebuilt while the camera is in front keeps. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("outputUri", mOutputUri);
	}

	ImageView mProfileImage;
	Spinner mSalutationSpinner;
	EditText mFirstNameET;
	EditText mLastNameET;
	EditText mEmailET;
	EditText mConfirmEmailET;
	EditText mTelephoneET;
	EditText mMobileET;
	EditText mTitleET;
	EditText mCompanyET;
	EditText mCityET;
	Spinner mCountriySpinner;
	Button mCreateButon;
	private String mEventId;
	/**
	 * Holds the cropped picture until registration succeeds. Null means none was chosen, and no
	 * upload is made.
	 */
	private Bitmap mProfileBitmap;
	
	private void initUI(){
		mProfileImage = (ImageView) findViewById(R.id.register_profile_image);
		mProfileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the file from an earlier camera pick before startPicker assigns a new
				// one, so it is not left behind.
				deleteTempImage();
				startPicker();
			}
		});
		mSalutationSpinner = (Spinner) findViewById(R.id.register_salutation_spinner);
		ArrayAdapter<CharSequence> adapterSalutations = ArrayAdapter.createFromResource(
				this, R.array.salutations, R.layout.custom_spinner);
		mSalutationSpinner.setAdapter(adapterSalutations);
		mFirstNameET = (EditText) findViewById(R.id.register_first_name_edit);
		mLastNameET = (EditText) findViewById(R.id.register_last_name_edit);
		mEmailET = (EditText) findViewById(R.id.register_email_edit);
		mConfirmEmailET = (EditText) findViewById(R.id.register_email_confirm_edit);
		mTelephoneET = (EditText) findViewById(R.id.register_telephone_edit);
		mMobileET = (EditText) findViewById(R.id.register_mobile_edit);
		mTitleET = (EditText) findViewById(R.id.register_title_edit);
		mCompanyET = (EditText) findViewById(R.id.register_company_edit);
		mCityET = (EditText) findViewById(R.id.register_city_edit);
		mCountriySpinner = (Spinner) findViewById(R.id.register_country_spinner);
		ArrayAdapter<CharSequence> adapterCountries = ArrayAdapter.createFromResource(
				this, R.array.countries, R.layout.custom_spinner);
		mCountriySpinner.setAdapter(adapterCountries);
		mCreateButon = (Button) findViewById(R.id.register_create_button);
		mCreateButon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String salutation = mSalutationSpinner.getSelectedItem().toString();
				String firstName = mFirstNameET.getText().toString();
				String lastName = mLastNameET.getText().toString();
				String email = mEmailET.getText().toString();
				String confirmEmail = mConfirmEmailET.getText().toString();
				String telephone = mTelephoneET.getText().toString();
				String mobile = mMobileET.getText().toString();
				String title = mTitleET.getText().toString();
				String company = mCompanyET.getText().toString();
				String city = mCityET.getText().toString();
				String country = mCountriySpinner.getSelectedItem().toString();
				// The user does not type a password; one is made up here. It reaches the server
				// through RegisterTask and is saved locally after success.
				String password = generatePassword();
				if (validateFields(salutation, firstName, lastName, email, confirmEmail, 
						telephone, mobile, title, company, city)){
					// equals is case-sensitive, so two e-mails that differ only in letter case are
					// rejected.
					if (!email.equals(confirmEmail)){
						AppMsg.makeText(RegisterActivity.this, R.string.register_emails_dont_match, AppMsg.STYLE_ALERT).show();
					}
					else{
						// Order matters: doInBackground reads these by index, with email and
						// password first.
						new RegisterTask().execute(email, password, salutation, firstName, 
								lastName, telephone, mobile, title, company, city, country);
					}
				}
				else{
					AppMsg.makeText(RegisterActivity.this, R.string.required_fields_missing, AppMsg.STYLE_ALERT).show();
				}
			}
		});
	}

	/**
	 * Draws 6 characters uniformly from 62 letters and digits with SecureRandom, giving 62^6
	 * (about 56.8 billion) possible passwords.
	 */
	private String generatePassword(){
		final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(6);
		for (int i = 0; i < 6; i++){
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
	
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		return null;
	}

	
	private void startPicker(){
		String userId = LocalDataProvider.getInstance(this).getUserId();
		// The millisecond timestamp makes each name new. For example, user "42" gives
		// "iktissad_pp_42" followed by the time and ".png", so a fresh pick does not reuse the
		// previous file.
		Long tsLong = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
	    File root = getExternalCacheDir();
	    if(!root.exists()) root.mkdirs();
	    String fname = "iktissad_pp_" + userId + tsLong + ".png";
		File outputFile = new File(root, fname);
		Uri outputFileUri = Uri.fromFile(outputFile);
		// Stored before launching because onActivityResult takes a camera image from this URI
		// rather than from the returned intent.
		mOutputUri = outputFileUri;

		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = this.getPackageManager();
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		// Builds one explicit capture intent per installed camera app, each told through
		// EXTRA_OUTPUT to write to the chosen file.
		for(ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			cameraIntents.add(intent);
		}

		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.select_source));
		// The chooser shows the gallery picker plus these camera intents as extra entries, and the
		// user picks one source.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

		startActivityForResult(chooserIntent, REQUEST_SELECT_IMAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case REQUEST_SELECT_IMAGE:
				if (resultCode == RESULT_OK){
					final boolean isCamera;
					// A camera app given EXTRA_OUTPUT can return no intent, so null data counts as
					// a camera result. Otherwise the action decides, and a null action means a
					// gallery pick.
					if(data == null) {
						isCamera = true;
					} else {
						final String action = data.getAction();
						if(action == null) {
							isCamera = false;
						} else {
							isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
						}
					}
					final Uri selectedImageUri;
					if(isCamera) {
						selectedImageUri = mOutputUri;
					} else {
						selectedImageUri = data == null ? null : data.getData();
					}
					// FixImageOrientation processes the chosen URI off the main thread. Its
					// onPostExecute then opens CropImage on getImageFile(), so cropping works on
					// the corrected file.
					new FixImageOrientation(this){
						@Override
				    	protected void onPreExecute() {
				    		super.onPreExecute();
							ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(getString(R.string.loading), false);
							ProgressDialogFragment.showDialog(dialog, getSupportFragmentManager());
				    	}
						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
							Intent intent = new Intent(RegisterActivity.this, CropImage.class);
							intent.putExtra("image-path", getImageFile().getPath());
							// Aspect 380:456 and an output of 380x456 px give a fixed portrait
							// size. return-data asks CropImage to hand the bitmap back in the
							// "data" extra read below.
							intent.putExtra("aspectX", 380);
							intent.putExtra("aspectY", 456);
							intent.putExtra("outputX", 380);
							intent.putExtra("outputY", 456);
							intent.putExtra("scale", true);
							intent.putExtra("return-data", true);
							startActivityForResult(intent, REQUEST_CROP_IMAGE);
						}
					}.execute(selectedImageUri);
				}
				break;
			case REQUEST_CROP_IMAGE:
				// A cancelled crop, or one without extras, changes nothing, so any earlier picture
				// stays.
				if (resultCode == RESULT_OK){
					if (data != null && data.getExtras() != null){
						mProfileBitmap = (Bitmap) data.getExtras().getParcelable("data");
						mProfileImage.setImageBitmap(mProfileBitmap);
					}
				}
				break;
		}
	}
	
	private void deleteTempImage(){
		if (mOutputUri != null){
			// Maps the URI to a file path through Utils and then deletes it; if the file is
			// missing, delete just returns false.
			File temp = new File(Utils.getRealPathFromURI(mOutputUri, this));
			temp.delete();
		}
	}
	
	@Override
	protected void onDestroy() {
		deleteTempImage();
		super.onDestroy();
	}

	class RegisterTask extends AsyncTask<String, Void, Void>{
		String email, password;
		Session session;
		
		@Override
		protected void onPreExecute() {
			ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(getString(R.string.register_progress), false);
			ProgressDialogFragment.showDialog(dialog, getSupportFragmentManager());
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// Stays empty when no push registration is stored, so registration still goes ahead.
			String regId = "";
			try {
				regId = Registration.getStored(RegisterActivity.this).getRegistrationID();
			} catch (PushException e) {}
			try{
				// The e-mail and password are kept on the task so they can be saved locally once registration
				// succeeds.
				session = new ApiDataProvider(RegisterActivity.this).register(email = params[0], password = params[1], 
						params[2], params[3], params[4], params[5], params[6], params[7], params[8], 
						params[9], params[10], regId);
			}
			catch(DataException e){
				// A failure becomes a status-0 Session carrying the exception message, which
				// onPostExecute shows as an alert.
				session = new Session(0, "", "", e.getMessage());
			}
			catch(ConnectivityException e){
				session = new Session(0, "", "", e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			switch(session.getStatus()){
				case 0:
					ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
					AppMsg.makeText(RegisterActivity.this, session.getMessage(), AppMsg.STYLE_ALERT).show();
					break;
				case 1:
					// The session and credentials are saved before any upload because
					// SendProfilePicTask reads the user ID back from LocalDataProvider.
					LocalDataProvider ldp = LocalDataProvider.getInstance(RegisterActivity.this);
					ldp.setUserId(session.getUserId());
					ldp.setSessionId(session.getSessionId());
					ldp.setPassword(password);
					ldp.setUserName(email);
					// With a picture, the progress dialog stays up and SendProfilePicTask handles
					// leaving. The bitmap is sent as the base64 string of a full-quality PNG.
					if (mProfileBitmap != null){
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						mProfileBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] byteArrayCroppedImage = stream.toByteArray();
						String base64 = Base64.encodeToString(byteArrayCroppedImage, Base64.DEFAULT);
						Log.d("base 64", base64);
						new SendProfilePicTask().execute(base64);
					}
					else{
						ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
						if (mEventId == null){
							Intent i = new Intent(RegisterActivity.this, HomeActivity.class);
							// If a HomeActivity is already in the task, CLEAR_TOP with SINGLE_TOP
							// clears the screens above it and hands that instance the intent
							// instead of making a new copy.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(i);
						}
						else{
							setResult(RESULT_OK);
						}
						finish();
					}
					break;
			}
		}
	}
	
	class SendProfilePicTask extends AsyncTask<String, Void, Void>{
		GeneralResp resp = new GeneralResp();
		String base64image;
		
		@Override
		protected Void doInBackground(String... params) {
			try{
				base64image = params[0];
				String userId = LocalDataProvider.getInstance(RegisterActivity.this).getUserId();
				resp = new ApiDataProvider(RegisterActivity.this).sendMyProfilePic(userId, base64image);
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
			ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
			switch(resp.getStatus()){
				// Status 0 falls through to 1. The account already exists, so a failed upload
				// still closes the screen the same way, with no message.
				case 0: 
				case 1: 
					ProgressDialogFragment.removeIfExist(getSupportFragmentManager());
					if (mEventId == null){
						Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
					else{
						setResult(RESULT_OK);
					}
					finish();
					break;
			}
		}
	}
	
}
