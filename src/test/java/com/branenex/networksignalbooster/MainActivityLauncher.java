/*
 * Launches MainActivity under Robolectric with native graphics so the views really render, lets
 * the main looper run its queued work, then writes a PNG screenshot to target/screen.png and
 * prints the status text.
 */
package com.branenex.networksignalbooster;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches the app under Robolectric, saves the screen to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityLauncher {
	@Test
	public void launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks posted during setup, such as the banner's load result, so the screenshot
		// shows the screen after they have taken effect.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap screen = InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Status: " + ((TextView) activity.findViewById(R.id.text)).getText());
	}
}
