/*
 * Lets a logged-in user write a text post, attach up to six pictures and publish it. Picked
 * pictures appear as thumbnails in a flow layout and are recorded in szfilename. On publish, a
 * worker thread compresses every non-deleted picture into the app's compress folder. myHandle then
 * uploads the compressed files one at a time over FTP, moving on at each success code, and finally
 * posts the text and picture names through HttpUtil. The handler, the compressed-name list and
 * sendIndex are shared state, so each upload must report back before the next starts, and SendData
 * runs only after the last one.
 */
package com.example.traffic906;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.data.ImageData;
import com.dalvebex.data.LuntItemData;
import com.dalvebex.httputil.FTPService;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.util.FileUtils;
import com.dalvebex.view.FlowLayout;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself so the back, publish and add-picture views share one
 * onClick router.
 */
public class WriteActivity extends Activity implements View.OnClickListener {

	private ImageView  get_camera1;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	  private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	  /**
	   * Handler codes for one finished or failed FTP upload; message 10 is the internal "upload
	   * the next file" step.
	   */
	  private static final int FTP_UPLOADFILE_SUCCESS = 3;
	  private static final int FTP_UPLOADFILE_FAILT = 4; 
	 public static final int MEDIA_TYPE_IMAGE = 1;
	 public static final int MEDIA_TYPE_VIDEO = 2;
	 public static final String IMAGE_PATH=Environment.getExternalStorageDirectory()+"/photo_play/";
    
