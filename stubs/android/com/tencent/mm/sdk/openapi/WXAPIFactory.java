/*
 * Stand-in for the WeChat SDK (a payment service, not rebuilt; no WeChat app here). sendReq of a
 * pay request answers as the WeChat app would: it starts the app's wxapi.WXPayEntryActivity with
 * the answer, which handleIntent hands to onResp. It answers unpaid (errCode -2, cancelled) unless
 * a test's own call sets payErrCode to 0.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "_wxapi_stub_errcode";
	private static final String EXTRA_PREPAY_ID = "_wxapi_stub_prepayid";

	/** The errCode of the stand-in's answer to a pay request; only a test sets it. */
	public static int payErrCode = -2;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq))
					return false;
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERR_CODE, payErrCode);
				intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_ERR_CODE))
					return false;
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
				resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
