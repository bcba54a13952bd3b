/*
 * Shows the signed-in user's own forum posts, fetched from the server in one POST request (page 0,
 * up to 50 items) and drawn by the inner LuntAdapter. onCreate wires the views and sends the
 * request; a successful reply goes to getResult with flag 43, which refills mListLunt and tells
 * the adapter to redraw. mListLunt is the shared state: getResult fills it, while the adapter and
 * the row click handler read it by position. Tapping a row opens LuntDataActivity with that post,
 * and tapping a photo thumbnail opens ImageViewPaperActivity with all of that post's photo paths
 * and the tapped index.
 */
package com.dalvebex.persactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.example.traffic906.BaseApplication;
import com.example.traffic906.ImageViewPaperActivity;
import com.example.traffic906.LuntDataActivity;
import com.example.traffic906.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.data.LuntItemData;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;
import com.dalvebex.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendActivity extends Activity {
	BaseApplication base;
	LuntAdapter adapter_lunt;
	ListView list_myplay;
	TextView txt_no;
	/**
	 * Row positions in the ListView equal indexes into this list, because getCount returns its
	 * size and every getView and click lookup indexes it directly.
	 */
	private List<LuntItemData> mListLunt=new ArrayList<LuntItemData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend);
		DvAppUtil.initSystemBar(this);
		base=(BaseApplication) getApplicationContext();
		txt_no=(TextView) findViewById(R.id.txt_no);
		ImageView back=(ImageView) findViewById(R.id.car_del);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_myplay=(ListView) findViewById(R.id.list_myplay);
		adapter_lunt=new LuntAdapter(this);
		list_myplay.setAdapter(adapter_lunt);
		// Asks for the first page ("0") with at most 50 posts, identified by the telephone and
		// access token held by the application object.
		RequestParams params=new RequestParams();
		params.put("pagesize", "50");
		params.put("page", "0");
		params.put("telephone", base.getTelephone());
		params.put("token", base.getAccessToken());
		HttpUtil.post(BaseApplication.HTTPURL+"action=GetMyBbs", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is decoded with the platform default charset; flag 43 selects the
				// list-refresh branch of getResult.
				getResult(new String(arg2), 43);
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Only a missing connection produces a toast; any other failure leaves the list as
				// it was without telling the user.
				if (!CommonUtils.isNetWorkConnected(MyFriendActivity.this)) {
					Toast.makeText(MyFriendActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
				}
			}
		});
		list_myplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent tent=new Intent();
				Bundle bun=new Bundle();
				Log.v("resTra", arg2+"");
				// arg2 is the tapped row's position; the post object itself travels in the Bundle
				// through putSerializable.
				bun.putSerializable("comdata", mListLunt.get(arg2));
				tent.putExtras(bun);
				tent.setClass(MyFriendActivity.this,LuntDataActivity.class);
				startActivityForResult(tent,10);
			}
		});
	}
	/**
	 * Parses the reply and acts only when its "result" field is the string "0"; flage picks which
	 * reply type is handled. A JSONException is printed and swallowed, so a reply that breaks
	 * partway through the loop leaves a partly filled list that the adapter has not been notified
	 * about.
	 */
	public void getResult(String result,int flage){
		try {
			JSONObject jsonObj = new JSONObject(result);
			if(jsonObj.getString("result").equals("0")){
			switch (flage) {
			case 43:
				// Clearing first makes a repeated call replace the rows instead of appending to
				// them.
				mListLunt.clear();
				JSONArray jsonObjs=new JSONObject(result).getJSONArray("info");
				for(int i=0;i<jsonObjs.length();i++){
					String jsondata=jsonObjs.getString(i);
					Gson gson = new Gson();
					LuntItemData item = gson.fromJson(jsondata, LuntItemData.class);
					mListLunt.add(item);
				}
				adapter_lunt.notifyDataSetChanged();
				// The empty-state text is only ever made visible here, never hidden again.
				if(jsonObjs.length()==0)
					txt_no.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class LuntAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private Resources myr = null;

		public LuntAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myr = context.getResources();
		}
		/**
		 * split takes a regex, so the pipe is escaped to match it literally: "a.jpg|b.jpg" gives
		 * ["a.jpg", "b.jpg"]. String.split drops trailing empty strings, so "a.jpg|" gives just
		 * ["a.jpg"].
		 */
		private String[] convertStrToArray(String str){
    		String[] strArray=str.split("\\|");
    		return strArray;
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.v("res pos = ", position+"");
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; its child views are
			// looked up once and cached in the ViewHolder stored as the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.comlayout,null);
				holder.img = (CircularImage) convertView.findViewById(R.id.image_face);
				holder.name = (TextView) convertView.findViewById(R.id.txt_comtitle);
				holder.time = (TextView) convertView.findViewById(R.id.txt_comtime);
				holder.data = (TextView) convertView.findViewById(R.id.txt_comdata);
				holder.more=(FlowLayout) convertView.findViewById(R.id.layout_hscr);
				holder.pinglun=(LinearLayout) convertView.findViewById(R.id.layout_pinlun);
				holder.txt_zang2=(TextView) convertView.findViewById(R.id.txt_zang2);
				holder.layout_piunglun=(LinearLayout) convertView.findViewById(R.id.layout_pinglun);
				holder.lunt_pinlun=(TextView) convertView.findViewById(R.id.lunt_pinlun);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mListLunt.get(position).getNickName());
			holder.data.setText(mListLunt.get(position).getContent());
			holder.time.setText(mListLunt.get(position).getTime());
			// Avatar URL is IMAGE_URL + userID + "/" + userPic, so userID 7 with pic "f.png" gives
			// IMAGE_URL + "7/f.png". Without a pic the default drawable is set, so a recycled row
			// does not keep the previous post's avatar.
			if(mListLunt.get(position).getUserPic()!=null&&mListLunt.get(position).getUserPic().length()!=0)
				ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListLunt.get(position).getUserID()+"/"+mListLunt.get(position).getUserPic(), holder.img);
			else
				holder.img.setImageResource(R.drawable.touxiang);
			if(mListLunt.get(position).getPic()!=null&&mListLunt.get(position).getPic().length()!=0){
				holder.more.setVisibility(View.VISIBLE);
				// Both thumbnail sides come from the same 100dp dimension, converted to pixels for
				// this device.
				float w=myr.getDimension(R.dimen.my100dp);
				float h=myr.getDimension(R.dimen.my100dp);
				if(mListLunt.get(position).getPic()!=null || mListLunt.get(position).getPic().length()!=0){
					String[] szPhoto=convertStrToArray(mListLunt.get(position).getPic());
					Log.v("res len is = ", szPhoto.length+"");
					// A recycled row still holds the previous post's thumbnails, so they are
					// removed before the new ones are added.
					holder.more.removeAllViewsInLayout();
					for(int i=0;i<szPhoto.length;i++){
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)w, (int)h);
						params.setMargins(8, 0, 0, 4);
						ImageView imageView=new ImageView(context);
						imageView.setLayoutParams(params);
						imageView.setId(i);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URLCOM+szPhoto[i], imageView);
						holder.more.addView(imageView);
						// Each listener gets the whole path array plus its own index, so the
						// viewer can open at the tapped photo and page through the rest.
						imageView.setOnClickListener(new ClickPhoto(szPhoto,
								i));
					}
				}
			}else{
				// Posts without photos hide the strip entirely, so a recycled row shows no stale
				// thumbnails.
				holder.more.setVisibility(View.GONE);
			}
			// A reply count of "0" shows a label instead of the number.
			if(mListLunt.get(position).getReplyCount().equals("0"))
				holder.lunt_pinlun.setText("评论");
			else
				holder.lunt_pinlun.setText(""+mListLunt.get(position).getReplyCount());
			holder.txt_zang2.setText(""+mListLunt.get(position).getPraiseCount());
			return convertView;
		}

		/**
		 * Click handler for one thumbnail; it holds the post's photo paths and that thumbnail's
		 * position in them.
		 */
		private class ClickPhoto implements View.OnClickListener {
			String[] path;
			int index;

			ClickPhoto(String[] path, int pos) {
				this.path = path;
				this.index = pos;
			}
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyFriendActivity.this, ImageViewPaperActivity.class);
				intent.putExtra("filePath", path);
				intent.putExtra("PicIndex", index);
				startActivity(intent);
			}

		}

		/**
		 * Caches the child views of one inflated row so getView does not search for them again on
		 * reuse.
		 */
		class ViewHolder {
			public CircularImage img;
			public TextView name;
			public TextView time;
			public TextView data;
			public FlowLayout more;
			public LinearLayout pinglun;
			public TextView txt_zang2;
			public LinearLayout layout_piunglun;
			public TextView lunt_pinlun;
		}

	}
}
