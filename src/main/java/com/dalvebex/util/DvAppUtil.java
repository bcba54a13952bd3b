/*
 * Static helpers: translucent status bar setup, this app's package info, a Wi-Fi check, and a blur
 * for bitmaps. convertToBlur shrinks the bitmap and reads its pixels into an array. It runs three
 * passes of boxBlur, each made of two blurRows calls, and writes the pixels back into the small
 * bitmap it returns.
 */
package com.dalvebex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 应用工具类
 */
public class DvAppUtil {

	/**
	 * 沉浸式状态栏(4.4及以上):状态栏透明,页面根布局让出状态栏的高度,由根布局的背景衬在状态栏下。
	 * 在setContentView之后调用
	 */
	public static void initSystemBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			if (content != null && content.getChildCount() > 0) {
				// Letting the layout root fit system windows pads it by the status bar height, so
				// its content starts below the translucent bar. Before setContentView there is no
				// child, and nothing is changed.
				content.getChildAt(0).setFitsSystemWindows(true);
			}
		}
	}

	/**
	 * 本应用的包信息
	 */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns an empty PackageInfo instead of null, so callers can read its fields without
			// a null check and get default values.
			return new PackageInfo();
		}
	}

	/**
	 * 当前是否wifi网络
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True only for a connected active network of Wi-Fi type. A missing connectivity service
		// or no active network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 高斯模糊(缩小后做三次盒式模糊),用作背景
	 */
	public static Bitmap convertToBlur(Bitmap bmp, Context context) {
		final int scale = 8;
		int w = Math.max(1, bmp.getWidth() / scale);
		int h = Math.max(1, bmp.getHeight() / scale);
		// The copy is a mutable ARGB_8888 bitmap, so setPixels below can write into it. For
		// example, 800x600 at scale 8 gives 100x75, and the floor of 1 keeps tiny images valid.
		Bitmap small = Bitmap.createScaledBitmap(bmp, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pix = new int[w * h];
		small.getPixels(pix, 0, w, 0, 0, w, h);
		// The radius is 3dp in pixels, at least 1; for example, 6 at density 2. Three box passes
		// in a row approximate a Gaussian blur.
		int radius = Math.max(1, (int) (3 * context.getResources().getDisplayMetrics().density));
		for (int pass = 0; pass < 3; pass++) {
			pix = boxBlur(pix, w, h, radius);
		}
		small.setPixels(pix, 0, w, 0, 0, w, h);
		return small;
	}

	// One horizontal and one vertical box pass; the result is written transposed twice.
	private static int[] boxBlur(int[] in, int w, int h, int r) {
		int[] tmp = new int[in.length];
		blurRows(in, tmp, w, h, r);
		int[] out = new int[in.length];
		// blurRows writes its output transposed, so this second call, with width and height
		// swapped, blurs the original columns and transposes back to the original layout.
		blurRows(tmp, out, h, w, r);
		return out;
	}

	// Blurs each row of src (width w, height h) and stores it transposed into dst.
	private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
		for (int y = 0; y < h; y++) {
			int a = 0, red = 0, g = 0, b = 0, n = 0;
			// Primes a window of 2r+1 samples centred at x = 0, clamping indices into the row so
			// edge pixels repeat. With r = 1 it sums src[0], src[0] and src[1], so n always ends
			// as 2r+1.
			for (int x = -r; x <= r; x++) {
				int c = src[y * w + Math.min(w - 1, Math.max(0, x))];
				// The unsigned shift keeps alpha in 0..255; the other channels are masked to one
				// byte.
				a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
				// Slides the window one step: the sample at x - r leaves and the one at x + r + 1
				// enters, both clamped. Each output therefore costs the same work whatever the
				// radius.
				int cOut = src[y * w + Math.max(0, x - r)];
				int cIn = src[y * w + Math.min(w - 1, x + r + 1)];
				a += (cIn >>> 24) - (cOut >>> 24);
				red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
				g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
				b += (cIn & 0xff) - (cOut & 0xff);
			}
		}
	}
}
