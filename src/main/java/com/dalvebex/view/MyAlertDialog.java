/*
 * Dialog docked at the screen bottom that shares a web page through the WeChat SDK. The caller
 * supplies the title, description and an IWXAPI, and sets the page address with setUrl before a
 * share button is used. Each click picks the share scene from the button, sends the request, and
 * then dismisses the dialog.
 */
package com.dalvebex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.traffic906.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信分享对话框:分享网页(setUrl)给微信好友或朋友圈,标题title,描述text
 */
public class MyAlertDialog extends Dialog implements View.OnClickListener {

	// 缩略图边长(微信要求缩略图小于32K)
	private static final int THUMB_SIZE = 100;

	private Context con;
	private String title;
	private String text;
	private String url = "";
	private IWXAPI wxApi;

	public MyAlertDialog(Context context, int theme, String title, String text, IWXAPI api) {
		super(context, theme);
		con = context;
		this.title = title;
		this.text = text;
		wxApi = api;
	}

	/**
	 * 分享的网页地址
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharewx);
		((TextView) findViewById(R.id.txt_wx)).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_friend)).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_cancel)).setOnClickListener(this);
		// Tapping outside cancels the dialog, just like the cancel button.
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full width together with bottom gravity makes the dialog span the bottom edge of the
		// screen.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_wx:
			share(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.txt_friend:
			share(SendMessageToWX.Req.WXSceneTimeline);
			break;
		default:
			break;
		}
		// Every click, including cancel and a failed share, dismisses the dialog.
		dismiss();
	}

	private void share(int scene) {
		// Without an API object or an installed client app, only a toast is shown and nothing is
		// sent.
		if (wxApi == null || !wxApi.isWXAppInstalled()) {
			Toast.makeText(con, "您还没有安装微信,无法分享", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = text;
		Bitmap logo = BitmapFactory.decodeResource(con.getResources(), R.drawable.logo);
		if (logo != null) {
			// The logo is scaled to a 100 by 100 thumbnail before it is attached; if decoding
			// gives null, the message goes without a thumbnail.
			msg.setThumbImage(Bitmap.createScaledBitmap(logo, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time gives each request its own transaction string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		// A false result means the request was not handed to the client app, and the user is told
		// so by a toast.
		if (!wxApi.sendReq(req)) {
			Toast.makeText(con, "分享失败,请确认微信已安装并可用", Toast.LENGTH_SHORT).show();
		}
	}
}
