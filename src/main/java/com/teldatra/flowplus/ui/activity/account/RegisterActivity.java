/*
 * Runs the registration screen: the user enters a phone number, requests a verification code, and
 * submits that code with email, address and name fields that are not checked locally. onClick
 * routes clicks to waitCheckNo or register, which check input and start a GetCheckNoTask or
 * RegisterTask with this activity as callback. onSuccess and onFail tell the task types apart with
 * instanceof. After a code is sent, checkNO counts down 60 seconds on a worker thread and posts
 * each button update through handler.
 */
package com.teldatra.flowplus.ui.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovia.flowplus.R;
import com.teldatra.flowplus.task.BaseTask;
import com.teldatra.flowplus.task.GetCheckNoTask;
import com.teldatra.flowplus.task.RegisterTask;
import com.teldatra.flowplus.ui.activity.BaseActivity;

import org.apache.commons.httpclient.HttpException;

public class RegisterActivity extends BaseActivity implements BaseTask.Callback{

	private EditText etUsername;
	private EditText etAddress;
	private EditText etEmail;
	private EditText etName;
	private EditText etCheckNo;
	private TextView tvTitle;
	private Button btnBack;
	private Button btnLogin;
	private Button btnGetCheckNo;
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected int getLayout() {
		return R.layout.activity_register;
	}
	@Override
	protected void initViews() {
		btnBack = (Button) findViewById(R.id.app_top_module_back_btn);
		// Reuses the password-reset view ids for the phone, code and submit controls; only the
		// email, address and name fields have registration ids.
		btnGetCheckNo = (Button) findViewById(R.id.btn_forget_pwd_getcheck);
		btnLogin = (Button) findViewById(R.id.btn_forget_pwd_ensure_change);
		tvTitle = (TextView) findViewById(R.id.app_top_module_name_tv);
		etUsername = (EditText) findViewById(R.id.et_forget_pwd_phone_num);
		etAddress = (EditText) findViewById(R.id.et_register_address);
		etEmail = (EditText) findViewById(R.id.et_register_email);
		etName = (EditText) findViewById(R.id.et_register_name);
		etCheckNo = (EditText) findViewById(R.id.et_forget_pwd_check_no);
		
		tvTitle.setText("用户注册");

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
			String email = etEmail.getText().toString().trim();
			String address = etAddress.getText().toString().trim();
			String name = etName.getText().toString().trim();
			String check_no = etCheckNo.getText().toString().trim();
			// Argument order is phone, code, email, address, name, matching register's parameters
			// rather than the order the fields were read in.
			register(username,check_no,email,address,name);
			
		}
		
	}
	
	private void waitCheckNo(String username){
		if (TextUtils.isEmpty(username)) {
			showToast("请输入手机号码~");
		} else {
			// The third argument is the fixed value this screen sends with the code request; the
			// reset screen sends "11" instead.
			GetCheckNoTask checkNoTask = new GetCheckNoTask(this, username, "12");
			checkNoTask.setCallback(this);
			checkNoTask.setShowProgressDialog(false);
			checkNoTask.execute();
			
			btnGetCheckNo.setBackgroundResource(R.drawable.btn_pre);
			btnGetCheckNo.setEnabled(false);
			showToast("获取验证码");
		}
	}
	
	/**
	 * Starting at 60, each pass posts an update and then sleeps one second. The update shows
	 * second and then decrements it. The update at 1 restores the normal label, background and
	 * enabled state, and the loop ends when second reaches 0.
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
	 * 用户注册
	 * @param userName
	 * @param checkNo
	 */
	private void register(String userName, String checkNo, String email, String address, String name) {
		// Only phone and code are required here; empty email, address or name values are passed to
		// RegisterTask as they are.
		if (TextUtils.isEmpty(userName)) {
			showToast("手机号不能为空");
		} else if (TextUtils.isEmpty(checkNo)) {
			showToast("验证码不能为空");
		} else {
			RegisterTask registerTask = new RegisterTask(this, userName, checkNo,email,address,name);
			registerTask.setCallback(this);
			registerTask.setShowProgressDialog(true);
			registerTask.execute();
		}
	}
	
	@Override
	public void onSuccess(BaseTask task) {
		if (task instanceof RegisterTask) {
			String result = ((RegisterTask) task).getResult();
			// Only the literal "success" means the account was created, and the screen then
			// closes; any other string is shown as the error text.
			if(result.equals("success")){
				showToast("注册成功~");
				finish();
			}else{
				showToast(result);
			}
		}else if(task instanceof GetCheckNoTask){
			String result = ((GetCheckNoTask) task).getResult();
			if(result.equals("success")){
				// The button stays disabled through the countdown and is re-enabled only by
				// checkNO.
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
		// A failed code request restores the button for another try; a failed registration only
		// reports whether an HttpException caused it.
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
