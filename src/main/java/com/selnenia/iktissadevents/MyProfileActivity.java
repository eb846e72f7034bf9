/*
 * Shows the signed-in user's profile in an editable form, lets the user replace the picture from a
 * camera or gallery followed by a crop, and saves the changes. On create, GetProfileTask fetches
 * the profile for the stored user id and fills the views that initUI has bound. The update button
 * runs UpdateProfileTask, and when that succeeds while a cropped bitmap is pending, the bitmap is
 * PNG-encoded to Base64 and sent by SendProfilePicTask. The camera's output file is named in
 * mOutputUri, which survives recreation through saved state and is deleted when a new pick starts
 * or the screen is destroyed.
 */
package com.selnenia.iktissadevents;

import android.app.Activity;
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
import android.widget.TextView;

import com.selnenia.crop.CropImage;
import com.selnenia.iktissadevents.dialogs.ProgressDialogFragment;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.server.objects.GeneralResp;
import com.selnenia.iktissadevents.server.objects.MyProfile;
import com.selnenia.iktissadevents.util.FixImageOrientation;
import com.selnenia.iktissadevents.util.Utils;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.devspark.appmsg.AppMsg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.holoeverywhere.widget.Spinner;

public class MyProfileActivity extends BaseActivity {

	ImageView mProfileImage;

