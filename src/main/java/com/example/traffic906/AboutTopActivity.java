/*
 * Displays the content related to one topic. onCreate reads the topic id from the "TopId" extra,
 * makes sure an IWXAPI instance exists and requests the related items from the server. The
 * response body goes to getResult, which parses it and appends one clickable title per item to
 * layout_relevant. Tapping a title replaces this screen with a new one for that item's id.
 * getSpeakView separately builds an image-and-HTML view for an entry of mListReplay.
 */
package com.example.traffic906;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalvebex.data.TopCantentData;
import com.dalvebex.httputil.HttpUtil;
import com.dalvebex.httputil.TaskProcessor;
import com.dalvebex.util.CommonUtils;
import com.dalvebex.util.DensityUtil;
import com.dalvebex.util.DvAppUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutTopActivity extends Activity implements TaskProcessor {
	List<TopCantentData> mListReplay = new ArrayList<TopCantentData>();
	/**
	 * Holds the related items in response order; a title view's position and view id equal its
	 * index here.
	 */
	List<TopCantentData> mListRe = new ArrayList<TopCantentData>();

	LinearLayout layout_all,layout_relevant;
	BaseApplication base = null;
	private IWXAPI wxApi;
	private DisplayImageOptions options;
	String topId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_top);
		DvAppUtil.initSystemBar(this);
		layout_relevant=(LinearLayout) this.findViewById(R.id.layout_relevant);
		// Images show default_play when the URI is empty or loading fails. They are cached in
		// memory and on disk and drawn stretched with a corner radius of 5.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_play)
		.showImageOnFail(R.drawable.default_play)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		
		base = (BaseApplication) this.getApplicationContext();
		layout_all = (LinearLayout) this.findViewById(R.id.layout_all);
		RelativeLayout car_del=(RelativeLayout) this.findViewById(R.id.car_del);
		car_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutTopActivity.this.finish();
			}
		});
		Intent ints=getIntent();
		// This is null when the extra is absent, and string concatenation then makes the request
		// URL end in "id=null".
		topId=ints.getStringExtra("TopId");
		wxApi = BaseApplication.getWxApi();
		// Falls back to creating and registering its own instance when BaseApplication holds none.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, BaseApplication.WX_APP_ID);
			wxApi.registerApp(BaseApplication.WX_APP_ID);
		}
		
		String urlString_re = BaseApplication.HTTPURL
				+ "action=GetRelevantContent&id="+topId;
		

		HttpUtil.get(urlString_re, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				// Decodes the body with the platform default charset.
				String result = new String(arg2);
				AboutTopActivity.this.getResult(result, 68);
			}

			// On failure nothing is added, so layout_relevant stays empty.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				
			}
		});
	}

	private class ViewHolder {
		public TextView name;
		public LinearLayout layout_face;
	}

	
	private View getRelevantView(Context context, final int position) {
		TextView txt_about=new TextView(context);
		txt_about.setText(mListRe.get(position).getTitle());
		txt_about.setTextColor(Color.BLACK);
		txt_about.setId(position);
		txt_about.setPadding(0, 15, 0, 0);
		txt_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent tent=new Intent();
    			// The id is sent as a string because onCreate reads it back with getStringExtra.
    			tent.putExtra("TopId",mListRe.get(position).getID()+"");
				tent.setClass(AboutTopActivity.this, AboutTopActivity.class);
				startActivity(tent);
				// Finishing right after startActivity makes the new topic screen replace this one
				// instead of stacking on top of it.
				AboutTopActivity.this.finish();
			}
		});
		return txt_about;
	}

	/**
	 * Pictures come from splitting getPic() with CommonUtils.convertStrToArray. Each entry gets
	 * its own ImageView, loaded from IMAGEPUBLIC_URL plus the entry, with a width of
	 * BaseApplication.getMywidth(), which is 0 until setMywidth runs.
	 */
	public View getSpeakView(Context context, int position) {
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.toplayout, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) layout.findViewById(R.id.txt_comtitle);
		holder.layout_face=(LinearLayout) layout.findViewById(R.id.layout_face);
		if(mListReplay.get(position).getPic()!=null&&mListReplay.get(position).getPic().length()!=0)
		{
			String[] pic = CommonUtils.convertStrToArray(mListReplay.get(position).getPic());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					BaseApplication.getMywidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < pic.length; i++) {
				ImageView imgv = new ImageView(this);
				imgv.setLayoutParams(params);
				imgv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(
						DensityUtil.IMAGEPUBLIC_URL + pic[i], imgv,
						options);
				holder.layout_face.addView(imgv);
				}
		}
		
		// Html.fromHtml turns the stored markup into styled text, so tags in the content are
		// rendered rather than shown literally.
		Spanned charseq = Html.fromHtml(mListReplay.get(position).getContent());
		holder.name.setText(charseq);
		return layout;
	}

	@Override
	public void getResult(String result, int flag) {
		try {
			// A body that is not JSON or lacks "result" throws JSONException, which is only
			// printed. Items are added only when result is "0" and flag is 68.
			if (new JSONObject(result).getString("result").equals("0")) {
				if(flag==68)
				{
					JSONArray jsonObjs = new JSONObject(result)
							.getJSONArray("info");
					if(jsonObjs.length()>0)
					{
						// Gson maps each element to TopCantentData. Here i matches the list index
						// only because mListRe is empty when the single request from onCreate
						// returns.
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							TopCantentData mark = gson.fromJson(jsondata,
									TopCantentData.class);
							mListRe.add(mark);
							layout_relevant.addView(getRelevantView(this,i));
						}
	                }
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
