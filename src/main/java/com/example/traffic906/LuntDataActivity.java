/*
 * Shows one forum post, passed as the serializable "comdata" extra, and lets the user reply to it
 * and praise it. The screen fills in the author, time, text, reply and praise counts and avatar.
 * It also lays out thumbnails from a '|'-separated picture string; each thumbnail opens
 * ImageViewPaperActivity at its own index. Replies are fetched shortly after creation through the
 * pull-to-refresh listener. getResult then handles the flag 44 reply list, the flag 46 send
 * confirmation and the flag 99 praise response. getResult parses the JSON and updates mListReplay,
 * the reply rows and the counters. Leaving through the car_del view or the back key returns result
 * code 9 with PriseNum, SpeakNum and isPrise.
 */
package com.example.traffic906;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvebex.data.LuntItemData;
import com.dalvebex.data.ReplayData;
import com.dalvebex.httputil.HttpTask;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.view.FlowLayout;
import com.dalvebex.view.MyAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuntDataActivity extends Activity implements View.OnClickListener,TaskProcessor{
	PullToRefreshScrollView pullflash_view;
	EditText edit_speak;
	CircularImage image_face;
	TextView txt_comtime,txt_comdata,txt_comtitle,txt_pinlun,txt_zang2;
	LuntItemData luntData;
	FlowLayout layout_hscr;
	BaseApplication application;
	private DisplayImageOptions options;
	private ImageView image_prise;
	private IWXAPI wxApi;
	LinearLayout layout_pinglun;
	/**
	 * Flag sent with the praise request: 2 withdraws an existing praise, 1 adds one.
	 */
	int isZan=1;
	/**
	 * Praise count as text, taken first from the post and then from each praise response.
	 */
	String PriseNum="";
	/**
	 * Reply count returned to the caller; it is set only by a successful fetch or send.
	 */
	int SpeakNum = 0;
	private Boolean isPrise = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lunt_data);
		DvAppUtil.initSystemBar(this);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.touxiang).
		showImageOnFail(R.drawable.touxiang).
		cacheInMemory(true).cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
		
		build();
		// The application object holds the login state, telephone, access token and user profile
		// used for replies and praise.
		application = (BaseApplication) getApplicationContext();
		Intent tent =getIntent();
		luntData=(LuntItemData)tent.getExtras().getSerializable("comdata");
		RelativeLayout car_del= (RelativeLayout)findViewById(R.id.car_del);
		pullflash_view= (PullToRefreshScrollView)findViewById(R.id.pullflash_view);
		edit_speak=(EditText)findViewById(R.id.edit_speak);
		image_face=(CircularImage)findViewById(R.id.image_face);
		txt_comtime=(TextView)findViewById(R.id.txt_comtime);
		txt_comdata=(TextView)findViewById(R.id.txt_comdata);
		txt_comtitle=(TextView)findViewById(R.id.txt_comtitle);
		layout_hscr=(FlowLayout)findViewById(R.id.layout_hscr);
		txt_pinlun= (TextView)findViewById(R.id.txt_pinlun);
		txt_zang2= (TextView)findViewById(R.id.txt_zang2);
		image_prise = (ImageView)findViewById(R.id.image_prise);
		layout_pinglun = (LinearLayout)findViewById(R.id.layout_pinglun);
		LinearLayout layout_zang = (LinearLayout)findViewById(R.id.layout_sendprise);
		layout_zang.setOnClickListener(this);
		car_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent ient = new Intent();
				ient.putExtra("PriseNum",PriseNum+"");
				ient.putExtra("SpeakNum", SpeakNum+"");
				ient.putExtra("isPrise", isPrise);
				// The caller receives code 9 with the current counts and praise state, the same
				// extras the back key sends.
				setResult(9,ient);
				LuntDataActivity.this.finish();
			}
		}); 
		TextView txt_send = (TextView)findViewById(R.id.txt_send);
		txt_send.setOnClickListener(this);
		// A null post leaves every field at its layout default; onClick and the refresh listener
		// check for this too.
		if(luntData!=null){
			PriseNum = luntData.getPraiseCount();
			// getPraised() must not be null when luntData is present.
			if(luntData.getPraised().equals("1"))//已赞
			{
				isPrise = true;
				image_prise.setImageResource(R.drawable.icon_zan_day_pressed);
			}
			txt_comtitle.setText(luntData.getNickName());
			txt_comtime.setText(luntData.getTime());
			txt_comdata.setText(luntData.getContent());
			// An empty reply count is shown as zero rather than as a blank number.
			if(luntData.getReplyCount().length()==0){
				txt_pinlun.setText("评论0条");
			}else{
				txt_pinlun.setText("评论"+luntData.getReplyCount()+"条");
			}
			txt_zang2.setText(luntData.getPraiseCount());
			// Avatar URL is IMAGE_URL + user id + "/" + picture name; a failure shows the touxiang
			// drawable.
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+luntData.getUserID()+"/"+luntData.getUserPic(),image_face,options);
			if(luntData.getPic()!=null&&luntData.getPic().length()!=0){
				// A value such as "a.jpg|b.jpg" yields two thumbnails, in that order.
				final String szPhoto[]=convertStrToArray(luntData.getPic());
				float w=getResources().getDimension(R.dimen.my100dp);
				float h=getResources().getDimension(R.dimen.my100dp);
					for(int i=0;i<szPhoto.length;i++)
					{
						// A final copy of i lets the anonymous click listener capture this
						// thumbnail's own index.
						final int index = i;
					// Each thumbnail is a my100dp square with 8px left and 4px bottom margins, so
					// they wrap across FlowLayout rows.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)w, (int)h);
					params.setMargins(8, 0, 0, 4);
					 ImageView imageView = new ImageView(this);
					imageView.setLayoutParams(params);
					imageView.setId(i);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URLCOM+szPhoto[i], imageView);
					
					layout_hscr.addView(imageView);
						imageView.setOnClickListener (new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0) {
								Intent tent = new Intent();
								// Passes the whole photo array plus the tapped index, so tapping
								// the second of three opens the viewer on "2/3".
								tent.putExtra("filePath", szPhoto);
								tent.putExtra("PicIndex", index);
								tent.setClass(LuntDataActivity.this, ImageViewPaperActivity.class);
								LuntDataActivity.this.startActivity(tent);
							}
						});
						
					}
				}
		}
		// Reuses the shared API object from BaseApplication, or creates one and registers
		// WX_APP_ID when none exists yet; the share dialog needs it.
		wxApi = BaseApplication.getWxApi();
		if(wxApi==null){
			wxApi=WXAPIFactory.createWXAPI(this, BaseApplication.WX_APP_ID);
			wxApi.registerApp(BaseApplication.WX_APP_ID);
		}
			final PullToRefreshBase.OnRefreshListener<ScrollView> loadReplies = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// 获取评论列表
					// Without a post (no "comdata" extra) there are no replies to load.
					if(luntData==null){
						refreshView.onRefreshComplete();
						return;
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					 // Requests the first page (page 0) of up to 50 replies for this post; the
					 // response comes back with flag 44.
					 params.add(new BasicNameValuePair("pagesize","50"));
					 params.add(new BasicNameValuePair("page","0"));
					 params.add(new BasicNameValuePair("id",luntData.getId()+""));
					 HttpTask task = new HttpTask(LuntDataActivity.this, BaseApplication.HTTPURL+"action=GetBbsReply",params,44,true);
					 task.execute();
				}
			};
			pullflash_view.setOnRefreshListener(loadReplies);
			
			// 延迟触发一次刷新以加载评论
			pullflash_view.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Delayed so the refresh starts after layout; setRefreshing shows the spinner
					// and the listener above loads the replies.
					pullflash_view.setRefreshing();
					loadReplies.onRefresh(pullflash_view);
				}
			}, 100);
	}

	@Override
	public void onClick(View v) {
		// The ID selects the action; the thumbnails carry their own listeners, so their IDs 0..n-1
		// never reach this switch.
		int id = v.getId();
		// Replying and praising need the post, which a screen opened without one lacks.
		if(luntData==null){
			return;
		}
		switch (id) {
		case R.id.txt_send:
			// Blank input only shows a hint toast; nothing is sent.
			if(edit_speak.getText().toString()==null||edit_speak.getText().toString().length()==0){
				Toast.makeText(this, "请输入评论内容~", Toast.LENGTH_LONG).show();
			}else{
				if(application.isLogin()){
					//发送评论
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The reply text, the user's telephone and the post id are posted, with the
					// access token in the URL; the response carries flag 46.
					params.add(new BasicNameValuePair("msg",""+edit_speak.getText().toString()));
					params.add(new BasicNameValuePair("telephone",application.getTelephone()+""));
					params.add(new BasicNameValuePair("bbsid",luntData.getId()+""));
					HttpTask task = new HttpTask(this,BaseApplication.HTTPURL+"action=UpBbsReply&token="+application.getAccessToken(),params,46,false);
					task.execute();
					// The reply is shown at once, stamped with the device clock in yyyy-MM-dd
					// HH:mm:ss, without waiting for the server; the reply counter changes only
					// when the flag 46 response succeeds.
					SimpleDateFormat  formatter   =   new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
		
					Date  curDate  =  new  Date(System.currentTimeMillis());//获取当前时间     
					String  str  =  formatter.format(curDate);
					ReplayData data = new ReplayData();
					data.setContent(edit_speak.getText().toString());
					data.setNickName(application.getUserData().getNickname());
					data.setPic(application.getUserData().getPhoto());
					data.setTime(str);
					data.setUserId(application.getTelephone());
					mListReplay.add(data);
					edit_speak.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
					imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
					// The new reply is the last entry of mListReplay but is inserted at the top of
					// the layout, so it appears above the fetched replies.
					layout_pinglun.addView(getSpeakView(this,mListReplay.size()-1),0);
				}else{
					Toast.makeText(this, "您还未登录,请登录", Toast.LENGTH_LONG).show();
					Intent tent = new Intent();
					tent.setClass(this, LoginActivity.class);
					startActivity(tent);
				}
			}
			break;
		case R.id.layout_zhuanfa: //弹出分享控件
			// Opens the share dialog with the post text and wxApi.
			MyAlertDialog dialog = new MyAlertDialog(this, R.style.MyDialog,"", luntData.getContent(),wxApi);
			dialog.setUrl("http://www.portal.example/");
			dialog.show();
			break;
		case R.id.layout_pinlun:
			// Toggles the input's focus and then the soft keyboard, so one tap opens the reply box
			// and the next one closes it.
			if(edit_speak.hasFocus()){
				edit_speak.setFocusable(false);
			}else{
				edit_speak.setFocusable(true);
				edit_speak.setFocusableInTouchMode(true);
				edit_speak.requestFocus();
				edit_speak.requestFocusFromTouch();
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
			break;
		case R.id.layout_sendprise:///赞评论
			// Only a logged-in user can praise; otherwise the login screen opens.
			if(application.isLogin()){
				if(isPrise){
					isZan = 2;
				}else{
					isZan = 1;
					}
					// The response body goes to getResult with flag 99; a failed request changes
					// nothing on screen.
					HttpUtil.get(BaseApplication.HTTPURL+"action=PraiseBBS&telephone="+application.getTelephone()+"&id="+luntData.getId()+"&flag="+isZan,new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						Log.v("resTra",new String(arg2)+"");
						getResult(new String(arg2), 99);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						
					}
				});
			}else{
				Intent tent = new Intent();
				Toast.makeText(getApplicationContext(), "您还未登录,请登录",Toast.LENGTH_SHORT).show();
				tent.setClass(this, LoginActivity.class);
				startActivity(tent);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 返回根据|分隔的字符串 数组
	 */
	private String[] convertStrToArray(String str){
		String[] strArray=null;
		// split takes a regex, so '|' must be escaped; "a|b" gives ["a","b"], and the caller skips
		// empty strings before splitting.
		strArray=str.split("\\|");
		return strArray;
	}
	
	/**
	 * 返回评论内容View
	 */
	public View getSpeakView(Context context,int position)
	{
		// Inflates a fresh row for the reply at position in mListReplay, so position must already
		// be a valid index.
		LinearLayout layout= (LinearLayout)	((LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.repalylayout, null);
		ViewHolder holder = new ViewHolder();
		holder.img = (CircularImage) layout.findViewById(R.id.image_face);
		holder.name = (TextView)layout.findViewById(R.id.txt_comtitle);
		holder.time = (TextView) layout.findViewById(R.id.txt_comtime);
		holder.data = (TextView) layout.findViewById(R.id.txt_comdata);
		holder.name.setText(mListReplay.get(position).getNickName());
		holder.data.setText(mListReplay.get(position).getContent());
		holder.time.setText(mListReplay.get(position).getTime());
		// Replies without a picture name get the default touxiang avatar instead of a URL built
		// with an empty name.
		if(mListReplay.get(position).getPic()!=null&&mListReplay.get(position).getPic().length()!=0){
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListReplay.get(position).getUserId()+"/"+mListReplay.get(position).getPic(), holder.img,options);
		}else{
			holder.img.setImageResource(R.drawable.touxiang);
		}
		return layout;
	}
	/**
	 * Replies in the order they were added; the layout shows fetched ones in this order but
	 * locally sent ones on top.
	 */
	List<ReplayData> mListReplay = new ArrayList<ReplayData>();
	private class ViewHolder {
		public CircularImage img;
		public TextView name,time,data;
	}
	@Override
	public void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			// Any result other than "0" is ignored, leaving the UI unchanged (the reply list's
			// spinner still stops, below).
			if(jsonObject.getString("result").equals("0")){
				// A fetch replaces the list and all rows, so a refresh drops locally added replies
				// in favour of the server's list; 3 replies set the label to 3 and SpeakNum to 3.
				if(flag == 44){
					mListReplay.clear();
					layout_pinglun.removeAllViews();
					JSONArray jsonObjs = new JSONObject(result).getJSONArray("info");
					
					for(int i=0;i<jsonObjs.length();i++){
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						ReplayData mark = gson.fromJson(jsondata, ReplayData.class);
						mListReplay.add(mark);
						layout_pinglun.addView(getSpeakView(this,i));
					}
					txt_pinlun.setText("评论"+jsonObjs.length()+"条");
					SpeakNum = jsonObjs.length();
				}else if(flag==46){
					Log.v("resTra", jsonObject.getString("info"));
					// An empty stored count counts as 0, so the first confirmed reply turns ""
					// into "0" and then 1.
					if(luntData.getReplyCount().length()==0){
						luntData.setReplyCount("0");
					}
					int num ;
					num = Integer.valueOf(luntData.getReplyCount())+1 ;
					luntData.setReplyCount(String.valueOf(num));
					txt_pinlun.setText("评论"+num+"条");
					SpeakNum = num;
				}else if(flag == 99){
					// Flips the praise state and icon only after the server accepts the request;
					// the new total comes from "info".
					if(isPrise){
						image_prise.setImageResource(R.drawable.icon_zan_day_normal);
						isPrise = false;
					}else{
						image_prise.setImageResource(R.drawable.icon_zan_day_pressed);
						isPrise = true;
					}
					PriseNum = jsonObject.getString("info");
					txt_zang2.setText(PriseNum);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs outside the try, so the spinner stops for flag 44 even when the result is not "0"
		// or the JSON fails to parse.
		if(flag == 44 && pullflash_view.isRefreshing()){
			pullflash_view.onRefreshComplete();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back sends the same result extras as the car_del view before finishing.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 Intent ient = new Intent();
				ient.putExtra("PriseNum",PriseNum);
				ient.putExtra("SpeakNum", SpeakNum+"");
				ient.putExtra("isPrise", isPrise);
				setResult(9,ient);
		        finish();
		    }
		return super.onKeyDown(keyCode, event);
	}
}
