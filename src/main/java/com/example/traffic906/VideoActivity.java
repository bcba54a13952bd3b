/*
 * Shows a pull-to-refresh list of cameras by pairing the cameras returned by the Ezviz SDK with
 * camera records from the app's own server, matched on device serial. On start, a logged-in user
 * with no cached Ezviz list triggers GetCamersInfoListTask, which fetches and caches that list and
 * then calls getCamera; with a cached list, getCamera runs directly. getCamera requests the
 * server's camera list only while mListCamera is empty and hands the response to getResult with
 * flag 18, which rebuilds the matched list and binds the adapter. Tapping a row or its play button
 * opens CameraActivity with that camera, asking for confirmation first when not on Wi-Fi.
 */
package com.example.traffic906;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.adapter.CameraListAdapter;
import com.dalvebex.config.KBConfig;
import com.dalvebex.data.CameraListData;
import com.dalvebex.data.MyCameraInfo;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends CommonActivity  implements TaskProcessor {
	private PullToRefreshListView mPullList_Video;
	private ProgressDialog GetCameraProgressDialog;
	private CameraListAdapter mAdapter;
	

	/**
	 * Set true just before the Ezviz fetch starts and back to false when the task finishes.
	 */
	private boolean isGetCamera = false;
	private CameraInfo mCameraInfo = null;
	/**
	 * Server records that matched an Ezviz camera, in the order getResult builds them; adapter
	 * positions index into this list when CameraActivity is launched.
	 */
	ArrayList<CameraListData> mListCamera = new ArrayList<CameraListData>();
	/**
	 * Filled alongside mListCamera, with one summary entry per matched server record.
	 */
	ArrayList<MyCameraInfo> mListCamerainfo = new ArrayList<MyCameraInfo>();
	/**
	 * Ezviz SDK cameras, taken from the application cache in onCreate or replaced by the
	 * background task; getResult matches server records against this list.
	 */
	List<CameraInfo> ezvizCameras=new ArrayList<CameraInfo>();
	
	private EzvizAPI mEzvizAPI = null;
	private BroadcastReceiver mReceiver = null; 
	/**
	 * Time of the last back press that showed the exit toast, used by onKeyDown's two-second
	 * window.
	 */
	private long exitTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		mImage_Menu=(ImageView) findViewById(R.id.image_menu);
		init_menu();
		mEzvizAPI = EzvizAPI.getInstance();
		// Only logs the received action; it is registered for the add-device action further down
		// in onCreate.
		mReceiver= new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				LogUtil.debugLog("resTra", "onReceive:"+action);
				action.equals("com.videogo.action.ADD_DEVICE_SUCCESS_ACTION");
			}
		};
		GetCameraProgressDialog = new ProgressDialog(this);
		GetCameraProgressDialog.setMessage("\u83b7\u53d6\u6444\u50cf\u5934\u4e2d.....");
		mAdapter = new CameraListAdapter(this);
		// Reusing the cached Ezviz list lets getResult match server records without another SDK
		// fetch.
		if(application.getmListCamera()!=null&&application.getmListCamera().size()!=0)
		{
			Log.v("resTra", "getCamera OK");
			ezvizCameras=application.getmListCamera();
		}
		mPullList_Video = (PullToRefreshListView) findViewById(R.id.list_video);
		// The play button reports an adapter position directly, so no header offset is subtracted
		// here, unlike the row click below.
		mAdapter.setOnClickListener(new CameraListAdapter.OnClickListener() {
			
			@Override
			public void onPlayClick(BaseAdapter adapter, View view, int position) {
				// Copied into a final local so the dialog's confirm listener can use it after this
				// method returns.
				final int p=position;
				if (DvAppUtil.isWifi(VideoActivity.this)) {
					mCameraInfo = mAdapter.getItem(position).getCamerainfo();
					Intent intent = new Intent(VideoActivity.this, CameraActivity.class);
					intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", mCameraInfo);
					intent.putExtra("cameraListdata", mListCamera.get(p).getID());
					startActivity(intent);
				}else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
					builder.setMessage("\u60a8\u5f53\u524d\u975ewifi\u7f51\u7edc,\u786e\u5b9a\u89c2\u770b\u5417");
					builder.setTitle("\u63d0\u793a");
					builder.setPositiveButton("\u786e\u5b9a",new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mCameraInfo = mAdapter.getItem(p).getCamerainfo();
							Intent intent = new Intent(VideoActivity.this,CameraActivity.class);
							intent.putExtra("com.videogo.EXTRA_CAMERA_INFO",mCameraInfo);
							intent.putExtra("cameraListdata",mListCamera.get(p).getID());
							startActivity(intent);
							
						}
					});
					builder.setNegativeButton("\u53d6\u6d88", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					});
					builder.create().show();
				}
				
			} 
		});
		

		mPullList_Video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header occupies list position 0
				mCameraInfo = mAdapter.getItem(position - 1).getCamerainfo();
				// Keeps the raw list position; both uses subtract one for the header, as the
				// adapter lookup above does.
				final int index=position;
				if (DvAppUtil.isWifi(VideoActivity.this)) {
					Intent intent = new Intent(VideoActivity.this,CameraActivity.class);
					intent.putExtra("com.videogo.EXTRA_CAMERA_INFO",mCameraInfo);
					intent.putExtra("cameraListdata",mListCamera.get(index - 1).getID());
				 startActivity(intent);
				}else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
					builder.setMessage("\u60a8\u5f53\u524d\u975ewifi\u7f51\u7edc,\u786e\u5b9a\u89c2\u770b\u5417");
					builder.setTitle("\u63d0\u793a");
					builder.setPositiveButton("\u786e\u5b9a",new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(VideoActivity.this,CameraActivity.class);
							intent.putExtra("com.videogo.EXTRA_CAMERA_INFO",mCameraInfo);
							intent.putExtra("cameraListdata",mListCamera.get(index - 1).getID());
							startActivity(intent);
							
						}
					});
					builder.setNegativeButton("\u53d6\u6d88", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					});
					builder.create().show();
				}
			}

		});
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter activityIF = new IntentFilter();
		activityIF.addAction("com.videogo.action.ADD_DEVICE_SUCCESS_ACTION");
		registerReceiver(mReceiver, activityIF);
		

	}

	@Override
	protected void onStart()
	{	
		super.onStart();
		acnum=5;
		txt_video.setTextColor(0xffe3bc00);
		if(!application.isLogin())
		{
			Toast.makeText(this, "\u60a8\u9700\u8981\u767b\u5f55\u624d\u80fd\u770b\u5230\u89c6\u9891\u5217\u8868", Toast.LENGTH_LONG).show();
		}else
		{
			// Fills the name and avatar only when user data exists and the name label still holds
			// its initial text; otherwise it falls back to the nickname stored in KBConfig when
			// that is non-empty.
			if(application.getUserData()!=null&&txt_username.getText().toString().equals("\u8bf7\u767b\u5f55"))
			{
				txt_username.setText(application.getUserData().getNickname());
				String url="";
				try {
					url = URLDecoder.decode(DensityUtil.IMAGE_URL+application.getTelephone()+"/"+application.getUserData().getPhoto(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ImageLoader.getInstance().displayImage(url, image_headpic);
			}else
			{
				if(KBConfig.getLoginNickName()!=null&&KBConfig.getLoginNickName().length()!=0)
					txt_username.setText(KBConfig.getLoginNickName());
			}
		   
		    // With no cached Ezviz list, the SDK must be queried first, because getResult needs
		    // ezvizCameras to match against; otherwise the server list can be requested straight
		    // away.
		    if(application.getmListCamera()==null||application.getmListCamera().size()==0)
		    {
			    isGetCamera = true;
				Log.v("resTra", "\u518d\u83b7\u53d6\u4eea\u8868\u6444\u50cf\u5934-----");
				// Dismissed in the task's onPostExecute.
				GetCameraProgressDialog.show();
				getMyCameraInfoList();
		    }else
		    {
		    	getCamera();
		    }

		}
		
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		txt_video.setTextColor(0xffffffff);
	}

	@Override
	public void getResult(String result, int flag) {
		try {
			// Any response whose result field is not "0" is ignored; a JSON error is printed and
			// leaves the current list and adapter unchanged.
			if(new JSONObject(result).getString("result").equals("0"))
			{
				if(flag==18)
				{
					// Cleared first so that a repeated successful response rebuilds the matched
					// list instead of appending to it.
					mListCamera.clear();
					JSONArray jsonObjs=new JSONObject(result).getJSONArray("info");
					// The outer loop runs over the Ezviz cameras, so the result follows Ezviz
					// order: Ezviz [A, B] with server records [B, C, A] gives [A, B], and C is
					// dropped because no Ezviz camera has its serial.
					for(int j=0; j<ezvizCameras.size(); j++ )
					{
						for (int i = 0; i < jsonObjs.length(); i++) 
						{
							String jsondata = jsonObjs.getString(i);
							Gson gson=new Gson();
							CameraListData serverCamera = gson.fromJson(jsondata,CameraListData.class);
							if (serverCamera.getDeviceSerial().equals(ezvizCameras.get(j).getDeviceSerial())){
								Log.v("resTra", "mPullList_Video22");
								serverCamera.setCamerainfo(ezvizCameras.get(j));
								mListCamera.add(serverCamera);
							
								MyCameraInfo info= new MyCameraInfo();
								// Concatenation turns each value into text before it is stored.
								info.setCameraName(""+serverCamera.getCameraName());
								info.setDeviceSerial(serverCamera.getDeviceSerial());
								info.setDesc(""+serverCamera.getDesc());
								info.setID(""+serverCamera.getID());
								info.setTotal(""+serverCamera.getTotal());
								info.setPraiseNum(serverCamera.getPraise());
								mListCamerainfo.add(info);
								
							}
						}
					}
				mAdapter.setCameraData(mListCamera);
				// Allows pulling from both the top and the bottom of the list.
				mPullList_Video.setMode(PullToRefreshBase.Mode.BOTH);
				mPullList_Video.setAdapter(mAdapter);
				Log.v("resTra", "mPullList_Video");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void getMyCameraInfoList() {
		new GetCamersInfoListTask().execute();
	}

	/**
	 * Fetches the user's Ezviz cameras off the UI thread and, on success, caches them in the
	 * application and continues with getCamera.
	 */
	private class GetCamersInfoListTask extends AsyncTask<Void, Void, List<CameraInfo>> {
		private int mErrorCode = 0;
		public GetCamersInfoListTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.v("resTra Join", "getCamera Pre");
		}

		@Override
		protected List<CameraInfo> doInBackground(Void... params) {
			List<CameraInfo> result = null;
			Log.v("resTra Join", "getCamera back");
			// Without a network the SDK is not called; result stays null, so onPostExecute neither
			// caches anything nor calls getCamera.
			if (!ConnectionDetector.isNetworkAvailable(VideoActivity.this)) {
				mErrorCode = 20006;
			} else {
				try {
					Log.v("resTra Join", "gtet Camera");
					GetCameraInfoList getCameraInfoList = new GetCameraInfoList();
					// A single page of at most 200 cameras, starting at page 0, is requested.
					getCameraInfoList.setPageSize(200);
					getCameraInfoList.setPageStart(0);
					result = mEzvizAPI.getCameraInfoList(getCameraInfoList);
		
				} catch (BaseException e) {
					// An SDK failure keeps its error code for logging and leaves result null.
					mErrorCode = e.getErrorCode();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			super.onPostExecute(result);
			Log.v("resKB", "getCamera Post");
			// Only a non-null result replaces the cache and moves on to the server request; on
			// failure the list keeps whatever it showed before.
			if (result != null) {
				application.setmListCamera(result);
				ezvizCameras=result;
				getCamera();
			}
			if (mErrorCode != 0) {
				Log.e("restra Join", "GetCamera mErrorCode = "+mErrorCode);
			} 
			isGetCamera = false;
			if(GetCameraProgressDialog!=null&&GetCameraProgressDialog.isShowing())
			   GetCameraProgressDialog.dismiss();
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A first press at time t shows the toast and records t; a second press at t + 1500 ms
			// finishes the activity, goes to the home screen and kills the process, while one at t
			// + 2500 ms only shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f",Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();

				Intent intent= new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process
						.myPid());
			}
			// Returning true consumes the back key, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Requests the server's camera list and passes it to getResult; the progress dialog is shown
	 * on entry and dismissed on every path.
	 */
	private void getCamera(){
		GetCameraProgressDialog.show();
		String url=BaseApplication.HTTPURL+"action=GetAllCamera";
		// Once a matched list exists, later calls from onStart skip the request and only close the
		// dialog.
		if(mListCamera.size()==0)
		{
			HttpUtil.get(url, new AsyncHttpResponseHandler() {
				@Override
		    	public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) 
		    	{
		    		// The no-network toast appears only when the device is offline; the dialog is
		    		// dismissed for any failure.
		    		if (!CommonUtils.isNetWorkConnected(VideoActivity.this)) 
					{
						Toast.makeText(VideoActivity.this,"\u5f53\u524d\u65e0\u7f51\u7edc,\u8bf7\u67e5\u770b\u7f51\u7edc\u8fde\u63a5\u72b6\u51b5", Toast.LENGTH_SHORT).show();
					}
		    		if(GetCameraProgressDialog.isShowing())
		    			GetCameraProgressDialog.dismiss();
		    	}
		    	
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) 
		    	{
					// The body is decoded with the platform default charset, and flag 18 selects
					// the camera branch in getResult.
					getResult(new String(responseBody),18);
					if(GetCameraProgressDialog.isShowing())
						GetCameraProgressDialog.dismiss();
		    	}
			});
		}else
		{
			if(GetCameraProgressDialog.isShowing())
				GetCameraProgressDialog.dismiss();
		}
	
		
	}
}
