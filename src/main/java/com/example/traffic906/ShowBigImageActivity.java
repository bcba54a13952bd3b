/*
 * Shows one image full screen from the filePath extra, which may be a local path or a URL, and
 * closes on a tap on the image or its surrounding layout.
 */
package com.example.traffic906;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 全屏显示一张图片(网络地址或本地文件), 点击关闭.
 */
public class ShowBigImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_big_image);
		String filePath = getIntent().getStringExtra("filePath");
		// A missing extra becomes an empty string, so the startsWith check below never sees null.
		if (filePath == null) {
			filePath = "";
		}
		// 本地路径补上file://, 网络地址和file://地址原样显示
		if (filePath.startsWith("/")) {
			filePath = "file://" + filePath;
		}
		// Disk caching is turned on here as well as memory caching, which applies to images
		// fetched from a URL.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		ImageView image_all = (ImageView) findViewById(R.id.image_all);
		ImageLoader.getInstance().displayImage(filePath, image_all, options);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		// Both the image and the surrounding layout close the screen, so a tap outside the picture
		// also works.
		image_all.setOnClickListener(close);
		findViewById(R.id.relayout_all).setOnClickListener(close);
	}
}
