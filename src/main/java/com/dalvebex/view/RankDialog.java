/*
 * Shows a dialog with two ranking tabs, each backed by its own list and adapter. Creating the
 * dialog posts a request whose flag-12 reply fills mListRankPerson for tab 0. The first switch to
 * tab 1 sends a request whose flag-99 reply fills mListRank. Both replies go through getResult,
 * which parses the "info" array with Gson and sets the adapter again. listType records the visible
 * tab and picks which list's first entry the share button formats into a what-99 message for the
 * handler given to the constructor.
 */
package com.dalvebex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.example.traffic906.BaseApplication;
import com.example.traffic906.LoginActivity;
import com.example.traffic906.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.dalvebex.config.KBConfig;
import com.dalvebex.data.MyCoinRank;
import com.dalvebex.data.RankingData;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankDialog extends Dialog implements TaskProcessor {
	private int page = 0;
	/**
	 * Tab 1 rows from flag-99 replies; cleared before each refill and read by RoadRankingAdapter.
	 */
	List<RankingData> mListRank = new ArrayList<RankingData>();
	/**
	 * Tab 0 rows from flag-12 replies, read by RankingAdapter.
	 */
	List<MyCoinRank> mListRankPerson = new ArrayList<MyCoinRank>();
	BaseApplication application;
	LinearLayout layout_bag;
	private RoadRankingAdapter roadAdatper;
    ListView list_ranking;
    /**
     * 0 for the tab backed by mListRankPerson, 1 for mListRank; read by the share click and by
     * getResult.
     */
    private int listType = 0;
    RankingAdapter adapter;
    private DisplayImageOptions options;
    private String send_title;
    private String send_data;
    Context con;
    IWXAPI wxApi;
	/**
	 * Sets only the context; wxApi and handle stay null, so the share button needs the
	 * four-argument constructor.
	 */
	protected RankDialog(Context context) {
		super(context);
		con = context;
	}
	
	private  android.os.Handler handle;
	/**
	 * han receives the message the share button builds.
	 */
	public RankDialog(Context context, int theme,IWXAPI api,android.os.Handler han) {
		super(context, theme);
		con = context;
		wxApi = api;
		this.handle = han;
	}
	
	
	/**
	 * A String argument binds to this overload rather than Dialog.setTitle(CharSequence), so it
	 * only stores send_title and leaves the window title unchanged.
	 */
	public void setTitle(String titles){
		send_title = titles;
	}
	
	public void setData(String data){
		send_data = data;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ranking_dialog);
		application = (BaseApplication) con.getApplicationContext();
		// Avatars that are missing or fail to load fall back to the touxiang drawable; loaded ones
		// are cached in memory and on disk and drawn with corners of radius 5.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.touxiang)
				.showImageOnFail(R.drawable.touxiang).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(5))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		ImageView img_top = (ImageView) findViewById(R.id.img_top);
		ImageView img_bom = (ImageView) findViewById(R.id.img_bom);
		LinearLayout layout_list = (LinearLayout) findViewById(R.id.layout_list);
		// Sizes scale a 750x1334 design to the screen, multiplying before dividing so integer
		// division truncates only once: on a 1080x1920 screen the width is 1080*570/750 = 820 and
		// the height 1920*98/1334 = 141.
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
				BaseApplication.getMywidth() * 570 / 750, BaseApplication.getMyheigh() * 98 / 1334);
		img_top.setLayoutParams(params1);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				BaseApplication.getMywidth() * 570 / 750, BaseApplication.getMyheigh()* 714 / 1334);
		layout_list.setLayoutParams(params3);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
				BaseApplication.getMywidth() * 570 / 750, BaseApplication.getMyheigh() * 18 / 1334);
		img_bom.setLayoutParams(params4);
		LinearLayout layout_tab = (LinearLayout) findViewById(R.id.layout_tab);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
				BaseApplication.getMywidth() * 570 / 750,BaseApplication.getMyheigh() * 90 / 1334);
		layout_tab.setLayoutParams(params5);
		list_ranking = (ListView) findViewById(R.id.list_ranking);
		layout_bag = (LinearLayout) findViewById(R.id.layout_bag);
		TextView txt_pdibi = (TextView) findViewById(R.id.txt_pdibi);
		TextView send_txt = (TextView) findViewById(R.id.send_txt);
		// Returns to tab 0 using rows already loaded; nothing is fetched again.
		txt_pdibi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page = 0;
				layout_bag.setBackgroundResource(R.drawable.ranking_left);
				listType = 0;
				list_ranking.setAdapter(adapter);
			}

		});
		// Without a login this only shows a toast and opens LoginActivity, leaving the tab
		// unchanged; otherwise it switches to tab 1 right away, before any reply.
		send_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(KBConfig.getLoginCarType() == null){
					Toast.makeText(con, "您还未登录,请登录", Toast.LENGTH_LONG).show();
					Intent tent = new Intent();
					tent.setClass(con, LoginActivity.class);
					con.startActivity(tent);
				}else{
					// A request is sent only while mListRank is empty, so a reply with no rows
					// makes the next click fetch again; otherwise the cached rows are shown
					// directly.
					if(mListRank.size() == 0){
						// The user id goes into the query string as is, and the flag-99 reply sets
						// the tab 1 adapter in getResult.
						HttpUtil.get(BaseApplication.HTTPURL + "action=getreportrankofperson1&" + "userid=" + application.getTelephone(), new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								getResult(new String(arg2), 99);
								
							}
							
							// A failed request is ignored, so the tab 1 background shows while the
							// list keeps the previous adapter.
							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								
								
							}
						});
						
					}else{
						list_ranking.setAdapter(roadAdatper);
					}
					// listType becomes 1 here, before the reply arrives, so getResult will show
					// the new rows unless the user has gone back to tab 0.
					page = 0;
					layout_bag.setBackgroundResource(R.drawable.ranking_right);
					listType = 1;
				}
				
			}
		});
		RelativeLayout relayout_share = (RelativeLayout) findViewById(R.id.relayout_share);
		relayout_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Without a connection nothing is sent to the handler.
				if (!CommonUtils.isNetWorkConnected(con)) {
					Toast.makeText(con, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
				} else {
					Message msg = new Message();
					
					// The text comes from the first entry of the visible tab's list; if that list
					// is empty, msg.obj stays null but the message is still sent with what 99.
					if(listType == 0){
						if(mListRankPerson.size() > 0){
							msg.obj = con.getResources().getString(R.string.wx_rank) + mListRankPerson.get(0).getRank()+ 
									con.getResources().getString(R.string.wx_rank1) + mListRankPerson.get(0).getNum() + con.getResources().getString(R.string.wx_rank2);
						}
						
					}else{
						if(mListRank.size() > 0){
							msg.obj = con.getResources().getString(R.string.wx_road) + mListRank.get(0).getRank()+ 
									con.getResources().getString(R.string.wx_road1) + mListRank.get(0).getNum() + con.getResources().getString(R.string.wx_road2);
						}
					}
					msg.what = 99;
					
					handle.sendMessage(msg);
				}
				
			}
		});
  	    
		// Adapters are created here, after the listeners, which only run on later clicks, so both
		// are set by the time a click reads them.
		adapter = new RankingAdapter(con);
		list_ranking.setAdapter(adapter);
		roadAdatper = new RoadRankingAdapter(con);
		// The tab 0 request goes out once per onCreate, with the user id as a POST parameter.
		RequestParams param = new RequestParams();
		param.put("userid", "" + application.getTelephone());
		HttpUtil.post(BaseApplication.HTTPURL
				+ "action=gettodaycoinrankofperson1", param,new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] arg2) {
						// Flag 12 routes the reply to the tab 0 branch of getResult.
						getResult(new String(arg2), 12);
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
					}
				});
		
		
	}

	/**
	 * Parses a reply and acts only when its "result" field is the string "0"; any other value is
	 * ignored, and a malformed reply is printed and dropped. Each "info" element is read back as
	 * JSON text and mapped with Gson.
	 */
	@Override
	public void getResult(String result, int flag) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.getString("result").equals("0")) {
				if(flag == 99){
					mListRank.clear();
					JSONArray jsonObjs = new JSONObject(result).getJSONArray("info");
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						RankingData mark = gson.fromJson(jsondata, RankingData.class);
						mListRank.add(mark);
					}
					// The adapter is set again so the list is redrawn with the new rows, unless the
					// user has gone back to tab 0.
					if(listType == 1) list_ranking.setAdapter(roadAdatper);
				}else if(flag == 12){
					// Rows are appended without clearing mListRankPerson first.
					JSONArray jsonObjs = new JSONObject(result).getJSONArray("info");
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						MyCoinRank mark = gson.fromJson(jsondata, MyCoinRank.class);
						mListRankPerson.add(mark);
					}
					// Setting the adapter again makes the list redraw with the new rows.
					list_ranking.setAdapter(adapter);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Binds mListRankPerson rows for tab 0; getItem returns null, so rows are reached only by
	 * position.
	 */
	private class RankingAdapter extends BaseAdapter {
		public LayoutInflater mInflater;

		public RankingAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListRankPerson.size();  
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reassigned on every getView call and only used within that call.
		 */
		ViewHolder holder = null;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with no parent, so the root's layout attributes are dropped; the row
				// size is set explicitly below.
				convertView = mInflater.inflate(R.layout.pulllist_item, null);
				// 获取到Item 上的控件，并赋值
				holder.img = (CircularImage) convertView
						.findViewById(R.id.image_face);
				holder.name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.mNum = (TextView) convertView.findViewById(R.id.txt_num);
				holder.mMuch = (TextView) convertView
						.findViewById(R.id.txt_much);
				holder.relayout_item = (RelativeLayout) convertView
						.findViewById(R.id.relayout_item);
				convertView.setTag(holder);
			} else {
				// 如果有需要显示相同的界面，可以不需要重写加载界面
				holder = (ViewHolder) convertView.getTag();
			}

			// The color is set on every bind because a recycled row keeps the previous color:
			// position 0 is white, 1 is #f2f2f2, 2 white again.
			if (position % 2 == 0) {
				holder.relayout_item.setBackgroundColor(Color.WHITE);
			} else {
				holder.relayout_item.setBackgroundColor(Color.parseColor("#f2f2f2"));
			}
			
			// Ranks are compared as strings: "1", "2" and "3" get medal images with the text
			// cleared, so a recycled row drops any old number, and any other rank is shown as text
			// over icon_number.
			if (mListRankPerson.get(position).getRank().equals("1")) {
				holder.mNum
						.setBackgroundResource(R.drawable.icon_1);
				holder.mNum.setText("");
			} else if (mListRankPerson.get(position).getRank().equals("2")) {
				holder.mNum
						.setBackgroundResource(R.drawable.icon_2);
				holder.mNum.setText("");
			} else if (mListRankPerson.get(position).getRank().equals("3")) {
				holder.mNum
						.setBackgroundResource(R.drawable.icon_3);
				holder.mNum.setText("");
			} else {
				holder.mNum
						.setBackgroundResource(R.drawable.icon_number);
				holder.mNum.setText("" + mListRankPerson.get(position).getRank());
				
			}
			// The avatar URL is IMAGE_URL, then the user id, a slash and the picture name.
			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGE_URL + mListRankPerson.get(position).getUserID() + "/" + mListRankPerson.get(position).getNickPic(),
					holder.img,options);
			holder.name.setText("" + mListRankPerson.get(position).getNick());
			holder.mMuch.setText("" + mListRankPerson.get(position).getNum());

			// Row size is 570/750 of screen width by 110/1334 of screen height, for example 110 px
			// on a 1334-pixel-tall screen.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					 BaseApplication.getMywidth() * 570 / 750, BaseApplication.getMyheigh() * 110 / 1334); // 创建一个RelativeLayout.LayoutParams
			holder.relayout_item.setLayoutParams(params);
			return convertView;
		}

		/**
		 * Holds a row's views in its tag so a recycled row skips findViewById.
		 */
		public class ViewHolder {
			public TextView mNum, name, mMuch;
			public CircularImage img;
			public RelativeLayout relayout_item;
		}

	}
	
	/**
	 * Same row layout and binding as RankingAdapter, but reads mListRank for tab 1.
	 */
	private class RoadRankingAdapter extends BaseAdapter {
		public LayoutInflater mInflater;

		public RoadRankingAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListRank.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		ViewHolder holder = null;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.pulllist_item, null);
				// 获取到Item 上的控件，并赋值
				holder.img = (CircularImage) convertView
						.findViewById(R.id.image_face);
				holder.name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.mNum = (TextView) convertView.findViewById(R.id.txt_num);
				holder.mMuch = (TextView) convertView
						.findViewById(R.id.txt_much);
				holder.relayout_item = (RelativeLayout) convertView
						.findViewById(R.id.relayout_item);
				convertView.setTag(holder);
			} else {
				// 如果有需要显示相同的界面，可以不需要重写加载界面
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Set on every bind so recycled rows alternate correctly.
			if (position % 2 == 0) {
				holder.relayout_item.setBackgroundColor(Color.WHITE);
			} else {
				holder.relayout_item.setBackgroundColor(Color.parseColor("#f2f2f2"));
			}
			
			
			// Same string rank rule as tab 0: medal images for the top three, the number as text
			// otherwise.
			if (mListRank.get(position).getRank().equals("1")) {
				holder.mNum
						.setBackgroundResource(R.drawable.icon_1);
				holder.mNum.setText("");
			} else if (mListRank.get(position).getRank().equals("2")) {
				holder.mNum
						.setBackgroundResource(R.drawable.icon_2);
				holder.mNum.setText("");
			} else if (mListRank.get(position).getRank().equals("3")) {
				holder.mNum
						.setBackgroundResource(R.drawable.icon_3);
				holder.mNum.setText("");
			} else {
				holder.mNum
						.setBackgroundResource(R.drawable.icon_number);
				holder.mNum.setText("" + mListRank.get(position).getRank());
				
			}
			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGE_URL + mListRank.get(position).getUserID() + "/" + mListRank.get(position).getNickPic(),
					holder.img,options);
			holder.name.setText("" + mListRank.get(position).getNick());
			holder.mMuch.setText("" + mListRank.get(position).getNum());
			
			// Same scaled row size as tab 0.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					 BaseApplication.getMywidth() * 570 / 750, BaseApplication.getMyheigh() * 110 / 1334); // 创建一个RelativeLayout.LayoutParams
			holder.relayout_item.setLayoutParams(params);
			return convertView;
		}

		public class ViewHolder {
			public TextView mNum, name, mMuch;
			public CircularImage img;
			public RelativeLayout relayout_item;
		}

	}

}
