/*
 * Inserts one video into the media store, then checks that the grid screen lists it with its
 * length as minutes and seconds. Picking it must return RESULT_OK with the duration in
 * milliseconds and the file path the store assigned.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

	@Test
	public void theGridListsThePhonesVideosAndAPickReturnsIt() {
		ContentValues video = new ContentValues();
		video.put(MediaStore.Video.Media.DISPLAY_NAME, "road.mp4");
		video.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		video.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
		// 75000 ms is 75 s, that is 1 minute and 15 seconds, which the grid shows as "01:15".
		video.put(MediaStore.Video.Media.DURATION, 75000);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
		String path;
		// The DATA column holds the path the media store gave the new row; the result intent must
		// carry exactly this path.
		try (Cursor row = resolver.query(uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null)) {
			row.moveToNext();
			path = row.getString(0);
		}

		ImageGridActivity activity = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridView);
		// The inserted video is the only one in the store, so the grid has a single cell.
		assertEquals(1, grid.getAdapter().getCount());
		TextView length = grid.getAdapter().getView(0, null, grid).findViewById(R.id.chatting_length_iv);
		assertEquals("01:15", length.getText().toString());

		// A click at position 0, with no view and id 0, picks the first cell through the grid's
		// item listener.
		grid.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(75000, shadowOf(activity).getResultIntent().getIntExtra("dur", 0));
		assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("path"));
	}
}
