/*
 * Shows a title-less message dialog whose text and button behaviour depend on the "msg" extra.
 * With the change-password prompt, Yes opens ChangePswActivity. With the reset-password
 * confirmation, a Cancel button appears and Yes runs ResetPayPasswordTask behind a progress
 * dialog. onSuccess or onFail then toasts the outcome and closes the dialog. Any other text simply
 * closes on Yes.
 */
package com.teldatra.flowplus.ui.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.ResetPayPasswordTask;
import com.teldatra.flowplus.ui.activity.BaseActivity;
import com.teldatra.flowplus.ui.activity.personinfo.ChangePswActivity;

public class LoginFailedActivity extends BaseActivity implements BaseTask.Callback
{

	private TextView tvMsg;
	private Button btnCancle;
	private Button btnYes;
	private View viewLine;
	private String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read before super.onCreate so message is already set for initViews, which displays it
		// and compares it.
		message = getIntent().getStringExtra("msg");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayout()
	{
		return R.layout.dialog_prompt_normal_msg;
	}

	@Override
	protected void initViews()
	{
		btnCancle = (Button) findViewById(R.id.btn_promt_change_cancel);
		viewLine = findViewById(R.id.view);
		btnYes = (Button) findViewById(R.id.btn_promt_change_ensure);
		tvMsg = (TextView) findViewById(R.id.tv_promt_change_success);
		btnYes.setOnClickListener(this);
		tvMsg.setText(message);
		
		// Cancel and its divider line are shown only for the reset confirmation; every other
		// message offers just the Yes button.
		if(message.equals("确认重置密码后，新密码将会以短信的形式发送到您的手机")){//重置密码确认时显示取消按钮
			btnCancle.setVisibility(View.VISIBLE);
			btnCancle.setOnClickListener(this);
			viewLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == btnYes)
		{
			if (message.equals("为了您账号的安全，请及时修改密码"))
			{
				Intent intent = new Intent(this, ChangePswActivity.class);
				startActivity(intent);
				finish();
			}else if(message.equals("确认重置密码后，新密码将会以短信的形式发送到您的手机")){//重置密码
				ResetPayPasswordTask resetPayPasswordTask = new ResetPayPasswordTask(LoginFailedActivity.this);
				resetPayPasswordTask.setCallback(this);
				resetPayPasswordTask.setShowProgressDialog(true);
				resetPayPasswordTask.execute();
				
			}else
			{
				finish();
			}
		} else {
			finish();
		}

	}

	@Override
	public void onSuccess(BaseTask task) {
		if(task instanceof ResetPayPasswordTask){
			String resule = ((ResetPayPasswordTask) task).getResult();
			// Only the literal "success" sets RESULT_OK for the caller; any other result text is
			// toasted as-is, and the dialog closes either way.
			if(resule.equals("success")){
				showToast("重置密码成功");
				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
			}else {
				showToast(resule);
			}
		}
		finish();
	}

	@Override
	public void onFail(BaseTask task, Exception e) {
		showToast("操作失败,请稍后重试！");
		finish();
	}

}