	   /**
	    * Target file of a camera capture, set just before the capture intent is started.
	    */
	   private Uri fileUri;
	   EditText edit_data;
	   private String filename1;
	   private static final int REQUEST_PICK=55;
	   /**
	    * Supplies the login state, telephone and access token that the post needs.
	    */
	   BaseApplication application;
	   LuntItemData lundata=new LuntItemData();
	   FlowLayout mLinearLayout;//用于动态添加图片的布局
	   private ProgressDialog ConnectProgressDialog;
	   private String path1="";
	   FTPService ftp;
	   /**
	    * Every picked picture, in pick order. Deleted ones are only flagged, never removed, so an
	    * entry's index stays equal to its thumbnail's view id.
	    */
	   private ArrayList<ImageData> szfilename = new ArrayList<ImageData>();
	   private ArrayList<ImageData> sendfilename = new ArrayList<ImageData>();
	   /**
	    * Full paths of the compressed copies for the current submit, filled on the worker thread
	    * and read later on the main thread through the handler.
	    */
	   private ArrayList<String> szSendename = new ArrayList<String>();
	   ArrayList<String> Strpic=new ArrayList<String>();
       String pressPath="";
       Boolean isChange=false;
       /**
        * Index in szSendename of the next file to upload; it equals the number of uploads already
        * started.
        */
       int sendIndex=0;
       private int MealType;
	   /**
	    * Created during activity construction on the main thread, so handleMessage runs there.
	    * This lets the worker thread hand off to UI code by posting message 10.
	    */
	   Handler myHandle = new Handler()
	   {
		     
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				
				switch(msg.what)
				{    
				    case FTP_UPLOADFILE_SUCCESS:
				    	   
				    	// With three files, the first upload leaves sendIndex at 1. Each success
				    	// then re-posts 10 until the third success finds sendIndex equal to 3, and
				    	// only then does the post go out.
				    	if(szSendename.size()>0&&sendIndex!=szSendename.size())
				    	{
				    		Log.v("res send image suc ", " = "+sendIndex);
				    		myHandle.sendEmptyMessage(10);
				    	}
				    	else
				    	{
				    		// Reset before posting; each submit also starts from an empty name list
				    		// and the first compressed file.
				    		sendIndex=0;
					    	SendData();
							
					    	ConnectProgressDialog.dismiss();	
				    	}
				    	break;				    	
				    	
				    // A single failed upload stops the chain. The next submit clears szSendename and
				    // sendIndex, then compresses and uploads every image again.
				    case FTP_UPLOADFILE_FAILT:
				    	Toast.makeText(WriteActivity.this, "图片发送失败,请重试", Toast.LENGTH_SHORT).show();
				    	ConnectProgressDialog.dismiss();
				    	break;
				    	
			        // Message 10 uploads the file at sendIndex and then advances the index. It
			        // reconnects first if the FTP session has dropped. When nothing was
			        // compressed, the text is posted without pictures.
			        case 10:
			    		if(szSendename.size()>0)
			    		{
			    			if(!ftp.IsConnect())
			    			{
			    				ftp.Connect(DensityUtil.SERVER_Host, DensityUtil.FTP_Port, DensityUtil.FTP_PUBLIC_USER, DensityUtil.FTP_PUBLIC_Pwd);
			    			}
			    			
			    			ftp.UpLoadFile(szSendename.get(sendIndex), "");			    			
			    			sendIndex++;
			    		}
			    		else
			    		{
			    			SendData();
			    			ConnectProgressDialog.dismiss();
			    		}
			    		     break;				
			    }
			}
	   };
	   /**
	    * Returns the handler that drives the upload chain. Codes 3 and 4 are not posted within
	    * this class, so they arrive from whoever holds this handler.
	    */
	   public Handler getHandler() 
		{
			return myHandle;
		};
	   /**
	    * Count of pictures currently shown. Picking adds to it, deleting subtracts, and both add
	    * paths cap it at six.
	    */
	   int imageNum=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write);
		DvAppUtil.initSystemBar(this);
		ftp = new FTPService(this,3);	
		mLinearLayout=(FlowLayout)findViewById(R.id.hscroolview);
		 // Compressed copies go to app-private storage under compress/, so the upload sends only
		 // these copies and not the picked files.
		 pressPath=getFilesDir().getPath()+"/compress/";
		application=(BaseApplication)getApplicationContext();		
		// One dialog is created here and reused by every submit; both the success and the failure
		// paths dismiss it.
		ConnectProgressDialog=new ProgressDialog(this);
		ConnectProgressDialog.setMessage("图片发送中.....");
		ConnectProgressDialog.setProgressStyle(ProgressDialog. STYLE_SPINNER);//设置风格为圆形进度条
			
			
			
			edit_data=(EditText)findViewById(R.id.edit_data);
			get_camera1=(ImageView)findViewById(R.id.get_camera1);
			get_camera1.setOnClickListener(this);
			RelativeLayout mRelayoutBack=(RelativeLayout)findViewById(R.id.car_del);
			mRelayoutBack.setOnClickListener(this);
			RelativeLayout mRelayoutSave=(RelativeLayout)findViewById(R.id.save_address);
			mRelayoutSave.setOnClickListener(this);
	}
	

	/**
	 * 退出/返回
	 */

	private void OnClickBack() {
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}
    /**
     * 发表内容(有图片时先压缩并上传图片)
     */
	private void OnClickPublish() {
		// A user who is not logged in is sent to LoginActivity, and the post is kept in the
		// editor.
		if(application.isLogin())
		{
			// toString() never returns null here, so the length test is what rejects a blank post;
			// text of only spaces still passes.
			if(edit_data.getText().toString()==null||edit_data.getText().toString().length()==0)
			{
				Toast.makeText(this, "请输入内容,谢谢~", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!CommonUtils.isNetWorkConnected(this)) {
				Toast.makeText(getApplicationContext(), "当前无网络,请查看网络连接状况",
						Toast.LENGTH_SHORT).show();
			} 
			else 
			{ 
				// A submit after a failed upload or post starts again from no compressed names.
				szSendename.clear();
				sendIndex=0;
				// Counts only visible pictures, so if all were deleted the text is posted straight
				// away without the FTP step.
				if(imageNum!=0)
				{
				ConnectProgressDialog.show();
				ConnectProgressDialog.setCanceledOnTouchOutside(false);
				   // Compression runs off the main thread. The thread ends by posting message 10
				   // even if some pictures failed.
				   new Thread(new Runnable() {

						@Override
						public void run() {

							SimpleDateFormat formatter2 = new SimpleDateFormat    (  "yyyyMMddHHmmss");
							
							// One timestamp serves the whole submit, and the index i keeps names
							// distinct. If entry 1 was deleted, entries 0 and 2 become the
							// timestamp followed by 0.jpg and by 2.jpg.
							Date curDate  =   new Date(System.currentTimeMillis());//获取当前时间     
						    
							for(int i=0;i<szfilename.size();i++)
						    {
						    	
						    	if(!szfilename.get(i).getIsDel())
						    	{
						    	  //创建服务器文件名
					    		  String  strName    =    formatter2.format(curDate);
						    	  String filename=strName+i+".jpg";
						    	  String fileDir=szfilename.get(i).getFilePath();
						    	  try
					    		  {
						    		  // A picture that fails to load or compress is logged and
						    		  // skipped, so the post carries fewer pictures than were
						    		  // shown.
						    		  Bitmap bit1=FileUtils.comp(FileUtils.getLocalImage(fileDir));
						    		  FileUtils.saveFile(bit1, filename, pressPath);
									  //添加压缩图路径
						    		  szSendename.add(pressPath+filename);
								    	

					    		  }
					    		  catch(Exception ex)
					    		  {
					    			  Log.v("res err", ex.toString());
					    		  }
						    	  
						    	}
						    	
						    }
						   
						 	    //发送图片数据
							   myHandle.sendEmptyMessage(10);
											
						}
					}).start();
				}
				else
				{
					SendData();
				}

			    
				

			}
		}
		else
		{

			Intent tent = new Intent();
			Toast.makeText(getApplicationContext(), "您还未登录,请登录",Toast.LENGTH_SHORT).show();
			tent.setClass(WriteActivity.this, LoginActivity.class);
			startActivity(tent);
		}
			
		
	}
	
	/**
	 * Posts the telephone, token, text and picture names to the UpBbs action. It is reached either
	 * with no pictures or after the last upload succeeded.
	 */
	private void SendData()
	{
		   RequestParams params=new RequestParams();
		   params.put("telephone",application.getTelephone());
		   params.put("token",application.getAccessToken());
		   params.put("msg",edit_data.getText().toString());
		   String sendPic="";
		   if(szSendename.size()>0)
		   {
			   // Only file names are sent, joined by "|": two files a.jpg and b.jpg give
			   // "a.jpg|b.jpg", and no files give an empty pic field.
			   sendPic=FileUtils.getNameByPath(szSendename.get(0));
			   for(int i=1;i<szSendename.size();i++)
			   {
				   sendPic+="|"+FileUtils.getNameByPath(szSendename.get(i));
			   }
		   }
		   params.put("pic", sendPic);
		   HttpUtil.post(BaseApplication.HTTPURL+"action=UpBbs", params, new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) 
	            {
	            	// Result code 10 tells the caller that a post was published.
	            	setResult(10);
	            	finish();
	            }
	            
	            @Override
	            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) 
	            {
	            	// A failure shows a message only when offline; otherwise it is silent and the
	            	// user may submit again, which re-compresses and re-uploads every picture.
	            	if (!CommonUtils.isNetWorkConnected(WriteActivity.this)) 
					{
						Toast.makeText(WriteActivity.this, "当前无网络,请查看网络连接状况",Toast.LENGTH_SHORT).show();
					}
	            }
	        });
	}
	/**
	 * 向网络请求数据UTF-8格式转码
	 * 
	 * @param src
	 * @return
	 */
	private String toUtf8(String src) {
		String jsonall = "";
		try {
			jsonall = URLEncoder.encode(src, "UTF-8");
		} catch (Exception ex) {
		}
		return jsonall;
	}

	
	
	/**
	 * Offers a camera capture or a content picker, unless six pictures are already shown.
	 */
	private void OnClickGetCamera() {
		Log.v("res", "msg");
		if(imageNum==6)
		{
			Toast.makeText(this, "图片最多只能添加6张哦~", Toast.LENGTH_SHORT).show();
		}
		else
		{
			final CharSequence[] items = { "相机", "本地" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null); // 名称
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						dialog.dismiss();
						Log.v("res", "Take Picture Button Click");

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						// create a file to save the image
						fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);

						intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set
																			// the
																			// image
																			// file
																			// name

						// start the image capture Intent
						WriteActivity.this.startActivityForResult(intent,
								CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

					} else if (item == 1) {
						dialog.dismiss();

						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						// Both this request code and the camera's fall into onActivityResult's
						// single result branch.
						WriteActivity.this.startActivityForResult(intent, 2);

					}
				}
			});

			AlertDialog alert = builder.create();

			alert.show();
		}

	}
	
	/**
	 * Asks the picker for at most the remaining slots: with two pictures shown, up to four more
	 * may be chosen.
	 */
	public void selectPicture(View view) {
		Intent intent=new Intent();
		intent.setClass(WriteActivity.this, SelectPictureActivity.class);
		intent.putExtra("intent_max_num",6-imageNum);
		startActivityForResult(intent, REQUEST_PICK);
	}

	private ArrayList<String> selectedPicture = new ArrayList<String>();
	@SuppressWarnings("unchecked")
	@SuppressLint("ShowToast")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code that returns OK is treated as a picker result carrying
		// "intent_selected_picture".
		if (resultCode == RESULT_OK)
		{
			// New picks are appended after earlier ones. Each thumbnail is added just before its
			// szfilename entry, keeping ids and indices in step.
			selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			for (int i = 0; i < selectedPicture.size(); i++) 
			{
				mLinearLayout.addView(getImageView("file://"+selectedPicture.get(i)));
				imageNum++;
				ImageData iData=new ImageData();
				iData.setFilename(""+FileUtils.getNameByPath(selectedPicture.get(i)));
				iData.setFilePath(selectedPicture.get(i));
				iData.setIsDel(false);
				szfilename.add(iData);
			}
		}
	}
    
	  public static Uri getOutputMediaFileUri(int type) {
		    return Uri.fromFile(getOutputMediaFile(type));
		  }

		  /**
		   * Builds a file in a MyCameraApp folder under the shared Pictures directory, creating
		   * the folder first. It returns null if the folder cannot be made or the type is neither
		   * image nor video.
		   */
		  public static File getOutputMediaFile(int type) {
		    // To be safe, you should check that the SDCard is mounted
		    // using Environment.getExternalStorageState() before doing this.
		    File mediaStorageDir=null;
		    try
		    {
		    	mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
		  	          Environment.DIRECTORY_PICTURES), "MyCameraApp");
		    	 Log.v("res", "Successfully created mediaStorageDir: " + mediaStorageDir);
		    }
		    catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    	 Log.v("res", "Error in Creating mediaStorageDir: " + mediaStorageDir);
		    }
		    
		    // This location works best if you want the created images to be shared
		    // between applications and persist after your app has been uninstalled.

		    // Create the storage directory if it does not exist
		    if (!mediaStorageDir.exists()){
		        if (! mediaStorageDir.mkdirs()){
		            Log.d("res", "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
		            return null;
		        }
		    }

		    // Create a media file name
		    String timeStamp = new SimpleDateFormat("MMdd_HHmmss").format(new Date());
		    File mediaFile = null;
		    if (type == MEDIA_TYPE_IMAGE){
		        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
		        "IMG_"+ timeStamp + ".jpg");
		    } else if(type == MEDIA_TYPE_VIDEO) {
		    mediaFile = new File(mediaStorageDir.getPath() + File.separator +
		        "VID_"+ timeStamp + ".mp4");
		    } else {
		        return null;
		    }

		    return mediaFile;
		  }
		
		/**
		 * Wraps one thumbnail in its own LinearLayout; tapping it offers to delete that picture.
		 */
		private View getImageView(String path)
		{
			LinearLayout layout = new LinearLayout(getApplicationContext());  
            layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,  
                ViewGroup.LayoutParams.WRAP_CONTENT)); 
              
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    get_camera1.getWidth(),get_camera1.getHeight());
            params.setMargins(8, 0, 0, 4);
            
		 ImageView imageView=new ImageView(WriteActivity.this);
		 // The view id is the running pick count, so it doubles as the index of this picture's
		 // szfilename entry.
		 imageView.setId(viewIndex);
		 viewIndex++;
		 imageView.setLayoutParams(params);
		 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		 imageView.setOnClickListener(new View.OnClickListener() {
			 
			 
			@Override
			public void onClick(final View v) {
				new AlertDialog.Builder(WriteActivity.this)
				.setTitle("选择")  
				.setMessage(null)  
				.setNegativeButton("删除照片?", new DialogInterface.OnClickListener() { 
				           
				    public void onClick(DialogInterface dialog, int which) { 
				    	imageNum--;
				    	 ImageData iData=szfilename.get(v.getId());
				    	 // The entry is flagged rather than removed, so ids of later thumbnails
				    	 // still point at their own entries, and compression skips it.
				    	 iData.setIsDel(true);
				    	 szfilename.set(v.getId(), iData);
				    	 View layout=mLinearLayout.getChildAt(v.getId()+1);
				       // Hiding rather than removing the wrapper keeps the positions of the other
				       // children unchanged.
				       layout.setVisibility(View.GONE);
				        dialog.dismiss(); 
				    }  
				})  
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {  
				  
				    public void onClick(DialogInterface dialog, int whichButton) {  
				        dialog.dismiss();  
				    }  
				})  
				.show(); 
			}
		});
		        // Loads asynchronously into the view, so the thumbnail may appear after the layout
		        // is shown.
		        ImageLoader.getInstance().displayImage(path, imageView);
                layout.addView(imageView);
		return layout;
	}
		/**
		 * Next thumbnail id; it grows with each added view and never goes down, even after a
		 * delete.
		 */
		int viewIndex=0;
		/**
		 * Parses a JSON reply. On result "0" it returns lundata under "comdata" with result code 9
		 * and closes; parse errors and other results leave the screen open.
		 */
		public void getResult(String result, int flag)
		{
			Log.v("res", ""+result);
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("result").equals("0"))
				{
					Intent tent=this.getIntent();
					Bundle bundle=new Bundle();
					bundle.putSerializable("comdata", lundata);
					tent.putExtras(bundle);
					setResult(9,tent);
					finish();
				}
	
			} catch (Exception ex) {
	
			}
	
		}
	
	/**
	 * Routes the back, publish and add-picture views by their layout ids.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.car_del:
			OnClickBack();
			break;
		case R.id.save_address:
			OnClickPublish();
			break;
		case R.id.get_camera1:			
			selectPicture(v);
			break;
			
		}
		
	}
	
}
