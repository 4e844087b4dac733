/*
 * Gives every subclass the same start-up in onCreate, plus a no-op click handler and a short toast
 * helper. The layout is set before initViews so that findViewById calls inside it find the views.
 * Registering with ActivityManager lets a later finishAllActivity close this screen too.
 */
package com.teldatra.flowplus.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.teldatra.flowplus.manager.ActivityManager;

/**
 * 界面基类：设置 getLayout() 的布局，登记到 ActivityManager，再由 initViews() 绑定控件
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		ActivityManager.getInstance().pushActivity(this);
		initViews();
	}

	protected abstract int getLayout();

	protected abstract void initViews();

	@Override
	public void onClick(View v) {
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
