/*
 * Runs on a background thread. It decodes the image at the given Uri, rotates it by the angle its
 * EXIF orientation tag names, and writes it as a PNG to a fixed cache file. doInBackground opens
 * the Uri twice: once to decode the pixels and once in getRotation to read the tag. The task
 * returns false when the Uri is null, the image cannot be decoded or reading and writing fail;
 * callers read the file through getImageFile once the result is true.
 */
package com.selnenia.iktissadevents.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picked or captured image, turns it upright by its EXIF orientation and writes it to
 * getImageFile(). The result tells whether the file was written.
 */
public class FixImageOrientation extends AsyncTask<Uri, Void, Boolean> {

	private final Activity mActivity;
	private final File mImageFile;

	public FixImageOrientation(Activity activity) {
		mActivity = activity;
		// Uses the external cache when it is available, and falls back to the internal cache when
		// getExternalCacheDir returns null.
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		// A fixed name, so each run writes over the previous result rather than adding new files.
		mImageFile = new File(dir, "iktissad_upright.png");
	}

	public File getImageFile() {
		return mImageFile;
	}

	@Override
	protected Boolean doInBackground(Uri... params) {
		// The old file is deleted first, so a run that returns false never leaves an earlier image
		// behind.
		mImageFile.delete();
		Uri uri = params[0];
		if (uri == null) {
			return false;
		}
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				return false;
			}
			// getRotation opens its own stream, because decodeStream has already consumed this
			// one.
			int degrees = getRotation(uri);
			if (degrees != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				// For ORIENTATION_ROTATE_90 and a 4000x3000 bitmap, this yields a 3000x4000 bitmap
				// turned 90 degrees. Passing true filters the pixels while transforming.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			FileOutputStream out = new FileOutputStream(mImageFile);
			// PNG is lossless, so Android ignores the quality of 100 here. The boolean from
			// compress becomes the task's result.
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return written;
		} catch (IOException e) {
			return false;
		}
	}

	private int getRotation(Uri uri) throws IOException {
		InputStream in = mActivity.getContentResolver().openInputStream(uri);
		// A missing tag reads as ORIENTATION_NORMAL, which the switch maps to 0, so no rotation
		// happens.
		int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		in.close();
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		// Every other value, including ORIENTATION_NORMAL and the mirrored orientations, gives 0,
		// so those images are written without rotating.
		default:
			return 0;
		}
	}
}
