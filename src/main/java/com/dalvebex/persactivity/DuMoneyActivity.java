/*
 * Shows a user's records in two lists fetched from the server: exchange records from
 * GetMyExchange, loaded once in onCreate, and coin records from GetCoinRecord, reloaded each time
 * the coin view is chosen. Both ListViews share one RecordAdapter whose row count and row content
 * depend on the shared type field, so each tab handler sets type before changing which list is
 * visible. Every response goes through getResult, where flag 52 fills mListstore and flag 51 fills
 * mListCoinRecord before the adapter is notified. Two pairs of controls do the same switching: the
 * relayout_get/relayout_put tabs, and txt_voice/txt_video, which also swap the layout_title
 * background.
 */
package com.dalvebex.persactivity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.example.traffic906.BaseApplication;
import com.example.traffic906.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.data.ExchangeData;
import com.dalvebex.data.GetCoinReCord;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuMoneyActivity extends Activity {

	/**
	 * One adapter instance backs both lists, so the two lists always render the same data, chosen
	 * by type.
	 */
	private RecordAdapter adapter;
	ListView list_myplay, list_mycoinget;
	/**
	 * Filled only by the flag-52 branch of getResult, which appends without clearing first.
	 */
	private List<ExchangeData> mListstore = new ArrayList<ExchangeData>();
	/**
	 * Cleared and refilled by every flag-51 response, so it always holds the latest page only.
	 */
	private List<GetCoinReCord> mListCoinRecord = new ArrayList<GetCoinReCord>();
	LinearLayout layout_title;
	BaseApplication baseapplication;
	TextView mTextGet, mTextPut, mLineGet, mLinePut,no_txt;
	/**
	 * Reset to 0 before each coin-record request, so the request always asks for the first page.
	 */
	int page = 0;
	// 0 shows exchange records, 1 shows coin records
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_du_money);
		// The application object supplies the telephone and token sent with every request here.
		baseapplication = (BaseApplication) getApplicationContext();
		DvAppUtil.initSystemBar(this);
		no_txt=(TextView) findViewById(R.id.no_txt);
		ImageView back=(ImageView) findViewById(R.id.car_del);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTextGet = (TextView) findViewById(R.id.txt_get);
		mTextPut = (TextView) findViewById(R.id.txt_put);
		mLineGet = (TextView) findViewById(R.id.line_get);
		mLinePut = (TextView) findViewById(R.id.line_put);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.my72px));
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		title.setLayoutParams(param);

		RelativeLayout relayout_get = (RelativeLayout) findViewById(R.id.relayout_get);
		// Coin tab: type is set to 1 so the adapter counts and renders coin records. The
		// empty-state text stays hidden until a response with no records turns it on.
		relayout_get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTextPut.setTextColor(0xffb3b3b3);
				mTextGet.setTextColor(0xff000000);
				mLineGet.setVisibility(View.VISIBLE);
				mLinePut.setVisibility(View.GONE);
				type = 1;
				no_txt.setVisibility(View.GONE);
				list_myplay.setVisibility(View.GONE);
				list_mycoinget.setVisibility(View.VISIBLE);
				page=0;
				RequestParams params = new RequestParams();
				params.put("telephone", baseapplication.getTelephone() + "");
				params.put("token", baseapplication.getAccessToken() + "");
				// Asks for the first page of at most 50 records, with getType fixed at "0".
				params.put("pagesize", "50");
				params.put("page", page+"");
				params.put("getType", "0");
				HttpUtil.post(BaseApplication.HTTPURL
						+ "action=GetCoinRecord", params,
						new AsyncHttpResponseHandler() {
							@SuppressWarnings("deprecation")
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								Log.v("resTra", new String(arg2));
								// Flag 51 sends the body to the coin-record branch of getResult.
								getResult(new String(arg2), 51);
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								// Failures are reported only when the device has no network; any
								// other failure leaves the list as it was, with no message.
								if (!CommonUtils
										.isNetWorkConnected(DuMoneyActivity.this)) {
									Toast.makeText(
											DuMoneyActivity.this,
											"当前无网络,请查看网络连接状况",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});
		RelativeLayout relayout_put = (RelativeLayout) findViewById(R.id.relayout_put);
		// The "put" tab only switches views (and shows the empty-state text again when there are no
		// exchange records); exchange records are loaded once, in onCreate, and are not refetched here.
		relayout_put.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTextPut.setTextColor(0xff000000);
				mTextGet.setTextColor(0xffb3b3b3);
				mLineGet.setVisibility(View.GONE);
				mLinePut.setVisibility(View.VISIBLE);
				type = 0;
				no_txt.setText("您当前还没有堵币兑换记录~");
				// The exchange list is not refetched here, so the empty-state text is decided from
				// what is already loaded.
				no_txt.setVisibility(mListstore.isEmpty() ? View.VISIBLE : View.GONE);
				list_myplay.setVisibility(View.VISIBLE);
				list_mycoinget.setVisibility(View.GONE);
			}
		});

		// These fields are assigned after the click listeners above are attached; the listeners
		// run only after onCreate returns, so the fields are set by then.
		list_mycoinget = (ListView) findViewById(R.id.list_mycoinget);
		list_myplay = (ListView) findViewById(R.id.list_myplay);
		adapter = new RecordAdapter(this);
		list_myplay.setAdapter(adapter);
		list_mycoinget.setAdapter(adapter);

		list_myplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}
		});

		// Exchange records are requested once, with only telephone and token and no paging
		// parameters.
		RequestParams params = new RequestParams();
		params.put("telephone", baseapplication.getTelephone() + "");
		params.put("token", baseapplication.getAccessToken() + "");
		HttpUtil.post(BaseApplication.HTTPURL
				+ "action=GetMyExchange", params,
				new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int arg0, Header[] arg00,
							byte[] arg1) {
						// Flag 52 sends the body to the exchange branch of getResult, which
						// appends to mListstore.
						getResult(new String(arg1), 52);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						if (!CommonUtils.isNetWorkConnected(DuMoneyActivity.this)) {
							Toast.makeText(DuMoneyActivity.this,
									"当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

		// These two views repeat the tab switching above, and also swap the layout_title
		// background to mark which one is selected.
		layout_title = (LinearLayout) findViewById(R.id.layout_title);
		TextView txt_lookall = (TextView) findViewById(R.id.txt_voice);
		TextView txt_lookhost = (TextView) findViewById(R.id.txt_video);
		txt_lookall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like the put tab, this shows already-loaded exchange records without a new
				// request.
				type = 0;
				no_txt.setText("您当前还没有堵币兑换记录~");
				no_txt.setVisibility(mListstore.isEmpty() ? View.VISIBLE : View.GONE);
				list_myplay.setVisibility(View.VISIBLE);
				list_mycoinget.setVisibility(View.GONE);
				layout_title.setBackgroundResource(R.drawable.n_voice);
			}
		});
		txt_lookhost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like the get tab, this sets type to 1 and then reloads the first page of coin
				// records.
				type = 1;
				no_txt.setVisibility(View.GONE);
				list_myplay.setVisibility(View.GONE);
				list_mycoinget.setVisibility(View.VISIBLE);
				layout_title.setBackgroundResource(R.drawable.n_video);
				page=0;
				RequestParams params = new RequestParams();
				params.put("telephone", baseapplication.getTelephone() + "");
				params.put("token", baseapplication.getAccessToken() + "");
				params.put("pagesize", "50");
				params.put("page", page+"");
				params.put("getType", "0");
				HttpUtil.post(BaseApplication.HTTPURL
						+ "action=GetCoinRecord", params,
						new AsyncHttpResponseHandler() {
							@SuppressWarnings("deprecation")
							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								getResult(new String(arg2), 51);
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								if (!CommonUtils
										.isNetWorkConnected(DuMoneyActivity.this)) {
									Toast.makeText(
											DuMoneyActivity.this,
											"当前无网络,请查看网络连接状况",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});
	}

	/**
	 * Parses a server reply of the form {"result": ..., "info": [...]}; "result" equal to "0"
	 * means success, and flag picks which list is filled. For example, a body with result "0" and
	 * two info entries, passed with flag 51, leaves mListCoinRecord holding exactly those two
	 * records. A non-"0" result shows the server's info text only when flag is 33.
	 */
	@SuppressWarnings("unchecked")
	public void getResult(String s, int flag) {

		try {
			JSONObject jsonObject = new JSONObject(s);
			// A missing "result" or "info" key throws JSONException, which is caught below and
			// leaves both lists unchanged.
			if (jsonObject.getString("result").equals("0")) {
				if (flag == 52) {
					JSONArray jsonObjs = new JSONObject(s)
							.getJSONArray("info");
					for (int i = 0; i < jsonObjs.length(); i++) {
						// Each array element is read back as a JSON string and mapped by Gson onto
						// ExchangeData.
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						ExchangeData exchange = gson.fromJson(jsondata,
								ExchangeData.class);
						mListstore.add(exchange);
					}
					adapter.notifyDataSetChanged();
					// An empty info array turns the exchange empty message on; a non-empty one
					// leaves no_txt as it was.
					if(jsonObjs.length()==0){
						no_txt.setText("您当前还没有堵币兑换记录~");
						no_txt.setVisibility(View.VISIBLE);
					}
				} else if(flag==51){
					// Clearing first makes repeated tab clicks replace the coin list instead of
					// appending duplicates.
					mListCoinRecord.clear();
					JSONArray jsonObjs = new JSONObject(s)
							.getJSONArray("info");
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						GetCoinReCord record = gson.fromJson(jsondata,
								GetCoinReCord.class);
						mListCoinRecord.add(record);
					}
					adapter.notifyDataSetChanged();
					// With zero coin records, the coin empty message replaces whatever text no_txt
					// held.
					if(jsonObjs.length()==0){
						no_txt.setText("您还没有堵币~");
						no_txt.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (flag == 33)
					Toast.makeText(getApplicationContext(),
							jsonObject.getString("info"), Toast.LENGTH_LONG)
							.show();
			}
		} catch (JSONException e) {
			// A malformed reply is only printed; the user sees no message and the lists keep their
			// old contents.
			e.printStackTrace();
		}
	}

	private class RecordAdapter extends BaseAdapter {

		public LayoutInflater mInflater;
		/**
		 * A single holder field is reused across getView calls and reassigned on every call, so it
		 * is only meaningful inside the current call.
		 */
		ViewHolder holder = null;

		public RecordAdapter(Context c) {
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The count follows type: 0 counts exchange records, 1 counts coin records, and any
			// other value gives an empty list.
			if (type == 0) {
				return mListstore.size();
			} else if(type == 1){
				return mListCoinRecord.size();
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Rows read the backing lists directly by position, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row views are recycled: a new row inflates layout_store once and caches its child
			// views in its tag, and a reused row reads them back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_store, null);
				holder.img = (CircularImage) convertView
						.findViewById(R.id.img_store);
				holder.name = (TextView) convertView
						.findViewById(R.id.txt_store);

				holder.num = (TextView) convertView
						.findViewById(R.id.txt_storenum);
				holder.buy = (TextView) convertView.findViewById(R.id.txt_buy);
				holder.txt_status = (TextView) convertView
						.findViewById(R.id.txt_status);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (type == 0) {
				holder.name.setText(mListstore.get(position).getName() + "");
				holder.num.setText(mListstore.get(position).getNeednum() + "");
				// The buy view's background and padding are cleared so it shows plain text for a
				// time instead of the layout's styling.
				holder.buy.setBackgroundDrawable(null);
				holder.buy.setPadding(0, 0, 0, 0);
				holder.buy.setTextColor(0xff000000);
				// Only a prize status of "1" shows the claimed label; any other value shows the
				// unclaimed one. The status must not be null, because equals is called on it.
				if (mListstore.get(position).getPrizeStatus().equals("1")) {
					holder.txt_status.setText("已领取");
				} else {
					holder.txt_status.setText("未领取");
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				Log.v("resTra", mListstore.get(position).getExchangeTime()+"");
				holder.buy.setText("兑换时间:\n"
						+ mListstore.get(position).getExchangeTime());
				holder.buy.setTextColor(0xff808080);
				holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The pic string is split by CommonUtils.convertStrToArray, and only the first
				// entry is loaded, prefixed with DensityUtil.IMAGEPUBLIC_URL.
				String picPlay[] = CommonUtils.convertStrToArray(mListstore
						.get(position).getPic());
				ImageLoader.getInstance().displayImage(
						DensityUtil.IMAGEPUBLIC_URL + picPlay[0], holder.img);
			} else if(type == 1){
				// A getType of "1" selects one source label; any other value selects the other.
				if (mListCoinRecord.get(position).getGetType().equals("1"))
				{
					holder.name.setText("主持人赠送");
				} else {
					holder.name.setText("堵车获取");
				}
				holder.num.setText(mListCoinRecord.get(position).getCoinNum() + "");
				holder.buy.setBackgroundDrawable(null);
				holder.buy.setPadding(0, 0, 0, 0);
				holder.buy.setTextColor(0xff808080);
				holder.buy.setText("获取时间:\n"
						+ mListCoinRecord.get(position).getGetTime());
				holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Coin rows always show a fixed drawable, which also replaces any picture left on
				// a row recycled from the exchange list.
				holder.img.setImageResource(R.drawable.bubi_money);
			}
			return convertView;
		}

		/**
		 * Caches a row's child views so a recycled row skips repeated findViewById lookups.
		 */
		public class ViewHolder {
			public CircularImage img;
			public TextView num;
			public TextView name;
			public TextView buy;
			public TextView txt_status;

		}
	}

}
