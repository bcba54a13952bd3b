/*
 * Shows two switchable tabs, a paged list of posts and a list of activities, each filled from a
 * POST request whose reply text goes through getResult with a numeric flag. getResult parses the
 * JSON into the shared lists mListLunt and mListPlay and then tells the matching adapter to
 * redraw. The post rows let a user praise or withdraw praise, open the post detail, or view its
 * photos, and detail screens report back through onActivityResult using the stored row index
 * ClickPos. The page counter, praise fields and lists are shared between the request callbacks,
 * the adapters and getResult.
 */
package com.example.traffic906;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalvebex.config.KBConfig;
import com.dalvebex.data.BbsTopImg;
import com.dalvebex.data.LuntItemData;
import com.dalvebex.data.PlayData;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.view.FlowLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuntActivity extends CommonActivity implements TaskProcessor{

	LinearLayout layout_title;
	
	TextView mTextLine_lunt;
	TextView mTextLine_play;
	
	PullToRefreshListView mListView_lunt;
	PullToRefreshListView mListView_play;
	
	TextView mTextLunt;
	TextView mTextPlay;
	
	TextView mTextNoItem;
	LinearLayout mLayoutPro;
	ImageView image_add;
	
	int page = 0;
	
	/**
	 * Post rows, appended page by page; LuntAdapter and getResult both index into this list by
	 * position.
	 */
	private List<LuntItemData> mListLunt = new ArrayList<LuntItemData>();
	private List<BbsTopImg> mListBbsTop = new ArrayList<BbsTopImg>();
	/**
	 * Activity rows, replaced whole on each GetActivity reply.
	 */
	private List<PlayData> mListPlay = new ArrayList<PlayData>();
	
	private List<String> mImageUrls = new ArrayList<String>();
	
	/**
	 * Data index of the post last opened for detail, read by onActivityResult when the detail
	 * screen returns result code 9.
	 */
	private int ClickPos = 0;
	private int Zanflag = 1;
	private int zanPosition = 0;
	LuntAdapter adapter_lunt;
	playAdapter adapter;
	
	private final static int FTP_UPLOADFILE_SUCCESS = 3;
	private final static int FTP_UPLOADFILE_FAILT = 4;
	/**
	 * Both upload codes and any other what value end without any action; getHandler hands this
	 * handler to callers.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FTP_UPLOADFILE_SUCCESS:
				break;
			case FTP_UPLOADFILE_FAILT:

				break;
			default:
				break;
			}
		}

	};

	public Handler getHandler() {
		return mHandler;
	}
	private DisplayImageOptions options;
	
	DisplayImageOptions avatarOptions;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lunt);
		
		//设置沉浸式状态栏
        DvAppUtil.initSystemBar(this);
        
        mImage_Menu = (ImageView)findViewById(R.id.image_menu);
        init_menu();
        
        // Avatars fall back to the touxiang drawable when the URI is empty or loading fails, and
        // are cached in memory and on disc with 5-pixel rounded corners.
        avatarOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.touxiang)
		.showImageOnFail(R.drawable.touxiang)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		
		// Activity covers use the same caching and rounding but fall back to default_play.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_play)
		.showImageOnFail(R.drawable.default_play)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
       
        // init must run before ShowBbs, because ShowBbs sets colours and visibility on views that
        // init looks up.
        init();
        
        // Opens on the post tab; since mListLunt starts empty, this also starts the first page
        // load.
        ShowBbs();
        
	}
	
	private void init(){
		
		image_add = (ImageView)findViewById(R.id.image_add);
		image_add.setVisibility(View.GONE);
		
		 layout_title = (LinearLayout)findViewById(R.id.layout_title);
		 
		mListView_lunt = (PullToRefreshListView)findViewById(R.id.list_lunt);
		mListView_play = (PullToRefreshListView)findViewById(R.id.list_play);
		// The activity list refreshes only by pulling down, and every refresh reloads page 0.
		mListView_play.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				GetActivity();
			}
		});
		
		// BOTH lets the post list pull down to reload from page 0 and pull up to fetch the next
		// page at the current page value.
		mListView_lunt.setMode(Mode.BOTH);
		mListView_lunt.setOnRefreshListener(new OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.v("resTra", "下拉刷新 。。。。");

				 page = 0;
				 GetLunt();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.v("resTra", "上拉加载 。。。。");

				GetLunt();
			}
			
		});
		mListView_lunt.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent tent = new Intent();
				Bundle bun = new Bundle();
				// The data index is the clicked position minus one, for example position 3 opens
				// mListLunt entry 2; request code 10 routes the result to onActivityResult.
				ClickPos = arg2 - 1;
				bun.putSerializable("comdata", mListLunt.get(arg2-1));
				tent.putExtras(bun);
				tent.setClass(LuntActivity.this, LuntDataActivity.class);
				startActivityForResult(tent, 10);
			}
			
		});
		
		mListView_play.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 Intent tent = new Intent();
				 Bundle bun = new Bundle();
				 Log.v("resTra", ""+arg2);
				 // The same minus-one offset as the post list, but no result is awaited.
				 bun.putSerializable("activity", mListPlay.get(arg2-1));
				 tent.putExtras(bun);
				 tent.setClass(LuntActivity.this, PlayDataActivity.class);
				 startActivity(tent);
			}
			
		});
		
		mTextNoItem = (TextView)findViewById(R.id.txt_noshequ);
		mLayoutPro = (LinearLayout)findViewById(R.id.progressbar_getspeak);
		
		adapter = new playAdapter(this);
		mListView_play.setAdapter(adapter);
		
		adapter_lunt = new LuntAdapter(this);
		mListView_lunt.setAdapter(adapter_lunt);
		
		mTextLunt = (TextView)findViewById(R.id.txt_lunt);
		mTextPlay = (TextView)findViewById(R.id.txt_play);
		
		mTextLine_play = (TextView)findViewById(R.id.line_play);
		mTextLine_lunt = (TextView)findViewById(R.id.line_lunt);
		
		RelativeLayout relayout_play = (RelativeLayout)findViewById(R.id.relayout_play);
		RelativeLayout relayout_lun = (RelativeLayout)findViewById(R.id.relayout_lun);
		relayout_lun.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ShowBbs();
			}
			
		});
		
		relayout_play.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showPlay();
			}
			
		});
		
		// A new post also uses request code 10, so result code 10 from WriteActivity reloads the
		// list from page 0.
		image_add.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LuntActivity.this, WriteActivity.class);
				startActivityForResult(intent, 10);
			}
			
		});
	}
	
	/**
	 * Asks for 20 posts at the current page; getResult with flag 43 advances page only when the
	 * reply holds rows. Example: page 0 returns 20 rows, page becomes 1, and the next pull-up asks
	 * for page 1.
	 */
	private void GetLunt(){
		RequestParams params = new RequestParams();
		params.put("pagesize", "20");
		params.put("page", page+"");
		
		// The telephone is sent only for a logged-in user.
		if(application.isLogin()){
			 params.put("telephone", application.getTelephone());
		}
		
		Log.v("resTra", "params = " + params.toString());
	
		HttpUtil.post(BaseApplication.HTTPURL+"action=GetBBS", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.v("resTra", new String(arg2)+"");
				// The reply is parsed before the spinner stops, so the list is already updated
				// when the refresh ends.
				getResult(new String(arg2), 43);
				if(mListView_lunt.isRefreshing()){
					mListView_lunt.onRefreshComplete();
				}
				}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// The spinner stops on any failure, and the toast appears only when CommonUtils
				// reports no network connection.
				if(mListView_lunt.isRefreshing()){
					mListView_lunt.onRefreshComplete();
				}
				 if(!CommonUtils.isNetWorkConnected(LuntActivity.this)){
			    	  Toast.makeText(LuntActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
			      }
				}
			
		});
		
	}
	
	/**
	 * Always fetches page 0 with up to 50 rows; flag 24 in getResult replaces the whole list.
	 */
	private void GetActivity(){
		RequestParams params = new RequestParams();
		params.put("pagesize", "50");
		params.put("page", "0");
		
		HttpUtil.post(BaseApplication.HTTPURL+"action=GetActivity", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				getResult(new String(arg2), 24);
				if(mListView_play.isRefreshing()){
					mListView_play.onRefreshComplete();
				}
				}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if(mListView_play.isRefreshing()){
					mListView_play.onRefreshComplete();
				}
				 if(!CommonUtils.isNetWorkConnected(LuntActivity.this)){
			    	  Toast.makeText(LuntActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
			      }
				}
			
		});
		
	}
	
	/**
	 * Switches to the post tab: black label and underline for posts, grey label for activities,
	 * and the add button visible.
	 */
	private void ShowBbs(){
		mTextLunt.setTextColor(0xff000000);
		mTextPlay.setTextColor(0xff888888);
		
		mTextLine_lunt.setVisibility(View.VISIBLE);
		mTextLine_play.setVisibility(View.GONE);
		
		mListView_play.setVisibility(View.GONE);
		mListView_lunt.setVisibility(View.VISIBLE);
		
		image_add.setVisibility(View.VISIBLE);
		
		// Loads only when the list is empty, so switching back to a filled tab keeps its rows; the
		// spinner and the request start 100 ms later on the list's queue.
		if(mListLunt.size() == 0){
		mListView_lunt.postDelayed(new Runnable(){

			@Override
			public void run() {
				mListView_lunt.setRefreshing();
				GetLunt();
			}
			
		}, 100);
		}
		
	}
	
	/**
	 * Mirror of ShowBbs for the activity tab, with the add button hidden.
	 */
	private void showPlay(){
		mTextPlay.setTextColor(0xff000000);
		mTextLunt.setTextColor(0xff888888);
		
		mTextLine_lunt.setVisibility(View.GONE);
		mTextLine_play.setVisibility(View.VISIBLE);
		
		mListView_lunt.setVisibility(View.GONE);
		mListView_play.setVisibility(View.VISIBLE);
		
		image_add.setVisibility(View.GONE);
		
		if(mListPlay.size() == 0){
		// This works the same way as the post tab. The first visit to the activity tab calls
		// GetActivity itself: setRefreshing only shows the spinner.
		mListView_play.postDelayed(new Runnable(){

			@Override
			public void run() {
				mListView_play.setRefreshing();
				GetActivity();
			}
			
		}, 100);
		}
		
	}
	
	/**
	 * Binds mListLunt rows to comlayout, reusing recycled views through the ViewHolder kept in the
	 * row tag.
	 */
	private class LuntAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater mInflater;

		private Resources resources = null;

		
		public LuntAdapter(Context context){
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 resources=context.getResources();
		}
		
		@Override
		public int getCount() {
			return mListLunt.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("WrongViewCast")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row looks up all child views once; a recycled row reads them back from its
			// tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.comlayout, null);
				
				viewHolder.img = (CircularImage)convertView.findViewById(R.id.image_face);
				
				viewHolder.name = (TextView)convertView.findViewById(R.id.txt_comtitle);
				viewHolder.time = (TextView)convertView.findViewById(R.id.txt_comtime);
				viewHolder.data = (TextView)convertView.findViewById(R.id.txt_comdata);
				viewHolder.more = (FlowLayout)convertView.findViewById(R.id.layout_hscr);
				viewHolder.zang = (LinearLayout)convertView.findViewById(R.id.layout_zan);
				viewHolder.pinglun = (LinearLayout)convertView.findViewById(R.id.layout_pinlun);
				viewHolder.txt_zang2 = (TextView)convertView.findViewById(R.id.txt_zang2);
				
				viewHolder.layout_piunglun = (LinearLayout)convertView.findViewById(R.id.layout_pinglun);
				viewHolder.lunt_pinlun = (TextView)convertView.findViewById(R.id.lunt_pinlun);
				
				viewHolder.image_zang = (ImageView)convertView.findViewById(R.id.image_zang);
			
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			Log.v("res mListLunt.get(position).getNickName() = ", mListLunt.get(position).getNickName()+"");
			viewHolder.name.setText(mListLunt.get(position).getNickName());
			viewHolder.data.setText(mListLunt.get(position).getContent());
			viewHolder.time.setText(mListLunt.get(position).getTime());
			// A non-empty picture name loads IMAGE_URL + user id + "/" + picture name; null or
			// empty shows the default face, which also replaces an image left on a recycled row.
			if(mListLunt.get(position).getUserPic() != null){
				if(mListLunt.get(position).getUserPic().length() != 0){
					ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListLunt.get(position).getUserID()+"/"+mListLunt.get(position).getUserPic(), viewHolder.img, avatarOptions);
				}else{
					viewHolder.img.setImageResource(R.drawable.touxiang);
				}
			}else{
				viewHolder.img.setImageResource(R.drawable.touxiang);
			}
			
			
			// Photo names are joined by '|', so "a.jpg|b.jpg" yields two 80dp thumbnails in the
			// FlowLayout.
			if(mListLunt.get(position).getPic()!=null){
				if(mListLunt.get(position).getPic().length() != 0){
					
					viewHolder.more.setVisibility(View.VISIBLE);
					
					float w = resources.getDimension(R.dimen.my80dp);
				    float h= resources.getDimension(R.dimen.my80dp);
				    
					if (mListLunt.get(position).getPic() != null || mListLunt.get(position).getPic().length() != 0) {
						String[] szPhoto = convertStrToArray(mListLunt.get(position).getPic());
						Log.v("res len is = ", szPhoto.length+"");
						// Clears thumbnails left from a recycled row before adding this post's
						// photos.
						viewHolder.more.removeAllViewsInLayout();
						for (int i = 0; i < szPhoto.length; i++) {
							LinearLayout.LayoutParams params =new LinearLayout.LayoutParams((int)w,(int) h);
							params.setMargins(8, 0, 0, 4);
							ImageView imageView = new ImageView(context);
							imageView.setLayoutParams(params);

							imageView.setId(i);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							// Each thumbnail passes the whole name array and its own index, so
							// tapping the second photo in the example opens the viewer at index 1.
							imageView.setOnClickListener(new ClickPhoto(szPhoto, i));
							
							ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URLCOM+szPhoto[i], imageView);
							
							viewHolder.more.addView(imageView);
						}
					}
				}else{
					viewHolder.more.setVisibility(View.GONE);
				}
			}else{
				viewHolder.more.setVisibility(View.GONE);
			}
			
			
			// An empty count or "0" shows the comment label in place of a number.
			if(mListLunt.get(position).getReplyCount().length() == 0 || mListLunt.get(position).getReplyCount().equals("0")){
				viewHolder.lunt_pinlun.setText("评论");
			}else{
				viewHolder.lunt_pinlun.setText(""+mListLunt.get(position).getReplyCount());
			}
			
			if(mListLunt.get(position).getPraised().equals("1")){
				viewHolder.image_zang.setImageResource(R.drawable.icon_zan_day_pressed);
			}else{
				viewHolder.image_zang.setImageResource(R.drawable.icon_zan_day_normal);
			}
			viewHolder.txt_zang2.setText(""+mListLunt.get(position).getPraiseCount());
			// The listeners are created again on each bind, so a recycled row acts on its current
			// post.
			viewHolder.zang.setOnClickListener(new ClickZang(position, viewHolder.image_zang, viewHolder.txt_zang2));
			viewHolder.pinglun.setOnClickListener(new Clickpinglun(position, viewHolder.layout_piunglun));
			return convertView;
		}
		
		
		/**
		 * Splits on a literal '|'; String.split drops trailing empty parts, and an empty string
		 * gives one empty element.
		 */
		private String[] convertStrToArray(String str) {
			String[] strArray = null;
			strArray = str.split("\\|");
			return strArray;
		}

		/**
		 * Praise toggle for one post row; the result comes back through getResult with flag 33.
		 */
		private class ClickZang implements OnClickListener {

			ImageView zang;
			TextView txt;
			int position;

			ClickZang(int pos, ImageView zang, TextView txt) {
				this.zang = zang;
				this.position = pos;
				this.txt = txt;

			}

			@Override
			public void onClick(View arg0) {
				 // A guest gets a toast and the login screen, and no request is sent.
				 if(!application.isLogin()){
					 Intent tent = new Intent();
					 Toast.makeText(getApplicationContext(),
							 "您还未登录,请登录", Toast.LENGTH_SHORT)
							 .show();
					 tent.setClass(LuntActivity.this, LoginActivity.class);
					 startActivity(tent);
				 }else{
					 // Which post and which action (1 = praise, 2 = withdraw) are kept in fields
					 // for getResult's flag 33. Each reply sets them again to its own post and
					 // action, so two quick taps on different posts each update their own post.
					 zanPosition = position;
					 // 1 = 点赞, 2 = 取消点赞
					 if(mListLunt.get(position).getPraised().equals("0")){
						 Zanflag = 1;
					 }else{
						 Zanflag = 2;
					 }
					 final int flag = Zanflag;
					 
					 // The flag travels as a query parameter: 1 asks to praise the post and 2 asks
					 // to withdraw the praise.
					 HttpUtil.get(BaseApplication.HTTPURL+"action=PraiseBBS&telephone=" + application.getTelephone()
							 	+ "&id=" + mListLunt.get(position).getId()+"&flag="+Zanflag, new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							Log.v("resTra", "PraiseBBS = "+new String(arg2));
							zanPosition = position;
							Zanflag = flag;
							getResult(new String(arg2), 33);
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
						}
						 
					 });  
				 }
			}

		}

		
		
		/**
		 * Opens the post detail with request code 10; pos is already the data index, so no offset
		 * is applied.
		 */
		private class Clickpinglun implements OnClickListener {

			LinearLayout pinglun;
			int pos;

			Clickpinglun(int pos, LinearLayout pinglun) {
				this.pinglun = pinglun;
				this.pos = pos;
			}

			@Override
			public void onClick(View arg0) {
				 ClickPos = pos;
				 Intent intent = new Intent();
				 intent.setClass(LuntActivity.this, LuntDataActivity.class);
				 Bundle bun = new Bundle();
				 bun.putSerializable("comdata", mListLunt.get(pos));
				 intent.putExtras(bun);
				 startActivityForResult(intent, 10);		
			}
		}
		
		/**
		 * Opens the full-screen viewer with every photo of the post and the tapped index.
		 */
		private class ClickPhoto implements OnClickListener {

			String[] path;
			int index;

			ClickPhoto(String[] path, int index) {
				this.path = path;
				this.index = index;
			}

			@Override
			public void onClick(View arg0) {
				 Intent intent = new Intent();
				 intent.setClass(LuntActivity.this,
				 ImageViewPaperActivity.class);
				 intent.putExtra("filePath", path);
				 intent.putExtra("PicIndex", index);
				 startActivity(intent);
			}
		}
		
		class ViewHolder{
			public CircularImage img;
			public TextView name;
			public TextView time;
			public TextView data;
			public FlowLayout more;
			public LinearLayout zang;
			public LinearLayout pinglun;
			
			public LinearLayout layout_piunglun;
			
			
			public TextView txt_zang2;
			
			public TextView lunt_pinlun;
			
			public ImageView image_zang;
		}
		
	}
	
	
	
	/**
	 * Binds mListPlay rows to play_item.
	 */
	private class playAdapter extends BaseAdapter {
		/**
		 * A single holder field is shared by all rows and reassigned on each getView call before
		 * it is used.
		 */
		ViewHolder holder = null;
		public LayoutInflater mInflater;
		

		public playAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public class ViewHolder {
			public ImageView img;
			public TextView name;
			public TextView mTime;
			public TextView status;
			public FrameLayout imglay;
		}

		@Override
		public int getCount() {
			return mListPlay.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup arg2) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.play_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.play_img);
				holder.name = (TextView) convertView.findViewById(R.id.play_name);
				holder.mTime = (TextView) convertView.findViewById(R.id.play_time);
				holder.status = (TextView)convertView.findViewById(R.id.status);
				holder.imglay = (FrameLayout)convertView.findViewById(R.id.frmae_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The cover frame fills the width and is half the app's stored width tall. For
			// example, 720 gives a height of 360.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, BaseApplication.getMywidth()/2);
			holder.imglay.setLayoutParams(params);
			
			// "1" marks a finished activity with the over tag; any other value shows the
			// in-progress tag.
			if(mListPlay.get(position).getIsOver().equals("1")){
				holder.status.setText("已结束");
				holder.status.setTextColor(0xffffffff);
				holder.status.setBackgroundResource(R.drawable.icon_tag_huodong_over);
			}else{
				holder.status.setText("进行中");
				holder.status.setTextColor(0xff000000);
				holder.status.setBackgroundResource(R.drawable.icon_tag_huodong_ing);
			}
			holder.name.setText(mListPlay.get(position).getTheme()+"");
			// Shows the end time, then '|', then the maximum number of places.
			holder.mTime.setText(mListPlay.get(position).getEndTime()+"|"+ mListPlay.get(position).getMaxPerson()+"名额");
			
			//裁剪为中心的
			holder.img.setScaleType(ScaleType.CENTER_CROP);
			
			// With an empty cover name, the row shows the empty-name image of the options and not
			// the cover that a recycled row showed before.
			if(mListPlay.get(position).getConverPic().length() != 0){
				ImageLoader.getInstance().displayImage(DensityUtil.IMAGEPUBLIC_URL+mListPlay.get(position).getConverPic(), holder.img, options);
			}else{
				ImageLoader.getInstance().displayImage(null, holder.img, options);
			}
			
			return convertView;
		}

	}
	
	/**
	 * Request code 10 with result code 9 copies the praise count, the reply count and the praised
	 * state back into the post at ClickPos; result code 10 reloads posts from page 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10 && resultCode == 9){
			String priseNum = data.getStringExtra("PriseNum");
			String SpeakNum = data.getStringExtra("SpeakNum");
			
			Boolean isPrise = data.getBooleanExtra("isPrise", false);
			
			// ClickPos must still be the index of the post that was opened, because the list is
			// not searched by id.
			mListLunt.get(ClickPos).setPraiseCount(priseNum);
			mListLunt.get(ClickPos).setReplyCount(SpeakNum);
			if(isPrise){
				mListLunt.get(ClickPos).setPraised("1");
			}else{
				mListLunt.get(ClickPos).setPraised("0");
			}
			
			adapter_lunt.notifyDataSetChanged();
		}
		
		if(requestCode == 10 && resultCode == 10){
			page = 0;
			GetLunt();
		}
		
	}
	
	/**
	 * Fills the shared menu header with the nickname and decoded avatar URL of the logged-in user;
	 * otherwise it shows the stored login nickname when there is one.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// acnum is set to 3 each time this screen starts.
		acnum = 3;
		if(application.getUserData() != null){
			txt_username.setText(application
					.getUserData().getNickname());
			String url = "";
			try {
				url = URLDecoder
						.decode(DensityUtil.IMAGE_URL
								+ application.getTelephone()
								+ "/"
								+ application.getUserData().getPhoto(),
								"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ImageLoader.getInstance().displayImage(
					url, image_headpic);
		}else{
			if(KBConfig.getLoginNickName() != null && KBConfig.getLoginNickName().length() != 0){
				txt_username.setText(KBConfig
						.getLoginNickName());
			}
			
		}
		
		// The colour set here is reset to white in onDestroy.
		txt_sound.setTextColor(0xffe3bc00);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		txt_sound.setTextColor(0xffffffff);
	}

	// flag: 24 = 活动列表, 43 = 帖子列表, 47 = 顶部图片, 33 = 点赞结果
	@Override
	public void getResult(String result, int flag) {
		 // Only a reply whose "result" is "0" changes any state; a JSON error is printed and the
		 // lists stay as they were.
		 try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("result").equals("0")) {
					if (flag == 24) {
						// Activities are replaced, not appended, so each GetActivity reply gives a
						// fresh list.
						mListPlay.clear();
						
						
						JSONArray jsonObjs = new JSONObject(result)
								.getJSONArray("info");

						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							PlayData mark = gson
									.fromJson(jsondata, PlayData.class); 
							mListPlay.add(mark);
						}
						
						//把结束的活动放到最后
						Collections.sort(mListPlay, new Comparator<PlayData>(){   
			                // Compares IsOver strings, so "0" sorts before "1" and finished
			                // activities move to the end; Collections.sort is stable, so the
			                // server order is kept within each group.
			                @Override  
			                public int compare(PlayData o1, PlayData o2) {  
			                	 return o1.getIsOver().compareTo(o2.getIsOver());
			                }
			            });
						
						Log.v("resTra", mListPlay.size()+"");
						
						adapter.notifyDataSetChanged();
						
					} else if(flag == 43){
						// Only the first page clears the list; later pages append to it.
						if(page == 0)
						mListLunt.clear();
						JSONArray jsonObjs = new JSONObject(result)
						.getJSONArray("info");
						
						// An empty page leaves page unchanged, so the next pull-up asks for the
						// same page again.
						if(jsonObjs.length() > 0){
							page++;
						}
						
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							LuntItemData mark = gson
									.fromJson(jsondata, LuntItemData.class); 
							mListLunt.add(mark);
							 Log.v("resTra", mark.getContent());
						}
						
						Log.v("resTra", mListLunt.size()+"");
						
						adapter_lunt.notifyDataSetChanged();
					}else if (flag == 47) {
					// Top images are appended to mListBbsTop, and the decoded URL of the first
					// '|'-separated image of each entry goes to mImageUrls; neither list is
					// cleared first.
					JSONArray jsonObjs = new JSONObject(result).getJSONArray("info");
					
					for (int i = 0; i < jsonObjs.length(); i++) {
					String jsondata = jsonObjs.getString(i);
					Gson gson = new Gson();
					BbsTopImg mark = gson.fromJson(jsondata, BbsTopImg.class);
					mListBbsTop.add(mark);
					String[] img = convertStrToArray(mark.getImg());
					String url = "";
					try {
						url = URLDecoder.decode(DensityUtil.IMAGEPUBLIC_URL + img[0], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					 mImageUrls.add(url);
					}
					
					}else if(flag == 33){
						// The praised state follows the action that was sent, and the new praise
						// count is read from the reply's "info" field.
						if(Zanflag == 1){
							mListLunt.get(zanPosition).setPraised("1");
						}else if(Zanflag == 2){
							mListLunt.get(zanPosition).setPraised("0");
						}
						
						mListLunt.get(zanPosition).setPraiseCount(jsonObject.getString("info"));
						
						adapter_lunt.notifyDataSetChanged();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Same split as the adapter's helper, used here for the top image strings.
	 */
	private String[] convertStrToArray(String str) {
		String[] strArray = null;
		strArray = str.split("\\|");
		return strArray;
	}
	
	
	
	/**
	 * Time of the last back press that armed the exit, in milliseconds; it starts at 0, so the
	 * first press only shows the toast.
	 */
	private long exitTime = 0;  
    
    // 两秒内连按两次返回键退出程序
    @Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
   
    	   if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {   
    		  // More than 2000 ms since the last armed press shows the toast and re-arms. Example:
    		  // presses at 10000 and 11500 are 1500 ms apart, so the second one exits.
    		  if ((System.currentTimeMillis() - exitTime) > 2000) {  
                  Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();  
                  exitTime = System.currentTimeMillis();  
              } else {  
            	  // Exits by finishing this activity, opening the home screen and then killing the
            	  // app's own process.
            	  finish();
            	 
            	  Intent intent = new Intent(Intent.ACTION_MAIN);
				  intent.addCategory(Intent.CATEGORY_HOME);
				  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				  startActivity(intent);
				  android.os.Process.killProcess(android.os.Process.myPid());
              }  

              // The back press is consumed in both branches, so the default back handling never
              // runs.
              return true;
    		} else {   
    			return super.onKeyDown(keyCode, event);  
    		} 
    }
}
