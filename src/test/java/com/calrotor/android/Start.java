/*
 * Starts a stub server on the fixed port 8089 from the store data file and launches MainActivity
 * through Robolectric. It lets the main looper run so the app's startup requests can come back,
 * then draws the window's decor view into a PNG and prints each non-empty text on screen. Unlike
 * AppTest, it stores no bootstrap. The server is stopped in finally, so a failure in the launch or
 * the drawing still frees the port.
 */
package com.calrotor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calrotor.android.activities.MainActivity;
import com.calrotor.android.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the stub server where the app's setting points, then MainActivity as
 * the host launches it; saves what the screen shows and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(8089, "stubs/data/store.json");
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Fifty rounds of idleFor(100 ms) advance the looper clock by 5 seconds in all, while
			// the 20 ms real sleeps (1 second in total) give background request threads time to
			// answer.
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			View decor = activity.getWindow().getDecorView();
			// createBitmap throws IllegalArgumentException for a zero width or height, so this
			// needs the decor view already laid out by setup().
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			new File("target/screenshots").mkdirs();
			FileOutputStream out = new FileOutputStream("target/screenshots/start.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			List<String> texts = new ArrayList<String>();
			// collect walks depth-first and skips views not shown and TextViews with empty text,
			// so texts print in layout order.
			AppTest.collect(decor, texts);
			System.out.println("Screen saved as target/screenshots/start.png; it shows:");
			for (String t : texts) System.out.println("  " + t);
		} finally {
			server.stop();
		}
	}
}
