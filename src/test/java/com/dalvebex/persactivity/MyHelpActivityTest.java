/*
 * Drives MyHelpActivity to check that a car brand and photos added by camera or gallery survive a
 * save and a fresh launch, and that a pending camera result still lands after the activity is
 * recreated. Each test starts from preferences cleared in setUp, so nothing saved by an earlier
 * test is restored. addPhoto chains the click, the chooser item and the returned result that each
 * photo step needs. The child count of the photo strip is the main thing checked.
 */
package com.dalvebex.persactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.example.traffic906.Host;
import com.example.traffic906.R;
import com.example.traffic906.ShowBigImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My car (MyHelpActivity): brand and photos, kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class MyHelpActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// initPreferences runs on the Robolectric application before clearAllConfig, so the clear
		// acts on the store the activity will read.
		KBSpreferences.initPreferences(RuntimeEnvironment.getApplication());
		KBSpreferences.clearAllConfig();
	}

	/** Taps the camera button, picks "相机" (0) or "本地" (1) and answers the started screen. */
	private static Intent addPhoto(MyHelpActivity car, int item, int resultCode, Intent data) {
		car.findViewById(R.id.get_camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// getNextStartedActivityForResult takes the oldest queued start, so each call returns this
		// photo's intent; the same intent goes back into receiveResult so the activity sees its
		// own request code.
		ShadowActivity.IntentForResult started = shadowOf(car).getNextStartedActivityForResult();
		shadowOf(car).receiveResult(started.intent, resultCode, data);
		return started.intent;
	}

	@Test
	public void brandAndPhotosAreSavedAndRestored() throws Exception {
		MyHelpActivity car = Robolectric.buildActivity(MyHelpActivity.class).setup().get();
		ViewGroup photos = car.findViewById(R.id.mLinearLayout);
		car.findViewById(R.id.relayout_community).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(car).getNextStartedActivityForResult();
		// The brand reply below is built by hand with result code 11 and a carname extra, so no
		// brand list screen is run.
		assertEquals(13, pick.requestCode);
		shadowOf(car).receiveResult(pick.intent, 11, new Intent().putExtra("carname", "大众"));

		// A cancelled capture adds nothing, yet the strip already has one child, so the count is 1
		// rather than 0.
		Intent camera = addPhoto(car, 0, Activity.RESULT_CANCELED, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(1, photos.getChildCount());
		addPhoto(car, 0, Activity.RESULT_OK, null);
		Intent gallery = addPhoto(car, 1, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/DCIM/car2.jpg")));
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// 3 is the one child present before any photo plus the camera and gallery photos; child 0
		// is not a photo, so the clicks below use indices 1 and 2.
		assertEquals(3, photos.getChildCount());

		// first photo: delete; second: big image
		((ViewGroup) photos.getChildAt(1)).getChildAt(0).performClick();
		// The negative button deletes, but only by hiding: the strip keeps its three children and
		// child 1 turns GONE.
		Host.tapDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(View.GONE, photos.getChildAt(1).getVisibility());
		((ViewGroup) photos.getChildAt(2)).getChildAt(0).performClick();
		// The positive button on the gallery photo opens the big image screen with the photo's Uri
		// as its filePath string.
		Host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		Intent big = shadowOf(car).getNextStartedActivity();
		assertEquals(ShowBigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals("file:///sdcard/DCIM/car2.jpg", big.getStringExtra("filePath"));

		car.findViewById(R.id.save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Saving toasts and finishes the screen in the same click, with no wait.
		assertTrue(car.isFinishing());
		assertEquals("大众", KBConfig.getLoginCarType());
		// Only the surviving gallery photo is stored, so the deleted camera photo leaves nothing
		// in the saved car data.
		assertEquals("file:///sdcard/DCIM/car2.jpg", KBConfig.getLoginCarData());

		MyHelpActivity again = Robolectric.buildActivity(MyHelpActivity.class).setup().get();
		assertEquals("大众", ((TextView) again.findViewById(R.id.txt_addresscom)).getText().toString());
		// 2 is the fixed first child plus the one saved photo, read back from preferences by the
		// new instance.
		assertEquals(2, ((ViewGroup) again.findViewById(R.id.mLinearLayout)).getChildCount());
	}

	@Test
	public void cameraPhotoArrivesAfterTheScreenWasRecreated() throws Exception {
		ActivityController<MyHelpActivity> controller = Robolectric.buildActivity(MyHelpActivity.class).setup();
		controller.get().findViewById(R.id.get_camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// recreate rebuilds the activity, so the camera result reaches a new instance; it still
		// shows the photo (2 children), so the capture target must survive recreation.
		MyHelpActivity car = controller.recreate().get();
		shadowOf(car).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(2, ((ViewGroup) car.findViewById(R.id.mLinearLayout)).getChildCount());
	}
}
