/*
 * Lists goods fetched from the server and lets the user exchange one unit of a chosen good.
 * onCreate posts a GetGoodsList request, and its response goes to getResult with flag 30, which
 * parses each entry of the "info" array with Gson into mListstore and refreshes GoodsAdapter. A
 * row's button opens confirmExchange, and its confirm choice calls exchangeGoods, whose response
 * returns to getResult with flag 33 to show a toast. onStart reads the application's user data
 * and, when phone or address is empty, shows a dialog that either opens UserActivity or finishes
 * this screen. mListstore is the state shared by the adapter, the row click handler and getResult.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.traffic906.BaseApplication;
import com.example.traffic906.GoodDetaiActivity;
import com.example.traffic906.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalvebex.data.DuStoreData;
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

public class DuMoneyStroreActivity extends Activity
{
	private ListView list_mystore;
	private GoodsAdapter adapter;
	BaseApplication baseapplication;
	/**
	 * getResult appends rows here in server order, and an adapter position indexes straight into
	 * this list, both when drawing a row and when handling a row click.
	 */
	private List<DuStoreData> mListstore = new ArrayList<DuStoreData>();
	/**
	 * Sent as the "page" parameter but only read in onCreate, so the request asks for page 0 with
	 * a page size of 50.
	 */
	int     page = 0;
	private DisplayImageOptions options;
	private String userNodata = "";
	/**
	 * Each holds a label for a missing profile field, or an empty string when the field is
	 * present; onStart joins them into the prompt text.
	 */
	private String userPhone = "";
	private String userAddr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_du_money_strore);

		DvAppUtil.initSystemBar(this);
		ImageView back = (ImageView) findViewById(R.id.car_del);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// An empty URI or a failed load falls back to default_play; images are cached in memory
		// and on disc, drawn with a corner radius of 5 and stretched exactly to the view.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_play) // resource
																									// or
																									// drawable
				.showImageOnFail(R.drawable.default_play) // resource or
															// drawable
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(5)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		list_mystore = (ListView) findViewById(R.id.list_mystore);
		adapter = new GoodsAdapter(this);
		list_mystore.setAdapter(adapter);
		list_mystore.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// The tapped DuStoreData goes in as a Serializable extra under "goodsdata", with
				// action=true, and is looked up by position in mListstore because getItem returns
				// null.
				Intent intent = new Intent(DuMoneyStroreActivity.this, GoodDetaiActivity.class);
				Bundle bun = new Bundle();
				Log.v("resRra", position + "");

				bun.putSerializable("goodsdata", mListstore.get(position));
				intent.putExtras(bun);
				intent.putExtra("action", true);
				startActivity(intent);

			}

		});

		// The response is routed into getResult with flag 30, which appends to mListstore and
		// redraws the list.
		RequestParams params = new RequestParams();
		params.put("pagesize", "50");
		params.put("page", page + "");

		HttpUtil.post(BaseApplication.HTTPURL + "action=GetGoodsList", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				getResult(new String(arg2), 30);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				// A toast appears only when the device reports no network; any other failure shows
				// nothing.
				if (!CommonUtils.isNetWorkConnected(DuMoneyStroreActivity.this))
				{
					Toast.makeText(DuMoneyStroreActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Flag 30 means a goods list and flag 33 an exchange reply. When "result" is "0", flag 30
	 * appends the parsed goods and notifies the adapter, and flag 33 shows a success toast. For
	 * any other result only flag 33 shows the server's "info" text, while a failed list load shows
	 * nothing. A JSONException from bad JSON or a missing key is printed and dropped, and any
	 * goods appended before it stay in the list.
	 */
	public void getResult(String result, int flag)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("result").equals("0"))
			{
				if (flag == 30)
				{
					// Each array element is read as a string and mapped by Gson, so a reply with 3
					// entries adds 3 rows after the existing ones.
					JSONArray jsonObjs = new JSONObject(result).getJSONArray("info");
					for (int i = 0; i < jsonObjs.length(); i++)
					{
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						DuStoreData goods = gson.fromJson(jsondata, DuStoreData.class);
						mListstore.add(goods);
					}

					adapter.notifyDataSetChanged();
				}
				else if (flag == 33)
				{

					Toast.makeText(getApplicationContext(), "兑换成功", Toast.LENGTH_LONG).show();

				}

			}
			else if (flag == 33)
			{
				Toast.makeText(getApplicationContext(), jsonObject.getString("info"), Toast.LENGTH_LONG).show();

			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * getCount follows mListstore.size(); getItem returns null, so callers index mListstore
	 * themselves.
	 */
	private class GoodsAdapter extends BaseAdapter
	{
		public LayoutInflater mInflater = null;
		/**
		 * Reassigned on every getView call and only used within that call.
		 */
		ViewHolder holder = null;

		public GoodsAdapter(Context context)
		{
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{

			return mListstore.size();
		}

		@Override
		public Object getItem(int position)
		{

			return null;
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// layout_store is inflated only for a new row, with its four views cached in a
			// ViewHolder tag that recycled rows reuse.
			if (convertView == null)
			{

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.layout_store, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img_store);
				holder.name = (TextView) convertView.findViewById(R.id.txt_store);
				holder.needNum = (TextView) convertView.findViewById(R.id.txt_storenum);
				holder.buy = (TextView) convertView.findViewById(R.id.txt_buy);

				convertView.setTag(holder);
			}

			else
			{

				holder = (ViewHolder) convertView.getTag();

			}
			// A new OnClickBuy is set on every bind, so a recycled row's button targets the good
			// now at this position.
			holder.buy.setOnClickListener(new OnClickBuy(mListstore.get(position).getId()));
			holder.name.setText(mListstore.get(position).getName() + "");
			holder.needNum.setText(mListstore.get(position).getNeednum() + "");
			// An empty stock string or "0" marks the good as sold out, with a disabled button and
			// a gray shape; any other value, such as "12", enables exchange. Both branches set
			// text, enabled state and background because a recycled row keeps its previous state.
			if (mListstore.get(position).getGoodsstock().length() == 0 || mListstore.get(position).getGoodsstock().equals("0"))
			{
				holder.buy.setText("售完");
				holder.buy.setEnabled(false);
				holder.buy.setBackgroundResource(R.drawable.shape_yuanjiaogay);
			}
			else
			{
				holder.buy.setText("兑换");
				holder.buy.setEnabled(true);
				holder.buy.setBackgroundResource(R.drawable.shape_chenyuanjiao);
			}
			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The pic field is split by CommonUtils.convertStrToArray, and only its first entry is
			// loaded, prefixed with DensityUtil.IMAGEPUBLIC_URL.
			String[] picPlay = CommonUtils.convertStrToArray(mListstore.get(position).getPic());

			ImageLoader.getInstance().displayImage(DensityUtil.IMAGEPUBLIC_URL + picPlay[0], holder.img, options);
			return convertView;
		}

		/**
		 * Captures the goods id at bind time and asks for confirmation before any request is sent.
		 */
		public class OnClickBuy implements View.OnClickListener
		{
			String id;

			public OnClickBuy(String goodsid)
			{
				this.id = goodsid;
			}

			@Override
			public void onClick(View v)
			{

				confirmExchange(id);
			}

		}

		public class ViewHolder
		{

			public ImageView img;
			public TextView name;
			public TextView needNum;
			public TextView buy;

		}
	}

	/**
	 * One unit is requested each time; telephone and token come from baseapplication, which
	 * onStart assigns, and concatenating with "" turns a null into the text "null". The reply goes
	 * to getResult with flag 33.
	 */
	private void exchangeGoods(String id)
	{

		RequestParams params = new RequestParams();
		params.put("goodsid", id);
		params.put("num", "1");
		params.put("telephone", baseapplication.getTelephone() + "");
		params.put("token", baseapplication.getAccessToken() + "");

		HttpUtil.post(BaseApplication.HTTPURL + "action=GoodsExchange", params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				getResult(new String(arg2), 33);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				if (!CommonUtils.isNetWorkConnected(DuMoneyStroreActivity.this))
				{
					Toast.makeText(DuMoneyStroreActivity.this, "当前无网络,请查看网络连接状况", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void confirmExchange(final String id)
	{
		// The first label sits on the negative button and runs the exchange; the second sits on
		// the positive button and only dismisses.
		final CharSequence[] items =
		{ "确定", "取消"

		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("兑换?");
		builder.setMessage("确定兑换商品？");
		builder.setNegativeButton(items[0], new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				exchangeGoods(id);
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(items[1], new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Assigned here rather than in onCreate, so exchangeGoods reads it only after onStart has
		// run.
		baseapplication = (BaseApplication) getApplicationContext();
		Log.v("resTra ", "add = " + (baseapplication.getUserData() != null ? baseapplication.getUserData().getAddress() : null));
		if (baseapplication.getUserData() != null)
		{
			// A null or empty phone sets the label, and a present one clears it, so after the
			// profile is filled in, the next onStart drops the prompt.
			if (baseapplication.getUserData().getPhone() == null || baseapplication.getUserData().getPhone().length() == 0)
			{
				userPhone = "手机号";
			}
			else
			{
				userPhone = "";
			}

			if (baseapplication.getUserData().getAddress() == null || baseapplication.getUserData().getAddress().length() == 0)
			{
				userAddr = "地址";
			}
			else
			{
				userAddr = "";
			}
		}
		// The prompt appears when either field is missing; if getUserData() is null, both fields
		// keep their last values, so the prompt depends on what the previous check found.
		if (userPhone.length() != 0 || userAddr.length() != 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 设置Dialog的内容

			builder.setMessage("请完善资料(" + userAddr + userPhone + ")");
			// 设置Positive按钮上的文本及监听事件处理
			builder.setPositiveButton("完善", new DialogInterface.OnClickListener()
			{
				// Opens UserActivity; onStart runs again when the user comes back, so the check
				// repeats then.
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(DuMoneyStroreActivity.this, UserActivity.class);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("返回", new DialogInterface.OnClickListener()
			{
				// Declining closes the store screen instead of leaving it open with the profile
				// incomplete.
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					DuMoneyStroreActivity.this.finish();
				}
			});
			// 显示Dialog
			builder.create().show();
		}
	}
}
