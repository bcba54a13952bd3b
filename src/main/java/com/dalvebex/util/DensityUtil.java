/*
 * Converts dp to pixels and reads the app's version name. It also holds server endpoint constants
 * that are filled from the classpath resource /server.properties when the class loads. SETTINGS is
 * declared first because static fields initialize in text order and every constant below reads it.
 * A missing resource leaves SETTINGS empty, so each constant takes its default.
 */
package com.dalvebex.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 尺寸换算,服务器地址常量
 * 
 * The server's host, ports, FTP users and file URLs come from the settings file /server.properties.
 */
public class DensityUtil {

	/**
	 * Loaded once at class initialization. A port value that is not an integer makes parseInt
	 * throw there, so the class fails to load; surrounding spaces are tolerated by trim.
	 */
	private static final Properties SETTINGS = load();

	// 服务器地址
	public static final String SERVER_Host = SETTINGS.getProperty("host", "127.0.0.1");
	// HTTP端口
	public static final int HTTP_Port = Integer.parseInt(SETTINGS.getProperty("http.port", "80").trim());
	// FTP端口
	public static final int FTP_Port = Integer.parseInt(SETTINGS.getProperty("ftp.port", "21").trim());
	// 公共上传FTP用户
	public static final String FTP_PUBLIC_USER = SETTINGS.getProperty("ftp.public.user", "");
	public static final String FTP_PUBLIC_Pwd = SETTINGS.getProperty("ftp.public.password", "");
	// 会员FTP用户
	public static final String FTP_User = SETTINGS.getProperty("ftp.user", "");
	public static final String FTP_Pwd = SETTINGS.getProperty("ftp.password", "");

	private static final String HTTP_ROOT = "http://" + SERVER_Host + ":" + HTTP_Port;
	// 会员文件(每个手机号一个目录)
	public static final String IMAGE_URL = HTTP_ROOT + SETTINGS.getProperty("image.url", "/");
	// 公共上传文件
	public static final String IMAGE_URLCOM = HTTP_ROOT + SETTINGS.getProperty("image.url.public", "/");
	// 后台录入的图片
	public static final String IMAGEPUBLIC_URL = HTTP_ROOT + SETTINGS.getProperty("image.url.seeded", "/");

	/**
	 * Returns an empty Properties when the resource is absent; a read error is only printed, and
	 * whatever was read so far is kept.
	 */
	private static Properties load() {
		Properties p = new Properties();
		InputStream in = DensityUtil.class.getResourceAsStream("/server.properties");
		if (in != null) {
			try {
				p.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return p;
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for non-negative values: 3dp at
		// density 1.5 is 4.5 + 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 当前版本名,取不到时为空串
	 */
	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName can be null when the manifest sets none, so it is mapped to the same
			// empty result as the not-found case.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
