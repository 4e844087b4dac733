/*
 * Process-wide registry of open activities, created lazily by getInstance. BaseActivity adds to it
 * from onCreate, and finishAllActivity finishes each entry and then empties the list. logout
 * clears stored session data through the persistence, global value and profile managers but
 * finishes no screen itself.
 */
package com.teldatra.flowplus.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 *<p>{@code ActivityManager}
 *<p>Desscription : 打开的界面管理与退出登录
 **/
public class ActivityManager {
	private static ActivityManager instance;
	/**
	 * Entries leave only through finishAllActivity. An activity that finishes on its own stays
	 * referenced here until that call.
	 */
	private List<Activity> mActivities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		if (instance == null)
			instance = new ActivityManager();
		return instance;
	}

	public void pushActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : mActivities) {
			activity.finish();
		}
		mActivities.clear();
	}

	/** 清除会话：缓存的用户与记录、access key 和 user id；保留登录名和密码以便填写登录表单 */
	public void logout(Context context) {
		PersistenceManager.getInstance(context).clear();
		GlobalValueManager.clean();
		ProfileManager.getInstance().setAcess(context, "");
		ProfileManager.getInstance().setUserid(context, 0);
	}
}
