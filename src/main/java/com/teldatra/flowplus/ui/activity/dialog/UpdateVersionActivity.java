/*
 * Prompts for an app update using a "url" and a "force" flag from the intent. Update now opens the
 * url with ACTION_VIEW and finishes every tracked activity. When force is true, Later, the close
 * icon and Back only show a toast. Outside touches are swallowed in every case, so a forced prompt
 * cannot be dismissed without updating.
 */
package com.teldatra.flowplus.ui.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.manager.ActivityManager;
import com.teldatra.flowplus.ui.activity.BaseActivity;

public class UpdateVersionActivity extends BaseActivity
{
	private Button btnNow;
	private Button btnLater;
	private ImageView ivClose;
	private String url = "";
	private boolean force = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayout()
	{
		return R.layout.dialog_update_version;
	}

	@Override
	protected void initViews()
	{
		url = getIntent().getStringExtra("url");
		if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1)
		{
			url = "http://" + url;
		}
		force = getIntent().getBooleanExtra("force", false);
		btnNow = (Button) findViewById(R.id.btn_flow_pay_success_require);
		btnLater = (Button) findViewById(R.id.btn_flow_pay_success_continue);
		ivClose = (ImageView) findViewById(R.id.iv_flow_pay_success1);
		btnNow.setOnClickListener(this);
		btnLater.setOnClickListener(this);
		ivClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnLater)
		{
			if (force)
			{
				showToast("版本发生重大变化，请您更新app~");
			} else
			{
				finish();
			}
		} else if (v == btnNow)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			finish();
			ActivityManager.getInstance().finishAllActivity();
		} else if (v == ivClose)
		{
			if (force)
			{
				showToast("版本发生重大变化，请您更新app~");
			} else
			{
				finish();
			}
		}
	}

	// 点击窗口外部时不关闭
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consuming an outside ACTION_DOWN keeps it from reaching the default handling, which can
		// close a dialog-styled activity.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(UpdateVersionActivity.this, event))
		{
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event)
	{
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// The touch slop widens the window bounds on every side; with a slop of 16, x = -10 still
		// counts as inside while x = -20 is outside.
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (force)
			{
				showToast("版本发生重大变化，请您更新app~");
			} else
			{
				finish();
			}
		}
		return false;
	}
}
