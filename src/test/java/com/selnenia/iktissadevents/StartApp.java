package com.selnenia.iktissadevents;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches SplashActivity as the launcher does, against the
 * replacement server, follows it to the next screen, prints that screen's text and draws it to
 * target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = AppDriver.launch();
		File png = new File("target/start/screen.png");
		AppDriver.screenshot(screen, png);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Shows: " + AppDriver.shownText(screen));
		System.out.println("Drawn to " + png.getAbsolutePath());
	}
}