	private ArrayAdapter<CharSequence> mAdapterSalutations;
	Spinner mSalutationSpinner;
	EditText mFirstNameET;
	EditText mLastNameET;
	TextView mEmailTV;
	EditText mPasswordET;
	EditText mConfirmPasswordET;
	EditText mTelephoneET;
	EditText mMobileET;
	EditText mTitleET;
	EditText mCompanyET;
	EditText mCityET;
	Spinner mCountriySpinner;
	private ArrayAdapter<CharSequence> mAdapterCountries;
	Button mUpdateButon;
	/**
	 * Cropped picture waiting to be uploaded; null means no new picture, so a successful update
	 * closes the dialog without sending one.
	 */
	private Bitmap mProfileBitmap;
	/**
	 * File the camera apps are told to write into, set by startPicker and read back when the
	 * camera returns no data.
	 */
	private Uri mOutputUri;
	private String mDisplayMessage;
	private static final int REQUEST_SELECT_IMAGE = 0, REQUEST_CROP_IMAGE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before any result is delivered, so a camera result for a recreated screen still
		// finds the photo file.
		if (savedInstanceState != null)
			mOutputUri = savedInstanceState.getParcelable("outputUri");
		setContentView(R.layout.my_profile_activity);
		setupActionBar(R.string.my_profile);
		initIncludeLoading();
		setRetryOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		// initUI must run before reload, because GetProfileTask's onPostExecute writes into the
		// views and adapters bound there.
		initUI();
		reload();
	}

	/** The camera writes to mOutputUri, which a screen rebuilt while the camera is in front keeps. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("outputUri", mOutputUri);
	}

	private void initUI() {
		mProfileImage = (ImageView) findViewById(R.id.my_profile_profile_image);
		mProfileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old temp file is removed while mOutputUri still names it; startPicker then
				// overwrites mOutputUri, after which that file could no longer be found here.
				deleteTempImage();
				startPicker();
			}
		});
		mSalutationSpinner = (Spinner) findViewById(R.id.my_profile_salutation_spinner);
		mAdapterSalutations = ArrayAdapter.createFromResource(this,
				R.array.salutations, R.layout.custom_spinner);
		mSalutationSpinner.setAdapter(mAdapterSalutations);

		mFirstNameET = (EditText) findViewById(R.id.my_profile_first_name_edit);
		mLastNameET = (EditText) findViewById(R.id.my_profile_last_name_edit);
		mEmailTV = (TextView) findViewById(R.id.my_profile_email);
		mPasswordET = (EditText) findViewById(R.id.my_profile_password_edit);
		mConfirmPasswordET = (EditText) findViewById(R.id.my_profile_password_confirm_edit);
		mTelephoneET = (EditText) findViewById(R.id.my_profile_telephone_edit);
		mMobileET = (EditText) findViewById(R.id.my_profile_mobile_edit);
		mTitleET = (EditText) findViewById(R.id.my_profile_title_edit);
		mCompanyET = (EditText) findViewById(R.id.my_profile_company_edit);
		mCityET = (EditText) findViewById(R.id.my_profile_city_edit);
		mCountriySpinner = (Spinner) findViewById(R.id.my_profile_country_spinner);
		mAdapterCountries = ArrayAdapter.createFromResource(this,
				R.array.countries, R.layout.custom_spinner);
		mCountriySpinner.setAdapter(mAdapterCountries);
		mUpdateButon = (Button) findViewById(R.id.my_profile_update_button);
		mUpdateButon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String salutation = mSalutationSpinner.getSelectedItem()
						.toString();
				String firstName = mFirstNameET.getText().toString();
				String lastName = mLastNameET.getText().toString();
				String password = mPasswordET.getText().toString();
				String confirmPassword = mConfirmPasswordET.getText()
						.toString();
				String telephone = mTelephoneET.getText().toString();
				String mobile = mMobileET.getText().toString();
				String title = mTitleET.getText().toString();
				String company = mCompanyET.getText().toString();
				String city = mCityET.getText().toString();
				String country = mCountriySpinner.getSelectedItem().toString();
				if (validateFields( salutation,  firstName,  lastName,password , confirmPassword,  telephone,  mobile,  title,  company,  city,  country))
				{
					// The password pair is compared only after validateFields accepts the input.
					// The order of the execute arguments matters: UpdateProfileTask reads
					// params[0] as the password and passes params 1 to 9 to sendMyProfile in this
					// order.
					if (!password.equals(confirmPassword))
						AppMsg.makeText(MyProfileActivity.this, R.string.paswords_dont_match, AppMsg.STYLE_ALERT).show();
					else
					new UpdateProfileTask().execute(password, salutation,
							firstName, lastName, telephone, mobile, title,
							company, city, country);
				}
				else
				{
					AppMsg.makeText(MyProfileActivity.this, R.string.required_fields_missing, AppMsg.STYLE_ALERT).show();
				}
			}
		});
	}
	
	/**
	 * Returns no list, so neither task of this screen is handed to BaseActivity through this
	 * method.
	 */
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() {
		return null;
	}

	/**
	 * Builds a chooser whose main entry is a gallery request for any image type, with one explicit
	 * capture intent per camera app added as extra entries. Every capture intent points at the
	 * same output file. For user id "7" and a clock value of 1000, the file is
	 * "iktissad_pp_71000.png" in the external cache, with no separator between id and time.
	 */
	private void startPicker() {
		// get unique name
		String userId = LocalDataProvider.getInstance(this).getUserId();
		long timeStamp = Calendar.getInstance(Locale.getDefault())
				.getTimeInMillis();
		File root = getExternalCacheDir();
		if (!root.exists())
			root.mkdirs();
		String fname = "iktissad_pp_" + userId + timeStamp + ".png";

		// get uri
		File outputFile = new File(root, fname);
		Uri outputFileUri = Uri.fromFile(outputFile);
		// Kept because a camera that writes to EXTRA_OUTPUT may return no data, so the result
		// handler needs this uri to locate the photo.
		mOutputUri = outputFileUri;

		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		final List<ResolveInfo> listCam = packageManager
				.queryIntentActivities(captureIntent, 0);
		for (final ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			// Pinning the component makes each camera activity appear as its own entry in the
			// chooser.
			intent.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			cameraIntents.add(intent);
		}

		// Filesystem
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent,
				getString(R.string.select_source));

		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[] {}));

		startActivityForResult(chooserIntent, REQUEST_SELECT_IMAGE);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked image goes through FixImageOrientation behind a progress dialog, and the file
		// it reports through getImageFile is then opened in CropImage. The crop result becomes
		// mProfileBitmap and the preview; nothing is uploaded until the update button is pressed.
		switch (requestCode) {
		case REQUEST_SELECT_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				// A camera is assumed when no data intent comes back or its action is
				// ACTION_IMAGE_CAPTURE. A gallery result has no action and carries the picked uri
				// in getData.
				boolean isCamera;
				if (data == null)
					isCamera = true;
				else {
					final String action = data.getAction();
					if (action == null) {
						isCamera = false;
					} else {
						isCamera = action
								.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}
				Uri selectedImageUri;
				if (isCamera)
					selectedImageUri = mOutputUri;
				else
					selectedImageUri = data == null ? null : data.getData();

				new FixImageOrientation(this) {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						ProgressDialogFragment dialog = ProgressDialogFragment
								.newInstance(getString(R.string.loading), false);
						ProgressDialogFragment
								.showDialog(dialog, getSupportFragmentManager());
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						ProgressDialogFragment
								.removeIfExist(getSupportFragmentManager());
						Intent intent = new Intent(MyProfileActivity.this,
								CropImage.class);
						// The crop is asked for a 380:456 frame and a 380 by 456 output. Because
						// return-data is set, the bitmap is read below from the "data" extra
						// instead of from a file.
						intent.putExtra("image-path", getImageFile().getPath());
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
			// A cancelled crop, or one without extras, leaves the earlier bitmap and preview as
			// they were.
			if (resultCode == Activity.RESULT_OK)
				if (data != null && data.getExtras() != null) {
					mProfileBitmap = data.getExtras().getParcelable("data");
					mProfileImage.setImageBitmap(mProfileBitmap);
				}
			break;
		}
	}

	/**
	 * Deletes the file behind mOutputUri through its resolved real path and drops any pending
	 * bitmap. mOutputUri itself is left unchanged.
	 */
	private void deleteTempImage() {
		if (mOutputUri != null) {
			File temp = new File(Utils.getRealPathFromURI(mOutputUri, this));
			temp.delete();
		}
		mProfileBitmap = null;
	}

	private void reload() {
		new GetProfileTask().execute();
	}

	/**
	 * status starts at 1 and drops to 0 only when the API call throws, in which case message is
	 * shown with the retry control.
	 */
	class GetProfileTask extends AsyncTask<Void, Void, Void> {
		int status = 1;
		String message = "";
		MyProfile myProfile;

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String userId = LocalDataProvider.getInstance(
						MyProfileActivity.this).getUserId();
				myProfile = new ApiDataProvider(MyProfileActivity.this)
						.getMyProfile(userId);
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
			switch (status) {
			case 0:
				showRetry(message, View.VISIBLE);
				break;
			case 1:
				hideLoading();
				ImageLoader loader = ImageLoader.getInstance();
				// The shared loader is initialised just before use, each time a profile load
				// succeeds.
				loader.init(Utils.getImageLoaderConfiguration(MyProfileActivity.this));
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheOnDisc().build();
				loader.displayImage(myProfile.getIcon(), mProfileImage, options);
				mSalutationSpinner.setSelection(mAdapterSalutations
						.getPosition(myProfile.getSalutation()));
				mFirstNameET.setText(myProfile.getFirstName());
				mLastNameET.setText(myProfile.getLastName());
				mEmailTV.setText(myProfile.getEmail());
				// Both password fields are filled from the locally stored password, not from the
				// profile, so they match until edited. UpdateProfileTask stores a new one only
				// after the server accepts it.
				String pass = LocalDataProvider
						.getInstance(MyProfileActivity.this).getPassword();
				mPasswordET.setText(pass);
				mConfirmPasswordET.setText(pass);
				mTelephoneET.setText(myProfile.getTelephone());
				mMobileET.setText(myProfile.getMobile());
				mTitleET.setText(myProfile.getTitle());
				mCompanyET.setText(myProfile.getCompany());
				mCityET.setText(myProfile.getCity());
				mCountriySpinner.setSelection(mAdapterCountries
						.getPosition(myProfile.getCountry()));

				break;
			}
		}
	}

	class UpdateProfileTask extends AsyncTask<String, Void, Void> {
		/**
		 * Pre-created so the catch blocks have an object to set status and message on when the
		 * call throws.
		 */
		GeneralResp resp = new GeneralResp();
		/**
		 * Captured from params[0] during the call, so onPostExecute can save it locally only on
		 * success.
		 */
		String password;
		@Override
		protected void onPreExecute() {
			ProgressDialogFragment dialog = ProgressDialogFragment
					.newInstance(getString(R.string.update_profile_progress),
							false);
			ProgressDialogFragment.showDialog(dialog,
					getSupportFragmentManager());
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				String userId = LocalDataProvider.getInstance(
						MyProfileActivity.this).getUserId();
				resp = new ApiDataProvider(MyProfileActivity.this)
						.sendMyProfile(userId, password = params[0], params[1], params[2],
								params[3], params[4], params[5], params[6],
								params[7], params[8], params[9]);
			} catch (DataException e) {
				resp.setStatus(0);
				resp.setMessage(e.getMessage());
			} catch (ConnectivityException e) {
				resp.setStatus(0);
				resp.setMessage(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The profile update's message is kept here because SendProfilePicTask shows this
			// message when the picture upload succeeds, and the upload's own when it fails.
			mDisplayMessage = resp.getMessage();
			// Status 0 closes the dialog and shows the server or exception message. Status 1 saves
			// the password, then either hands the still-open dialog to SendProfilePicTask or
			// closes it and confirms.
			switch (resp.getStatus()) {
			case 0:
				ProgressDialogFragment
						.removeIfExist(getSupportFragmentManager());
				AppMsg.makeText(MyProfileActivity.this, resp.getMessage(),
						AppMsg.STYLE_ALERT).show();
				break;
			case 1:
				LocalDataProvider.getInstance(MyProfileActivity.this).setPassword(password);
				if (mProfileBitmap != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument of 100 has no effect on the output.
					mProfileBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							stream);
					byte[] byteArrayCroppedImage = stream.toByteArray();
					String base64 = Base64.encodeToString(
							byteArrayCroppedImage, Base64.DEFAULT);
					Log.d("base 64", base64);
					// The progress dialog from onPreExecute stays up; SendProfilePicTask removes
					// it when the upload ends.
					new SendProfilePicTask().execute(base64);
				}
				else
				{
					ProgressDialogFragment
					.removeIfExist(getSupportFragmentManager());
					AppMsg.makeText(MyProfileActivity.this, resp.getMessage(), Utils.APPMSG_CONFIRM).show();
					
				}

				break;
			}
		
		}
	}
	/**
	 * Has no onPreExecute of its own and relies on the dialog that UpdateProfileTask left showing.
	 */
	class SendProfilePicTask extends AsyncTask<String, Void, Void> {
		GeneralResp resp = new GeneralResp();
		String base64image;
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				base64image = params[0];
				String userId = LocalDataProvider.getInstance(
						MyProfileActivity.this).getUserId();
				resp = new ApiDataProvider(MyProfileActivity.this)
						.sendMyProfilePic(userId, base64image);
			} catch (DataException e) {
				resp.setStatus(0);
				resp.setMessage(e.getMessage());
			} catch (ConnectivityException e) {
				resp.setStatus(0);
				resp.setMessage(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is removed for both outcomes before any message is shown.
			ProgressDialogFragment
					.removeIfExist(getSupportFragmentManager());
			switch (resp.getStatus()) {
			case 0:
				AppMsg.makeText(MyProfileActivity.this, resp.getMessage(),
						AppMsg.STYLE_ALERT).show();
				break;
			case 1:
				AppMsg.makeText(MyProfileActivity.this, mDisplayMessage, Utils.APPMSG_CONFIRM).show();
				break;
			}
		
		}
	}
	@Override 
	protected void onDestroy()
	{
		// Clears the camera temp file so it does not remain in the external cache after the screen
		// is gone.
		deleteTempImage();
		super.onDestroy();
	}
}
