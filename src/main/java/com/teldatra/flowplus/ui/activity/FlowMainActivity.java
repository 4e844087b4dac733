/*
 * Runs the app's main screen as a sliding-menu activity whose content frame holds a fragment (a
 * PayMainFragment at first) and whose menu frame holds a MenuFragment. On creation it registers
 * with ActivityManager and stores itself in the static mainContext, which later serves toasts,
 * tasks and intents. It may show a password reminder and starts a background version check whose
 * onSuccess callback can open UpdateVersionActivity. Other code can swap the content through
 * replaceContent. The back key first closes an open menu, then gives PayMainFragment a chance to
 * handle it, and otherwise needs two presses within two seconds to finish.
 */
package com.teldatra.flowplus.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.jalvovia.flowplus.R;
import com.slidingmenu.lib.SlidingMenu;
import com.teldatra.flowplus.manager.ActivityManager;
import com.teldatra.flowplus.manager.ProfileManager;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.UpdateVersionTask;
import com.teldatra.flowplus.ui.activity.dialog.LoginFailedActivity;
import com.teldatra.flowplus.ui.activity.dialog.UpdateVersionActivity;
import com.teldatra.flowplus.ui.fragment.MenuFragment;
import com.teldatra.flowplus.ui.fragment.PayMainFragment;
import com.teldatra.flowplus.util.SysUtil;

public class FlowMainActivity extends BaseSlidingActivity implements
		BaseTask.Callback {
	private Fragment mContent;
	private Fragment mMenu;
	public int payNo = 0;
	public int InquireNo = 0;
	/**
	 * Set in onCreate; getUpdateVersion, exit and onSuccess pass this static reference instead of
	 * this.
	 */
	public static Context mainContext;
	/**
	 * Read from the "tips" extra that LoginActivity sets after a successful login; when true, a
	 * reminder dialog opens once in onCreate.
	 */
	private boolean tips = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_content);
		setBehindContentView(R.layout.frame_menu);
		ActivityManager.getInstance().pushActivity(this);
		mainContext = this;
		if (mContent == null) {
			mContent = new PayMainFragment();
		}
		if (mMenu == null) {
			mMenu = new MenuFragment();
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, mContent);
		fragmentTransaction.replace(R.id.frame_menu, mMenu);
		// Both frames are filled in one transaction, so content and menu appear together.
		fragmentTransaction.commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// With the menu open, 200 pixels of the content stay visible at the edge.
		sm.setBehindOffset(200);
		sm.setFadeDegree(0.8f);
		tips = getIntent().getBooleanExtra("tips", false);
		if (tips) {
			Intent in = new Intent(this, LoginFailedActivity.class);
			in.putExtra("msg", "为了您账号的安全，请及时修改密码");
			startActivity(in);
		}
		// The version check runs on every creation of this activity, with no progress dialog.
		getUpdateVersion();
	}

	/**
	 * Closes the menu with showAbove after the swap, and hides the soft keyboard when a view has
	 * focus, so a keyboard opened in the old screen does not cover the new one.
	 */
	public void replaceContent(Fragment fragment) {
		mContent = fragment;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, mContent);
		fragmentTransaction.commit();
		SlidingMenu sm = getSlidingMenu();
		sm.showAbove();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		if (imm != null) {  //隐藏软键盘
	        View view = getCurrentFocus();
	        if (view != null) {
	            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
	    }
	}
	
	private void getUpdateVersion() {
			// If the package lookup fails, the task is still started with an empty version; a
			// version name of 2.1 gives "V2.1".
			String version = "";
			try {
				version = "V" + SysUtil.getVersionName(mainContext);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			UpdateVersionTask mUpdateVersion = new UpdateVersionTask(mainContext,version);
			mUpdateVersion.setCallback(this);
			mUpdateVersion.setShowProgressDialog(false);
			mUpdateVersion.execute();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		// While the menu is showing, any key closes it and is consumed.
		if (!menuIsBehind()) {
			toggle();
			ret = true;
		} else {
			// 此处PayMainFragment因为onKeyDown只响应在Activity，故尝试查看Fragment的keyBack()
			if (mContent instanceof PayMainFragment) {
				if (menuIsBehind())
					ret = ((PayMainFragment) mContent).keyBack();
			}
			// A true result from keyBack means the fragment used the key, so nothing else runs.
			if (!ret) {
				// Only the first back event counts; held-key repeats and other keys go to the
				// superclass.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					exit();
					ret = true;
				} else {
					ret = super.onKeyDown(keyCode, event);
				}
			}
		}

		return ret;
	}

	private boolean isExit = false;

	/**
	 * The first call sets isExit and schedules a message that clears it 2000 ms later; a second
	 * call before then finishes. Example: back at 0 s shows the toast, back at 1.5 s finishes,
	 * back at 2.5 s shows the toast again.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(mainContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public void onSuccess(BaseTask task) {
		if (task instanceof UpdateVersionTask) {
			String result = ((UpdateVersionTask) task).getResult();
			// Any result other than "success" is shown directly as toast text.
			if (result.equals("success")) {
				boolean hasNew = ((UpdateVersionTask) task).getHasNew();
				String url = ((UpdateVersionTask) task).getUrl();
				boolean isForce = ((UpdateVersionTask) task).getForce();
				// The URL is saved before hasNew is checked, so it is stored even when no update
				// is offered.
				ProfileManager.getInstance().setURLDownLoad(mainContext, url);
				if (hasNew) {
					Intent in = new Intent(mainContext, UpdateVersionActivity.class);
					in.putExtra("url", url);
					in.putExtra("force", isForce);
					startActivity(in);
				}
			} else {
				Toast.makeText(mainContext, result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(BaseTask task, Exception e) {

	}
}
