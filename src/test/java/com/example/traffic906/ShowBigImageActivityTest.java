/*
 * Opens ShowBigImageActivity on a picture URL from the server. It checks that the picture loads
 * into the image view and that tapping the image finishes the activity.
 */
package com.example.traffic906;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dalvebex.util.DensityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowBigImageActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void showsTheServersPictureAndATapCloses() throws Exception {
		Intent intent = new Intent().putExtra("filePath", DensityUtil.IMAGEPUBLIC_URL + "event2.png");
		ShowBigImageActivity activity = Robolectric.buildActivity(ShowBigImageActivity.class, intent).setup().get();
		ImageView image = activity.findViewById(R.id.image_all);
		// Waits for a real bitmap: a width above 1 pixel excludes an empty or 1-pixel drawable
		// shown before the download ends.
		Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 1);
		image.performClick();
		assertTrue(activity.isFinishing());
	}
}
