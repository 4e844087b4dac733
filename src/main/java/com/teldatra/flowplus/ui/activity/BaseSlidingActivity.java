/*
 * Base for screens built on SlidingFragmentActivity; it adds a check that is true while the
 * sliding menu is not showing.
 */
package com.teldatra.flowplus.ui.activity;

import com.slidingmenu.lib.SlidingFragmentActivity;

/**
 * 带侧边栏的界面基类
 */
public abstract class BaseSlidingActivity extends SlidingFragmentActivity {

	/** 侧边栏是否收在内容后面 */
	public boolean menuIsBehind() {
		return !getSlidingMenu().isMenuShowing();
	}
}
