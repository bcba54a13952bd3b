/*
 * File and bitmap helpers. They check for mounted external storage, create directories, decode a
 * local image with power-of-two subsampling, shrink bitmaps to at most MAX_SIDE on the longest
 * side, and write JPEG files. getLocalImage keeps decoded images at most twice MAX_SIDE, and comp
 * can then bring them down to MAX_SIDE.
 */
package com.dalvebex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

	// 压缩后图片的最长边
	private static final int MAX_SIDE = 800;

	/**
	 * SD卡根目录,未挂载时为null
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	public static boolean isFileExists(String path) {
		// A null path counts as not existing rather than failing.
		return path != null && new File(path).exists();
	}

	/**
	 * 创建目录(含上级目录)
	 */
	public static boolean createDirFile(String path) {
		File dir = new File(path);
		// True if the directory already exists or was just created; false if creation failed, for
		// example because a plain file has that name.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 读取本地图片(路径可带file://前缀),按最长边不超过2倍压缩尺寸采样
	 */
	public static Bitmap getLocalImage(String path) throws FileNotFoundException {
		// path must not be null; the prefix is stripped so that both plain paths and file Uri
		// strings work.
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample size until the longest side is at most 1600. For 4000x3000 it tests
		// 4000, then 2000, then 1000, giving a sample of 4.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE * 2) {
			sample *= 2;
		}
		// A fresh Options object clears inJustDecodeBounds, so this decode returns pixels instead
		// of only bounds.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			throw new FileNotFoundException("not an image: " + path);
		}
		return bitmap;
	}

	/**
	 * 图片压缩:按比例缩小到最长边不超过MAX_SIDE
	 */
	public static Bitmap comp(Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int side = Math.max(w, h);
		if (side <= MAX_SIDE) {
			// The same instance is returned when it already fits, so the result may be the
			// caller's own bitmap.
			return image;
		}
		float ratio = (float) MAX_SIDE / side;
		// For 1600x1200 the ratio is 0.5, giving 800x600. The floor of 1 keeps very thin images
		// from reaching zero width or height.
		return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * ratio)),
				Math.max(1, Math.round(h * ratio)), true);
	}

	/**
	 * 把图片以JPEG保存为dir下的fileName
	 */
	public static void saveFile(Bitmap bm, String fileName, String dir) throws IOException {
		createDirFile(dir);
		File file = new File(dir, fileName);
		// Replaces any existing file of the same name. If the directory could not be created,
		// opening the stream throws instead.
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bm.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				throw new IOException("compress failed: " + file);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 路径中的文件名,如 /a/b/c.jpg 得 c.jpg
	 */
	public static String getNameByPath(String path) {
		// A path without '/' gives lastIndexOf -1, so the whole string is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
