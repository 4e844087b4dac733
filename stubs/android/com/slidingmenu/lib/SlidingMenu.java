/*
 * Stand-in for the SlidingMenu library (not served by any registry): only what FlowPlus calls.
 * The menu view lies behind the content view; showing the menu slides the content to the right
 * until behindOffset pixels of it are left on screen, and showAbove() slides it back.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mMenu;
	private View mContent;
	private boolean mMenuShowing;
	private int mBehindOffset;
	private float mFadeDegree;
	private int mTouchModeAbove;
	private float mDownX;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View menu) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = menu;
		mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
		addView(mMenu, 0);
	}

	public void setContent(View content) {
		if (mContent != null)
			removeView(mContent);
		mContent = content;
		addView(mContent);
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing)
			showAbove();
		else
			showBehind();
	}

	/** Slides the content away so that the menu behind it shows. */
	public void showBehind() {
		mMenuShowing = true;
		if (mMenu != null) {
			mMenu.setVisibility(VISIBLE);
			mMenu.setAlpha(1 - mFadeDegree);
			mMenu.animate().alpha(1);
		}
		if (mContent != null)
			mContent.animate().translationX(getWidth() - mBehindOffset);
	}

	/** Slides the content back over the menu. */
	public void showAbove() {
		mMenuShowing = false;
		if (mContent != null)
			mContent.animate().translationX(0);
		if (mMenu != null)
			mMenu.animate().alpha(1 - mFadeDegree).withEndAction(new Runnable() {
				public void run() {
					if (!mMenuShowing)
						mMenu.setVisibility(INVISIBLE);
				}
			});
	}

	/** In full-screen touch mode a horizontal swipe anywhere on the content opens or closes the menu. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			mDownX = ev.getX();
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && isSwipe(ev))
			toggle();
		return mTouchModeAbove == TOUCHMODE_FULLSCREEN;
	}

	/** A full-screen-mode drag past the touch slop towards the side that changes the state. */
	private boolean isSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		return mTouchModeAbove == TOUCHMODE_FULLSCREEN
				&& Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
				&& (dx > 0) != mMenuShowing;
	}
}
