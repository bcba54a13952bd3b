/*
 * Edits the signed-in user's profile: onCreate fills the form from the application's UserData, and
 * a save click checks the fields and sends an UpdateMember request through HttpTask, whose reply
 * comes back in getResult. When a new face image has been chosen, the save first uploads that file
 * through FTPService, and mHandler sends the request only after the upload-success message, adding
 * the photo name. A face image arrives through a chain of activity results: the camera (100) or
 * gallery (20) result goes to startPhotoZoom, and the crop result (2) is written as a timestamped
 * JPEG in the app's files directory. imageface_path, imageface_name and sex are the shared state
 * those steps fill and the save and result code read, while fileUri survives recreation through
 * the saved instance state.
 */
package com.dalvebex.persactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.example.traffic906.BaseApplication;
import com.example.traffic906.R;
import com.example.traffic906.WriteActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.data.UserData;
import com.dalvebex.httputil.FTPService;
import com.dalvebex.httputil.HttpTask;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.util.GetPathFromUri4kitkat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends Activity implements View.OnClickListener,TaskProcessor{
	
	
	
	BaseApplication application;
	/**
	 * Stays empty until a cropped face has been written to disk; both the save click and getResult
	 * treat a non-empty value as a new photo to upload.
	 */
	String imageface_path="";
	/**
	 * Only the file name part of imageface_path, for example face plus a timestamp plus .jpg; this
	 * is what the server receives as photo and what UserData stores.
	 */
	String imageface_name="";
	CircularImage image_face;
	EditText edit_nickname,edit_addr,edit_chepai_user,edit_phone;
	RadioButton radioMale,radioFemale;
	String sex;  //1:男 2:女
	UserData userdata = new UserData();
	TextView txt_addresscom,chepai_sz,my_birthday;
	LinearLayout layout_txt;
	/**
	 * Hold the date picker's values; ShowDateDailog resets them to today each time it opens, so an
	 * earlier pick is not kept as the start date.
	 */
	private int mYear,mMonth,mDay;
	String birthdayStr = "";
	private View btn_cpsz;//车牌所在地
	RadioGroup radioButton_boy;
	Handler myHandle;
	private ProgressDialog ConnectProgressDialog; 
	/**
	 * Message codes that mHandler acts on; FTPService is built with this activity, and getHandler
	 * exposes mHandler as the place these codes land.
	 */
	private static final int FTP_UPLOADFILE_SUCCESS = 0x3;
	private static final int FTP_UPLOADFILE_FAILT = 0x4;
	private FTPService ftp;
	/**
	 * Camera output target, set just before the camera starts and read back when request 100
	 * returns.
	 */
	private Uri fileUri;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	public Handler getHandler() {
		return mHandler;
	}
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored first so a camera result delivered after recreation still knows where the image
		// was written.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		setContentView(R.layout.activity_user);
		DvAppUtil.initSystemBar(this);
		KBSpreferences.initPreferences(this);

		ConnectProgressDialog = new ProgressDialog(this);
		ConnectProgressDialog.setMessage("图片发送中.....");
		image_face = 		(CircularImage) findViewById(R.id.image_face);
		image_face.setVisibility(View.VISIBLE);
		image_face.setOnClickListener(this);
		edit_nickname = 	(EditText)findViewById(R.id.edit_nickname);
		edit_addr = 		(EditText)findViewById(R.id.edit_addr);
		radioButton_boy=	(RadioGroup)findViewById(R.id.radioButton_boy);
		radioMale =			(RadioButton)findViewById(R.id.radioMale);
		radioFemale =		(RadioButton)findViewById(R.id.radioFemale);
		txt_addresscom =	(TextView)findViewById(R.id.txt_addresscom);
		my_birthday =		(TextView)findViewById(R.id.my_birthday);
		layout_txt =		(LinearLayout)findViewById(R.id.layout_txt);
		chepai_sz =			(TextView)findViewById(R.id.chepai_sz);

		layout_txt.setOnClickListener(this);
		edit_chepai_user = (EditText)findViewById(R.id.edit_chepai_user);
		edit_phone = (EditText)findViewById(R.id.edit_phone_user);
		RelativeLayout car_del = (RelativeLayout)findViewById(R.id.car_del);
		car_del.setOnClickListener(this);
		RelativeLayout save_address = (RelativeLayout)findViewById(R.id.save_address);
		RelativeLayout relayout_community = (RelativeLayout)findViewById(R.id.relayout_community);
		RelativeLayout relayout_birthdayt = (RelativeLayout)findViewById(R.id.relayout_birthdayt);
		relayout_birthdayt.setOnClickListener(this);
		relayout_community.setOnClickListener(this);
		save_address.setOnClickListener(this);

		application = (BaseApplication) getApplicationContext();
		userdata = application.getUserData();

		if (userdata!=null) {
			// The stored plate is split into region and number: the first character goes to
			// chepai_sz and the rest to the edit field, so a 7-character plate shows 1 + 6
			// characters, which matches the 6-character check on save.
			if ((userdata.getPlateNumber()!=null)&&(userdata.getPlateNumber().length()!=0)) {
				chepai_sz.setText(userdata.getPlateNumber().substring(0, 1));
				edit_chepai_user.setText(userdata.getPlateNumber().substring(1));
			}
			// When no phone is stored, a non-WeChat login falls back to the application's
			// telephone; a WeChat login leaves the field empty.
			if ((application.getUserData().getPhone()!=null)&&(userdata.getPhone().length()!=0)) {
				edit_phone.setText(application.getUserData().getPhone());
			}else {
				if (!application.isWxLogin()) {
					edit_phone.setText(application.getTelephone());
				}
			}
			edit_nickname.setText(userdata.getNickname());
			txt_addresscom.setText(userdata.getCartype());
			my_birthday.setText(userdata.getBirthday());
			
			if (userdata.getSex().equals("1")) {
				radioMale.setChecked(true);
				radioFemale.setChecked(false);
			}else {
				radioMale.setChecked(false);
				radioFemale.setChecked(true);
			}
			// The photo URL is the image base URL, then the telephone, then a slash, then the
			// URL-encoded file name; for photo face1.jpg this gives IMAGE_URL + telephone +
			// "/face1.jpg". If encoding throws, the name part stays empty.
			if ((userdata.getPhoto()!=null)&&(userdata.getPhoto().length()!=0)) {
				String photoUrl = "";
				try {
					photoUrl = URLEncoder.encode(application.getUserData().getPhoto(), "UTF-8");
				}catch(Exception e) {}
				photoUrl = DensityUtil.IMAGE_URL+application.getTelephone()+"/"+photoUrl;
				ImageLoader.getInstance().displayImage(photoUrl, image_face);
			}
			// sex starts from the stored value, so a save that never touches the radio group sends
			// the stored value unchanged.
			sex = userdata.getSex();
			if (sex.equals("1")) {
				radioMale.setChecked(true);
				radioFemale.setChecked(false);
			}else if (sex.equals("2")) {
				radioMale.setChecked(false);
				radioFemale.setChecked(true);
			}
			if ((userdata.getAddress()!=null)&&(userdata.getAddress().length()!=0)) {
				edit_addr.setText(userdata.getAddress());
			}
		}
		// Maps the checked button to the server's codes, male to "1" and female to "2"; any other
		// id leaves sex as it was.
		radioButton_boy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {//添加按钮监听
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if (radioButtonId == R.id.radioMale) {
					sex = "1";
				}else if (radioButtonId == R.id.radioFemale) {
					sex = "2";
				}
			}
		}); 
	}
	@Override
	public void getResult(String result, int flag) {
		try {
			JSONObject jsobject = new JSONObject(result);
			String Result = jsobject.getString("result");
			if (Result.equals("0")) {
				Toast.makeText(UserActivity.this, "更新完成", Toast.LENGTH_LONG).show();
				Intent tent = getIntent();
				tent.putExtra("facepath", imageface_path);
				tent.putExtra("nickname", edit_nickname.getText().toString());
				userdata.setBirthday(my_birthday.getText().toString());
				userdata.setCartype(txt_addresscom.getText().toString());
				userdata.setNickname(edit_nickname.getText().toString());
				userdata.setPhone(edit_phone.getText().toString());
				// Region and number are joined the same way as in the request parameters, so the
				// local copy matches what was sent.
				userdata.setPlateNumber(chepai_sz.getText().toString()+edit_chepai_user.getText().toString());
				userdata.setAddress(edit_addr.getText().toString());
				// The photo name is replaced only when a new face was saved in this session;
				// otherwise the previous server name is kept.
				if (imageface_path.length()!=0) {
					userdata.setPhoto(imageface_name);
				}
				userdata.setSex(sex);
				application.setUser(userdata);
				KBConfig.setLoginCarType(userdata.getCartype());//保存车型到本地
			
				// The launching intent is reused as the result data, carrying the facepath and
				// nickname extras to the caller.
				setResult(23, tent);
				finish();
				
			}else {
				Toast.makeText(UserActivity.this, "更新失败", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(UserActivity.this, "更新失败", Toast.LENGTH_LONG).show();
		}

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept because the camera app may run long enough for this activity to be destroyed and
		// rebuilt.
		outState.putParcelable("fileUri", fileUri);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The car model picker answers with both request and result code 11, and its name fills
		// the car type field.
		if (requestCode == 11 && resultCode == 11) {		//获取车型号			
			String carname = data.getStringExtra("carname");
			txt_addresscom.setText(carname);
		}else {
			
		switch(requestCode) {
		// The plate region list started from layout_txt returns the chosen short_name, which
		// replaces the region shown before the number.
		case 40:
			chepai_sz.setText(data.getExtras().getString("short_name"));
			break;
		default:
			break;
			}

			// The image steps run only when the result was not cancelled, so a backed-out camera,
			// gallery or crop leaves the current face.
			if (resultCode != RESULT_CANCELED)
				switch (requestCode) {
				case 2:
					Bitmap photo = null;
					Bundle extras = data.getExtras();
					if (extras != null) {
						photo = extras.getParcelable("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The cropped bitmap, requested as 320 by 320 in startPhotoZoom, is
						// re-encoded as JPEG at quality 50 before it is written.
						photo.compress(Bitmap.CompressFormat.JPEG, 50, baos);
						byte[] bytes = baos.toByteArray();
						try {
							// The timestamp is precise to the second, so each crop gets its own
							// file name in the format face + yyyyMMddHHmmss + .jpg.
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");    
							Date curDate  = new Date(System.currentTimeMillis());
							String str = formatter.format(curDate); 
							String path = getFilesDir().getPath() + "/face"+str+".jpg";
							File file = new File(path);
							FileOutputStream fop = new FileOutputStream(file);
							if (!file.exists()) {  
								file.createNewFile();
							}  
							fop.write(bytes);
							fop.flush();
							fop.close();
							
							imageface_path = path;
							imageface_name = "face"+str+".jpg";
							ImageLoader.getInstance().displayImage("file:///" + path, image_face);
							Log.v("resTra", "file path = "+path);
						} catch (Exception e) {
							Toast.makeText(this, "头像保存失败", Toast.LENGTH_SHORT).show();
						} 
					}
					break;
				// The camera wrote its full-size image to fileUri, which was set just before
				// launch and is kept in the saved instance state. That file goes to the crop
				// step, so the face image is only ever stored from the request code 2 result.
				case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
					if (Activity.RESULT_OK == resultCode) {
						Log.v("res", "CAPTURE_IMAGE");
						Log.v("res url = ", fileUri.getPath());
						File file = new File(fileUri.getPath());
						startPhotoZoom(file);
					}


					break;
				// Gallery pick: the chosen content URI is turned into a file path so the crop step
				// can be given a File.
				case 20:
					if (Activity.RESULT_OK != resultCode) {
						break;
					}
					Uri uri = data.getData();

					String[] proj = { MediaStore.Images.Media.DATA };

					// 好像是android多媒体数据库的封装接口，具体的看Android文档
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = 0;
					try {
						// 按我个人理解 这个是获得用户选择的图片的索引值
						column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					} catch (Exception e) {
						// A URI whose query has no DATA column is treated as a non-image choice,
						// and the method returns without cropping.
						Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
						return;
					}
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径
					String path = "";
					// On KitKat and later the path is resolved from the URI by
					// GetPathFromUri4kitkat; earlier versions read the DATA column of the first
					// row.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						path = GetPathFromUri4kitkat.getPath(this, uri);
					}else{
						path = cursor.getString(column_index);
					}
					File file = new File(path);
					startPhotoZoom(file);
					break;
				default:
					break;
				}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_face:
			OnClicFace();
			break;
		case R.id.car_del:
			finish();
			break;
		case R.id.relayout_community:
			Intent tent = new Intent();
			tent.setClass(UserActivity.this, MyCarActivity.class);
			startActivityForResult(tent, 11);
			break;
		case R.id.save_address:
			// The checks run in order and stop at the first failure, which shows its toast and
			// sends nothing: nickname, birthday, phone present and exactly 11 characters, plate
			// number present and exactly 6 characters without the region, then a region chosen.
			if ((edit_nickname.getText()==null)||(edit_nickname.getText().toString().length()==0)) {
				Toast.makeText(this, "请填写您的昵称", Toast.LENGTH_LONG).show();
			}else if ((my_birthday.getText()==null)||(my_birthday.getText().toString().length()==0)) {
				Toast.makeText(this, "请填写您的生日", Toast.LENGTH_LONG).show();
			}else if ((edit_phone.getText()==null)||(edit_phone.getText().toString().length()==0)) {
				Toast.makeText(this, "请填写您的手机号", Toast.LENGTH_LONG).show();
			}
			else if (edit_phone.getText().toString().length()!=11) {
				Toast.makeText(this, "请填写11位手机号", Toast.LENGTH_LONG).show();
			}else if ((edit_chepai_user.getText()==null)||(edit_chepai_user.getText().toString().length()==0)) {
				Toast.makeText(this, "请填写您的车牌", Toast.LENGTH_LONG).show();
			}else if (edit_chepai_user.getText().length()!=6) {
				Toast.makeText(this, "请输入6位车牌号", Toast.LENGTH_LONG).show();
			}else if((chepai_sz.getText().toString()==null)||(chepai_sz.getText().toString().length()==0)) {
				Toast.makeText(this, "请选择车牌归属地", Toast.LENGTH_LONG).show();
			}else {
				// With a new face image the request waits for the FTP upload; without one the
				// request is sent straight away.
				if (imageface_path.length()!=0) {
					ConnectProgressDialog.show();
					String dir = KBConfig.getLoginUser();
					Log.v("resTra", "" + dir);
					// Any earlier FTP service is closed before a new one is made, so repeated
					// saves hold at most one.
					if (ftp != null) {
						ftp.CloseService();
					}
					ftp = new FTPService(UserActivity.this, 1);
					if (!ftp.IsConnect()) {
						ftp.Connect(DensityUtil.SERVER_Host, DensityUtil.FTP_Port, DensityUtil.FTP_User, DensityUtil.FTP_Pwd);
					}
					// The file goes to a directory named after the login user; the progress dialog
					// stays up until mHandler gets the success or failure message.
					ftp.UpLoadFile(imageface_path, dir);
				}else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();		
					params.add(new BasicNameValuePair("telephone", application.getTelephone()+""));
					params.add(new BasicNameValuePair("nickname", edit_nickname.getText().toString()+""));
					params.add(new BasicNameValuePair("sex", sex));
					params.add(new BasicNameValuePair("birthday", my_birthday.getText().toString()+""));
					params.add(new BasicNameValuePair("cartype", txt_addresscom.getText().toString()+""));
					params.add(new BasicNameValuePair("PlateNumber", chepai_sz.getText().toString()+edit_chepai_user.getText().toString()));
					params.add(new BasicNameValuePair("Phone", edit_phone.getText().toString()+""));
					params.add(new BasicNameValuePair("Address", edit_addr.getText().toString()+""));
					
					Log.v("resTra", "params = "+params.toString());
					// The action and access token travel in the URL and the form values as POST
					// pairs; because this activity is the TaskProcessor, the reply arrives in
					// getResult.
					HttpTask task = new HttpTask(UserActivity.this, BaseApplication.HTTPURL+"action=UpdateMember&token="+application.getAccessToken(), params, 30, false);
					task.execute();	
				}
			}
			
			break;
		case R.id.relayout_birthdayt:
			ShowDateDailog();
			break;
		case R.id.layout_txt:
			Intent intent = new Intent();
			intent.setClass(this, ShortNameList.class);
			intent.putExtra("select_short_name",chepai_sz.getText());
			startActivityForResult(intent, 40);
			break;
		default:
			break;
		}
	}
	/**
	 * Receives the FTP outcome that follows the save click: success sends the profile update,
	 * failure only reports the problem, and both dismiss the progress dialog.
	 */
	private Handler mHandler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FTP_UPLOADFILE_SUCCESS:
				Log.v("resTra", "FTP_UPLOADFILE_SUCCESS");
				// Same parameters as the save path without a photo, plus photo set to the uploaded
				// file name, so the server links the new image to the profile.
				List<NameValuePair> params = new ArrayList<NameValuePair>();		
				params.add(new BasicNameValuePair("photo", imageface_name));
				params.add(new BasicNameValuePair("telephone", application.getTelephone()+""));
				params.add(new BasicNameValuePair("nickname", edit_nickname.getText().toString()+""));
				params.add(new BasicNameValuePair("sex", sex));
				params.add(new BasicNameValuePair("birthday", my_birthday.getText().toString()+""));
				params.add(new BasicNameValuePair("cartype", txt_addresscom.getText().toString()+""));
				params.add(new BasicNameValuePair("PlateNumber", chepai_sz.getText().toString()+edit_chepai_user.getText().toString()));
				params.add(new BasicNameValuePair("Phone", edit_phone.getText().toString()+""));
				params.add(new BasicNameValuePair("Address", edit_addr.getText().toString()+""));
				HttpTask task = new HttpTask(UserActivity.this, BaseApplication.HTTPURL+"action=UpdateMember&token="+application.getAccessToken(), params, 30, false);
				task.execute();	
				if (ConnectProgressDialog.isShowing()) {
					ConnectProgressDialog.dismiss();
				}
				break;
			case FTP_UPLOADFILE_FAILT:
				if (ConnectProgressDialog.isShowing()) {
					ConnectProgressDialog.dismiss();
				}
				Toast.makeText(UserActivity.this, "头像上传失败,请重试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * Opens a date picker that starts on today's date and writes the chosen date as yyyy-MM-dd.
	 * The picker's month is zero-based, so 1 is added; for year 1990, month 2, day 5 the text
	 * becomes "1990-03-05", with month and day padded to two digits.
	 */
	public void ShowDateDailog(){
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);				
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog.OnDateSetListener mdateListener=new DatePickerDialog.OnDateSetListener() {//设置日期监听 
			@Override
			public void onDateSet(DatePicker view,int year, int month, int dayOfMonth) {
				mYear = year;
				mMonth = month;
				mDay = dayOfMonth;
				birthdayStr = new StringBuilder()				
				.append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay).toString();
				Log.v("resTra", "birthdayStr = "+birthdayStr);
				my_birthday.setText(birthdayStr);//改变时间
			}
		};	
		DatePickerDialog dialog = new DatePickerDialog(this, mdateListener, mYear, mMonth, mDay);	//在此设置时间使得在打开时间时既是所设置的时间
		dialog.show();		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ftp != null) {
			ftp.CloseService();
		}
		if (ConnectProgressDialog.isShowing()) {
			ConnectProgressDialog.dismiss();
		}
	}
	/**
	 * Offers camera or local gallery as the face source; item 0 starts the camera with request 100
	 * and item 1 starts a content picker with request 20.
	 */
	private void OnClicFace() {
		final CharSequence[] items = { "相机", "本地" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setItems(items, new DialogInterface.OnClickListener() {// 取得用户点击后的选择，执行相应的操作
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							dialog.dismiss();
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// fileUri must be set before the camera starts, because request 100
							// reads this same field to find the captured file.
							fileUri = WriteActivity.getOutputMediaFileUri(UserActivity.MEDIA_TYPE_IMAGE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
							startActivityForResult(intent,
									CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

						} else if (item == 1) {
							dialog.dismiss();
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, 20);

						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Sends the image file to a crop activity with a 1:1 aspect ratio and a 320 by 320 output;
	 * return-data makes the cropped bitmap come back in the "data" extra that request 2 reads.
	 */
	public void startPhotoZoom(File uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(uri) , "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 2);
	}
}
