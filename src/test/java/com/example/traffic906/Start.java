/*
 * Runs the app's launcher activity under Robolectric as a standalone program. main runs this class
 * through JUnit, prints each failure's trace, and exits with 0 on success or 1 otherwise. The
 * single test enables GPS, starts MainActivity, feeds in two location readings and lets the main
 * looper drain. It then prints every visible text and saves a PNG of the whole window. The GPS
 * status shadow, a 360x640dp xhdpi screen and native graphics mode give the drawing real pixels.
 */
package com.example.traffic906;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches the launcher activity (MainActivity, with BaseApplication) in its host,
 * Robolectric, against the stand-in server, gives it GPS fixes, prints the texts on the screen and
 * writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.GpsStatusShadow.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Host.setUp();
		LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// GPS is enabled before MainActivity is built, so the activity finds the provider on as it
		// starts.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Two seconds of looper time let delayed startup work run before the first location
		// reading arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// two fixes along a road: the map follows, and its moves load the server's markers
		for (double latitude : new double[] {26.0845, 26.0865}) {
			// Each reading lies 0.002 degrees of latitude north of the previous one, at a fixed
			// longitude. Both timestamps are set from the current clocks, so each reading carries
			// a current time.
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(119.3025);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(locationManager).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// Thirty rounds of idling with 100 ms real sleeps, about 3 s in all, let work done on
		// background threads post back to the main looper and run.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		// The bitmap matches the decor view's laid-out size, so draw covers the whole window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws. Any earlier
		// start.png is overwritten.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	/**
	 * Walks the view tree depth-first in child order and prints each non-empty text. A view that
	 * is not VISIBLE is skipped together with its whole subtree, so hidden panels print nothing.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
