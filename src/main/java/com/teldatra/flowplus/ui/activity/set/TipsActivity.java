/*
 * Shows the activity_tips layout with a title in the shared top bar and a back button that closes
 * the screen. The view lookups in initViews work because BaseActivity sets the layout first.
 * onClick recognises the button by comparing view identity with the saved field.
 */
package com.teldatra.flowplus.ui.activity.set;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.ui.activity.BaseActivity;

/**
 * 温馨提示
 */
public class TipsActivity extends BaseActivity {
	private Button btnBack;

	@Override
	protected int getLayout() {
		return R.layout.activity_tips;
	}

	@Override
	protected void initViews() {
		btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
		((TextView) findViewById(R.id.app_top_module_name_tv)).setText("温馨提示");
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		}
	}
}
