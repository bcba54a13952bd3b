/*
 * Static helpers for the app: splitting pipe-delimited strings, checking network, external
 * storage, GPS and the foreground activity, building a one-line preview of a message from its
 * numeric type, and comparing "yyyy-MM-dd HH:mm:ss" timestamps. The three time methods share one
 * pattern. Each parses the strings with a fresh SimpleDateFormat and takes the millisecond
 * difference. It then splits that difference into whole days, plus the hours and minutes left over
 * after the larger units. getMessageDigest reads its labels through getStrng, so it needs a
 * Context with resources.
 */
package com.dalvebex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.example.traffic906.R;
import com.dalvebex.data.EMMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonUtils {
	
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	
	/**
	 * 字符串分割,变换成数组
	 * 
	 * @param data
	 *            元符合
	 * @return
	 */
	public static String[] convertStrToArray(String data) {
		// split takes a regular expression, so the pipe must be escaped; "a|b|c" gives three
		// elements, and trailing empty fields are dropped by String.split.
		return data.split("\\|");
	}

	/**
	 * 有网络判断
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetWorkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] mNetworkInfo = mConnectivityManager
					.getAllNetworkInfo();
			// Returns true as soon as any network reports CONNECTED; a null or empty array falls
			// through to false.
			if (mNetworkInfo != null && mNetworkInfo.length > 0) {
				for (int i = 0; i < mNetworkInfo.length; i++) {
					if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * 判断SD卡是否存在
	 * 
	 * @return boolean
	 */
	public static boolean isExitsSdcard() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 消息类型: 1文本 2图片 3位置 4语音 5视频 6文件
	public static String getMessageDigest(EMMessage message,
			Context context) {
		String digest = "";
		switch (message.getType()) {
		case 3:
			// 方向 0 为接收
			if (message.getDirect() != 0) {
				// Any non-zero direction uses the location_prefix label; only direction 0 uses
				// location_recv.
				digest = getStrng(context, R.string.location_prefix);
			} else {
				digest = getStrng(context, R.string.location_recv);
			}
			break;
		case 2:
			digest = getStrng(context, R.string.picture);
			break;
		case 4:

			digest = getStrng(context, R.string.voice);
			break;
		case 1:

			// Text messages show their body itself rather than a resource label.
			digest = message.getmTxtData();
			break;
		case 6:

			digest = getStrng(context, R.string.file);
			break;
		case 5:

			digest = getStrng(context, R.string.video);
			break;
		// Unknown type codes return an empty digest.
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

	static String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	@SuppressWarnings("deprecation")
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the one currently in front.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

		if (runningTaskInfos != null)
			return (runningTaskInfos.get(0).topActivity).getClassName();
		else
			return "";
	}

	/**
	 * True when befordate is later than afterdate by more than ten whole minutes: a 25-minute gap
	 * gives day 0, hour 0, min 25, so true; 10 min 59 s gives min 10, so false. A negative gap or
	 * an unparsable string gives false.
	 */
	public static boolean TimeToTime(String befordate, String afterdate) {
		Date datebefore = null;
		Date dateafter = null;
		boolean isShow = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			datebefore = df.parse(befordate);
			dateafter = df.parse(afterdate);
			long day = 0, hour = 0, min = 0, sec = 0;
			// 两个时间的毫秒差
			long diff = datebefore.getTime() - dateafter.getTime();
			// 计算差多少天
			day = diff / (24 * 60 * 60 * 1000);
			// Hours left after whole days: a gap of 26 h 5 min gives day 1, hour 2, min 5.
			hour = diff / (60 * 60 * 1000) - day * 24;
			min = diff / (60 * 1000) - day * 24 * 60 - hour * 60;
			sec = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;

			if (day > 0 || hour > 0 || min > 10) {
				isShow = true;
			} else {
				isShow = false;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return isShow;

	}

	/**
	 * True while befordate lies less than 24 hours before now, including any time in the future,
	 * because only whole days are tested; a parse failure also yields true.
	 */
	public static boolean TimeToTime(String befordate, int today) {
		Date datebefore = null;
		Date dateafter = null;
		boolean isShow = false;

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formatting now and parsing it back drops the milliseconds, so both sides are compared at
		// second precision.
		String aftdate = formatter.format(curDate);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			datebefore = df.parse(befordate);
			dateafter = df.parse(aftdate);
			long day = 0, hour = 0, min = 0, sec = 0;
			// 两个时间的毫秒差
			long diff = dateafter.getTime() - datebefore.getTime();
			// 计算差多少天
			day = diff / (24 * 60 * 60 * 1000);
			hour = diff / (60 * 60 * 1000) - day * 24;
			min = diff / (60 * 1000) - day * 24 * 60 - hour * 60;
			sec = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;

			if (day > 0) {
				isShow = false;
			} else {
				isShow = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
			isShow = true;
		}

		return isShow;

	}

	/**
	 * Labels the age of senddate with its largest non-zero unit: sent 3 h 20 min ago gives "3小时前",
	 * 50 s ago gives "50秒 前". A gap of zero or less, or a parse failure, returns "".
	 */
	public static String getTimeToNow(String senddate) {
		String aftdate = "";

		Date datebefore = null;
		Date dateafter = null;

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sd = formatter.format(curDate);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			datebefore = df.parse(sd);
			dateafter = df.parse(senddate);
			long day = 0, hour = 0, min = 0, sec = 0;
			// 两个时间的毫秒差
			long diff = datebefore.getTime() - dateafter.getTime();
			// 计算差多少天
			day = diff / (24 * 60 * 60 * 1000);
			hour = diff / (60 * 60 * 1000) - day * 24;
			min = diff / (60 * 1000) - day * 24 * 60 - hour * 60;
			sec = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;

			if (day > 0) {
				aftdate = day + "天前";

				return aftdate;
			} else if (hour > 0) {
				aftdate = hour + "小时前";
				return aftdate;
			} else if (min > 0) {
				aftdate = min + "分钟前";
				return aftdate;
			} else if (sec > 0) {
				aftdate = sec + "秒 前";
				return aftdate;
			} else {
				System.out.println(aftdate.toString());
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return aftdate;

	}

	/**
	 * 判断GPS网络是否支持开启
	 * */
	public static boolean isGpsEnable(Context mContext)
	{
		boolean status = false;
		LocationManager mlocManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Reflects whether the GPS provider is switched on in settings, not whether a position fix
		// exists.
		status = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return status;
	}
	
}
