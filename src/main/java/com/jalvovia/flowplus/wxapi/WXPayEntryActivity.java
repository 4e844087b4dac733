/*
 * Shows the outcome of a WeChat SDK payment on a result screen with one button. onCreate binds the
 * views and hands the launching intent to the SDK. onNewIntent does the same for an intent
 * delivered to an already running instance. The SDK then calls back onResp, which rewrites the
 * prompt and button text by error code, and pressing the button closes the activity.
 */
package com.jalvovia.flowplus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, OnClickListener {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	
	private TextView tvMsg;
	private Button btnYes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.pay_result);
		btnYes = (Button)findViewById(R.id.positiveButton);
		tvMsg = (TextView)findViewById(R.id.tv_prompt_message);
		btnYes.setOnClickListener(this);
		tvMsg.setText("");
    
    	// tvMsg and btnYes are bound above this, so they are ready whenever handleIntent leads to
    	// onResp.
    	api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");

        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return this newest intent rather than the one the activity
		// was first started with.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: pay-by-WeChat response
		if (resp.getType() == 5) {
			// errCode 0 takes the success branch, -2 the cancelled branch and -1 the
			// parameter-error branch; any other code falls through to the generic unknown-error
			// text.
			if(resp.errCode == 0){
				tvMsg.setText("支付成功");
				btnYes.setText("继续充值");
			}
			else if(resp.errCode == -2){
				tvMsg.setText("用户取消支付");
				btnYes.setText("重新充值");
			}
			else if(resp.errCode == -1){
				tvMsg.setText("支付参数错误");
				btnYes.setText("重新充值");
			}else{
				tvMsg.setText("支付发生未知错误");
				btnYes.setText("重新充值");
			}
		}
	}
	
	public void onClick(View v) {
		if(v == btnYes){
			finish();
		}
	}

}
