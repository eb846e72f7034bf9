package com.selnenia.iktissadevents.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.devspark.appmsg.AppMsg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnenia.iktissadevents.SpeakerDetailsActivity;

/**
 * Helpers and constants shared by the screens.
 */
public class Utils {

	/** AppMsg style of a confirmation. */
	public static final AppMsg.Style APPMSG_CONFIRM = AppMsg.STYLE_CONFIRM;

	/** Twitter OAuth consumer credentials of the app. */
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Configuration for ImageLoader.init. Images are cached in memory and on disc, also for callers
	 * that pass no display options.
	 */
	public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		return new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.defaultDisplayImageOptions(options)
				.build();
	}

	public static int convertDip2Pixels(Context context, int dip) {
		return SpeakerDetailsActivity.convertDip2Pixels(context, dip);
	}

	/**
	 * [0] is the screen width and [1] the height, in pixels.
	 */
	public static int[] getScreenDimensions(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/**
	 * The file path of a file:// uri, or of a content:// uri from the media store. Returns the uri's
	 * own path when the media store does not know it.
	 */
	public static String getRealPathFromURI(Uri contentUri, Activity activity) {
		if ("file".equals(contentUri.getScheme())) {
			return contentUri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(contentUri, projection, null, null, null);
		String path = contentUri.getPath();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
