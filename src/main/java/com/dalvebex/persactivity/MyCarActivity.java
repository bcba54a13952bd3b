/*
 * Shows a list of car makes fetched from the server and returns the chosen make's name to the
 * caller. onCreate attaches playAdapter while mListCar is still empty, then sends an HTTP GET. The
 * success callback passes the body to getResult, which parses the JSON array into CarData entries,
 * appends them to mListCar and refreshes the adapter. Tapping a row reads the same mListCar entry
 * that the row shows and finishes with result code 11.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.traffic906.BaseApplication;
import com.example.traffic906.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.data.CarData;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class MyCarActivity extends Activity {

	ListView list_mycar;
	playAdapter adapter;
	String carName[];
	String carpic[] = { "audi", "bmw", "baoshijie", "benchi", "benteng",
			"bentian", "biaozhi", "bieke", "byd", "changcheng", "daoqi",
			"dazhong", "dongfeng", "soueast", "falal", "fiat", "toyota",
			"futian", "ford", "futeyema", "guanqi", "haima", "hummer",
			"hongqi", "haval", "jeep", "jac", "jiebao", "ilidihao", "geely",
			"jili", "kaidilake", "leinuo", "lanbojini", "rolls", "leikess",
			"suzuki", "landrover", "mashaladi", "mazida", "mg", "mini",
			"luxeen", "nissan", "qichen", "chery", "kia", "sanling", "subaru",
			"skoda", "smart", "volvo", "wulin", "xiandai", "chevrolet",
			"xuetielong", "infiniti", "yiqi", "zhonghua", "zhongtai" };
	/**
	 * Filled by getResult, drawn by the adapter and read by the row click handler, all by the same
	 * position.
	 */
	List<CarData> mListCar = new ArrayList<CarData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car);
		carName = new String[] { "奥迪", "宝马", "保时捷", "奔驰", "奔腾", "本田", "标致",
				"别克", "比亚迪", "长安", "道奇", "大众", "东风", "东南", "法拉利", "菲亚特",
				"丰田", "福田", "福特", "福特野马", "广汽", "海马", "悍马", "红旗", "哈佛", "Jeep",
				"江淮", "捷豹", "吉利帝豪", "吉利", "吉利全球鹰", "凯迪拉克", "雷诺", "兰博基尼", "劳斯莱斯",
				"雷克萨斯", "铃木", "路虎", "玛莎拉蒂", "马自达", "MG", "MINI", "纳智捷", "NISSAN",
				"启辰", "奇瑞", "起亚", "三菱", "斯巴鲁", "斯柯达", "SMART", "沃尔沃", "五菱", "现代",
				"雪佛兰", "雪铁龙", "英菲尼迪", "一汽", "中华", "众泰" };
		list_mycar = (ListView) findViewById(R.id.list_mycar);

		ImageView back = (ImageView) findViewById(R.id.car_del);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyCarActivity.this.finish();
			}
		});
		adapter = new playAdapter(MyCarActivity.this);
		list_mycar.setAdapter(adapter);

		list_mycar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The launching intent is reused as the result data, so its extras go back
				// together with carname.
				Intent data = getIntent();
				// The name returned is the one the row shows, from the server's list.
				data.putExtra("carname", mListCar.get(position).getName());
				// The result code 11 carries the chosen name, and finish runs right after, so the
				// caller receives it as soon as this screen closes.
				setResult(11, data);
				finish();
			}
		});

		String url = BaseApplication.HTTPURL + "action=getcarclss"; // 全部的

		// The async HTTP library delivers these callbacks on the thread that created the handler,
		// here the main thread, so getResult can change the list and adapter directly. A failed
		// request leaves the list empty.
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.v("resTra", new String(responseBody));
				getResult(new String(responseBody), 123);
			}
		});

	}

	/**
	 * Each array element is read back as JSON text through getString, decoded by Gson into a
	 * CarData and appended. Each call adds to what is already in the list, so a second call would
	 * show every make twice. An empty array adds nothing and skips the refresh, and malformed JSON
	 * fails in the JSONArray constructor before anything is added, where it is only logged.
	 */
	public void getResult(String result, int flag) {
		JSONArray jsonObjs;
		try {
			jsonObjs = new JSONArray(result);
			if (jsonObjs.length() > 0) {
				for (int i = 0; i < jsonObjs.length(); i++) {

					String jsondata = jsonObjs.getString(i);
					Gson gson = new Gson();
					CarData car = gson
							.fromJson(jsondata, CarData.class);

					mListCar.add(car);
				}
				adapter.notifyDataSetChanged();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The rows mirror mListCar, and getCount reads its size each time, so notifyDataSetChanged
	 * after an append is enough to show the new entries.
	 */
	private class playAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		ViewHolder holder = null;

		public playAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListCar.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a new row is inflated and its two child views are cached in a
			// ViewHolder tag, while a recycled row reuses the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.carlist, null);
				holder.img = (ImageView) convertView.findViewById(R.id.car_img);
				holder.name = (TextView) convertView
						.findViewById(R.id.car_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// The image path is the public image prefix, then the car/ folder, then the entry's
			// image name. A recycled row has both its image and its name overwritten here.
			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGEPUBLIC_URL + "car/"
							+ mListCar.get(position).getImgName(), holder.img);
			holder.name.setText(mListCar.get(position).getName());

			return convertView;
		}

		public class ViewHolder {

			public ImageView img;
			public TextView name;

		}
	}

}
