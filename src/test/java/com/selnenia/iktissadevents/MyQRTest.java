/*
 * Opens My QR from a new account's menu, decodes the shown bitmap with ZXing, and checks that it
 * holds the account id. It then registers a fake app that takes shared images, fills the share
 * submenu through the menu item's action provider, and picks the first entry. The started SEND
 * intent must carry a PNG file path whose image decodes to the same id.
 */
package com.selnenia.iktissadevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * My QR: the QR code the replacement drew for the user is shown and shared as a PNG file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyQRTest {

	/** The text a QR code picture holds. */
	private static String read(Bitmap qr) throws Exception {
		// Copies the bitmap's ARGB pixels row by row, with the stride equal to the width, into the
		// array ZXing's RGBLuminanceSource expects.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		// HybridBinarizer turns the luminance into black and white for QRCodeReader; decode throws
		// if no code is found, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void theUsersQrCodeIsShownAndSharedAsAPngFile() throws Exception {
		String[] account = MyAccountTest.newAccount();
		// an app that takes shared pictures is installed
		Robolectric.setupContentProvider(RegisterActivityTest.MediaScanner.class, MediaStore.AUTHORITY);
		ComponentName target = new ComponentName("com.example.share", "com.example.share.Send");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("image/*");
		shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(target);
		shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(target, filter);

		MyQRActivity qr = (MyQRActivity) MyAccountTest.open(MyAccountTest.myAccount(account[1]), MyAccountActivity.INDEX_MY_QR);
		ImageView image = (ImageView) qr.findViewById(R.id.my_qr_image);
		// Waits until the image has been loaded before its drawable is read.
		MyAccountTest.loaded(image);
		assertEquals(account[0], read(((BitmapDrawable) image.getDrawable()).getBitmap()));

		// the share item lists the app; choosing it hands over the PNG file
		assertTrue(qr.menuShare.isVisible());
		// A plain MenuBuilder submenu lets the action provider fill its entries outside a real
		// action bar.
		SubMenu share = new MenuBuilder(qr).addSubMenu(R.string.share);
		qr.menuShare.getActionProvider().onPrepareSubMenu(share);
		// Item id 0 is the first entry, here the only registered app.
		share.performIdentifierAction(0, 0);
		Intent sent = shadowOf(qr).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The intent is aimed at the registered app itself, so no chooser is involved.
		assertEquals(target, sent.getComponent());
		Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(file.getPath().endsWith(".png"));
		// The path is read as a plain file, so it must exist on disk.
		FileInputStream in = new FileInputStream(file.getPath());
		Bitmap shared = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(account[0], read(shared));
	}
}
