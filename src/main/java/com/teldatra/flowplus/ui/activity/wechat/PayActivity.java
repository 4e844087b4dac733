/*
 * Hands a WeChat payment request for a prepay ID to the IWXAPI handle and closes itself. initViews
 * creates the handle before anything else because pay uses it. When the "id" extra is missing or
 * empty, nothing is sent, so a subclass can run this start-up and call pay later.
 */
package com.teldatra.flowplus.ui.activity.wechat;

import android.text.TextUtils;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.ui.activity.BaseActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：用 intent 的 "id"（预支付 ID）发起支付，结果由 WXPayEntryActivity 显示
 */
public class PayActivity extends BaseActivity {
	private IWXAPI api;

	@Override
	protected int getLayout() {
		return R.layout.pay;
	}

	@Override
	protected void initViews() {
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		String prepayId = getIntent().getStringExtra("id");
		if (!TextUtils.isEmpty(prepayId)) {
			pay(prepayId);
		}
	}

	protected void pay(String prepayId) {
		PayReq req = new PayReq();
		req.appId = "WX_APP_ID_PLACEHOLDER";
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		api.sendReq(req);
		// The screen finishes right after the request is handed over; it does not wait for the
		// payment result.
		finish();
	}
}
