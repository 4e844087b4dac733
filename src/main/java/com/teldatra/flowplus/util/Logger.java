/*
 * Writes debug log lines only when BuildConfig.DEBUG is true; other builds drop them.
 */
package com.teldatra.flowplus.util;

import android.util.Log;

import com.jalvovia.flowplus.BuildConfig;

/**
 * 日志，只在 DEBUG 构建中输出
 */
public class Logger {
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}
}
