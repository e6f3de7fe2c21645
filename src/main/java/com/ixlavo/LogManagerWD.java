/*
 * Process-wide logger that filters messages by a bit mask, tags them with a timestamp and the
 * caller's class and line, prints them to logcat and appends them to a text file on external
 * storage. The constructor starts a background HandlerThread and fixes the file name from the
 * start time. Each Log call formats its text on the calling thread and posts a WriteRunnable to
 * the background thread, so file writes run one at a time in call order without blocking callers.
 */
package com.ixlavo;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LogManagerWD {

	/**
	 * Volatile so the unlocked null check in getInstance sees a fully built instance.
	 */
	static volatile LogManagerWD logManager;

	// 默认SD卡路径
	public static String APP_SDCARD = Environment.getExternalStorageDirectory()
			.getPath();
	// 默认文件夹路径
	public static final String APP_LOG_SAVE = "/UcameLog/";
	/**
	 * Set by the constructor to the start time as HH_mm_ss, e.g. 14_05_09, so one process writes
	 * every message to 14_05_09.txt in the current date folder.
	 */
	private static String logname = "";

	/**
	 * Bit mask of enabled MODE_ flags, read by checkPermit; while it is 0 the filtered Log
	 * overloads write nothing.
	 */
	public static int LOG_SWITCH = 0;

	public static final int MODE_INIT = 1;// 初始化标识

	public static final int MODE_DATA = 2;// 标识接受回调数据

	public static final int MODE_PLUG = 4;// 标识插拔

	public static final int MODE_PAGE = 8;// 标识页面更新

	public static final int MODE_TAKE = 16;// 标识拍照录像

	public static final int MODE_CLOSE = 0X00000000;// 关闭所有LOG

	public static final int MODE_DATABASE = 32;// 开启数据库日志

	public static final int MODE_LOGIN = 0x00000040;

	public static final int MODE_REMOTE = 0x00000080;

	public static final int MODE_TRANSFER = 0x00000100;

	public static final int MODE_BACKUP = 0x00000200;
	
	public static final int MODE_FILEOPEN = 0x00000400;
	
	public static final int MODE_CONTACTS = 0x00000800;

	public static final int MODE_ALL = 0x00FFFFFF;// 开启所有LOG

	private static Lock reentantLock = new ReentrantLock();

	private HandlerThread handlerThread = new HandlerThread("writelog");
	private Handler handler;

	/**
	 * The thread is started before its looper is taken, because getLooper returns a looper only
	 * for a started thread.
	 */
	public LogManagerWD() {
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		Date date = Calendar.getInstance().getTime();
		logname = new SimpleDateFormat("HH_mm_ss").format(date);

	}

	/**
	 * Opens, appends to and closes the day's file for each message; if makeRandomFile returns
	 * null, the message reaches logcat only.
	 */
	class WriteRunnable implements Runnable {

		private String msg;

		public WriteRunnable(String msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			RandomAccessFile raf = makeRandomFile();

			if (raf != null) {
				try (RandomAccessFile file = raf) {
					// Mode "rw" does not append by itself, so the write position is moved to the
					// end first. The file is closed even when a write fails.
					file.seek(file.length());
					file.write((msg + "\n\n").getBytes("UTF-8"));
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * The lock is taken only while the instance is null, and the second check stops two racing
	 * threads from each building one.
	 */
	public static LogManagerWD getInstance() {
		if (logManager == null) {
			try {
				reentantLock.lock();
				if (logManager == null)
					logManager = new LogManagerWD();
			} finally {
				reentantLock.unlock();
			}
		}
		return logManager;
	}

	/**
	 * 日记记录,同时输出到LogCat
	 * 
	 * @param classobj
	 *            日记类对象:方便提取异常抛出的行文件位置
	 * @param type
	 *            日志类型，与LOG_SWITCH匹配时才输出
	 * @param msg
	 *            输出信息
	 */
	public void Log(Object classobj, int type, String msg) {
		if (!checkPermit(type)) {
			return;
		}
		StackTraceElement[] traceElements = Thread.currentThread()
				.getStackTrace();
		String clazzStr = "";
		int lineNumber = 0;
		for (StackTraceElement trace : traceElements) {

			if (trace.getClassName().equals(classobj.getClass().getName())) {
				clazzStr = trace.getClassName();
				lineNumber = trace.getLineNumber();
				break;
			}
		}

		Date date = Calendar.getInstance().getTime();
		String datestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
				.format(date);

		Log.d("UniversalStoeage", "[" + datestr + "]" + "*[ " + clazzStr + " + line " + lineNumber + "]\n" + "*[" + msg + "]");
		writeMsg("[" + datestr + "]" + "*[ " + clazzStr + " + line " + lineNumber + "]\n" + "*[" + msg + "]");
	}

	public void Log(Object classobj, String msg) {
		// The message is logged if any of the low 24 bits of LOG_SWITCH is set.
		if (!checkPermit(MODE_ALL)) {
			return;
		}
		StackTraceElement[] traceElements = Thread.currentThread()
				.getStackTrace();
		String clazzStr = "";
		int lineNumber = 0;
		for (StackTraceElement trace : traceElements) {

			if (trace.getClassName().equals(classobj.getClass().getName())) {
				clazzStr = trace.getClassName();
				lineNumber = trace.getLineNumber();
				break;
			}
		}

		Date date = Calendar.getInstance().getTime();
		String datestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
				.format(date);

		Log.d("U_SEE", "[" + datestr + "]" + "*[ " + clazzStr + " + line " + lineNumber + "]\n" + "*[" + msg + "]");
		writeMsg("[" + datestr + "]" + "*[ " + clazzStr + " + line " + lineNumber + "]\n" + "*[" + msg + "]");
	}

	/**
	 * 日记记录,同时输出到LogCat
	 * 
	 * 
	 * @param msg
	 *            输出信息
	 */
	public void Log(String msg) {
		// Skips LOG_SWITCH and the caller lookup.
		Log.d("U_SEE", msg);
		writeMsg(msg);
	}

	/**
	 * With LOG_SWITCH = MODE_PLUG | MODE_TAKE = 20, MODE_TAKE gives 16 & 20 = 16 and passes, while
	 * MODE_DATA gives 2 & 20 = 0 and is dropped; MODE_CLOSE never passes.
	 */
	private boolean checkPermit(int type) {
		return (type & LOG_SWITCH) != 0;
	}

	private void writeMsg(String msg) {

		handler.post(new WriteRunnable(msg));

	}

	/**
	 * Writes on the caller's thread in GBK, to the Error.txt file from makeErrorFile.
	 */
	private void writeError(String msg) {

		RandomAccessFile raf = makeErrorFile();

		if (raf != null) {
			try (RandomAccessFile file = raf) {
				file.seek(file.length());
				file.write((msg + "\n\n").getBytes("gbk"));
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns null when external storage is not mounted or the file cannot be opened. mkdir makes
	 * only one level, so the log folder's parent must exist. The date folder follows the write
	 * time, so past midnight the same file name starts in a new folder.
	 */
	private RandomAccessFile makeRandomFile() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File pfile = new File(getLogPath());
			if (!pfile.exists())
				pfile.mkdir();
			Date date1 = Calendar.getInstance().getTime();
			DateFormat format = new DateFormat();
			String time = format.format("yyyy-MM-dd", date1).toString();

			pfile = new File(pfile.getPath() + File.separator + time);
			if (!pfile.exists())
				pfile.mkdir();
			String logFileName = pfile.getPath() + File.separator + logname
					+ ".txt";
			File logFile = new File(logFileName);
			try {
				RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
				return raf;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private RandomAccessFile makeErrorFile() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File pfile = new File(getLogPath());
			if (!pfile.exists())
				pfile.mkdir();
			Date date = Calendar.getInstance().getTime();
			DateFormat format = new DateFormat();
			String time = format.format("yyyy-MM-dd", date).toString();
			pfile = new File(pfile.getPath() + File.separator + time);

			if (!pfile.exists())
				pfile.mkdir();

			String logFileName = pfile.getPath() + File.separator + logname
					+ "Error.txt";

			File logFile = new File(logFileName);
			try {
				RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
				return raf;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取日志文件目录地址
	 * 
	 * @return 日志文件目录地址
	 */
	public static String getLogPath() {
		return APP_SDCARD + APP_LOG_SAVE;
	}
	

}
