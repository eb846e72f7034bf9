/*
 * Fetches the user's QR code image link from the server, displays it, and once it has loaded
 * offers it through a share action. GetQRTask gets the link in the background for the stored user
 * id; on success the shared ImageLoader shows it, and its listener either hides the share item or
 * calls setShareIntent. setShareIntent renders the ImageView to a PNG in the external cache and
 * points the ShareActionProvider at that file, which onDestroy deletes.
 */
package com.selnenia.iktissadevents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.selnenia.iktissadevents.local.LocalDataProvider;
import com.selnenia.iktissadevents.server.ApiDataProvider;
import com.selnenia.iktissadevents.util.Utils;
import com.selnenia.lib.common.networking.exceptions.ConnectivityException;
import com.selnenia.lib.common.networking.exceptions.DataException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MyQRActivity extends BaseActivity {

	private ImageView mQRImage;
	private AsyncTask<Void, Void, Void> mGetQR;
	/**
	 * Created in onCreateOptionsMenu and toggled by the image loader callbacks.
	 */
	MenuItem menuShare;
	private ImageLoader mImageLoader;
	DisplayImageOptions mImageOptions;
	/**
	 * Last PNG written for sharing; onDestroy deletes it.
	 */
	private File mQrFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_qr_activity);
		setupActionBar(R.string.my_qr);
		initUI();
		initIncludeLoading();
		setRetryOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		// The loader is set up before reload because GetQRTask's onPostExecute displays through
		// it.
		mImageOptions = new DisplayImageOptions.Builder().cacheOnDisc().build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(Utils.getImageLoaderConfiguration(this));
		reload();
	}
	private void initUI()
	{
		mQRImage = (ImageView)findViewById(R.id.my_qr_image);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		 menuShare = menu.add(Menu.NONE, 1, 1, getString(R.string.share));
		 menuShare.setIcon(R.drawable.ic_action_share);
		 menuShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		 // The provider has no share intent until setShareIntent supplies one after the image
		 // loads.
		 menuShare.setActionProvider(new ShareActionProvider(this));
		 return true;
	}

	public void reload() {
		 mGetQR = new GetQRTask();
		 mGetQR.execute();
	}
	private void setShareIntent()
	{
		 
		String userId = LocalDataProvider.getInstance(this).getUserId();
		long timeStamp = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
		// The view is measured with UNSPECIFIED specs so it takes its content's natural size, then
		// laid out at that size. Its drawing cache is then built and copied with createBitmap
		// before the cache is disabled, since disabling releases the cached bitmap.
		mQRImage.setDrawingCacheEnabled(true);
		mQRImage.measure(
		       View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
		       View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mQRImage.layout(0, 0,
		          mQRImage.getMeasuredWidth(),
		          mQRImage.getMeasuredHeight());
		mQRImage.buildDrawingCache(true);
		Bitmap qr = Bitmap.createBitmap(mQRImage.getDrawingCache());
		mQRImage.setDrawingCacheEnabled(false);
		File externalCacheDir = getExternalCacheDir();
		if (!externalCacheDir.exists())
			externalCacheDir.mkdirs();
		String cachePath = externalCacheDir.getAbsolutePath();
		// For user id "7" and a clock value of 1000, the file is "iktissad_qr_71000.png".
		mQrFile = new File(cachePath,"iktissad_qr_"+userId+timeStamp+".png");
		 // A write failure is only printed; the share intent below is still built with this file's
		 // uri.
		 try 
		 {
		     FileOutputStream ostream = new FileOutputStream(mQrFile);
		     try
		     {
		         qr.compress(Bitmap.CompressFormat.PNG, 100, ostream);
		         ostream.flush();
		     } finally
		     {
		         ostream.close();
		     }
		 } catch (Exception e) 
		 {
		     e.printStackTrace();
		 }
		 Uri uri = Uri.fromFile(mQrFile);
		ShareActionProvider actionProvider = (ShareActionProvider) menuShare.getActionProvider();
		actionProvider.setShareHistoryFileName(
			    ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		// Shares the file as an image stream through ACTION_SEND.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("image/*");
		i.putExtra(Intent.EXTRA_STREAM, uri);
		actionProvider.setShareIntent(i);
		menuShare.setVisible(true);
	}
	
	class GetQRTask extends AsyncTask<Void, Void, Void>
	{
		String qrLink;
		int status = 1;
		String message = "";
		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String userId = LocalDataProvider.getInstance(MyQRActivity.this)
						.getUserId();
				qrLink = new ApiDataProvider(MyQRActivity.this).getMyQRcode(userId);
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
				// The share item depends on the load outcome: it is hidden on failure and given a
				// share intent on completion.
				mImageLoader.displayImage(qrLink, mQRImage, mImageOptions, new ImageLoadingListener() {



					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						menuShare.setVisible(false);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						setShareIntent();
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					
				});
				break;
			}
		}
	}
	
	/**
	 * The returned list holds only the task started by the latest reload.
	 */
	@Override
	List<AsyncTask<?, ?, ?>> getAsyncTasks() 
	{
		List<AsyncTask<?, ?, ?>> tasks = new ArrayList<AsyncTask<?,?,?>>();
			tasks.add(mGetQR);
		return tasks;
	}
	@Override
	protected void onDestroy() {
		// mQrFile stays null when the image never loaded, in which case there is nothing to
		// delete.
		if (mQrFile != null)
		{
			mQrFile.delete();
		}
		super.onDestroy();
	}
}
