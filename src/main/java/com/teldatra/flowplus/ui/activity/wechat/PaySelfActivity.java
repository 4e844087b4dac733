/*
 * Pays an amount given in fen. initViews starts GetWXPrePayIdTask, and onSuccess passes the
 * returned prepay ID to the inherited pay. A result other than "success", an empty ID or a failed
 * task shows a toast and closes the screen without paying.
 */
package com.teldatra.flowplus.ui.activity.wechat;

import android.text.TextUtils;

import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.GetWXPrePayIdTask;

/**
 * 微信支付 intent 的 "money"（分）：先取预支付 ID，再同 PayActivity 发起支付
 */
public class PaySelfActivity extends PayActivity implements BaseTask.Callback {

	@Override
	protected void initViews() {
		// Must run first, because it creates the WeChat handle that pay uses later in onSuccess.
		super.initViews();
		// Dividing by 100.0 keeps the fraction: 1050 becomes 10.5, where integer division would
		// give 10. A missing extra gives 0.
		GetWXPrePayIdTask task = new GetWXPrePayIdTask(this, getIntent().getIntExtra("money", 0) / 100.0);
		task.setCallback(this);
		task.setShowProgressDialog(true);
		task.execute();
	}

	@Override
	public void onSuccess(BaseTask task) {
		String result = ((GetWXPrePayIdTask) task).getResult();
		String prepayId = ((GetWXPrePayIdTask) task).getPrePayId();
		if (!result.equals("success")) {
			showToast(result);
			finish();
		} else if (TextUtils.isEmpty(prepayId)) {
			showToast("获取支付单号失败~");
			finish();
		} else {
			pay(prepayId);
		}
	}

	@Override
	public void onFail(BaseTask task, Exception e) {
		showToast("数据获取失败~");
		finish();
	}
}
