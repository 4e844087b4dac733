/*
 * Reads this app's versionName from the package manager; the checked NameNotFoundException is left
 * to the caller.
 */
package com.teldatra.flowplus.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SysUtil {
	/** 清单中的 versionName */
	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
