/*
 * Checks the camera list screen for a signed-in member. Rows pair each known device with the
 * server's camera record and show its name, watch count, txt_zangnum count and a snapshot fetched
 * in the background; offline devices get a marked name. Clicking a row off wifi first asks for
 * confirmation, while tapping a snapshot on wifi opens CameraActivity at once. Both paths pass the
 * camera's server id as a string, and the row helpers read through the adapter shifted by one for
 * the pull-to-refresh header.
 */
package com.example.traffic906;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The road cameras: the list (EZVIZ devices matched with the server's cameras) and watching one. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	private VideoActivity video;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	private ListView rows() {
		return ((PullToRefreshListView) video.findViewById(R.id.list_video)).getRefreshableView();
	}

	/** The shown row of the camera at the adapter's index (the list's position 0 is the pull header). */
	private View row(int index) {
		// Adds 1 for the header, so row(0) is adapter position 1. Passing no recycled view builds
		// a fresh row that shows the adapter's current data.
		return rows().getAdapter().getView(index + 1, null, rows());
	}

	private String rowText(int index, int id) {
		return ((TextView) row(index).findViewById(id)).getText().toString();
	}

	private void open() throws Exception {
		video = Robolectric.buildActivity(VideoActivity.class).setup().get();
	}

	/**
	 * The adapter count is the camera count plus 2, so three cameras give 5. Waiting for that
	 * count makes sure the list has finished loading.
	 */
	private void openSignedIn(int cameras) throws Exception {
		Host.signIn("13900000001", "pw", "老王");
		open();
		Host.waitFor(() -> rows().getAdapter() != null && rows().getAdapter().getCount() == cameras + 2);
	}

	@Test
	public void camerasNeedALogin() throws Exception {
		open();
		// Without a sign-in the screen only shows this toast, and no list load is awaited.
		assertEquals("您需要登录才能看到视频列表", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listShowsTheAccountsCamerasWithTheServersCounts() throws Exception {
		openSignedIn(3);
		assertEquals("五四路口", rowText(0, R.id.camera_name_tv));
		assertEquals("128", rowText(0, R.id.txt_watchnum));
		assertEquals("16", rowText(0, R.id.txt_zangnum));
		assertEquals("八一七中路", rowText(1, R.id.camera_name_tv));
		assertEquals("福州火车站(设备未在线)", rowText(2, R.id.camera_name_tv));
		// the online camera's snapshot (160x90), fetched in the background, shows in the list as it stands
		Host.waitFor(() -> {
			// getChildAt(1) is the first camera's on-screen row, one past the header. The
			// 160-pixel width tells the fetched snapshot apart from any default image.
			Drawable shown = ((ImageView) rows().getChildAt(1).findViewById(R.id.item_icon)).getDrawable();
			return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 160;
		});
		// that row, scrolled away and reused for the offline camera (no snapshot), drops the snapshot
		View reused = rows().getAdapter().getView(3, rows().getChildAt(1), rows());
		// Adapter position 3 is the third camera, which is offline. Passing the old row in as the
		// recycled view must reset its icon to default_image instead of keeping the first camera's
		// snapshot.
		assertEquals(R.drawable.default_image,
				shadowOf(((ImageView) reused.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rowsAreTheKnownDevicesInTheirOrderMatchedBySerial() throws Exception {
		BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
		// Sets three devices: C00000003 offline, C00000099 with no server camera, and C00000001
		// online. Only devices that match a server camera become rows, in this order, so two rows
		// show and the offline one comes first.
		application.setmListCamera(Arrays.asList(device("C00000003", 0), device("C00000099", 1),
				device("C00000001", 1)));
		openSignedIn(2);
		assertEquals("福州火车站(设备未在线)", rowText(0, R.id.camera_name_tv));
		assertEquals("五四路口", rowText(1, R.id.camera_name_tv));
	}

	private static CameraInfo device(String serial, int status) {
		CameraInfo camera = new CameraInfo();
		camera.setDeviceSerial(serial);
		// The camera id is "cam" plus the serial's last character, so C00000003 gives cam3.
		camera.setCameraId("cam" + serial.charAt(serial.length() - 1));
		camera.setCameraName(serial);
		camera.setStatus(status);
		return camera;
	}

	@Test
	public void watchingACameraOffWifiAsksFirstThenShowsItLive() throws Exception {
		openSignedIn(3);
		// Clicks list position 2, the second camera's row, passing that row's view. With no wifi
		// configured, the click raises the confirm dialog.
		rows().performItemClick(row(1), 2, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前非wifi网络,确定观看吗", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the confirm button's handler starts CameraActivity before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(video).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
		// The second camera's server id travels as the string "2" under cameraListdata.
		assertEquals("2", intent.getStringExtra("cameraListdata"));

		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		assertEquals("八一七中路", ((TextView) camera.findViewById(R.id.title)).getText().toString());
		// The watch count arrives in the background, so the test waits for the text to show 87
		// viewers. After that, the loading layout must be gone.
		Host.waitFor(() -> "87人观看".equals(((TextView) camera.findViewById(R.id.txt_desc)).getText().toString()));
		assertEquals(View.GONE, camera.findViewById(R.id.realplay_loading_ly).getVisibility());
	}

	@Test
	public void onWifiTheSnapshotOpensTheCameraAtOnce() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the active network as a connected wifi network, so no confirm dialog is raised.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		openSignedIn(3);
		// Taps the third camera's snapshot, which opens CameraActivity for server id 3. That
		// camera is offline, so the player shows the device-offline tip.
		row(2).findViewById(R.id.item_icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(video).getNextStartedActivity();
		assertEquals("3", intent.getStringExtra("cameraListdata"));
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("设备不在线", ((TextView) camera.findViewById(R.id.realplay_tip_tv)).getText().toString());
	}
}
