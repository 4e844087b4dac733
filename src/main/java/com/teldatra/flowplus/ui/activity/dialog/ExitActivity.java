/*
 * Confirms a logout as a title-less dialog. Yes opens the login screen, then closes this dialog,
 * finishes every activity tracked by ActivityManager and logs out through it. No only closes the
 * dialog.
 */
package com.teldatra.flowplus.ui.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.manager.ActivityManager;
import com.teldatra.flowplus.ui.activity.BaseActivity;
import com.teldatra.flowplus.ui.activity.LoginActivity;

public class ExitActivity extends BaseActivity
{
	private Button btnYes;
	private Button btnNo;
	private String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Android accepts window features only before content is added, so this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		message = getIntent().getStringExtra("msg");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayout()
	{
		return R.layout.dialog_prompt_exit_msg;
	}

	@Override
	protected void initViews()
	{
		btnYes = (Button) findViewById(R.id.btn_promt_change_ensure);
		btnNo = (Button) findViewById(R.id.btn_promt_change_cancle);
		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnYes)
		{
			// The login screen is started first, and only then are this dialog and the tracked
			// activities finished and logout run.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			ActivityManager.getInstance().finishAllActivity();
			ActivityManager.getInstance().logout(this);
		} else if (v == btnNo)
		{
			finish();
		}

	}

}
