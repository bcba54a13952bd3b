/*
 * A member posts a message with two photos, the forum opens, and a tap on the second thumbnail of
 * the first row starts the photo screen with both file names. Built from that intent, the screen
 * opens on the second photo with the counter at "2/2". The counter follows a page change, and a
 * tap on a photo finishes the screen.
 */
package com.example.traffic906;

import static com.example.traffic906.LuntActivityTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvebex.view.JazzyViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import station.StationServer;

/** A post's photos (ImageViewPaperActivity), opened from a thumbnail in the forum. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewPaperActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void photosOpenAtTheTappedOneAndCount() throws Exception {
		StationServer.addUser("13900000002", "secret", "小李");
		// The pic field joins the file names with "|"; the forum shows one thumbnail for each
		// name.
		Host.asMember("13900000002", "UpBbs", "msg", "堵在桥上", "pic", "road1.jpg|road2.jpg");
		LuntActivity forum = LuntActivityTest.open();
		// Row 0 is expected to hold the post just made.
		ViewGroup thumbnails = row((PullToRefreshListView) forum.findViewById(R.id.list_lunt), 0)
				.findViewById(R.id.layout_hscr);
		assertEquals(2, thumbnails.getChildCount());
		thumbnails.getChildAt(1).performClick();
		Intent intent = shadowOf(forum).getNextStartedActivity();
		// The whole intent is handed to the photo screen unchanged, so whatever else it carries
		// opens the pager at the tapped photo.
		assertArrayEquals(new String[] {"road1.jpg", "road2.jpg"}, intent.getStringArrayExtra("filePath"));

		ImageViewPaperActivity photos = Robolectric.buildActivity(ImageViewPaperActivity.class, intent).setup().get();
		TextView index = photos.findViewById(R.id.txt_index);
		JazzyViewPager pager = photos.findViewById(R.id.index_product_images_container);
		assertEquals("2/2", index.getText().toString());
		// The counter is 1-based: page index 1 shows as "2/2".
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1/2", index.getText().toString());

		// A tap on the view of page 0, the photo itself, closes the screen.
		pager.findViewFromObject(0).performClick();
		assertTrue(photos.isFinishing());
	}
}
