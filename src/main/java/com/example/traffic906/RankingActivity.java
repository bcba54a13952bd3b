/*
 * Shows a ranking of users, ordered by their num value, in a pull-to-refresh list with two tabs.
 * On creation it requests the overall ranking. The response passes through getResult under tag 12,
 * fills mListRankPerson, is sorted by descending num and is bound to the adapter. The car-type tab
 * instead requests a ranking filtered by the logged-in car type, which is parsed under tag 99 into
 * mListRank. Both tabs share one RankingAdapter, which is switched between the two lists with
 * setList followed by notifyDataSetChanged.
 */
package com.example.traffic906;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalvebex.config.KBConfig;
import com.dalvebex.config.KBSpreferences;
import com.dalvebex.data.Rankcardata;
import com.dalvebex.data.RankingData;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends Activity implements TaskProcessor {

	PullToRefreshListView mPullRankingList;
	private int page = 0;
	RankingAdapter adapter;
	// 数据源
	List<RankingData> mListRank = new ArrayList<RankingData>();
	/**
	 * Holds the overall ranking loaded once in onCreate; the personal tab re-binds this same list.
	 */
	List<RankingData> mListRankPerson = new ArrayList<RankingData>();
	private int listType = 0;// 0为个人排行，1为车型排行
	LinearLayout layout_title;
	TextView mTextPerson, mTextCarType;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		DvAppUtil.initSystemBar(this);

		mPullRankingList = (PullToRefreshListView) findViewById(R.id.list_ranking);

		// Avatars fall back to the touxiang drawable when the URL is empty or loading fails. They
		// are cached in memory and on disk and drawn with corners rounded by 5.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.touxiang)
                .showImageOnFail(R.drawable.touxiang).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(5)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();

		KBSpreferences.initPreferences(RankingActivity.this);
		layout_title = (LinearLayout) findViewById(R.id.layout_title);
		mTextPerson = (TextView) findViewById(R.id.txt_person);
		mTextCarType = (TextView) findViewById(R.id.txt_cartype);

		// The adapter starts with its own empty list, so getCount returns 0 until a response is
		// bound.
		adapter = new RankingAdapter(RankingActivity.this);

		mPullRankingList.setAdapter(adapter);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RankingActivity.this.finish();
			}
		});
		// Switching to the personal tab sends no request; it only re-binds whatever the initial
		// request already loaded.
		mTextPerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_title.setBackgroundResource(R.drawable.n_voice);
				page = 0;
				listType = 0;
				adapter.setList(mListRankPerson);
				adapter.notifyDataSetChanged();
			}
		});
		mTextCarType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared before the request because getResult appends to mListRank. Without this,
				// each tap would stack a second copy of the ranking onto the first.
				mListRank.clear();
				adapter.notifyDataSetChanged();
				layout_title.setBackgroundResource(R.drawable.n_video);
				// Without a stored car type the user is sent to LoginActivity, and listType and
				// page stay as they were.
				if (KBConfig.getLoginCarType() == null) {
					Toast.makeText(RankingActivity.this, "您还未登录,请登录", Toast.LENGTH_LONG).show();
					Intent tent = new Intent();
					tent.setClass(RankingActivity.this, LoginActivity.class);
					startActivity(tent);
				} else {
					// Fetches up to 100 entries from page 0 for the logged-in car type and routes
					// the body to getResult under tag 99. A failed request leaves the list empty.
					HttpUtil.get(BaseApplication.HTTPURL + "action=GetGoldCoinRankByCarType&pagesize=100&page=0&cartype="
							+ KBConfig.getLoginCarType(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							getResult(new String(responseBody), 99);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						}
					});
					// Set right after the request is issued, before any response arrives.
					page = 0;
					listType = 1;
				}
			}
		});

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pagesize", "50"));
		params.add(new BasicNameValuePair("page", page + ""));
		// Initial request for the overall ranking, also up to 100 entries from page 0, handled
		// under tag 12.
		HttpUtil.get(BaseApplication.HTTPURL + "action=GetGoldCoinRank&pagesize=100&page=0",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						getResult(new String(responseBody), 12);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * Parses the response and acts only when its "result" field equals "0"; any other value
	 * changes nothing. The flag picks which list is filled. A JSONException stops parsing, so
	 * entries added before it stay in the list but are neither sorted nor re-bound.
	 */
	@Override
	public void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("result");
			if (success.equals("0")) {
				// Each Rankcardata entry is copied into a RankingData, with userPhoto mapped to
				// nickPic, so one adapter type serves both tabs.
				if (flag == 99) {
					JSONArray jsonObjs = new JSONObject(result).getJSONArray("info");
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						Rankcardata mark = gson.fromJson(jsondata, Rankcardata.class);
						RankingData data = new RankingData();
						data.setNick(mark.getNick());
						data.setNickPic(mark.getUserPhoto());
						data.setNum(mark.getNum());
						data.setUserID(mark.getUserID());
						mListRank.add(data);
					}
					// Sorts in descending order of num. With nums "30" and "120", 30 - 120 = -90,
					// times -1 gives 90, so the 120 entry is placed first.
					Collections.sort(mListRank, new Comparator<RankingData>() {
						public int compare(RankingData o1, RankingData o2) {
							// Each num must parse as an integer. Integer.valueOf otherwise throws
							// NumberFormatException, which the JSONException handler does not
							// catch.
							int result = Integer.valueOf(o1.getNum()) - Integer.valueOf(o2.getNum());
							return result * -1;
						}
					});
					adapter.setList(mListRank);
					adapter.notifyDataSetChanged();
				} else if (flag == 12) {
					JSONArray jsonObjs = new JSONObject(result).getJSONArray("info");
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						RankingData mark = gson.fromJson(jsondata, RankingData.class);
						mListRankPerson.add(mark);
					}
					Collections.sort(mListRankPerson, new Comparator<RankingData>() {
						public int compare(RankingData o1, RankingData o2) {
							int result = Integer.valueOf(o1.getNum()) - Integer.valueOf(o2.getNum());
							return result * -1;
						}
					});
					adapter.setList(mListRankPerson);
					adapter.notifyDataSetChanged();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A list adapter that renders avatar, nick, rank position and num for whichever list was last
	 * passed to setList.
	 */
	private class RankingAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		private List<RankingData> list = new ArrayList<RankingData>();
		ViewHolder holder = null;

		public RankingAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Stores the caller's list by reference. Later changes to that list appear after
		 * notifyDataSetChanged.
		 */
		public void setList(List<RankingData> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views. A new row is inflated and its holder stored as the view tag, while a
		 * recycled row reuses that tag.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.pulllist_item, null);
				holder.img = (CircularImage) convertView.findViewById(R.id.image_face);
				holder.name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.mNum = (TextView) convertView.findViewById(R.id.txt_num);
				holder.mMuch = (TextView) convertView.findViewById(R.id.txt_much);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The avatar URL is IMAGE_URL + userID + "/" + nickPic. For example, userID 7 with
			// nickPic "a.jpg" gives IMAGE_URL followed by "7/a.jpg".
			ImageLoader.getInstance()
			.displayImage(
					DensityUtil.IMAGE_URL + list.get(position).getUserID() + "/"
							+ list.get(position).getNickPic(), holder.img,
							options);

			holder.name.setText("" + list.get(position).getNick());
			// The rank shown is position + 1, so row 0 reads "1". It is correct only because the
			// list was sorted before binding.
			holder.mNum.setText("" + (position + 1));
			holder.mMuch.setText(list.get(position).getNum() + "");

			return convertView;
		}

		public class ViewHolder {
			public CircularImage img;
			public TextView name;
			public TextView mNum;
			public TextView mMuch;
		}
	}

}
