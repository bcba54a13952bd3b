/*
 * Displays one topic, identified by the "TopId" intent extra, in a WebView loaded from a server
 * page, with a list of related topics underneath. onCreate starts the related-content request.
 * getResult parses its response under tag 68 into mListRe and appends one clickable TextView per
 * entry to layout_relevant. Page-load progress reaches the UI through the handler: message 2
 * updates the bar's secondary progress, and message 3 at 100 percent hides the bar and reveals
 * layout_bom. Tapping a related title opens a new instance of this activity for that id and
 * finishes the current one.
 */
package com.example.traffic906;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class TopBbsDataActivity extends Activity implements TaskProcessor {
	/**
	 * Receives the progress messages posted by the WebChromeClient below.
	 */
	Handler handler;
	LinearLayout layout_all, layout_relevant;

	ProgressBar load_web;
	List<TopCantentData> mListReplay = new ArrayList<TopCantentData>();
	List<TopCantentData> mListRe = new ArrayList<TopCantentData>();
	BaseApplication base = null;
	String html = "";
	private IWXAPI wxApi;
	private DisplayImageOptions options;

	private LinearLayout layout_bom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_bbs_data);
		DvAppUtil.initSystemBar(this);
		layout_relevant = (LinearLayout) findViewById(R.id.layout_relevant);
		load_web = (ProgressBar) findViewById(R.id.load_web);
		layout_bom = (LinearLayout) findViewById(R.id.layout_bom);
		webView = (WebView) findViewById(R.id.txt_html);
		// Kept hidden until the page reports 100 percent loaded.
		layout_bom.setVisibility(View.GONE);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// msg.obj carries the Integer progress. For example, 40 sets the secondary
				// progress to 40.
				if (msg.what == 2) {
					Integer index = (Integer) msg.obj;
					load_web.setSecondaryProgress(index);
				}
				if (msg.what == 3) {
					layout_bom.setVisibility(View.VISIBLE);
					load_web.setVisibility(View.GONE);
				}
				super.handleMessage(msg);
			}
		};
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_play)
				.showImageOnFail(R.drawable.default_play).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(5)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		base = (BaseApplication) getApplicationContext();
		layout_all = (LinearLayout) findViewById(R.id.layout_all);
		RelativeLayout car_del = (RelativeLayout) findViewById(R.id.car_del);
		car_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TopBbsDataActivity.this.finish();
			}
		});
		// Read before any URL is built. If the extra is absent, topId becomes null and the URLs
		// below contain the text null.
		topId = getIntent().getStringExtra("TopId");
		// Reuses the application-wide wxApi. A new one is created and registered only when none
		// exists yet.
		wxApi = BaseApplication.getWxApi();
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, BaseApplication.WX_APP_ID);
			wxApi.registerApp(BaseApplication.WX_APP_ID);
		}
		Log.v("resTra", "http://" + DensityUtil.SERVER_Host + ":" + DensityUtil.HTTP_Port
				+ "/TopBBS/ViewTopBBS.aspx?id=" + topId);
		// Requests the related topics for this id; the body is handled in getResult under tag 68.
		String urlString_re = BaseApplication.HTTPURL + "action=GetRelevantContent&id=" + topId;
		HttpUtil.get(urlString_re, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String str = new String(responseBody);
				getResult(str, 68);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 设置支持javaScript脚本
		// 将图片调整到适合webView的大小
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		webView.loadUrl("http://" + DensityUtil.SERVER_Host + ":" + DensityUtil.HTTP_Port
				+ "/TopBBS/ViewTopBBS.aspx?id=" + topId);
		// 加载新页面在WebView中显示，而不是调用浏览器显示
		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL in this view and returning true keeps every followed link inside the
			// WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {

				// Only a value of exactly 100 switches to message 3. Every lower value is
				// forwarded as message 2.
				if (newProgress == 100) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = newProgress;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = newProgress;
					handler.sendMessage(msg);
				}
			};
		});
	}

	// 相关转
	private View getRelevantView(Context context, final int position) {
		// Builds a single-line black title with 15 pixels of top padding, and uses the list
		// position as its view id.
		TextView txt_about = new TextView(context);
		txt_about.setText(mListRe.get(position).getTitle());
		txt_about.setTextColor(Color.BLACK);
		txt_about.setId(position);
		txt_about.setPadding(0, 15, 0, 0);
		txt_about.setSingleLine();
		txt_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes the related entry's ID as the new TopId. The current activity is finished
				// so repeated taps replace the screen instead of stacking it.
				Intent tent = new Intent();
				Log.v("resTra2", position + "");
				Log.v("resTra2", mListRe.get(position).getID() + "");
				tent.putExtra("TopId", mListRe.get(position).getID() + "");
				tent.setClass(TopBbsDataActivity.this, TopBbsDataActivity.class);
				startActivity(tent);
				TopBbsDataActivity.this.finish();
			}
		});
		return txt_about;
	}

	/**
	 * Inflates one reply item from mListReplay at the given position, adding one image per picture
	 * name and the content rendered from HTML.
	 */
	public View getSpeakView(Context context, int position) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.toplayout, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) layout.findViewById(R.id.txt_comtitle);
		holder.layout_face = (LinearLayout) layout.findViewById(R.id.layout_face);

		// Images are added only when the pic string is non-null and non-empty.
		if (mListReplay.get(position).getPic() != null && mListReplay.get(position).getPic().length() != 0) {
			String[] pic = CommonUtils.convertStrToArray(mListReplay.get(position).getPic());

			// Every image gets the width from BaseApplication.getMywidth and the height that wraps
			// its content.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BaseApplication.getMywidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < pic.length; i++) {
				ImageView imgv = new ImageView(this);
				imgv.setLayoutParams(params);
				imgv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Each image URL is IMAGEPUBLIC_URL followed by the picture name. An empty or
				// failed load shows default_play.
				ImageLoader.getInstance().displayImage(DensityUtil.IMAGEPUBLIC_URL + pic[i], imgv, options);
				holder.layout_face.addView(imgv);
			}
		}
		// Html.fromHtml turns the reply markup into styled text for the TextView.
		Spanned charseq = Html.fromHtml(mListReplay.get(position).getContent());

		holder.name.setText(charseq);

		return layout;
	}

	@Override
	public void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("result");
			if (success.equals("0")) {
				// Related-content responses are accepted only when "result" equals "0".
				if (flag == 68) {
					JSONArray jsonObjs = new JSONObject(result).getJSONArray("info");
					// An empty info array leaves layout_relevant untouched.
					if (jsonObjs.length() > 0) {
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							TopCantentData mark = gson.fromJson(jsondata, TopCantentData.class);
							// The entry is added before getRelevantView reads mListRe by index i.
							// Index i matches mListRe only because the list starts empty for the
							// single request made in onCreate.
							mListRe.add(mark);
							layout_relevant.addView(getRelevantView(TopBbsDataActivity.this, i));

						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Assigned in onCreate before its settings are read.
	 */
	WebView webView;
	/**
	 * Replaced by the intent extra in onCreate.
	 */
	String topId = "";

	/**
	 * Holds the views of one inflated reply item while getSpeakView fills it.
	 */
	private class ViewHolder {
		public TextView name;
		public LinearLayout layout_face;

	}

}
