/*
 * Wraps one app-wide SharedPreferences file in static typed get and set calls. initPreferences
 * opens it once; readers then return stored values, or fixed defaults when the key is missing or
 * the store is not open, while writers and delete need it open. Each write commits on the calling
 * thread.
 */
package com.dalvebex.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class KBSpreferences
{
	private static final String mPreferencesName = "KBSpreferences";
	private static SharedPreferences mSp = null;

	/**
	 * Does nothing when the store was never opened, unlike delete, which needs it open.
	 */
	public static void clearAllConfig()
	{
		if (mSp != null)
		{
			SharedPreferences.Editor editor = mSp.edit();
			editor.clear();
			editor.commit();
		}
	}

	public static void delete(String key)
	{
		SharedPreferences.Editor editor = mSp.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * After this, reads return defaults and writes fail until initPreferences runs again.
	 */
	public static void destory()
	{
		mSp = null;
		
	}

	public static boolean getBooleanValue(String key)
	{
		boolean value = false;
		if (mSp != null)
		{
			value = mSp.getBoolean(key, false);
		}
		else{
			Log.v("KB", "return false");
		}
		return value;

	}

	public static Integer getIntegerValue(String key)
	{
		Integer n = 0;
		if (mSp != null)
			n = mSp.getInt(key, 0);
		return n;
	}

	/**
	 * The -1 default lets a caller tell a missing key from a stored 0.
	 */
	public static Integer getIntegerValueDefault(String key)
	{
		Integer n = -1;
		if (mSp != null)
			n = mSp.getInt(key, -1);
		return n;
	}

	public static long getLongValue(String key)
	{
		if (mSp != null)
			return mSp.getLong(key, 0L);
		return 0L;
	}

	public static String getStringValue(String key)
	{
		if (mSp != null)
			return mSp.getString(key, null);
		return null;
	}

	public static void initPreferences(Context ctx)
	{
		// Only the first call opens the file; later calls, whatever their context, keep the
		// existing instance.
		if (mSp == null)
			mSp = ctx.getSharedPreferences(mPreferencesName, Context.MODE_PRIVATE);
	}

	public static void setBooleanValue(String key, boolean value)
	{
		SharedPreferences.Editor editor = mSp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void setIntegerValue(String key, Integer value)
	{
		SharedPreferences.Editor editor = mSp.edit();
		editor.putInt(key, value.intValue());
		editor.commit();
	}

	public static void setLongValue(String key, long value)
	{
		SharedPreferences.Editor editor = mSp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void setStringValue(String key, String value)
	{
		SharedPreferences.Editor editor = mSp.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
