/*
 * Exercises the profile editor UserActivity against the test server: nickname, sex, birthday,
 * plate region picked in ShortNameList, plate, phone, address, and an avatar from camera plus
 * crop. After saving, the member is fetched from the server with GetMember, so the test checks
 * what was stored and not only what the screen shows. setUp signs in a member and writes its phone
 * to KBConfig; the second test expects that phone in the phone field. The third test checks that
 * the camera's output Uri survives recreation of the activity.
 */
package com.dalvebex.persactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.httputil.PostTools;
import com.dalvebex.util.DensityUtil;
import com.example.traffic906.BaseApplication;
import com.example.traffic906.Host;
import com.example.traffic906.PersonActivity;
import com.example.traffic906.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/** The profile (UserActivity) with ShortNameList for the plate's region. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

	private static final String TEL = "13100000009";
	private BaseApplication app;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = Host.signIn(TEL, "pw", "小吴");
		KBSpreferences.initPreferences(app);
		KBConfig.setLoginUser(TEL);
	}

	private static void type(UserActivity profile, String plate, String phone) {
		((EditText) profile.findViewById(R.id.edit_chepai_user)).setText(plate);
		((EditText) profile.findViewById(R.id.edit_phone_user)).setText(phone);
		((EditText) profile.findViewById(R.id.edit_addr)).setText("福州市晋安区福新路3号");
		// Each call writes the same address and presses save, so every call is a full save
		// attempt.
		profile.findViewById(R.id.save_address).performClick();
	}

	/** The member as the server keeps it. */
	private static JSONObject member() throws Exception {
		// The member is read with the token the server holds for TEL, taking the first object of
		// the info array.
		return new JSONObject(PostTools.getAllPostResult(BaseApplication.HTTPURL + "action=GetMember&telephone=" + TEL
				+ "&token=" + StationServer.token(TEL))).getJSONArray("info").getJSONObject(0);
	}

	@Test
	public void profileWithAvatarReachesTheServer() throws Exception {
		UserActivity profile = Robolectric.buildActivity(UserActivity.class).setup().get();
		((EditText) profile.findViewById(R.id.edit_nickname)).setText("吴师傅");
		profile.findViewById(R.id.radioFemale).performClick();
		profile.findViewById(R.id.relayout_birthdayt).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 4 gives May and the label reads 1990-05-06.
		date.updateDate(1990, 4, 6);
		Host.tapDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1990-05-06", ((TextView) profile.findViewById(R.id.my_birthday)).getText().toString());

		profile.findViewById(R.id.layout_txt).performClick();
		Intent region = shadowOf(profile).getNextStartedActivityForResult().intent;
		// The screen passes its current region as select_short_name; that is also the prefix used
		// when no region is picked.
		assertEquals("闽", region.getCharSequenceExtra("select_short_name").toString());
		ShortNameList names = Robolectric.buildActivity(ShortNameList.class, region).setup().get();
		GridView grid = names.findViewById(R.id.gv_1);
		// Grid position 25 is the region that the assertion below expects.
		shadowOf(grid).performItemClick(25);
		shadowOf(profile).receiveResult(region, shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
		assertEquals("粤", ((TextView) profile.findViewById(R.id.chepai_sz)).getText().toString());

		// avatar: camera, then the crop's picture
		profile.findViewById(R.id.image_face).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		// The camera answers with no data, and the screen starts the crop itself.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap face = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		face.eraseColor(0xff3366cc);
		// The crop returns a solid 320x320 bitmap in the data extra, and that bitmap becomes the
		// uploaded avatar.
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));

		type(profile, "B1234", "13100000009");
		// A 5-character plate is refused with a toast; 6 characters are required.
		assertEquals("请输入6位车牌号", ShadowToast.getTextOfLatestToast());
		type(profile, "B12345", "13100000009");
		Host.waitFor(profile::isFinishing);
		// A successful save finishes the profile with result code 23.
		assertEquals(23, shadowOf(profile).getResultCode());

		JSONObject member = member();
		assertEquals("吴师傅", member.getString("nickname"));
		// Choosing radioFemale is stored as sex "2".
		assertEquals("2", member.getString("sex"));
		assertEquals("1990-05-06", member.getString("birthday"));
		// The picked region is joined in front of the typed plate.
		assertEquals("粤B12345", member.getString("PlateNumber"));
		assertEquals("13100000009", member.getString("Phone"));
		assertEquals("福州市晋安区福新路3号", member.getString("Address"));
		String photo = member.getString("photo");
		// The stored photo name is face, 14 digits and .jpg; the file is then fetched under the
		// member's phone folder and must answer 200.
		assertTrue(photo.matches("face\\d{14}\\.jpg"));
		HttpURLConnection avatar = (HttpURLConnection) new URL(DensityUtil.IMAGE_URL + TEL + "/" + photo).openConnection();
		assertEquals(200, avatar.getResponseCode());

		// the hub reloads the member; the shop then asks for nothing more
		PersonActivity hub = Robolectric.buildActivity(PersonActivity.class).setup().get();
		Host.waitFor(() -> photo.equals(app.getUserData().getPhoto()));
		assertEquals("粤B12345", ((TextView) hub.findViewById(R.id.txt_chepai)).getText().toString());
		int dialogs = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(DuMoneyStroreActivity.class).setup();
		// An unchanged dialog count shows that the shop opens no dialog once the profile is
		// complete.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void phoneAndNameChecksThenSaveWithoutAvatar() throws Exception {
		UserActivity profile = Robolectric.buildActivity(UserActivity.class).setup().get();
		assertEquals(TEL, ((EditText) profile.findViewById(R.id.edit_phone_user)).getText().toString());
		((TextView) profile.findViewById(R.id.my_birthday)).setText("1985-01-02");
		// A 10-digit phone is refused with a toast.
		type(profile, "A88888", "1310000000");
		assertEquals("请填写11位手机号", ShadowToast.getTextOfLatestToast());
		((EditText) profile.findViewById(R.id.edit_nickname)).setText("");
		// An empty nickname is refused with a toast.
		type(profile, "A88888", TEL);
		assertEquals("请填写您的昵称", ShadowToast.getTextOfLatestToast());
		((EditText) profile.findViewById(R.id.edit_nickname)).setText("小吴");
		type(profile, "A88888", TEL);
		Host.waitFor(profile::isFinishing);
		assertEquals("更新完成", ShadowToast.getTextOfLatestToast());
		// No region was picked, so the screen's default prefix is prepended to the plate.
		assertEquals("闽A88888", member().getString("PlateNumber"));
		assertEquals("闽A88888", app.getUserData().getPlateNumber());
	}

	@Test
	public void cameraPictureGoesToTheCropAfterTheScreenWasRecreated() throws Exception {
		ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
		controller.get().findViewById(R.id.image_face).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		UserActivity profile = controller.recreate().get();
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		// The crop's data must equal the Uri the camera was told to write to, even though a new
		// instance received the result.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
	}
}
