package com.letv.tracker2.util;

import android.util.Log;

/**
 * log的管理类，在需要时输出log至系统 log
 */
public final class TrackerLog {

	/**
	 * On by default, so logs go to the system log until setNeedLog(false) is called.
	 */
	private static boolean needLog = true;// 默认进行log记录
	private static String logPath;
	private static String Agnes_log;
	private final static String DATA_PATTERN = "yyyy-MM-dd hh:mm:ss";
	private final static String LOG_FAILED = "Failed to write log file";
	private static String agnesVersion = "[unknown]";
	private TrackerLog() {

	}
	
	/**
	 * 设置是否需要log记录
	 * @param needLog true=需要记录，false=不需要记录
	 */
	public static void setNeedLog(boolean needLog) {
		TrackerLog.needLog = needLog;
	}

	/**
	 * A null version is ignored and the previous prefix is kept. Version "2.1" gives the prefix
	 * "[T2.1]", placed before every tag.
	 */
	public static void setAgnesVersion(String version) {
		if (version != null) {
			TrackerLog.agnesVersion = "[T" + version + "]";
		}
	}

	/**
	 * 输出error log及异常至系统 log
	 * @param TAG        日志标签
	 * @param eventType  使用的事件类型
	 * @param msg        消息内容
	 * @param error      出错异常，若无出错，可以为null
	 */
	public static void error(String TAG, String eventType, String msg, Throwable error) {
		// The eventType argument is accepted but not written to the log in any of these methods.
		if (needLog) {
			Log.e(agnesVersion + TAG, msg, error);
		}
	}

	/**
	 * 输出error log至系统 log
	 * @param TAG         日志标签
	 * @param eventType   使用的事件类型
	 * @param msg         消息内容
	 */
	public static void error(String TAG, String eventType, String msg) {
		if (needLog) {
			Log.e(agnesVersion + TAG, msg);
		}
	}

	/**
	 * 输出信息log至系统 log
	 * @param TAG         日志标签
	 * @param eventType   使用的事件类型
	 * @param msg         消息内容
	 */
	public static void log(String TAG, String eventType, String msg) {
		if (needLog) {
			Log.i(agnesVersion + TAG, msg);
		}
	}
	
	/**
	 * Writes one frame per line, each followed by a newline, and only for the given throwable; its
	 * cause is not followed.
	 */
	private static String stackTraceToString(Throwable e) {
		StringBuilder builder = new StringBuilder();
		StackTraceElement[] stackTraces = e.getStackTrace();
		for (StackTraceElement stackTrace : stackTraces) {
			builder.append(stackTrace.toString());
			builder.append("\n");
		}
		return builder.toString();
	}
}
