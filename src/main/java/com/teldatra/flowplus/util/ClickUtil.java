/*
 * Debounces clicks across the whole app with one shared static timestamp.
 */
package com.teldatra.flowplus.util;

/**
 * 防止快速重复点击
 */
public class ClickUtil {
	private static final long INTERVAL = 1000;
	private static long lastClickTime;

	/** 距上次点击不足 1 秒时返回 true */
	public static boolean isFastClick() {
		long now = System.currentTimeMillis();
		// lastClickTime moves only on accepted clicks. For example, clicks at 5000, 5600 and 6100
		// ms return false, true and false, because 6100 is measured from 5000.
		if (now - lastClickTime < INTERVAL)
			return true;
		lastClickTime = now;
		return false;
	}
}
