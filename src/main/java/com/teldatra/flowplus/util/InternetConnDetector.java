/*
 * Reports whether the device has an active network that is connected: 1 for yes, 0 for no.
 */
package com.teldatra.flowplus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检测
 */
public class InternetConnDetector {
	private Context mContext;

	public static InternetConnDetector getInstance(Context context) {
		return new InternetConnDetector(context);
	}

	private InternetConnDetector(Context context) {
		mContext = context;
	}

	/**
	 * @return 0 无连接，1 已连接
	 */
	public int isConnectingToInternet() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network both count as not connected,
		// giving 0 instead of a NullPointerException.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() ? 1 : 0;
	}
}
