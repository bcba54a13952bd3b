/*
 * Asks the user whether to update, then downloads the APK from apkUrl on a worker thread while a
 * progress dialog shows, and starts the package installer once the download is complete. Callers
 * set the URL and the message with setUpdatepath and setInfo before calling checkUpdateInfo. The
 * worker shares progress, apkFile and interceptFlag with the UI, but all dialog and toast work
 * goes through mHandler messages. Cancelling sets interceptFlag, which ends the read loop and
 * deletes the partial file without posting any message.
 */
package com.dalvebex.httputil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.traffic906.BaseApplication;
import com.example.traffic906.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新:提示对话框,下载APK(显示进度)后安装
 */
public class UpdateManager {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILED = 3;

	private Context mContext;
	// 更新提示
	private String updateMsg = "有最新的软件包,请下载!";
	// 安装包地址
	private String apkUrl = "";
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private int progress;
	private File apkFile;
	// 用户取消下载
	private volatile boolean interceptFlag = false;

	/**
	 * The handler is built on the thread that creates this object, normally the UI thread. It maps
	 * worker codes to UI work: update the bar, dismiss and install, or dismiss and show a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAILED:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void setUpdatepath(String path) {
		apkUrl = path;
	}

	public void setInfo(String info) {
		updateMsg = info;
	}

	/**
	 * 弹出更新提示
	 */
	public void checkUpdateInfo() {
		showNoticeDialog();
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();
		// The flag is reset before the thread starts, so an earlier cancel cannot stop this new
		// download straight away.
		interceptFlag = false;
		new Thread(mdownApkRunnable).start();
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			File tmp = null;
			try {
				String dir = BaseApplication.FILE_PATH != null ? BaseApplication.FILE_PATH
						: mContext.getFilesDir().getPath();
				new File(dir).mkdirs();
				apkFile = new File(dir, "Traffic906.apk");
				// The data goes into a .tmp file and is renamed only after the full read, so a
				// broken download never leaves a partial Traffic906.apk for installApk.
				tmp = new File(dir, "Traffic906.apk.tmp");
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					mHandler.sendEmptyMessage(DOWN_FAILED);
					return;
				}
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(tmp);
				int count = 0;
				progress = 0;
				byte[] buf = new byte[4096];
				int numread;
				while (!interceptFlag && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					// A message is posted only when the whole percent changes. The long arithmetic
					// keeps count*100 from overflowing an int past about 21 MB; for example,
					// 5,000,000 of 20,000,000 bytes gives 25. An unknown length (-1) shows no
					// progress.
					if (length > 0 && count * 100L / length != progress) {
						progress = (int) (count * 100L / length);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				if (interceptFlag) {
					tmp.delete();
				} else if ((!apkFile.exists() || apkFile.delete()) && tmp.renameTo(apkFile)) {
					mHandler.sendEmptyMessage(DOWN_OVER);
				} else {
					mHandler.sendEmptyMessage(DOWN_FAILED);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (tmp != null) {
					tmp.delete();
				}
				// A cancel that surfaces as an exception stays silent, because the user has
				// already closed the dialog.
				if (!interceptFlag) {
					mHandler.sendEmptyMessage(DOWN_FAILED);
				}
			}
		}
	};

	/**
	 * 安装下载的APK
	 */
	private void installApk() {
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
