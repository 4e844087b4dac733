/*
 * Reads the screen width in pixels from the activity's display metrics.
 */
package com.teldatra.flowplus.util;

import android.app.Activity;

public class DisplayUtil {
	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
