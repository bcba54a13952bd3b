package com.dalvebex.util;

import android.os.Environment;

/**
 * 常量定义类
 * 
 * */
public class ConsTants {

	// SD卡根路径
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	// APP根路径
	public static final String BASE_PATH = SD_PATH + "/iTau/traffic/";
	// 图片缓存目录
	public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";

}
