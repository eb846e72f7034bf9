/*
 * Loads the image file named by the "image-path" extra, lets the user frame part of it in a
 * CropImageView, and returns that part. Decoding happens once, in onCreate. If the file can't be
 * read or decoded, the activity ends with RESULT_CANCELED before any view is built. The OK handler
 * asks the view for its cropped bitmap, scales it only when asked to, and puts it into the result
 * only when "return-data" is set.
 */
package com.selnenia.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows the image at the "image-path" extra with a crop frame of the aspectX:aspectY ratio that
 * the user moves and resizes, and on OK returns the framed area, scaled to outputX x outputY when
 * "scale" is set, as the Bitmap extra "data" (with "return-data").
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		Bitmap image = null;
		try {
			FileInputStream in = new FileInputStream(intent.getStringExtra("image-path"));
			// BitmapFactory.decodeStream returns null rather than throwing when the bytes are not
			// a picture, so the null check below also covers that case.
			image = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			// no picture to crop
		}
		// The image stays null both after an IOException and after a failed decode, and both end
		// the activity with RESULT_CANCELED.
		if (image == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// A missing or non-positive aspect extra defaults to 0, which makes CropImageView use the
		// picture's own width-to-height ratio.
		final CropImageView frame = new CropImageView(this, image, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// A height of 0 with weight 1 gives the crop view all the height the button row leaves
		// over.
		layout.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap cropped = frame.getCroppedImage();
				int outputX = intent.getIntExtra("outputX", 0);
				int outputY = intent.getIntExtra("outputY", 0);
				// Scaling needs all three conditions. For example, scale=true with outputX 200 and
				// outputY 0 keeps the crop at its own pixel size.
				if (intent.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
					cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
				}
				Intent data = new Intent();
				// Without "return-data", OK still reports RESULT_OK, but the result Intent carries
				// no bitmap.
				if (intent.getBooleanExtra("return-data", false)) {
					data.putExtra("data", cropped);
				}
				setResult(RESULT_OK, data);
				finish();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);
	}
}
