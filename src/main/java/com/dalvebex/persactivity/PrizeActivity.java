/*
 * Shows the signed-in user's prizes as a list and checks that the user's profile is complete.
 * onCreate wires up the back button, the adapter and row clicks, then posts one GetUserPrize
 * request with page 0, page size 500, and the phone and token held by the application object. The
 * async response goes to getResult with flag 36, which fills mListGift; the adapter draws its rows
 * from that list. Tapping a row opens GiftActivity with that GiftData. onStart shows a dialog
 * whenever the stored phone or address is empty.
 */
package com.dalvebex.persactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.traffic906.BaseApplication;
import com.example.traffic906.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.data.GiftData;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeActivity extends Activity implements TaskProcessor{
	private ListView list_gift;
	private GiftAdapter adapter;
	private String userPhone = "";
	private String userAddr = "";
	/**
	 * Only read when the request is built in onCreate, so the request always asks for page 0.
	 */
	int page = 0;
	/**
	 * Shared by the adapter, the row click handler and getResult; a row's position is its index
	 * here.
	 */
	ArrayList<GiftData> mListGift = new ArrayList<GiftData>();
	BaseApplication application;
	TextView no_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize);
		application = (BaseApplication) getApplicationContext();
		no_txt = (TextView)findViewById(R.id.no_txt);
		DvAppUtil.initSystemBar(this);
		ImageView back = (ImageView)findViewById(R.id.car_del);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		list_gift = (ListView)findViewById(R.id.list_gift);
		adapter = new GiftAdapter(this);
		list_gift.setAdapter(adapter);
		list_gift.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PrizeActivity.this,GiftActivity.class);
				Bundle bun = new Bundle();
				Log.v("resRra", position+"");
				// The position can index mListGift directly because getCount returns this list's
				// size.
				bun.putSerializable("giftdata", mListGift.get(position));
				intent.putExtras(bun);
				startActivity(intent);



			}
		}); 

		RequestParams params = new RequestParams();
		params.put("pagesize", "500");
		params.put("page", page+"");
		// Appending "" turns a null value into the text "null" rather than sending null.
		params.put("telephone", application.getTelephone()+"");
		params.put("token",application.getAccessToken()+"");
		HttpUtil.post(BaseApplication.HTTPURL + "action=GetUserPrize", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.v("resTra2", new String(responseBody));
				// Flag 36 selects the prize-parsing branch of getResult.
				getResult(new String(responseBody), 36);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Only a missing network gets a toast; other failures show nothing.
				if (!CommonUtils.isNetWorkConnected(PrizeActivity.this)) {
					Toast.makeText(PrizeActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Acts only when "result" is "0" and flag is 36: each element of "info" is parsed with Gson
	 * and appended, then the adapter is notified. An empty array, for example "info":[], adds no
	 * rows and makes no_txt visible. A JSONException is only printed.
	 */
	@Override
	public void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.getString("result").equals("0"))
			{
				if(flag==36)
				{

					JSONArray jsonObjs = new JSONObject(result).getJSONArray("info");
					for (int i = 0; i <jsonObjs.length(); i++) {		 
						// getString(i) gives each element's JSON text, which Gson maps onto
						// GiftData.
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						GiftData gift = gson.fromJson(jsondata, GiftData.class);
						mListGift.add(gift);
					}
					adapter.notifyDataSetChanged();
					if(jsonObjs.length() == 0)
					{
						no_txt.setVisibility(View.VISIBLE);
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		application = (BaseApplication) getApplicationContext();
		// With no user data, userPhone and userAddr keep their earlier values, which start empty,
		// so no dialog appears.
		if(application.getUserData()!=null)
		{
			// A present field clears its label and a missing one sets it. For example, with a
			// phone but no address the message becomes "请完善资料(地址)".
			if(application.getUserData().getPhone()!=null&&application.getUserData().getPhone().length()!=0)
			{
				userPhone = "";
			}else
			{
				userPhone = "手机号";
			}		
			if(application.getUserData().getAddress()!=null&&application.getUserData().getAddress().length()!=0)
			{
				userAddr = "";
			}else
			{
				userAddr = "地址";
			}
		}
		if(userPhone.length() != 0||userAddr.length() != 0)
		{
			AlertDialog.Builder  builder = new AlertDialog.Builder(this);
			builder.setMessage("请完善资料("+userAddr+userPhone+")");
			builder.setPositiveButton("完善", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
		            Intent intent = new Intent();
		     		intent.setClass(PrizeActivity.this, UserActivity.class);
		     		// After UserActivity returns, onStart runs again, so the check repeats.
		     		startActivityForResult(intent, 20);
			
					
				}
			});
			builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					finish();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	/**
	 * Binds each GiftData to a row of layout_store, hiding the buy and price views.
	 */
	private class GiftAdapter extends BaseAdapter{
		public LayoutInflater mInflater;
		/**
		 * Reassigned on every getView call, so it only holds the holder of the row being bound.
		 */
		ViewHolder holder = null;
		public GiftAdapter(Context context)
		{
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {

			return mListGift.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
		public class ViewHolder{ 
			public ImageView img;
			public TextView name;
			public TextView mTime;
			public TextView buy;
			public TextView txt_status;
			public TextView txt_qian;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate the layout and cache their views in a tag; recycled rows reuse that
			// tag.
			if(convertView==null)
			{
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.layout_store, null);//用做于加载标准的UI

				holder.img = (ImageView)convertView.findViewById(R.id.img_store);
				holder.name = (TextView)convertView.findViewById(R.id.txt_store);
				holder.mTime = (TextView)convertView.findViewById(R.id.txt_storenum);
				holder.buy = (TextView)convertView.findViewById(R.id.txt_buy);

				holder.txt_status = (TextView)convertView.findViewById(R.id.txt_status);
				holder.txt_qian = (TextView)convertView.findViewById(R.id.txt_qian);
				convertView.setTag(holder);//为View添加标签
			}else
			{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.name.setText(mListGift.get(position).getName()+"");
			holder.mTime.setText("截止时间:"+mListGift.get(position).getEndtime());
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, and getDimension already returns pixels.
			holder.mTime.setTextSize(0, getResources().getDimension(R.dimen.my28px));
			holder.buy.setVisibility(View.GONE);
			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.txt_qian.setVisibility(View.GONE);
			// Any status other than "1" shows as unclaimed.
			if(mListGift.get(position).getPrizeStatus().equals("1"))
			{
				holder.txt_status.setText("已领取");
			}else
			{
				holder.txt_status.setText("未领取");
			}
			holder.txt_status.setPadding(0, 0, DensityUtil.dip2px(PrizeActivity.this, 15), 0);
			// New params are set on every bind so the status text sits vertically centred at the
			// right edge.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					           RelativeLayout.LayoutParams.WRAP_CONTENT, 
					           RelativeLayout.LayoutParams.WRAP_CONTENT); 
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.txt_status.setLayoutParams(params);
			// Only the first picture entry is shown. It is prefixed with IMAGEPUBLIC_URL and
			// URL-decoded before loading.
			String[] picPlay = CommonUtils.convertStrToArray(mListGift.get(position).getPic());
			String url="";
			try {
				url = URLDecoder.decode(DensityUtil.IMAGEPUBLIC_URL+picPlay[0], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported, so this is not expected to run; url would stay "".
				e.printStackTrace();
			}
			ImageLoader.getInstance().displayImage(url,holder.img);

			return convertView;
		}

	}
}
