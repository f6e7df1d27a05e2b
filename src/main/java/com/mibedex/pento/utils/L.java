/*
 * Static logging front end: every level method funnels into a synchronized print, which sends the
 * message to logcat only when both the class DEBUG flag and BuildConfig.DEBUG are true, and hands
 * it to writeLog for a file only when PERSIST_LOG is true. Overloads without a tag use the fixed
 * tag "pento". p skips both flags and writes straight to standard output. Because print and
 * writeLog are static synchronized and share the class lock, concurrent callers are serialized, so
 * file lines are not interleaved.
 */
package com.mibedex.pento.utils;

import android.util.Log;

import com.mibedex.pento.BuildConfig;
import com.mibedex.pento.constants.Constants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class L {
	private static final String TAG = "pento";
	/**
	 * Both this and BuildConfig.DEBUG must be true for logcat output; while it is false, print
	 * never calls Log.
	 */
	private static final boolean DEBUG = false;// 是否打印log信息，生产环境需要关闭
	/**
	 * When true, every print call also reaches writeLog, whether or not DEBUG is set.
	 */
	private static final boolean PERSIST_LOG = false;// 是否持久化log信息
	public static final String PERSIST_PATH = Constants.LOG_DIR;

	public L() {
	}

	public static void p(String msg) {
		System.out.println(msg);
	}

	public static void v(String tag, String msg) {
		print(tag, msg, Log.VERBOSE);
	}

	public static void d(String tag, String msg) {
		print(tag, msg, Log.DEBUG);
	}

	public static void i(String tag, String msg) {
		print(tag, msg, Log.INFO);
	}

	public static void w(String tag, String msg) {
		print(tag, msg, Log.WARN);
	}

	public static void e(String tag, String msg) {
		print(tag, msg, Log.ERROR);
	}

	/**
	 * Logs one summary line (msg plus t.getMessage()) under the default tag, then one ERROR entry
	 * per stack frame under tag, so a 3-frame trace yields 4 entries; t must be non-null.
	 */
	public static void e(String tag, String msg, Throwable t) {
		print(msg + "#message:" + t.getMessage(), Log.ERROR);
		for (StackTraceElement ele : t.getStackTrace()) {
			print(tag, ele.toString(), Log.ERROR);
		}
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		print(msg + "#message:" + t.getMessage(), Log.ERROR);
		for (StackTraceElement ele : t.getStackTrace()) {
			e(TAG, msg);
		}
	}

	private static synchronized void print(String msg, int logLeval) {
		print(TAG, msg, logLeval);
	}

	/**
	 * A level outside VERBOSE to ERROR matches no case and skips logcat, but still reaches
	 * writeLog when persisting is on.
	 */
	private static synchronized void print(String tag, String msg, int logLeval) {
		if (DEBUG == true && BuildConfig.DEBUG == true) {
			switch (logLeval) {
			case Log.VERBOSE:
				Log.v(tag, msg);
				break;
			case Log.DEBUG:
				Log.d(tag, msg);
				break;
			case Log.INFO:
				Log.i(tag, msg);
				break;
			case Log.WARN:
				Log.w(tag, msg);
				break;
			case Log.ERROR:
				Log.e(tag, msg);
				break;
			}
		}
		if (PERSIST_LOG == true) {
			writeLog(tag, msg, logLeval);
		}
	}

	/**
	 * Builds a line of the form [time][LEVEL], tab, tag, tab, msg, then CRLF. It appends the line
	 * to a file named PERSIST_PATH plus an underscore plus the current time to the second. Calls
	 * within the same second share one file; each new second starts a new file.
	 */
	private static synchronized void writeLog(String tag, String msg, int logLeval) {
		RandomAccessFile accessFile = null;
		StringBuilder logMsg = new StringBuilder();
		// ------------时间-----------
		String logTime = "[" + DateUtil.dateToStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "]";
		logMsg.append(logTime);
		// ---------log级别-------------
		switch (logLeval) {
		case Log.VERBOSE:
			logMsg.append("[VERBOSE]" + "\t");
			break;
		case Log.DEBUG:
			logMsg.append("[DEBUG]" + "\t");
			break;
		case Log.INFO:
			logMsg.append("[INFO]" + "\t");
			break;
		case Log.WARN:
			logMsg.append("[WARN]" + "\t");
			break;
		case Log.ERROR:
			logMsg.append("[ERROR]" + "\t");
			break;
		}
		// -----tag---------------
		logMsg.append(tag + "\t");

		// Any IOException is printed and that entry is dropped; the finally block closes the
		// stream whenever it was opened, and ignores a failure to close.
		try {
			String fileName = PERSIST_PATH + "_" + DateUtil.dateToStr(System.currentTimeMillis(), "yyyyMMddHHmmss");
			File logFile = new File(fileName);
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// 打开一个随机访问文件流，按读写方式
			accessFile = new RandomAccessFile(fileName, "rw");
			// 文件长度，字节数
			long fileLength = accessFile.length();
			// 将写文件指针移到文件尾
			accessFile.seek(fileLength);
			// 记录
			accessFile.writeBytes(logMsg.toString() + msg + "\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (accessFile != null) {
				try {
					accessFile.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
