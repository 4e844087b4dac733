/*
 * Shows the payment-success prompt as a title-less dialog, opened by both payment screens after a
 * successful payment; Continue and the close icon dismiss it.
 */
package com.teldatra.flowplus.ui.activity.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.ui.activity.BaseActivity;

public class PaySuccessActivity extends BaseActivity
{
	private Button btnRequire;
	private Button btnContinue;
	private ImageView ivClose;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Requested ahead of super.onCreate because Android only accepts window features before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayout()
	{
		return R.layout.dialog_prompt_success;
	}

	@Override
	protected void initViews()
	{
		btnRequire = (Button) findViewById(R.id.btn_flow_pay_success_require);
		btnContinue = (Button) findViewById(R.id.btn_flow_pay_success_continue);
		ivClose = (ImageView) findViewById(R.id.iv_flow_pay_success1);
		btnRequire.setOnClickListener(this);
		btnContinue.setOnClickListener(this);
		ivClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnContinue)
		{
			finish();
		} else if (v != btnRequire && v == ivClose)
		{
			finish();
		}
	}

}
