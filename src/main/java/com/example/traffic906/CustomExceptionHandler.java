/*
 * Logs an uncaught exception, appends a report to a crash file, and then passes the same exception
 * to the handler that was the default when this object was built. It must be built before it is
 * installed as the default; if built afterwards, defaultHandler would be itself and the call would
 * recurse.
 */
package com.example.traffic906;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dalvebex.util.DensityUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局未捕获异常处理:把崩溃信息写入应用的file目录,再交给原来的默认处理器
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context mContext;
	// 原来的默认处理器
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public CustomExceptionHandler(Context context) {
		mContext = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CustomExceptionHandler", "crash in " + thread.getName(), ex);
		// Any failure while writing, even an Error, is caught, so the earlier default handler
		// still runs.
		try {
			writeLog(thread, ex);
		} catch (Throwable e) {
			Log.e("CustomExceptionHandler", "crash log not written", e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void writeLog(Thread thread, Throwable ex) throws Exception {
		// Falls back to the app's private files directory when no shared path is set.
		String dir = BaseApplication.FILE_PATH != null ? BaseApplication.FILE_PATH
				: mContext.getFilesDir().getPath();
		new File(dir).mkdirs();
		Date now = new Date();
		// File names have one-second resolution and the writer appends, so two crashes in the same
		// second share one file.
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + ".log");
		PrintWriter pw = new PrintWriter(new FileWriter(file, true));
		try {
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
			pw.println("version: " + DensityUtil.getAppVersionName(mContext));
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
		} finally {
			pw.close();
		}
	}
}
