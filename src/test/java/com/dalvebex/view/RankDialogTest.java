/*
 * Shows RankDialog on a 360x640dp xhdpi screen and checks that two tab labels are at least one
 * text line tall. The screen size is first written into BaseApplication's static width and height.
 * @After sets both back to zero, because these statics would otherwise carry into later tests.
 */
package com.dalvebex.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.example.traffic906.BaseApplication;
import com.example.traffic906.Host;
import com.example.traffic906.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ranking dialog's layout (RankDialog), sized from a 750x1334 design by the screen. */
@RunWith(RobolectricTestRunner.class)
public class RankDialogTest {

	@After
	public void forgetTheScreen() {
		BaseApplication.setMywidth(0);
		BaseApplication.setMyheigh(0);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theTabLabelsFitInTheirTabs() throws Exception {
		Host.setUp();
		Activity map = Robolectric.buildActivity(Activity.class).setup().get();
		// the screen size as MainActivity keeps it
		DisplayMetrics screen = map.getResources().getDisplayMetrics();
		// At xhdpi the 360x640dp qualifier gives a width of 720 pixels, twice the dp width, and
		// these pixel values go into the statics.
		BaseApplication.setMywidth(screen.widthPixels);
		BaseApplication.setMyheigh(screen.heightPixels);
		RankDialog dialog = new RankDialog(map, R.style.MyDialog, null, new Handler());
		dialog.show();
		// The main looper is idled so the layout passes run and the labels have measured heights.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] {R.id.txt_pdibi, R.id.send_txt}) {
			TextView tab = dialog.findViewById(id);
			// A height below one line means the label is clipped; the failure message prints both
			// numbers.
			assertTrue(tab.getText() + " is cut: " + tab.getHeight() + " px for a line of " + tab.getLineHeight(),
					tab.getHeight() >= tab.getLineHeight());
		}
	}
}
