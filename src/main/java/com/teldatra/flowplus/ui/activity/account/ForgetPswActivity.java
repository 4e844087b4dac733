/*
 * Runs the password-reset screen: the user enters a phone number, requests a verification code,
 * then submits a new password twice along with that code. onClick routes clicks to waitCheckNo or
 * forget, which check input locally and start a GetCheckNoTask or ForgetPswTask with this activity
 * as callback. onSuccess and onFail tell the two task types apart with instanceof. After a code is
 * sent, checkNO runs a 60-second countdown on a worker thread and posts each button update through
 * handler.
 */
package com.teldatra.flowplus.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.ForgetPswTask;
import com.teldatra.flowplus.task.GetCheckNoTask;
import com.teldatra.flowplus.ui.activity.BaseActivity;
import com.teldatra.flowplus.ui.activity.dialog.LoginFailedActivity;

import org.apache.commons.httpclient.HttpException;

public class ForgetPswActivity extends BaseActivity implements BaseTask.Callback{

	private EditText etUsername;
	private EditText etPassword;
	private EditText etPasswordEnsure;
	private EditText etCheckNo;
	private TextView tvTitle;
	private Button btnBack;
	private Button btnLogin;
	private Button btnGetCheckNo;
	/**
	 * Bound to the looper of the thread that constructs the activity, so checkNO's posted updates
	 * run there rather than on its worker thread.
	 */
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected int getLayout() {
		return R.layout.activity_forget_pwd;
	}
	@Override
	protected void initViews() {
		btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
		btnGetCheckNo = (Button) findViewById(R.id.btn_forget_pwd_getcheck);
		btnLogin = (Button) findViewById(R.id.btn_forget_pwd_ensure_change);
		tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);
		etUsername = (EditText) findViewById(R.id.et_forget_pwd_phone_num);
		etPassword = (EditText) findViewById(R.id.et_forget_pwd_new_pwd);
		etPasswordEnsure = (EditText) findViewById(R.id.et_forget_pwd_ensure_new_pwd);
		etCheckNo = (EditText) findViewById(R.id.et_forget_pwd_check_no);
		
		tvTitle.setText("忘记密码");

		btnBack.setOnClickListener(this);
		btnGetCheckNo.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		

	}
	
	@Override
	public void onClick(View v) {
		if(v == btnBack){
			finish();
		}else if(v == btnGetCheckNo){
			String username = etUsername.getText().toString().trim();
			waitCheckNo(username);
			
		}else if(v == btnLogin) {

			String username = etUsername.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			String password_ensure = etPasswordEnsure.getText().toString().trim();
			String check_no = etCheckNo.getText().toString().trim();
			// Checked before forget, so mismatched passwords never reach the server; both values
			// are already trimmed, so surrounding spaces don't count as a difference.
			if(!password.equals(password_ensure)){
				showToast("密码不一致~");
				return;
			}
			forget(username,password,check_no);
			
		}
		
	}
	
	private void waitCheckNo(String username){
		if (TextUtils.isEmpty(username)) {
			showToast("请输入手机号码~");
		} else {
			GetCheckNoTask checkNoTask = new GetCheckNoTask(this, username, "11");
			checkNoTask.setCallback(this);
			checkNoTask.setShowProgressDialog(false);
			checkNoTask.execute();
			
			// Disabled right after the request starts; onSuccess or onFail re-enable it if the
			// request fails, and checkNO re-enables it when its countdown ends.
			btnGetCheckNo.setBackgroundResource(R.drawable.btn_pre);
			btnGetCheckNo.setEnabled(false);
			showToast("获取验证码");
		}
	}
	
	/**
	 * Each loop pass posts one UI update and sleeps one second. The posted update shows the
	 * remaining seconds and then decrements second. When it shows 1 it restores the normal label,
	 * background and enabled state. The label therefore runs down from 60, and the loop exits once
	 * second reaches 0.
	 */
	Runnable checkNO = new Runnable() {
		private int second;
		@Override
		public void run() {
			second = 60;
			while(second>0){
				handler.post(new Runnable() {
					@Override
					public void run() {
						btnGetCheckNo.setText("重新发送("+second+"秒)");
						if(second == 1){
							btnGetCheckNo.setEnabled(true);
							btnGetCheckNo.setText("获取验证码");
							btnGetCheckNo.setBackgroundResource(R.drawable.bkg_button);
						}
						second--;
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 重置密码
	 * @param userName
	 * @param password
	 * @param checkNo
	 */
	private void forget(String userName, String password, String checkNo) {
		if (TextUtils.isEmpty(userName)) {
			showToast("用户名不能为空");
		} else if (TextUtils.isEmpty(password)) {
			showToast("密码不能为空");
		} else if (TextUtils.isEmpty(checkNo)) {
			showToast("验证码不能为空");
		} else {
			ForgetPswTask forgetPswTask = new ForgetPswTask(this, userName, password, checkNo);
			forgetPswTask.setCallback(this);
			forgetPswTask.setShowProgressDialog(true);
			forgetPswTask.execute();
		}
	}
	
	@Override
	public void onSuccess(BaseTask task) {
		if (task instanceof ForgetPswTask) {
			String result = ((ForgetPswTask) task).getResult();
			// Only the literal result "success" counts as success; any other string is shown to
			// the user as the error text.
			if(result.equals("success")){
				// Passes the confirmation text to LoginFailedActivity under the "msg" extra, then
				// closes this screen.
				Intent intent = new Intent(this, LoginFailedActivity.class);
				intent.putExtra("msg", "密码重置成功~");
				startActivity(intent);
				finish();
			}else{
				showToast(result);
			}
		}else if(task instanceof GetCheckNoTask){
			String result = ((GetCheckNoTask) task).getResult();
			if(result.equals("success")){
				// The countdown begins only once the server confirms the code was sent.
				Thread wait = new Thread(checkNO);
				wait.start();
				
			}else{
				showToast(result);
				
				btnGetCheckNo.setBackgroundResource(R.drawable.btn_nor);
				btnGetCheckNo.setEnabled(true);
			}
		}
		
	}
	@Override
	public void onFail(BaseTask task, Exception e) {
		// A failed code request restores the button so the user can try again; other failures only
		// distinguish an HttpException from everything else.
		if(task instanceof GetCheckNoTask){
			
			showToast("请求失败,请稍后尝试~");
			
			btnGetCheckNo.setBackgroundResource(R.drawable.btn_nor);
			btnGetCheckNo.setEnabled(true);
		}else{
			if (e instanceof HttpException) {
				showToast("存在网络问题，请求失败");
			} else {
				showToast("请求失败~");
			}
		}
		
	}
	
}
