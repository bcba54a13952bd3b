/*
 * Uploads a local file to an FTP server through an ftp4j FTPClient, and queues a few directory
 * commands, reporting upload outcomes to a Handler taken from the hosting activity. Commands are
 * FtpCmd runnables built by CmdFactory and run on a five-thread pool. They answer with MSG_CMD_*
 * codes to mHandler, which chains the next step: a good connect starts the pending upload, and a
 * good CWD, delete or rename queues a listing. Connect only stores credentials, so the server is
 * first contacted by UpLoadFile, and mUploadFile/mUploadDir carry the pending upload across that
 * asynchronous connect.
 */
package com.dalvebex.httputil;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.example.traffic906.LoginActivity;
import com.example.traffic906.MainActivity;
import com.example.traffic906.TalkActivity;
import com.example.traffic906.WriteActivity;
import com.dalvebex.persactivity.UserActivity;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class FTPService {
	private static String TAG = "resTra";
	private static final int DIALOG_LOAD = 40;
	private static final int DIALOG_RENAME = 41;
	private static final int DIALOG_FTP_LOGIN = 42;
	// 上传结果，发送给调用方的Handler
	private static final int FTP_UPLOADFILE_SUCCESS = 3;
	/**
	 * These upload result codes go to mGlobalHandler, not mHandler, so sharing the values 3 and 4
	 * with the LIST codes below causes no clash.
	 */
	private static final int FTP_UPLOADFILE_FAILT = 4;

	private static final int MENU_DEFAULT_GROUP = 0;
	private static final int MENU_OPTIONS_BASE = 0;
	private static final int MENU_OPTIONS_DOWNLOAD = 20;
	private static final int MENU_OPTIONS_RENAME = 21;
	private static final int MENU_OPTIONS_DELETE = 22;
	/**
	 * Milliseconds; used both as the daemon's polling sleep and as the most CloseService waits for
	 * the disconnect thread.
	 */
	private static final int MAX_DAMEON_TIME_WAIT = 2000;

	// 命令执行结果消息
	private static final int MSG_CMD_CONNECT_OK = 1;
	private static final int MSG_CMD_CONNECT_FAILED = 2;
	private static final int MSG_CMD_LIST_OK = 3;
	private static final int MSG_CMD_LIST_FAILED = 4;
	private static final int MSG_CMD_CWD_OK = 5;
	private static final int MSG_CMD_CWD_FAILED = 6;
	private static final int MSG_CMD_DELE_OK = 7;
	private static final int MSG_CMD_DELE_FAILED = 8;
	private static final int MSG_CMD_RENAME_OK = 9;
	private static final int MSG_CMD_RENAME_FAILED = 10;

	private static final int MAX_THREAD_NUMBER = 5;

	private FTPClient mFTPClient;
	private Context context;

	private String mFTPHost;

	private int mFTPPort;

	private String mFTPUser;

	private String mFTPPassword;

	/**
	 * Written by CmdLIST on a pool thread.
	 */
	private String mCurrentPWD;

	// 创建命令
	private CmdFactory mCmdFactory;

	// 命令线程池
	private ExecutorService mThreadPool;

	private Thread mDameonThread = null;

	private boolean mDameonRunning = true;

	private Object mLock = new Object();

	/**
	 * Pending upload arguments, kept so the MSG_CMD_CONNECT_OK branch of mHandler can start the
	 * upload once a connect finishes; a second UpLoadFile call before then replaces them.
	 */
	private String mUploadFile;
	private String mUploadDir;

	private Handler mGlobalHandler = null;

	/**
	 * The type code picks which activity class the context is cast to for its Handler, so the
	 * context must be that class or the cast throws ClassCastException; any other code leaves
	 * mGlobalHandler null, which the upload result paths then dereference.
	 */
	public FTPService(Context con, int type) {
		context = con;
		switch (type) {
		case 0:
			mGlobalHandler = ((MainActivity) con).getHandler();
			break;
		case 1:
			mGlobalHandler = ((UserActivity) con).getHandler();
			break;
		case 2:
			mGlobalHandler = ((TalkActivity) con).getHandler();
			break;
		case 3:
			mGlobalHandler = ((WriteActivity) con).getHandler();
			break;
		case 10:
			mGlobalHandler = ((LoginActivity) con).getHandler();
			break;
		default:
			break;
		}
		// 创建命令工厂
		mCmdFactory = new CmdFactory();
		// 创建FTP客户端
		mFTPClient = new FTPClient();
		// 创建线程池
		mThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUMBER);
	}

	/**
	 * Only records the server and login details; no network call happens here. It must run before
	 * UpLoadFile, because CmdConnect and DameonFtpConnector read these fields.
	 */
	public void Connect(String host, int port, String user, String pwd) {

		mFTPHost = host;
		mFTPPort = port;
		mFTPUser = user;
		mFTPPassword = pwd;

	}

	/**
	 * When already connected, the upload starts at once; otherwise a CmdConnect is queued and
	 * mHandler starts the upload from the stored fields after MSG_CMD_CONNECT_OK.
	 */
	public void UpLoadFile(String file, String dir) {

		this.mUploadFile = file;
		this.mUploadDir = dir;
		if (mFTPClient.isConnected()) {
			new CmdUpload().execute(new String[]{mUploadFile, mUploadDir});
		} else {
			Log.v("resTra", "resTra2");
			executeConnectRequest();
		}

	}
	/**
	 * imageIndex is not read, so this behaves exactly like the two-argument overload.
	 */
	public void UpLoadFile(String file, String dir, int imageIndex) {

		this.mUploadFile = file;
		this.mUploadDir = dir;
		if (mFTPClient.isConnected()) {
			new CmdUpload().execute(new String[]{mUploadFile, mUploadDir});
		} else {
			executeConnectRequest();
		}

	}
	/**
	 * Runs on the pool; the outcome is only logged, with no message to any handler.
	 */
	public void CreateDirs(String file) {
		executeCreateDirRequest(file);
	}
	public boolean IsConnect() {
		return mFTPClient.isConnected();
	}
	// 切换目录
	public void ChangeDir(String path) {
		executeCWDRequest(path);
	}

	/**
	 * Queues CmdPWD, which only logs the server's current directory and does not change it.
	 */
	public void JumpMainDir() {
		executePWDRequest();
	}

	/**
	 * The disconnect runs on a fresh thread rather than the pool, so it is not stuck behind queued
	 * commands. After at most MAX_DAMEON_TIME_WAIT ms, shutdownNow interrupts pool work, and any
	 * later executeConnectRequest is rejected and logged.
	 */
	public void CloseService() {
		mDameonRunning = false;
		Thread t = new Thread(mCmdFactory.createCmdDisConnect());
		t.start();
		try {
			t.join(MAX_DAMEON_TIME_WAIT);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 停止线程池
		mThreadPool.shutdownNow();
	}

	public class CmdPWD extends FtpCmd {

		public CmdPWD() {
		}

		public void run() {
			try {
				String pwd = mFTPClient.currentDirectory();
				logv("pwd --- > " + pwd);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Records the current directory and fetches a listing, of which only the entry count is
	 * logged; mHandler's switch has no branch for the LIST result codes.
	 */
	public class CmdLIST extends FtpCmd {

		public CmdLIST() {
		}

		public void run() {
			try {
				// 请求当前目录
				mCurrentPWD = mFTPClient.currentDirectory();
				// 发送列表请求
				FTPFile[] files = mFTPClient.list();
				logv(" Request Size  : " + files.length);
				synchronized (mLock) {
				}
				// 发送空消息，通知主线程刷新显示
				mHandler.sendEmptyMessage(MSG_CMD_LIST_OK);
			} catch (Exception ex) {
				// 发送空消息，通知主线程刷新显示
				mHandler.sendEmptyMessage(MSG_CMD_LIST_FAILED);
				ex.printStackTrace();
			}
		}

	}

	/**
	 * The path goes to changeDirectory as given, so it may be relative to the current directory or
	 * absolute; success makes mHandler queue a LIST.
	 */
	public class CmdCWD extends FtpCmd {

		String realivePath;

		public CmdCWD(String path) {
			super();
			this.realivePath = path;
		}

		public void run() {
			try {
				// 切换目录
				mFTPClient.changeDirectory(realivePath);
				mHandler.sendEmptyMessage(MSG_CMD_CWD_OK);
			} catch (Exception ex) {
				// 发送空消息，通知主线程刷新显示
				mHandler.sendEmptyMessage(MSG_CMD_CWD_FAILED);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Connect and login run in sequence on one pool thread; any of the four caught exception types
	 * ends in MSG_CMD_CONNECT_FAILED, while other runtime exceptions propagate to the pool thread
	 * with no message.
	 */
	public class CmdConnect extends FtpCmd {
		public CmdConnect() {

		}

		public void run() {
			boolean neetToReconnect = false;
			String replay[];
			try {
				// 连接到远程主机
				replay = mFTPClient.connect(mFTPHost, mFTPPort);
				if (replay != null) {
					for (String rc : replay) {
						logv("connect " + rc);
					}
				}

				// 登录
				mFTPClient.login(mFTPUser, mFTPPassword);

				// 发送连接成功的消息
				mHandler.sendEmptyMessage(MSG_CMD_CONNECT_OK);
				return;

			} catch (IllegalStateException e) {
				e.printStackTrace();
				neetToReconnect = true;
			} catch (IOException e) {
				e.printStackTrace();
				neetToReconnect = true;
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
				neetToReconnect = false;
			} catch (FTPException e) {
				e.printStackTrace();
				neetToReconnect = true;
			}
			mHandler.sendEmptyMessage(MSG_CMD_CONNECT_FAILED);
		}
	}

	/**
	 * Params are {localPath, remoteDir}. The work runs in the background and onPostExecute runs on
	 * the main thread, where it shows a toast and forwards the success or failure code to
	 * mGlobalHandler.
	 */
	public class CmdUpload extends AsyncTask<String, Integer, Boolean> {
		String path, dir;

		@Override
		protected Boolean doInBackground(String... params) {
			path = params[0];
			dir = params[1];
			try {

				File file = new File(path);
				String curDir = mFTPClient.currentDirectory();
				Log.v("resTra", "curDir" + curDir + "  dir =" + dir);
				System.out.println("curDir" + curDir + "  dir =" + dir);
				// remoteDir is taken as relative to the root: with curDir "/" and dir "photos",
				// "/" differs from "/photos", so it changes to "/photos"; a dir of "a/b" gives
				// "/a/b".
				if (!curDir.equals("/" + dir)) {
					System.out.println("dir2222 =" + dir);
					mFTPClient.changeDirectory("/" + dir);
					Log.v("resTra", "dir =" + dir);
					System.out.println("dir =" + dir);
				}
				Log.d(TAG, " doInBackground " + curDir);
				System.out.println(" doInBackground " + curDir);
				// File.length() is 0 for an empty or missing file, so the listener constructor
				// throws a RuntimeException, which the final catch turns into false.
				mFTPClient.upload(file,
						new DownloadFTPDataTransferListener(file.length()));
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.d(TAG, "upload Exception ex 1  = "
						+ e.toString());
				System.out.println("upload Exception ex 1  = "
						+ e.toString());
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "upload Exception ex 2");
				System.out.println("upload Exception ex 2" + e.toString());
				return false;
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
				Log.d(TAG, "upload Exception ex 3");
				System.out.println("upload Exception ex 3");
				return false;
			} catch (FTPException e) {
				e.printStackTrace();
				Log.d(TAG, "upload Exception ex 4");
				System.out.println("upload Exception ex 4");
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "upload Exception ex 5");
				System.out.println("upload Exception ex 5");
				return false;
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			toast(result ? "上传成功" : "上传失败");
			Log.d(TAG, "result = " + result);
			if (result) {
				mGlobalHandler.sendEmptyMessage(FTP_UPLOADFILE_SUCCESS);

			} else {
				mGlobalHandler.sendEmptyMessage(FTP_UPLOADFILE_FAILT);
			}
		}
	}

	/**
	 * disconnect(true) sends QUIT before closing; errors are only printed, so CloseService still
	 * proceeds.
	 */
	public class CmdDisConnect extends FtpCmd {
		public CmdDisConnect() {

		}

		public void run() {
			if (mFTPClient != null) {
				try {
					mFTPClient.disconnect(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * isDirectory decides between deleteDirectory and deleteFile; success makes mHandler queue a
	 * LIST.
	 */
	public class CmdDELE extends FtpCmd {
		String realivePath;

		boolean isDirectory;

		public CmdDELE(String aName, boolean isDirectory) {
			super();
			this.realivePath = aName;
			this.isDirectory = isDirectory;
		}

		public void run() {
			try {

				if (isDirectory) {
					mFTPClient.deleteDirectory(realivePath);
				} else {
					mFTPClient.deleteFile(realivePath);
				}
				mHandler.sendEmptyMessage(MSG_CMD_DELE_OK);

			} catch (Exception ex) {
				mHandler.sendEmptyMessage(MSG_CMD_DELE_FAILED);
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Creates one directory named by the given path; the result is only logged.
	 */
	public class CmdCreDir extends FtpCmd {
		String realivePath;
		public CmdCreDir(String aName) {
			super();
			this.realivePath = aName;
		}
		public void run() {
			try {

				mFTPClient.createDirectory(this.realivePath);
				Log.d(TAG, "createDirectory SUCCESS");
			} catch (Exception ex) {
				Log.d(TAG, "createDirectory fail");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * run posts MSG_CMD_RENAME_OK, which mHandler answers by queueing a LIST.
	 */
	public class CmdRENAME extends FtpCmd {

		String newPath;

		public CmdRENAME(String newPath) {
			super();
			this.newPath = newPath;
		}

		public void run() {
			try {

				mHandler.sendEmptyMessage(MSG_CMD_RENAME_OK);
			} catch (Exception ex) {
				mHandler.sendEmptyMessage(MSG_CMD_RENAME_FAILED);
				ex.printStackTrace();
			}

		}

	}

	/********************************************************************************/
	private void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private void logv(String msg) {
		Log.v(TAG, msg);
	}

	/**
	 * Common type for every CmdFactory product, so any of them can be given to the thread pool or
	 * a plain Thread.
	 */
	public abstract class FtpCmd implements Runnable {

		public abstract void run();

	}

	/**
	 * Every MAX_DAMEON_TIME_WAIT ms, reconnects and logs in if the client is not connected.
	 * mDameonRunning is only checked between sleeps, so the loop may run up to 2000 ms after
	 * CloseService clears it.
	 */
	public class DameonFtpConnector implements Runnable {
		@Override
		public void run() {
			Log.v(TAG, "DameonFtpConnector ### run");
			while (mDameonRunning) {
				if (mFTPClient != null) {
					if (!mFTPClient.isConnected()) {
						try {
							mFTPClient.connect(mFTPHost, mFTPPort);
							mFTPClient.login(mFTPUser, mFTPPassword);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				try {
					Thread.sleep(MAX_DAMEON_TIME_WAIT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each call returns a new inner-class instance bound to this service's shared FTPClient.
	 */
	public class CmdFactory {
		public FtpCmd createCmdConnect() {
			return new CmdConnect();
		}

		public FtpCmd createCmdDisConnect() {
			return new CmdDisConnect();
		}

		public FtpCmd createCmdPWD() {
			return new CmdPWD();
		}

		public FtpCmd createCmdLIST() {
			return new CmdLIST();
		}

		public FtpCmd createCmdCWD(String path) {
			return new CmdCWD(path);
		}

		public FtpCmd createCmdDEL(String path, boolean isDirectory) {
			return new CmdDELE(path, isDirectory);
		}

		public FtpCmd createCmdRENAME(String newPath) {
			return new CmdRENAME(newPath);
		}
		public FtpCmd createCmdCreateDir(String newPath) {
			return new CmdCreDir(newPath);
		}
	}

	/**
	 * 发送连接请求
	 */
	private void executeConnectRequest() {
		try {
			mThreadPool.execute(mCmdFactory.createCmdConnect());
		} catch (RejectedExecutionException ex) {
			Log.e(TAG, "RejectedExecutionException E");
		}
	}

	/**
	 * 创建目录
	 * @param dir
	 */
	private void executeCreateDirRequest(String dir) {
		mThreadPool.execute(mCmdFactory.createCmdCreateDir(dir));
	}

	/**
	 * 发送断开请求
	 */
	private void executeDisConnectRequest() {
		mThreadPool.execute(mCmdFactory.createCmdDisConnect());
	}

	private void executePWDRequest() {
		mThreadPool.execute(mCmdFactory.createCmdPWD());
	}

	/**
	 * 列出文件列表
	 */
	private void executeLISTRequest() {
		mThreadPool.execute(mCmdFactory.createCmdLIST());
	}

	/**
	 * 切换目录
	 * 
	 * @param path
	 */
	private void executeCWDRequest(String path) {
		mThreadPool.execute(mCmdFactory.createCmdCWD(path));
	}

	/**
	 * 删除文件
	 * 
	 * @param filepath
	 * @param isDirectory
	 */
	private void executeDELERequest(String filepath, boolean isDirectory) {

		mThreadPool.execute(mCmdFactory.createCmdDEL(filepath, isDirectory));
	}

	/**
	 * 重命名文件
	 * 
	 * @param newpath
	 */
	private void executeREANMERequest(String newpath) {

		mThreadPool.execute(mCmdFactory.createCmdRENAME(newpath));
	}

	/********************************************************************************/
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Only UpLoadFile triggers a connect, so a successful connect always continues with
			// the stored upload.
			case MSG_CMD_CONNECT_OK:
				new CmdUpload().execute(new String[]{mUploadFile, mUploadDir});
				break;
			case MSG_CMD_CONNECT_FAILED:
				toast("FTP服务器连接失败");
				// A failed connect reaches the caller as an upload failure.
				mGlobalHandler.sendEmptyMessage(FTP_UPLOADFILE_FAILT);
				break;
			case MSG_CMD_CWD_OK:
				executeLISTRequest();
				break;
			case MSG_CMD_CWD_FAILED:
				break;
			case MSG_CMD_DELE_OK:
				executeLISTRequest();
				break;
			case MSG_CMD_DELE_FAILED:

				break;
			case MSG_CMD_RENAME_OK:
				executeLISTRequest();
				break;
			case MSG_CMD_RENAME_FAILED:
				break;
			}
		};
	};

	/**
	 * fileSize must be positive, because transferred divides by it.
	 */
	private class DownloadFTPDataTransferListener implements
			FTPDataTransferListener {
		private int totolTransferred = 0;

		private long fileSize = -1;

		public DownloadFTPDataTransferListener(long fileSize) {
			if (fileSize <= 0) {
				throw new RuntimeException(
						"the size of file muset be larger than zero.");
			}
			this.fileSize = fileSize;
		}

		public void aborted() {
			logv("FTPDataTransferListener : aborted");
		}

		public void completed() {
			logv("FTPDataTransferListener : completed");
		}

		public void failed() {
			logv("FTPDataTransferListener : failed");
		}

		public void started() {
			logv("FTPDataTransferListener : started");
		}

		public void transferred(int length) {
			totolTransferred += length;
			// A fraction from 0 to 1, not a percentage: 512 bytes sent of 2048 gives 0.25.
			float percent = ((float) totolTransferred) / ((float) fileSize);
			// 百分比
			logv("FTPDataTransferListener : transferred # percent @@" + percent);
		}
	}

}
