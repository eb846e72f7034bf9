package com.selnenia.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Crops the image at the "image-path" extra to the largest centred area of the aspectX:aspectY
 * ratio, shows it, and on OK returns it, scaled to outputX x outputY when "scale" is set, as the
 * Bitmap extra "data" (with "return-data").
 */
public class CropImage extends Activity {

	private Bitmap mCropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		Bitmap image = null;
		try {
			FileInputStream in = new FileInputStream(intent.getStringExtra("image-path"));
			image = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			// no picture to crop
		}
		if (image == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		int width = image.getWidth();
		int height = image.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if (width * aspectY > height * aspectX) {
				width = height * aspectX / aspectY;
			} else {
				height = width * aspectY / aspectX;
			}
		}
		mCropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
		int outputX = intent.getIntExtra("outputX", 0);
		int outputY = intent.getIntExtra("outputY", 0);
		if (intent.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
			mCropped = Bitmap.createScaledBitmap(mCropped, outputX, outputY, true);
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView preview = new ImageView(this);
		preview.setImageBitmap(mCropped);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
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
				Intent data = new Intent();
				if (intent.getBooleanExtra("return-data", false)) {
					data.putExtra("data", mCropped);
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
