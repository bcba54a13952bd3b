/*
 * Edits a text value and a set of photos and stores both through KBConfig when the user saves.
 * onCreate restores any pending camera target, then loads the stored text and the stored
 * pipe-joined photo paths, creating one thumbnail per path. Photos are added from the camera
 * (request 100) or a content picker (request 20), and the text comes back from MyCarActivity
 * (request 13, result 11). Each photo is an ImageData entry in szfilename whose index equals its
 * thumbnail's view id, because entries and views are always created together in the same order.
 * Deleting only flags an entry and hides its view; saving joins the unflagged paths with "|".
 */
package com.dalvebex.persactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.traffic906.R;
import com.example.traffic906.ShowBigImageActivity;
import com.example.traffic906.WriteActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.data.ImageData;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.util.FileUtils;
import com.dalvebex.util.GetPathFromUri4kitkat;
import com.dalvebex.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class MyHelpActivity extends Activity {
	FlowLayout mLinearLayout;
	TextView txt_addresscom;
	ImageView get_camera;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private Uri fileUri; // file url to store image/video
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Grows in the same order as thumbnails are created, so a thumbnail's view id is its index
	 * here; entries are flagged rather than removed so those indexes stay valid.
	 */
	private ArrayList<ImageData> szfilename = new ArrayList<ImageData>();
	/**
	 * Id for the next thumbnail; getImageView increments it once per call.
	 */
	private int viewIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target file after the activity is recreated, so a camera result that
		// arrives afterwards can still find the photo.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		// Preferences must be initialised before the KBConfig reads further down.
		KBSpreferences.initPreferences(this);
		setContentView(R.layout.activity_my_help);
		DvAppUtil.initSystemBar(this);
		ImageView back = (ImageView) findViewById(R.id.car_del);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> pic = new ArrayList<String>();
				// Empty text is not written, so the previously stored value is kept.
				if(txt_addresscom.getText()!=null&&txt_addresscom.getText().toString().length()!=0)
					KBConfig.setLoginCarType(txt_addresscom.getText().toString());
				for (int i = 0; i < szfilename.size(); i++) {
					if (!szfilename.get(i).getIsDel()) {
						pic.add(szfilename.get(i).getFilePath());
					}
				}
				// Joins kept paths with "|": ["a", "b", "c"] gives "a|b|c". With every photo
				// deleted or none added, an empty string is stored, which clears the saved list.
				if(pic.size()>0){
					String data=pic.get(0);
					for(int i=1;i<pic.size();i++)
						data=data+"|"+pic.get(i);
					KBConfig.setLoginCarData(data);
				}else{
					KBConfig.setLoginCarData("");
				}
				Toast.makeText(MyHelpActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		RelativeLayout relayout_community = (RelativeLayout) findViewById(R.id.relayout_community);
		relayout_community.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickMycar();
			}
		});
		txt_addresscom = (TextView) findViewById(R.id.txt_addresscom);
		mLinearLayout = (FlowLayout) findViewById(R.id.mLinearLayout);
		get_camera = (ImageView) findViewById(R.id.get_camera);
		get_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index 0 launches the camera and index 1 the content picker; the dialog handler
				// below branches on that index.
				final CharSequence[] items = { "相机", "本地" };
				AlertDialog.Builder builder = new AlertDialog.Builder(MyHelpActivity.this);
				builder.setTitle(null);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// item是点击项目的index
						if (item == 0) {
							dialog.dismiss();
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The target file URI is kept in a field (and in the saved instance
							// state) because the camera reply carries no path; onActivityResult
							// reads it back.
							fileUri = WriteActivity.getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
							intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
							startActivityForResult(intent,
									CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
						} else if (item == 1) {
							dialog.dismiss();
							// Requests any openable image from a content provider; the reply is
							// handled under request code 20.
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
							intent.addCategory(Intent.CATEGORY_OPENABLE);  
							intent.setType("image/*");  
							startActivityForResult(intent, 20);  
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		if(KBConfig.getLoginCarType()!=null&&KBConfig.getLoginCarType().length()!=0){
			txt_addresscom.setText(KBConfig.getLoginCarType());
		}
		if (KBConfig.getLoginCarData() != null	&& KBConfig.getLoginCarData().length() != 0) {
			// Each stored path becomes a thumbnail and an unflagged entry, created in the same
			// order so view ids match list indexes.
			String[] pic=CommonUtils.convertStrToArray(KBConfig.getLoginCarData());
			for(int i=0;i<pic.length;i++){
				mLinearLayout.addView(getImageView(pic[i]));
				ImageData iData = new ImageData();
				iData.setFilename(FileUtils.getNameByPath(pic[i]));
				iData.setFilePath(pic[i]);
				iData.setIsDel(false);
				szfilename.add(iData);
			}
			Log.v("resTraCar", KBConfig.getLoginCarData()+"");
		}else{
			Log.v("resTraCar", "No Car");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the camera target survives recreation; onCreate reads it back.
		outState.putParcelable("fileUri", fileUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reply from MyCarActivity, started by onClickMycar with request 13; result code 11
		// carries the chosen name under "carname".
		if (requestCode == 13 && resultCode == 11) {
			String carname = data.getStringExtra("carname");
			txt_addresscom.setText(carname);
		} else {
			String path = null;
			// Cancelled or failed results skip this whole branch, so nothing is added.
			if (resultCode == RESULT_OK) {
				if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
					Log.v("res", "CAPTURE_IMAGE");
					if (RESULT_OK == resultCode) {
						Log.v("res url = ", fileUri.getPath());
						path = ("file:///" + fileUri.getPath());
						ImageData iData = new ImageData();
						iData.setFilename(FileUtils.getNameByPath(fileUri.getPath()));
						iData.setFilePath("file:///" + fileUri.getPath());
						iData.setIsDel(false);
						szfilename.add(iData);
					}
				}else if (requestCode == 20) {
					Uri uri = data.getData();
					Log.v("resTra uri", uri.toString());
					if(uri.toString().indexOf("file:///")!=-1){
						path=uri.toString();
					}else{
						String[] proj = { MediaStore.Images.Media.DATA };  
						Cursor cursor = managedQuery(uri, proj, null, null, null);
						int column_index = 0;
						// If the provider has no DATA column, the method returns without adding a
						// photo.
						try {
							column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						} catch (Exception e) {
							Log.v("resTra error", e.toString());
							return;
						}
						cursor.moveToFirst();
						Log.v("resTra uri", uri.toString());
						Log.v("resTra uri2", cursor.toString());
						// From KitKat on, the path comes from GetPathFromUri4kitkat; older
						// versions read the DATA column of the cursor's first row.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
							path="file:///"+GetPathFromUri4kitkat.getPath(this, uri);
						}
						else
							path = ("file:///" + cursor.getString(column_index));
					}
					Log.v("resTra uri22", path);
					// The entry is appended before getImageView runs, so the new view's id equals
					// this entry's index.
					ImageData iData = new ImageData();
					iData.setFilename(FileUtils.getNameByPath(path));
					iData.setFilePath(path);
					iData.setIsDel(false);
					szfilename.add(iData);
				} 
					// Only a successful camera or gallery result sets path, so cancelled or other
					// requests add no view.
					if (path != null) {
						mLinearLayout.addView(getImageView(path));
					}
			}
		}
	}
	
	/**
	 * Opens MyCarActivity under request 13; its result sets the text in onActivityResult.
	 */
	private void onClickMycar(){
		Intent tent=new Intent();
		tent.setClass(MyHelpActivity.this,MyCarActivity.class);
		startActivityForResult(tent,13);
	}

	/**
	 * Builds a 70dp square thumbnail wrapped in its own LinearLayout and tagged with the next
	 * viewIndex as its id. Tapping it offers two choices: delete, which flags the entry and hides
	 * the view, or opening the full image.
	 */
	private View getImageView(String path) {
		LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.my70dp),
				(int) getResources().getDimension(R.dimen.my70dp));
		params.setMargins(8, 0, 0, 4);
		ImageView imageView = new ImageView(this);
		imageView.setId(viewIndex);
		viewIndex++;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				new AlertDialog.Builder(MyHelpActivity.this).setTitle("选择")
						.setMessage(null)
						.setNegativeButton("删除照片?", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The tapped view's id is its index in szfilename; the
										// entry is flagged rather than removed, so other
										// thumbnails' ids still point to the right entries.
										ImageData iData = szfilename.get(v.getId());
										iData.setIsDel(true);
										szfilename.set(v.getId(), iData);
										mLinearLayout.getChildAt(v.getId() + 1).setVisibility(View.GONE);
										dialog.dismiss();
									}
								})
						.setPositiveButton("查看大图", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent tent = new Intent();
										// The path is read from the entry, not from getImageView's
										// argument, though both hold the same string.
										tent.putExtra("filePath",szfilename.get(v.getId()).getFilePath());
										tent.setClass(MyHelpActivity.this, ShowBigImageActivity.class);
										startActivity(tent);
										dialog.dismiss();
									}
								}).show();
			}
		});

		// ImageLoader loads the image asynchronously, so the thumbnail may appear empty until
		// loading finishes.
		ImageLoader.getInstance().displayImage(path, imageView);
		layout.addView(imageView);
		return layout;
	}

}
