/*
 * Shows the events the logged-in user has joined, as a list with cover images. onCreate must run
 * first, because it sets up the adapter, the empty-list label and the image options. onStart then
 * posts the user's telephone to the GetJoinActivity action, asking for page 0 with a page size of
 * 50. The response body goes to getResult with flag 30, which rebuilds mListPlay with Gson and
 * refreshes the adapter. Tapping a row passes that row's PlayData to PlayDataActivity.
 */
package com.dalvebex.persactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.traffic906.BaseApplication;
import com.example.traffic906.PlayDataActivity;
import com.example.traffic906.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalvebex.data.PlayData;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getResult is the TaskProcessor callback, and this class also calls it directly from its own HTTP
 * success handler.
 */
public class MyPlayActivity extends Activity implements TaskProcessor {
	BaseApplication baseapplication;
	/**
	 * Shared by the adapter, the row click listener and getResult; a row's position is its index
	 * in this list.
	 */
	private List<PlayData> mListPlay = new ArrayList<PlayData>();
	ListView list_myplay;
	private TextView txt_no;
	int page=0;
	playAdapter ada;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseapplication = (BaseApplication) getApplicationContext();
		setContentView(R.layout.activity_my_play);
		DvAppUtil.initSystemBar(MyPlayActivity.this);		 
		 
		 // Every row passes these options to displayImage, so they must exist before the first
		 // getView. An empty or failed image shows default_play, with corners rounded at radius 5.
		 options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_play).showImageOnFail(R.drawable.default_play)
					.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(5)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		 
		 txt_no=(TextView) findViewById(R.id.txt_no);
		 
		 ImageView back=(ImageView) findViewById(R.id.car_del);
		 back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		 });
		 
		list_myplay = (ListView) findViewById(R.id.list_myplay);
		ada = new playAdapter(this);
		list_myplay.setAdapter(ada);
		list_myplay.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent tent=new Intent();
				Bundle bun=new Bundle();
				// The list item is put in the Bundle as a Serializable under the key "activity",
				// so PlayData has to be Serializable.
				bun.putSerializable("activity", mListPlay.get(position));
				tent.putExtras(bun);
				tent.setClass(MyPlayActivity.this, PlayDataActivity.class);
				startActivity(tent);
				
			}			
		});
	}

	/**
	 * Reads rows straight from mListPlay; getCount is its size, so positions match list indices.
	 */
	private class playAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		public playAdapter(Context context)
		{
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return mListPlay.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		ViewHolder holder = null;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 
					// Only a newly inflated row looks up its child views; a recycled row gets its
					// cached holder back from the tag.
					if (convertView == null) {
						holder = new ViewHolder();
						convertView = mInflater.inflate(R.layout.play_item, null);
						holder.img = (ImageView) convertView.findViewById(R.id.play_img);
						holder.name = (TextView) convertView.findViewById(R.id.play_name);
						holder.mTime = (TextView) convertView.findViewById(R.id.play_time);
						holder.status = (TextView) convertView.findViewById(R.id.status);
						holder.imglay=(FrameLayout)convertView.findViewById(R.id.frmae_layout);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					// Sizes the image frame to full width and half the stored screen width in
					// height, e.g. 1080 gives 540. It is set on every call because rows are
					// recycled.
					LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,BaseApplication.getMywidth()/2);
					holder.imglay.setLayoutParams(params);
					
					// Only an isOver value of "1" shows the ended tag; any other value shows in
					// progress. Both branches set the text and the background, so a recycled row
					// keeps nothing from its last item.
					if(mListPlay.get(position).getIsOver().equals("1"))
					{
						holder.status.setBackgroundResource(R.drawable.icon_tag_huodong_over);
						holder.status.setText("已结束");	
					}else{
						holder.status.setText("进行中");
						holder.status.setBackgroundResource(R.drawable.icon_tag_huodong_ing);
					}
					
					/**
					 * 显示活动封面图
					 */
					holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);					
					String url="";
					try {
						// The cover path is appended to the public image base URL, and the whole
						// string is percent-decoded as UTF-8 before loading.
						url = URLDecoder.decode(DensityUtil.IMAGEPUBLIC_URL+mListPlay.get(position).getConverPic(),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					ImageLoader.getInstance().displayImage(url,  holder.img, options);
					
					 
					holder.name.setText(""+mListPlay.get(position).getTheme());
					// Shows the end time, a separator, then the place count followed by "名额"; for
					// example, a maxPerson of 30 ends in "30名额".
					holder.mTime.setText(mListPlay.get(position).getEndTime()+" |  "+mListPlay.get(position).getMaxPerson()+"名额");
					
				 
		
			return convertView;
		}

		public class ViewHolder {
			public TextView name;
			public ImageView img;
			public TextView mTime;
			public TextView status;
			public FrameLayout imglay;
		}
	}
	private DisplayImageOptions options;
	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the screen becomes visible, so the list is fetched again when the user
		// returns from PlayDataActivity.
		RequestParams params=new RequestParams();
		params.put("pagesize", "50");
		params.put("page", "0");
		params.put("telephone",baseapplication.getTelephone());		
		HttpUtil.post(BaseApplication.HTTPURL +"action=GetJoinActivity", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.v("resTra",new String(arg2)+"");
				// Flag 30 selects the list-loading branch in getResult.
				getResult(new String(arg2),30);				
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Shows the no-network toast only when the device has no connection; other
				// failures show nothing.
				if(!CommonUtils.isNetWorkConnected(MyPlayActivity.this))
					Toast.makeText(MyPlayActivity.this,"当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();				
			}});
	}
	@Override
	public void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Only a result of "0" is processed; any other value leaves the list and the label as
			// they were.
			if(jsonObject.getString("result").equals("0"))
			{
				if(flag==30){
					// Clearing before refilling stops repeated onStart calls from adding
					// duplicates.
					mListPlay.clear();
					JSONArray jsonObjs = new JSONObject(result).getJSONArray("info");
					for (int i = 0; i < jsonObjs.length(); i++) {
						// Each array element is read back as a JSON string and mapped to PlayData
						// by Gson.
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						PlayData mark=gson.fromJson(jsondata,PlayData.class);
						mListPlay.add(mark); 
					}
					ada.notifyDataSetChanged();
					// An empty "info" array shows the txt_no label in place of the list.
					if (jsonObjs.length() == 0) {
						txt_no.setVisibility(View.VISIBLE);
					} else {
						txt_no.setVisibility(View.GONE);
					}
				}
			}
		} catch (JSONException e) {
			// A missing key or a malformed body only prints a stack trace; the user sees no
			// message.
			e.printStackTrace();
		}
		
	}
}
