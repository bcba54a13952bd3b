/*
 * Covers writing a forum post. Photos are inserted into the media store, picked in
 * SelectPictureActivity, attached in WriteActivity and sent; the server's stored post is then
 * checked for its text and picture names. writerWith chains sign-in, photos, writer and picker,
 * and feeds the picker's own result code and intent back to the writer. Other tests cover a
 * visitor or empty post being refused, a removed thumbnail being left out, an upload sent again
 * after FTP was off, and a deleted photo leaving a text-only post.
 */
package com.example.traffic906;

import static com.example.traffic906.LuntActivityTest.posts;
import static com.example.traffic906.LuntActivityTest.row;
import static com.example.traffic906.LuntActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvebex.persactivity.MyFriendActivityTest;
import com.dalvebex.util.DensityUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/** Writing a post (WriteActivity) with pictures picked in SelectPictureActivity. */
@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {

	static final String WANG = "13900000001";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** Photos taken with the phone's camera, as the media store lists them. */
	static void photos(int count) throws Exception {
		// Each photo is inserted as a DCIM/Camera row, then a solid 1200x900 JPEG is written at
		// the path the store reports. Hues step by a quarter, so photos 0 and 4 share a colour.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < count; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			BufferedImage image = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
			Graphics paint = image.getGraphics();
			paint.setColor(Color.getHSBColor(i / 4f, 0.6f, 0.9f));
			paint.fillRect(0, 0, 1200, 900);
			// The DATA column gives the file path the store assigned. Creating the parent folders
			// and writing there makes the file exist where the store lists it.
			try (Cursor row = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
				row.moveToNext();
				File file = new File(row.getString(0));
				file.getParentFile().mkdirs();
				ImageIO.write(image, "jpg", file);
			}
		}
	}

	/** A member's writer with the phone's first n photos picked. */
	static WriteActivity writerWith(int n) throws Exception {
		Host.signIn(WANG, "secret", "老王");
		photos(n);
		WriteActivity writer = Robolectric.buildActivity(WriteActivity.class).setup().get();
		// get_camera1 opens the picker, and the started intent is then used to build
		// SelectPictureActivity directly.
		writer.findViewById(R.id.get_camera1).performClick();
		Intent pick = shadowOf(writer).getNextStartedActivity();
		SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, pick).setup().get();
		// Clicks grid items 0 to n-1, picking the first n photos in grid order.
		for (int i = 0; i < n; i++) {
			((GridView) picker.findViewById(R.id.gridview)).performItemClick(null, i, i);
		}
		picker.findViewById(R.id.btn_ok).performClick();
		// Returns the picker's own result code and intent to the writer, as if the picker had
		// finished normally.
		shadowOf(writer).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return writer;
	}

	@Test
	public void writeAPostWithTwoPictures() throws Exception {
		Host.signIn(WANG, "secret", "老王");
		photos(3);
		LuntActivity forum = LuntActivityTest.open();
		forum.findViewById(R.id.image_add).performClick();
		Intent write = shadowOf(forum).getNextStartedActivity();
		WriteActivity writer = Robolectric.buildActivity(WriteActivity.class, write).setup().get();

		writer.findViewById(R.id.get_camera1).performClick();
		Intent pick = shadowOf(writer).getNextStartedActivity();
		// The writer lets the picker take up to 6 pictures per post.
		assertEquals(6, pick.getIntExtra("intent_max_num", 0));
		SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, pick).setup().get();
		GridView grid = picker.findViewById(R.id.gridview);
		// Picks grid items 0 and 2 of the three photos, leaving the middle one out.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		picker.findViewById(R.id.btn_ok).performClick();
		shadowOf(writer).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Two picked pictures give three children, so the thumbnail strip holds one child beyond
		// the pictures.
		assertEquals(3, ((ViewGroup) writer.findViewById(R.id.hscroolview)).getChildCount());

		((EditText) writer.findViewById(R.id.edit_data)).setText("鼓岭的路通了");
		writer.findViewById(R.id.save_address).performClick();
		Host.waitFor(writer::isFinishing);
		// A successful send finishes the writer with result code 10. The forum then receives that
		// code, and its list shows the new post.
		assertEquals(10, shadowOf(writer).getResultCode());

		shadowOf(forum).receiveResult(write, 10, null);
		PullToRefreshListView list = forum.findViewById(R.id.list_lunt);
		Host.waitFor(() -> posts(list) == 1);
		assertEquals("鼓岭的路通了", text(row(list, 0), R.id.txt_comdata));
		assertEquals(2, ((ViewGroup) row(list, 0).findViewById(R.id.layout_hscr)).getChildCount());
		// Picture names are stored in one field joined by "|". Each name must be served from
		// IMAGE_URLCOM with a non-empty body.
		String[] pictures = LuntActivityTest.serverPost(WANG, 0).getPic().split("\\|");
		assertEquals(2, pictures.length);
		for (String name : pictures) {
			try (InputStream in = new URL(DensityUtil.IMAGE_URLCOM + name).openStream()) {
				assertTrue(name, in.readAllBytes().length > 0);
			}
		}

		// The same post, with its two pictures, also shows in the member's own list in
		// MyFriendActivity.
		ListView mine = MyFriendActivityTest.open().findViewById(R.id.list_myplay);
		Host.waitFor(() -> mine.getAdapter().getCount() == 1);
		View row = mine.getAdapter().getView(0, null, mine);
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.layout_hscr)).getChildCount());
	}

	@Test
	public void anEmptyPostOrAVisitorsPostIsStopped() throws Exception {
		// Built with no sign-in, the writer refuses to send and starts LoginActivity instead.
		WriteActivity writer = Robolectric.buildActivity(WriteActivity.class).setup().get();
		((EditText) writer.findViewById(R.id.edit_data)).setText("有人一起去鼓岭吗");
		writer.findViewById(R.id.save_address).performClick();
		assertEquals("您还未登录,请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(writer).getNextStartedActivity().getComponent().getClassName());

		Host.signIn(WANG, "secret", "老王");
		((EditText) writer.findViewById(R.id.edit_data)).setText("");
		// After signing in, empty text is refused with a toast and the writer stays open. The
		// server's first page of posts is still empty.
		writer.findViewById(R.id.save_address).performClick();
		assertEquals("请输入内容,谢谢~", ShadowToast.getTextOfLatestToast());
		assertFalse(writer.isFinishing());
		assertEquals(0, new JSONObject(Host.asMember(WANG, "GetBBS", "page", "0")).getJSONArray("info").length());
	}

	@Test
	public void aRemovedPictureIsNotSent() throws Exception {
		WriteActivity writer = writerWith(2);
		ViewGroup thumbnails = writer.findViewById(R.id.hscroolview);
		((ViewGroup) thumbnails.getChildAt(1)).getChildAt(0).performClick();
		// Tapping the second thumbnail's image raises a dialog, and its negative button removes
		// the picture. The thumbnail is hidden with GONE rather than taken out of the strip.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, thumbnails.getChildAt(1).getVisibility());

		((EditText) writer.findViewById(R.id.edit_data)).setText("只留一张");
		writer.findViewById(R.id.save_address).performClick();
		Host.waitFor(writer::isFinishing);
		String pictures = LuntActivityTest.serverPost(WANG, 0).getPic();
		// Only one name remains: 14 digits followed by 1.jpg, with no "|" separator.
		assertTrue(pictures, pictures.matches("\\d{14}1\\.jpg"));
	}

	@Test
	public void aFailedUploadIsSentAgainWholeAndOnce() throws Exception {
		WriteActivity writer = writerWith(2);
		((EditText) writer.findViewById(R.id.edit_data)).setText("再试一次");
		// With FTP serving off, the upload fails and the failure toast appears. The writer stays
		// open, so the same button can send again.
		StationServer.ftpServing(false);
		writer.findViewById(R.id.save_address).performClick();
		Host.waitFor(() -> "图片发送失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		StationServer.ftpServing(true);
		writer.findViewById(R.id.save_address).performClick();
		Host.waitFor(writer::isFinishing);
		// Exactly two names after the second attempt means each picture was stored once, with no
		// duplicate from the failed attempt.
		String[] pictures = LuntActivityTest.serverPost(WANG, 0).getPic().split("\\|");
		assertEquals(2, pictures.length);
		for (String name : pictures) {
			try (InputStream in = new URL(DensityUtil.IMAGE_URLCOM + name).openStream()) {
				assertTrue(name, in.readAllBytes().length > 0);
			}
		}
	}

	@Test
	public void aPictureGoneFromThePhoneLeavesTheTextToPost() throws Exception {
		WriteActivity writer = writerWith(1);
		// Deletes every photo file the media store lists after picking, so the picked file no
		// longer exists when the writer sends.
		try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			while (rows.moveToNext()) {
				assertTrue(new File(rows.getString(0)).delete());
			}
		}
		((EditText) writer.findViewById(R.id.edit_data)).setText("图没了,字还在");
		writer.findViewById(R.id.save_address).performClick();
		Host.waitFor(writer::isFinishing);
		assertEquals("图没了,字还在", LuntActivityTest.serverPost(WANG, 0).getContent());
		// The post still goes through with its text and an empty picture field.
		assertEquals("", LuntActivityTest.serverPost(WANG, 0).getPic());
	}
}
